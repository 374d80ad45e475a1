package com.valsanix.paidsurveyapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Parent of every screen: the shared image loader, the banner ads and the options menu.
 */
public abstract class BaseActivity extends Activity {

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One loader serves every screen, so only the first screen to open sets it up.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
	}

	/**
	 * Requests a banner for the layout's ad view; a layout without one shows no ad.
	 */
	public void showAds(AdView adView) {
		if (adView != null) {
			adView.loadAd(new AdRequest.Builder().build());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.options, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.settings:
			// The header-based settings need fragments, which exist from API 11.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				startActivity(new Intent(this, EditPreferences.class));
			} else {
				startActivity(new Intent(this, EditPreferencesHC.class));
			}
			return true;
		case R.id.history:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
