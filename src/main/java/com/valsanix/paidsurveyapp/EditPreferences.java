/*
 * Shows the settings screen built from six preference XML files and can open one nested screen
 * named in the launching intent. It then looks up preferences by key and attaches a click handler
 * to each. The handlers open cache-clearing activities, show text dialogs, open web pages in
 * Webscreen, start SendMail, or open store pages. The static helpers choose between two store
 * links using a check of the package signing certificate.
 */
package com.valsanix.paidsurveyapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.widget.ListAdapter;

public class EditPreferences extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each resource is appended in order to the same root screen, and every key looked up
		// below must exist in one of these files.
		addPreferencesFromResource(R.xml.preferences1);
		addPreferencesFromResource(R.xml.preferences2);
		addPreferencesFromResource(R.xml.preferences3);
		addPreferencesFromResource(R.xml.preferences4);
		addPreferencesFromResource(R.xml.preferences5);
		addPreferencesFromResource(R.xml.preferences6);
		
		// An optional extra naming the key of a preference to open immediately, usually a nested
		// PreferenceScreen.
		String screen = getIntent().getStringExtra(
				"PREFERENCE_SCREEN_KEY");
		if (screen != null) {
			// The extra is removed from this intent object after reading, so later reads of
			// getIntent() here no longer see it.
			getIntent().removeExtra("PREFERENCE_SCREEN_KEY");
			Preference preference = findPreference(screen);
			PreferenceScreen preferenceScreen = getPreferenceScreen();
			// The root adapter lists the top-level items in display order. If the target is the
			// third item, the loop stops at 2 and simulates a click there, which opens that
			// screen. A key that is missing or sits below the top level matches no item, and
			// nothing opens.
			ListAdapter listAdapter = preferenceScreen.getRootAdapter();
			final int itemsCount = listAdapter.getCount();
			int itemNumber;
			for (itemNumber = 0; itemNumber < itemsCount; ++itemNumber) {
				if (listAdapter.getItem(itemNumber).equals(preference)) {
					preferenceScreen.onItemClick(null, null, itemNumber, 0);
					break;
				}
			}
		}
		
		// Each listener is attached to a single preference, and the key check inside only confirms
		// it. Returning true marks the click as handled.
		Preference mPref = findPreference("clear_memory_cache");
		mPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				if (preference.getKey().contains("clear_memory_cache")) {
					// The intent names its target class, so DeleteMemoryCacheActivity is started
					// whatever the action string says.
					Intent intent = new Intent(EditPreferences.this.getBaseContext(), DeleteMemoryCacheActivity.class);
					intent.setAction("com.surevynmore.paidsurveyapp.ClearMemoryCache");
					startActivity(intent);
					
					return true;
				}
				return false;
			}
		});

		mPref = findPreference("clear_disc_cache");
		mPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				if (preference.getKey().contains("clear_disc_cache")) {
					Intent intent = new Intent(EditPreferences.this.getBaseContext(), DeleteDiscCacheActivity.class);
					intent.setAction("com.surevynmore.paidsurveyapp.ClearDiscCache");
					startActivity(intent);
					return true;
				}
				return false;
			}
		});

		mPref = findPreference("guide");
		mPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				if (preference.getKey().contains("guide")) {
					final AlertDialog dialog;
					// The themed Builder constructor exists only from API 11, so older devices use
					// the plain one.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						dialog = new AlertDialog.Builder(EditPreferences.this)
								.create();
					} else {
						dialog = new AlertDialog.Builder(EditPreferences.this,
								AlertDialog.THEME_HOLO_LIGHT).create();
					}
					dialog.setTitle(getString(R.string.guide));
					dialog.setMessage(getString(R.string.guide_text));
					// With outside touches ignored, the dialog closes only through OK or the back
					// key.
					dialog.setCanceledOnTouchOutside(false);
					dialog.setButton(DialogInterface.BUTTON_POSITIVE,
							getString(R.string.button_ok),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							});

					dialog.show();
					return true;
				}
				return false;
			}
		});

		mPref = findPreference("faq");
		mPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				if (preference.getKey().contains("faq")) {
					final AlertDialog dialog;
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						dialog = new AlertDialog.Builder(EditPreferences.this)
								.create();
					} else {
						dialog = new AlertDialog.Builder(EditPreferences.this,
								AlertDialog.THEME_HOLO_LIGHT).create();
					}
					dialog.setTitle(getString(R.string.pref_faq_sum));
					dialog.setMessage(getString(R.string.faq_text));
					dialog.setCanceledOnTouchOutside(false);
					dialog.setButton(DialogInterface.BUTTON_POSITIVE,
							getString(R.string.button_ok),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							});

					dialog.show();
					return true;
				}
				return false;
			}
		});

		mPref = findPreference("version_info");
		try {
			// Shows the manifest versionName as the summary. If the lookup fails, the exception is
			// swallowed and the summary from XML stays.
			mPref.setSummary(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException ex) {}

		mPref = findPreference("privacy_policy");
		mPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				if (preference.getKey().contains("privacy_policy")) {
					// Webscreen receives the address of the privacy policy page as an extra.
					Intent privacyPolicy = new Intent(EditPreferences.this.getBaseContext(), Webscreen.class);
					privacyPolicy.putExtra("", "http://www.paidpanel.example/m_policy.htm");
					startActivity(privacyPolicy);
					return true;
				}
				return false;
			}
		});
		
		mPref = findPreference("terms_condition");
		mPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				if (preference.getKey().contains("terms_condition")) {
					Intent termsConditions = new Intent(EditPreferences.this.getBaseContext(), Webscreen.class);
					termsConditions.putExtra("", "http://www.paidpanel.example/m_terms.htm");
					startActivity(termsConditions);
					return true;
				}
				return false;
			}
		});

		mPref = findPreference("credit_info");
		mPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				if (preference.getKey().contains("credit_info")) {
					final AlertDialog dialog;
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						dialog = new AlertDialog.Builder(EditPreferences.this)
								.create();
					} else {
						dialog = new AlertDialog.Builder(EditPreferences.this,
								AlertDialog.THEME_HOLO_LIGHT).create();
					}
					dialog.setTitle(getString(R.string.credit));
					dialog.setMessage(getString(R.string.credit_text));
					// Unlike the guide and FAQ dialogs, this one also closes when the user touches
					// outside it.
					dialog.setCanceledOnTouchOutside(true);
					dialog.setButton(DialogInterface.BUTTON_POSITIVE,
							getString(R.string.button_ok),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							});

					dialog.show();
					return true;
				}
				return false;
			}
		});
		
		mPref = findPreference("feedback");
		mPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				if (preference.getKey().contains("feedback")) {
					Intent intent = new Intent(EditPreferences.this.getBaseContext(), SendMail.class);
					startActivity(intent);
					return true;
				}
				return false;
			}
		});

		mPref = findPreference("rate_us");
		mPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				if (preference.getKey().contains("rate_us")) {
					// The activity is passed as the context, and openStore picks which store to
					// open.
					EditPreferences.openStore(EditPreferences.this);
					return true;
				}
				return false;
			}
		});

		mPref = findPreference("other_app");
		mPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				if (preference.getKey().contains("other_app")) {
					EditPreferences.openPublisherStore(EditPreferences.this);
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Returns true only when the hashCode of the last signature returned for this package equals
	 * the fixed constant. If the package lookup throws, currentSig stays 1 and the result is
	 * false. With one signing certificate, the loop runs once, and that certificate's hash decides
	 * the result.
	 */
	public static boolean isMarket(Context context) {
		int currentSig = 1;
		try {
			Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			for (Signature signature : signatures) {
				currentSig = signature.hashCode();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (currentSig == -801960443) { // Signature for Google Play release
			return true;
		}
		return false;
	}
	
	/**
	 * A matching signature opens a market: details URI for this package, and otherwise a web store
	 * link built from the package name. FLAG_ACTIVITY_NEW_TASK is set because the caller may pass
	 * a Context that is not an Activity.
	 */
	public static void openStore(Context context) {

		if (isMarket(context)) { // Google Play Store
			Intent marketIntent = new Intent("android.intent.action.VIEW",
					Uri.parse("market://details?id="
							+ context.getPackageName()));
			marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(marketIntent);
		} else { // Amazon AppStore
			Intent amazonStoreIntent = new Intent("android.intent.action.VIEW",
					Uri.parse("http://www.amazon.com/gp/mas/dl/android?p="
							+ context.getPackageName()));
			amazonStoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(amazonStoreIntent);
		}
	}

	/**
	 * Works like openStore, but opens a market: search for the publisher name, or on the web store
	 * the same package link with showAll=1 added.
	 */
	public static void openPublisherStore(Context context) {
		// Inserted unencoded into the search query of the market: URI below.
		String PUBLISHER_NAME = "Example Publisher";
		if (isMarket(context)) { // Google Play Store
			Intent marketIntent = new Intent("android.intent.action.VIEW",
					Uri.parse("market://search?q=pub:"
							+ PUBLISHER_NAME));
			marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(marketIntent);
		} else { // Amazon AppStore
			Intent amazonStoreIntent = new Intent("android.intent.action.VIEW",
					Uri.parse("http://www.amazon.com/gp/mas/dl/android?p="
							+ context.getPackageName() + "&showAll=1"));
			amazonStoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(amazonStoreIntent);
		}
	}
}
