/*
 * Base class for the Robolectric tests. launch runs a screen through setup, records it and drains
 * the main looper so any fetch it started has delivered its result. Helpers then tap grid tiles,
 * click dialog buttons and read the intents a screen started. Intents are taken off the started
 * queue, so each call to next sees only what came after the previous one.
 */
package com.valsanix.paidsurveyapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opens the app's screens as the host does and closes them after each test, so the analytics
 * session and the image loader start anew.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/**
	 * Every launched controller, so closeScreens can tear down what a test left open.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@Before
	public void runTasksInline() {
		// AsyncTask work runs straight on the calling thread, so a screen's fetch has posted its
		// result by the time launch idles the looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void closeScreens() {
		for (ActivityController<?> controller : opened) {
			// Screens that a test destroyed itself are skipped, so none is destroyed twice.
			if (!controller.get().isDestroyed()) {
				controller.destroy();
			}
		}
		if (ImageLoader.getInstance().isInited()) {
			// Resets the shared loader so the next test's first screen initialises it again, since
			// BaseActivity checks isInited.
			ImageLoader.getInstance().destroy();
		}
	}

	protected <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		opened.add(controller);
		idle();
		return controller;
	}

	protected <T extends Activity> T open(Class<T> type) {
		return launch(type, new Intent()).get();
	}

	/** Opens the screen that an activity started, as the host would. */
	protected Activity follow(Intent intent) throws Exception {
		// The class comes from the intent's component, so an intent without one, or one naming a
		// class that is not an Activity, throws.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return launch(type, intent).get();
	}

	protected static Intent next(Activity activity) {
		// Null when nothing was started; the tests assert that for taps with no matching tile.
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static void setCountry(String code) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("country_code", code).commit();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static AlertDialog clickDialog(int button) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		// Idling runs whatever the button's handler posted before the test checks results.
		idle();
		return dialog;
	}

	/** Taps a tile and returns what it started. */
	protected static Intent tap(Activity activity, int position) {
		GridView grid = (GridView) activity.findViewById(R.id.gridview);
		// A null view is passed; only the position reaches the grid's item-click listener.
		grid.performItemClick(null, position, position);
		return next(activity);
	}

	/** The address that a Webscreen shows. */
	protected static String shownPage(Activity webscreen) {
		ViewGroup content = (ViewGroup) webscreen.findViewById(android.R.id.content);
		// Webscreen's content view is the WebView itself, so it is the first child of the content
		// frame.
		return shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
	}

	protected static void assertOpensList(Intent intent, String title, String feed) {
		assertEquals(SurveyGridActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(title, intent.getStringExtra(Constants.TitleURL.TITLE));
		assertEquals(feed, intent.getStringExtra(Constants.TitleURL.URL));
	}
}
