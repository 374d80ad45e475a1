/*
 * Stand-in for Google Mobile Ads' ad request (com.google.android.gms.ads.AdRequest), built by its
 * Builder and handed to the AdView stand-in. It carries nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
