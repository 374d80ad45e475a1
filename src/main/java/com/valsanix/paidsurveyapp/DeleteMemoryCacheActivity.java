package com.valsanix.paidsurveyapp;

import android.os.Bundle;
import android.widget.Toast;

/**
 * Empties the image loader's memory cache, says so and closes.
 */
public class DeleteMemoryCacheActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader.clearMemoryCache();
		Toast.makeText(this, "Memory cache cleared", Toast.LENGTH_SHORT).show();
		finish();
	}
}
