/*
 * Checks the category screens: how many tiles each shows for a country, which list title and feed
 * address each tile hands to SurveyGridActivity, and one ad log entry per screen.
 */
package com.valsanix.paidsurveyapp;

import android.app.Activity;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class CategoriesTest extends AppTestCase {

	private static final String PANELS = "http://www.panelrewards.example/";
	private static final String FREEBIES = "http://www.freestuff.paidpanel.example/";

	@Test
	public void paidSurveyTilesOpenTheirFeeds() {
		setCountry("US");
		Activity screen = open(PaidSurveys.class);
		assertEquals(8, ((GridView) screen.findViewById(R.id.gridview)).getAdapter().getCount());
		String[][] tiles = { { "Survey Panels", "m_paidsurveys_jason.php" }, { "Daily Survey Router", "m_dailysurveys_jason.php" },
				{ "Latest Surveys", "m_new_jason.php" }, { "Teen Panels", "m_teen_jason.php" }, { "Women Panels", "m_women_jason.php" },
				{ "Special Panels", "m_special_jason.php" }, { "Top Picks", "m_toppicks_jason.php" },
				{ "Currently Open Surveys", "m_currentlyopensurveys_jason.php" } };
		for (int i = 0; i < tiles.length; i++) {
			// Feeds end in "?country=" because the list screen appends the stored code when it
			// resumes.
			assertOpensList(tap(screen, i), tiles[i][0], PANELS + tiles[i][1] + "?country=");
		}
		// Exactly one entry under the Ads tag is expected for the screen.
		assertEquals(1, ShadowLog.getLogsForTag("Ads").size());
	}

	@Test
	public void currentlyOpenSurveysOnlyInUS() {
		setCountry("CA");
		Activity screen = open(PaidSurveys.class);
		assertEquals(7, ((GridView) screen.findViewById(R.id.gridview)).getAdapter().getCount());
		// With "CA" the US-only last tile is gone, so tapping position 7 starts nothing.
		assertNull(tap(screen, 7));
	}

	@Test
	public void freeStuffTilesOpenTheirFeeds() {
		setCountry("US");
		Activity screen = open(FreeStuff.class);
		assertEquals(3, ((GridView) screen.findViewById(R.id.gridview)).getAdapter().getCount());
		assertOpensList(tap(screen, 0), "All Freebies", FREEBIES + "m_freestuff_jason.php?country=");
		assertOpensList(tap(screen, 1), "Latest Freebies", FREEBIES + "m_freeoffer_jason.php?catid=9999&country=");
		assertOpensList(tap(screen, 2), "Popular Freebies", FREEBIES + "m_freeoffer_popular_jason.php?country=");
		assertEquals(1, ShadowLog.getLogsForTag("Ads").size());
	}
}
