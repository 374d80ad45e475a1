package com.valsanix.paidsurveyapp;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

/**
 * Shows the web page whose address is passed in the extra named "".
 */
public class Webscreen extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		// Links followed on the page stay in this screen.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra(""));
		GoogleAnalyticsSessionManager.getInstance(getApplication()).incrementActivityCount();
	}

	@Override
	protected void onResume() {
		super.onResume();
		GoogleAnalyticsTracker.getInstance().trackPageView(getClass().getSimpleName());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		GoogleAnalyticsTracker.getInstance().dispatch();
		GoogleAnalyticsSessionManager.getInstance().decrementActivityCount();
	}
}
