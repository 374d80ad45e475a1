/*
 * Adds a home-screen launcher icon for MainActivity once per install and records that in a private
 * preference file named "appshortcut", so later launches skip it. app_launched stores its context
 * in the static mSuperContext, which addShortcut reads. app_launched must therefore run before
 * addShortcut is reached, including through the Yes button of showShortcutDialog. The dialog asks
 * before offering the same action, and each way of closing it sets the same flag.
 */
package com.valsanix.paidsurveyapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

public class AppShortcut {

	/**
	 * The flag defaults to false when absent, so the first call adds the shortcut and marks it
	 * done.
	 */
	public static void app_launched(Context mContext) {
		mSuperContext = mContext;

		// Create a shared preference object to help store the state of the app
		// shortcut.
		SharedPreferences prefs = mContext.getSharedPreferences("appshortcut",
				Context.MODE_PRIVATE);

		// Check if the app shortcut has been added before; if not, run the
		// code below.
		if (!prefs.getBoolean("appshortcut_dontshowagain", false)) {

			// Set the state of the app shortcut to be installed so that this
			// never runs again.
			SharedPreferences.Editor editor = prefs.edit();

			// Run the add app shortcut method that we built.
			addShortcut();

			editor.putBoolean("appshortcut_dontshowagain", true);

			// commit writes synchronously, so the flag is stored before this returns and any later
			// call sees true and skips the block.
			editor.commit();
		}
	}

	/**
	 * Closing the dialog only affects app_launched if the editor belongs to the "appshortcut"
	 * preferences; with a null editor no choice is stored.
	 */
	public static void showShortcutDialog(final Context mContext,
			final SharedPreferences.Editor editor) {
		final AlertDialog dialog;
		// The themed Builder constructor only exists from API 11, so older devices get the default
		// look.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			dialog = new AlertDialog.Builder(mContext).create();
		} else {
			dialog = new AlertDialog.Builder(mContext,
					AlertDialog.THEME_HOLO_LIGHT).create();
		}
		dialog.setTitle(mContext.getString(R.string.app_name) + " Shortcut!");
		dialog.setMessage("Would you like to add  "
				+ mContext.getString(R.string.app_name)
				+ " app Shortcut to home screen?");
		dialog.setCanceledOnTouchOutside(false);
		// Back-key cancellation also ends in dismiss, so the flag is set however the dialog
		// closes; the buttons write the same true value again.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (editor != null) {
					editor.putBoolean("appshortcut_dontshowagain", true);
					editor.commit();
				}
				dialog.dismiss();
			}
		});

		dialog.setButton(DialogInterface.BUTTON_POSITIVE,
				mContext.getString(R.string.button_yes),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int whichButton) {
						// The shortcut is built from mSuperContext, not from mContext, so
						// app_launched must have run earlier.
						addShortcut();
						if (editor != null) {
							editor.putBoolean("appshortcut_dontshowagain", true);
							editor.commit();
						}
						dialog.dismiss();
					}
				});
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				mContext.getString(R.string.button_no_thanks),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int whichButton) {
						if (editor != null) {
							editor.putBoolean("appshortcut_dontshowagain", true);
							editor.commit();
						}
						dialog.dismiss();
					}
				});

		dialog.show();
	}

	private static void addShortcut() {
		// Adding shortcut for MainActivity
		// on Home screen
		Intent shortcutIntent = new Intent(mSuperContext, MainActivity.class);

		// ACTION_MAIN makes the shortcut start MainActivity as an app entry point.
		shortcutIntent.setAction(Intent.ACTION_MAIN);

		Intent addIntent = new Intent();
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				mSuperContext.getString(R.string.app_name));
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(mSuperContext,
						R.drawable.icon));

		// Launchers that listen for this broadcast action create the icon from the name, icon and
		// intent extras above.
		addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		mSuperContext.sendBroadcast(addIntent);
	}

	/**
	 * Shared by all static methods; it holds the context from the latest app_launched call.
	 */
	private static Context mSuperContext;
}
