package com.valsanix.paidsurveyapp;

import android.app.Application;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

/**
 * Keeps one analytics session open while any screen of the app exists: the first screen that
 * counts itself in starts the tracker's session and the last one that counts out stops it.
 */
public class GoogleAnalyticsSessionManager {

	private static final String ACCOUNT_ID = "UA-00000000-1";

	private static GoogleAnalyticsSessionManager INSTANCE;

	private final Application application;
	private int activityCount = 0;

	private GoogleAnalyticsSessionManager(Application application) {
		this.application = application;
	}

	public static synchronized GoogleAnalyticsSessionManager getInstance(Application application) {
		if (INSTANCE == null) {
			INSTANCE = new GoogleAnalyticsSessionManager(application);
		}
		return INSTANCE;
	}

	/**
	 * The instance made by getInstance(Application); screens call this only after they counted
	 * themselves in.
	 */
	public static GoogleAnalyticsSessionManager getInstance() {
		return INSTANCE;
	}

	public synchronized void incrementActivityCount() {
		if (activityCount == 0) {
			GoogleAnalyticsTracker.getInstance().startNewSession(ACCOUNT_ID, application);
		}
		++activityCount;
	}

	public synchronized void decrementActivityCount() {
		if (activityCount > 0 && --activityCount == 0) {
			GoogleAnalyticsTracker.getInstance().stopSession();
		}
	}
}
