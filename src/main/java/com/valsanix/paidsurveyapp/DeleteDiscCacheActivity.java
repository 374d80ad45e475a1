package com.valsanix.paidsurveyapp;

import android.os.Bundle;
import android.widget.Toast;

/**
 * Deletes the images that the image loader stored on the device, says so and closes.
 */
public class DeleteDiscCacheActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader.clearDiscCache();
		Toast.makeText(this, "Disc cache cleared", Toast.LENGTH_SHORT).show();
		finish();
	}
}
