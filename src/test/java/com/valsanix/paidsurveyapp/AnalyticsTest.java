/*
 * Checks that analytics hits from two screens fall inside one session. Opening the home screen and
 * a paid-surveys screen, tapping the first tile and destroying both should log one session start,
 * the page views and tile event, and one stop at the end.
 */
package com.valsanix.paidsurveyapp;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;

public class AnalyticsTest extends AppTestCase {

	@Test
	public void sessionSpansScreensAndHitsAreDispatched() {
		setCountry("US");
		ActivityController<MainActivity> main = launch(MainActivity.class, new Intent());
		tap(main.get(), 0);
		ActivityController<PaidSurveys> paidSurveys = launch(PaidSurveys.class, new Intent());
		paidSurveys.pause().stop().destroy();
		main.pause().stop().destroy();

		List<String> log = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalyticsTracker")) {
			log.add(item.msg);
		}
		// The stop comes last because the session manager ends the session only when the second
		// screen counts out.
		assertEquals(Arrays.asList("session started for UA-00000000-1",
				"dispatched page view MainActivity",
				"dispatched event MainActivity / Paid Surveys / Paid Surveys / 1",
				"dispatched page view PaidSurveys",
				"session stopped"), log);
	}
}
