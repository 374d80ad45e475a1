package com.valsanix.paidsurveyapp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Opens an e-mail to the app's feedback address in the user's mail app, then closes.
 */
public class SendMail extends Activity {

	private static final String FEEDBACK_ADDRESS = "feedback@paidpanel.example";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + FEEDBACK_ADDRESS));
		email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " feedback");
		startActivity(Intent.createChooser(email, "Send feedback"));
		finish();
	}
}
