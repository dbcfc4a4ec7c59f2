package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics tracker, which is not rebuilt here: it only logs what it is given.
 */
public final class GoogleAnalyticsTracker {

	private static final String TAG = "GoogleAnalyticsTracker";
	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	private GoogleAnalyticsTracker() {
	}

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public void setDebug(boolean debug) {
		Log.d(TAG, "setDebug " + debug);
	}

	public void startNewSession(String accountId, Context context) {
		Log.d(TAG, "startNewSession " + accountId);
	}

	public void setReferrer(String referrer) {
		Log.d(TAG, "setReferrer " + referrer);
	}

	public void trackPageView(String page) {
		Log.d(TAG, "trackPageView " + page);
	}

	/**
	 * Nothing is queued or sent here, unlike the real tracker, whose dispatch sends stored page
	 * views to Google Analytics.
	 */
	public void dispatch() {
		Log.d(TAG, "dispatch");
	}

	public void stopSession() {
		Log.d(TAG, "stopSession");
	}
}
