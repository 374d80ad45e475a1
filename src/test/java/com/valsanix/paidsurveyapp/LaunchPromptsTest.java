/*
 * Checks the launch-time prompts: the home-screen shortcut broadcast and its dialog, and
 * AppRater's rating dialog. The rating tests seed the "apprater" preferences with a launch count
 * and a first-launch time some days back. They then call app_launched and see whether a dialog is
 * showing.
 */
package com.valsanix.paidsurveyapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchPromptsTest extends AppTestCase {

	private static final long DAY = 24L * 60 * 60 * 1000;

	private static int shortcutBroadcasts() {
		int count = 0;
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			// Counts only the launcher's install-shortcut broadcasts; any other broadcast is
			// ignored.
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void shortcutIsAddedOnFirstLaunchOnly() {
		open(MainActivity.class);
		assertEquals(1, shortcutBroadcasts());
		// A second launch must not broadcast again.
		open(MainActivity.class);
		assertEquals(1, shortcutBroadcasts());
	}

	@Test
	public void shortcutDialogAddsOnYesAndRemembersNoThanks() {
		Activity main = open(MainActivity.class);
		SharedPreferences prefs = main.getSharedPreferences("shortcut_test", Context.MODE_PRIVATE);

		// The dialog writes to whichever editor it is given. Yes sends one more broadcast, and
		// both buttons set the flag.
		AppShortcut.showShortcutDialog(main, prefs.edit());
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, shortcutBroadcasts());
		assertTrue(prefs.getBoolean("appshortcut_dontshowagain", false));

		prefs.edit().clear().commit();
		AppShortcut.showShortcutDialog(main, prefs.edit());
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, shortcutBroadcasts());
		assertTrue(prefs.getBoolean("appshortcut_dontshowagain", false));
	}

	private static SharedPreferences rater() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE);
	}

	/** Launches once after the given launches and days; tells whether the rate prompt came. */
	private static boolean promptedAfter(Activity screen, long launches, long days) {
		// The stored count is one below what app_launched compares, since the call adds this
		// launch: 6 becomes 7.
		rater().edit().putLong("launch_count", launches)
				.putLong("date_firstlaunch", System.currentTimeMillis() - days * DAY).commit();
		// Clears earlier dialogs so a stale one is not taken for a new prompt.
		ShadowAlertDialog.reset();
		AppRater.app_launched(screen);
		Dialog dialog = ShadowAlertDialog.getLatestDialog();
		return dialog != null && dialog.isShowing();
	}

	@Test
	public void ratePromptOpensStoreOnceDue() {
		rater().edit().putLong("launch_count", 6).putLong("date_firstlaunch", System.currentTimeMillis() - 4 * DAY).commit();
		Activity main = open(MainActivity.class);
		// 6 stored launches plus this one make 7, and 4 days exceed the 3-day wait, so opening the
		// home screen prompts.
		assertEquals("Rate Paid Surveys", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("http://www.amazon.com/gp/mas/dl/android?p=com.valsanix.paidsurveyapp", next(main).getDataString());
		// After Rate, even 10 launches and 10 days bring no prompt.
		assertFalse(promptedAfter(main, 10, 10));
	}

	@Test
	public void ratePromptWaitsForLaunchesAndDays() {
		Activity main = open(MainActivity.class);
		// (5, 10) gives 6 launches, one short. (10, 2) has enough launches but only 2 days. (6, 3)
		// reaches 7 launches at 3 days and prompts.
		assertFalse(promptedAfter(main, 5, 10));
		assertFalse(promptedAfter(main, 10, 2));
		assertTrue(promptedAfter(main, 6, 3));

		clickDialog(DialogInterface.BUTTON_NEUTRAL);
		// Later zeroes the count; the next check reseeds the preferences, so the prompt comes
		// again.
		assertEquals(0, rater().getLong("launch_count", -1));
		assertTrue(promptedAfter(main, 6, 3));

		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		// No thanks sets dontshowagain, which stops the prompt whatever the count and days.
		assertFalse(promptedAfter(main, 10, 10));
	}
}
