/*
 * Counts launches and records the first launch time in the private "apprater" preferences, then
 * shows a three-button rating dialog once both thresholds are met. app_launched must run on each
 * launch. It hands its editor to showRateDialog, whose buttons either stop all future prompts by
 * setting dontshowagain, or reset the count and start time so the wait begins again.
 */
package com.valsanix.paidsurveyapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * Asks the user to rate the app once it has been launched often enough over enough days.
 */
public class AppRater {

	private final static int DAYS_UNTIL_PROMPT = 3;
	private final static int LAUNCHES_UNTIL_PROMPT = 7;

	public static void app_launched(Context mContext) {
		SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		// Once Rate or No thanks has set this flag, launches are no longer counted at all.
		if (prefs.getBoolean("dontshowagain", false)) {
			return;
		}
		SharedPreferences.Editor editor = prefs.edit();

		long launchCount = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launchCount);

		long firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// Zero means no first launch is recorded yet, so the first call stamps the current time.
		if (firstLaunch == 0) {
			firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", firstLaunch);
		}
		// The new count and start time are saved whether or not the dialog appears.
		editor.commit();

		// Both tests must hold. With 6 launches stored and a first launch 4 days ago, this call
		// makes 7, and 4 days is past the 259,200,000 ms wait, so the dialog shows. The 24L keeps
		// the product in long arithmetic.
		if (launchCount >= LAUNCHES_UNTIL_PROMPT
				&& System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
			showRateDialog(mContext, editor);
		}
	}

	private static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
		final AlertDialog dialog;
		// The holo light theme constant exists only from API 11, so older systems get the default
		// dialog theme.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			dialog = new AlertDialog.Builder(mContext).create();
		} else {
			dialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT).create();
		}
		dialog.setTitle("Rate " + mContext.getString(R.string.app_name));
		dialog.setMessage("If you enjoy using " + mContext.getString(R.string.app_name)
				+ ", please take a moment to rate it. Thanks for your support!");
		dialog.setCanceledOnTouchOutside(false);

		dialog.setButton(DialogInterface.BUTTON_POSITIVE, mContext.getString(R.string.button_rate),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						editor.putBoolean("dontshowagain", true);
						editor.commit();
						EditPreferences.openStore(mContext);
						dialog.dismiss();
					}
				});
		// Later starts the count again, so the prompt comes back after as many launches and days.
		dialog.setButton(DialogInterface.BUTTON_NEUTRAL, mContext.getString(R.string.button_later),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						editor.putLong("launch_count", 0);
						editor.putLong("date_firstlaunch", System.currentTimeMillis());
						editor.commit();
						dialog.dismiss();
					}
				});
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getString(R.string.button_no_thanks),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						editor.putBoolean("dontshowagain", true);
						editor.commit();
						dialog.dismiss();
					}
				});

		dialog.show();
	}
}
