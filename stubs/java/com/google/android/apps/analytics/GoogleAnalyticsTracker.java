/*
 * Stand-in for the old Google Analytics for Android tracker
 * (com.google.android.apps.analytics.GoogleAnalyticsTracker). It keeps the hits of a running
 * session in memory; dispatch writes them to the log and empties the queue. Nothing is sent.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {

	private static final String TAG = "GoogleAnalyticsTracker";
	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	private final List<String> hits = new ArrayList<String>();
	private String accountId;

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public synchronized void startNewSession(String accountId, Context context) {
		this.accountId = accountId;
		Log.i(TAG, "session started for " + accountId);
	}

	public synchronized void stopSession() {
		accountId = null;
		Log.i(TAG, "session stopped");
	}

	public synchronized void trackPageView(String page) {
		queue("page view " + page);
	}

	public synchronized void trackEvent(String category, String action, String label, int value) {
		queue("event " + category + " / " + action + " / " + label + " / " + value);
	}

	public synchronized boolean dispatch() {
		for (String hit : hits) {
			Log.i(TAG, "dispatched " + hit);
		}
		boolean sent = !hits.isEmpty();
		hits.clear();
		return sent;
	}

	// Hits outside a session are dropped.
	private void queue(String hit) {
		if (accountId != null) {
			hits.add(hit);
		}
	}
}
