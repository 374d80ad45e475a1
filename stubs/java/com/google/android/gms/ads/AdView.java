/*
 * Stand-in for Google Mobile Ads' banner view (com.google.android.gms.ads.AdView). Ads are not
 * rebuilt here: this plain view takes the app's calls, logs each ad request and shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

	private static final String TAG = "Ads";

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		Log.i(TAG, "banner ad requested");
	}

	public void resume() {
	}

	public void destroy() {
	}
}
