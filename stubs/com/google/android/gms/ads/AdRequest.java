package com.google.android.gms.ads;

/**
 * Stand-in for an ad request of the ad service, which is not rebuilt here. It carries nothing.
 */
public final class AdRequest {

	private AdRequest() {
	}

	/**
	 * Unlike the real builder, it takes no keywords or other targeting options.
	 */
	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
