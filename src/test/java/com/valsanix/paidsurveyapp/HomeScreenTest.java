/*
 * Checks the home screen end to end. With no stored country it shows a country button instead of a
 * grid, and picking a country in settings brings the grid. The tile list and where each tile leads
 * depend on the stored code. The back key and the history menu item ask before exiting, while
 * other screens' menus open settings or close directly.
 */
package com.valsanix.paidsurveyapp;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeScreenTest extends AppTestCase {

	private static final String NEWSLETTER = "http://www.offerhub.example/m_nl.htm";

	@Test
	public void withoutCountryShowsCountryScreen() {
		// setCountry is not called, so no code is stored when the screen opens.
		MainActivity main = open(MainActivity.class);
		assertNotNull(main.findViewById(R.id.CountryButton));
		assertNull(main.findViewById(R.id.gridview));
	}

	@Test
	public void countryButtonPicksCountryThenShowsGrid() throws Exception {
		ActivityController<MainActivity> main = launch(MainActivity.class, new Intent());
		main.get().findViewById(R.id.CountryButton).performClick();
		Intent settings = next(main.get());
		assertEquals(EditPreferences.class.getName(), settings.getComponent().getClassName());

		// EditPreferences opens straight onto the country list.
		follow(settings);
		ListView countries = ShadowAlertDialog.getLatestAlertDialog().getListView();
		// Item 0 of the country list is expected to store "US".
		countries.performItemClick(null, 0, 0);
		idle();
		assertEquals("US", PreferenceManager.getDefaultSharedPreferences(main.get()).getString("country_code", null));

		// Pausing and resuming lets the home screen reread the stored code and build its six US
		// tiles.
		main.pause().resume();
		assertEquals(6, ((GridView) main.get().findViewById(R.id.gridview)).getAdapter().getCount());
	}

	@Test
	public void unknownScreenKeyLeavesTopSettings() {
		// A key that names no screen should leave the top level showing, with no dialog opened.
		Intent intent = new Intent().putExtra("PREFERENCE_SCREEN_KEY", "no_such_key");
		launch(EditPreferences.class, intent);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void tilesDependOnCountry() {
		// Each row is a country code followed by its tile titles in grid order. Only US has Free
		// Offers, and DE has no Work From Home, so it has four tiles.
		String[][] expected = {
				{ "US", "Paid Surveys", "Free Stuff", "Free Offers", "Work From Home", "Paid Email", "Newsletter" },
				{ "GB", "Paid Surveys", "Free Stuff", "Work From Home", "Paid Email", "Newsletter" },
				{ "UK", "Paid Surveys", "Free Stuff", "Work From Home", "Paid Email", "Newsletter" },
				{ "AU", "Paid Surveys", "Free Stuff", "Work From Home", "Paid Email", "Newsletter" },
				{ "CA", "Paid Surveys", "Free Stuff", "Work From Home", "Paid Email", "Newsletter" },
				{ "DE", "Paid Surveys", "Free Stuff", "Paid Email", "Newsletter" } };
		for (String[] row : expected) {
			setCountry(row[0]);
			GridView grid = (GridView) open(MainActivity.class).findViewById(R.id.gridview);
			// The country code is the failure message, naming the row whose tile count differs.
			assertEquals(row[0], row.length - 1, grid.getAdapter().getCount());
			for (int i = 1; i < row.length; i++) {
				// Each tile's view is built straight from the adapter, without laying out the
				// grid.
				View tile = grid.getAdapter().getView(i - 1, null, grid);
				assertEquals(row[i], ((TextView) tile.findViewById(R.id.text)).getText().toString());
			}
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void tileImagesComeFromPinnedDrawables() throws Exception {
		setCountry("US");
		GridView grid = (GridView) open(MainActivity.class).findViewById(R.id.gridview);
		int[] drawables = { R.drawable.paid_surveys, R.drawable.free_stuff, R.drawable.free_offers,
				R.drawable.work_from_home, R.drawable.paid_email, R.drawable.newsletter };
		for (int i = 0; i < drawables.length; i++) {
			ImageView image = (ImageView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.image);
			int colour = BitmapFactory.decodeResource(grid.getResources(), drawables[i]).getPixel(0, 0);
			// The image loads asynchronously, so the check polls up to 100 times at 50 ms, five
			// seconds in all. It stops once the tile holds a bitmap whose top-left pixel matches
			// the drawable decoded directly.
			for (int wait = 0; wait < 100 && !(image.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0) == colour); wait++) {
				Thread.sleep(50);
				idle();
			}
			assertEquals(colour, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0));
		}
	}

	@Test
	public void tilesOpenTheirScreens() throws Exception {
		setCountry("US");
		MainActivity main = open(MainActivity.class);
		assertEquals(PaidSurveys.class.getName(), tap(main, 0).getComponent().getClassName());
		assertEquals(FreeStuff.class.getName(), tap(main, 1).getComponent().getClassName());
		// Only the first two tiles open category screens; the others open a list directly or, for
		// Newsletter, a web page.
		assertOpensList(tap(main, 2), "Free Offers", "http://www.deals.offerhub.example/m_freeoffer_jason.php?catid=25&country=");
		assertOpensList(tap(main, 3), "Work From Home", "http://offerhub.example/m_workfromhome_jason.php?country=");
		assertOpensList(tap(main, 4), "Paid Email", "http://offerhub.example/m_paidemail_jason.php?country=");
		assertNewsletter(tap(main, 5));
	}

	@Test
	public void tileRoutingFollowsCountry() throws Exception {
		setCountry("GB");
		MainActivity main = open(MainActivity.class);
		// Without Free Offers in GB, every later tile moves up one place, and Free Stuff opens a
		// list instead of the category screen.
		assertOpensList(tap(main, 1), "Free Stuff", "http://www.deals.offerhub.example/m_freestuff_jason.php?country=");
		assertOpensList(tap(main, 2), "Work From Home", "http://offerhub.example/m_workfromhome_jason.php?country=");
		assertOpensList(tap(main, 3), "Paid Email", "http://offerhub.example/m_paidemail_jason.php?country=");
		assertNewsletter(tap(main, 4));

		setCountry("DE");
		main = open(MainActivity.class);
		assertOpensList(tap(main, 2), "Paid Email", "http://offerhub.example/m_paidemail_jason.php?country=");
		assertNewsletter(tap(main, 3));
		// DE has four tiles, so position 4 starts nothing.
		assertNull(tap(main, 4));
	}

	private static void assertNewsletter(Intent intent) {
		assertEquals(Webscreen.class.getName(), intent.getComponent().getClassName());
		// The address is checked in the same extra that Webscreen loads from.
		assertEquals(NEWSLETTER, intent.getStringExtra(""));
	}

	@Test
	public void exitAsksFirst() {
		MainActivity main = open(MainActivity.class);
		// Back opens the exit dialog; its negative button must leave the screen running.
		main.onBackPressed();
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(main.isFinishing());

		// On the home screen the history item asks too, whereas on other screens BaseActivity
		// finishes at once, as the last test checks.
		shadowOf(main).clickMenuItem(R.id.history);
		assertEquals("Exit", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}

	@Test
	public void menuOpensSettingsAndClosesOtherScreens() {
		setCountry("US");
		Activity paidSurveys = open(PaidSurveys.class);
		shadowOf(paidSurveys).clickMenuItem(R.id.settings);
		// The expected settings class is the one BaseActivity picks from API 11 on.
		assertEquals(EditPreferencesHC.class.getName(), next(paidSurveys).getComponent().getClassName());
		shadowOf(paidSurveys).clickMenuItem(R.id.history);
		assertTrue(paidSurveys.isFinishing());
	}
}
