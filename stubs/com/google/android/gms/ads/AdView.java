package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * Stand-in for the ad service's banner view, which is not rebuilt here: a view a layout can hold,
 * showing nothing, that logs each request it is given.
 */
public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Skips the real view's check that ad size and unit id are set.
	 */
	public void loadAd(AdRequest request) {
		Log.d("AdView", "loadAd " + request);
	}
}
