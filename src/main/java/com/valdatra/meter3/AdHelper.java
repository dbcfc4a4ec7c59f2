/*
 * Sends one plain ad request, with no targeting set, to a banner view the calling screen already
 * holds.
 */
package com.valdatra.meter3;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Loads the ads that the screens show.
 */
public class AdHelper
{
	/**
	 * Requests a banner into the layout's adView.
	 */
	public static void getBannerAd(Activity activity, AdView adView)
	{
		adView.loadAd(new AdRequest.Builder().build());
	}
}
