package com.flurry.android;

import android.util.Log;

/**
 * Stand-in for the Flurry analytics service, which is not rebuilt here: it only logs what the app
 * reports.
 */
public final class FlurryAgent {

	private FlurryAgent() {
	}

	public static void onPageView() {
		Log.d("FlurryAgent", "onPageView");
	}
}
