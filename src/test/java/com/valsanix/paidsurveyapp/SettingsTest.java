package com.valsanix.paidsurveyapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestCase {

	private static final String STORE = "http://www.amazon.com/gp/mas/dl/android?p=com.valsanix.paidsurveyapp";

	@Test
	public void webscreenShowsGivenAddress() {
		Activity web = launch(Webscreen.class, new Intent().putExtra("", "http://www.paidpanel.example/m_terms.htm")).get();
		assertEquals("http://www.paidpanel.example/m_terms.htm", shownPage(web));
	}

	/** Clicks the preference as the list does and returns what it started. */
	private static Intent click(Activity screen, Preference preference) {
		assertTrue(preference.getOnPreferenceClickListener().onPreferenceClick(preference));
		return next(screen);
	}

	private static String dialogMessage() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage();
	}

	@Test
	@SuppressWarnings("deprecation")
	public void everySettingDoesItsJob() throws Exception {
		PreferenceActivity settings = open(EditPreferences.class);
		assertEquals(DeleteMemoryCacheActivity.class.getName(),
				click(settings, settings.findPreference("clear_memory_cache")).getComponent().getClassName());
		assertEquals(DeleteDiscCacheActivity.class.getName(),
				click(settings, settings.findPreference("clear_disc_cache")).getComponent().getClassName());
		click(settings, settings.findPreference("guide"));
		assertEquals("Guide: " + settings.getString(R.string.guide_text), dialogMessage());
		click(settings, settings.findPreference("faq"));
		assertEquals("Frequently asked questions: " + settings.getString(R.string.faq_text), dialogMessage());
		click(settings, settings.findPreference("credit_info"));
		assertEquals("Credits: " + settings.getString(R.string.credit_text), dialogMessage());
		assertEquals("1.0", settings.findPreference("version_info").getSummary());
		assertEquals("http://www.paidpanel.example/m_policy.htm", shownPage(follow(click(settings, settings.findPreference("privacy_policy")))));
		assertEquals("http://www.paidpanel.example/m_terms.htm", shownPage(follow(click(settings, settings.findPreference("terms_condition")))));
		assertEquals(STORE, click(settings, settings.findPreference("rate_us")).getDataString());
		assertEquals(STORE + "&showAll=1", click(settings, settings.findPreference("other_app")).getDataString());

		Activity mail = follow(click(settings, settings.findPreference("feedback")));
		Intent email = next(mail).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		assertEquals("mailto:feedback@paidpanel.example", email.getDataString());
		assertTrue(mail.isFinishing());
	}

	@Test
	public void headersOpenTheirOwnPages() throws Exception {
		String[][] pages = { { "clear_memory_cache", DeleteMemoryCacheActivity.class.getName() },
				{ "guide", null }, { "privacy_policy", Webscreen.class.getName() },
				{ "feedback", SendMail.class.getName() }, { "rate_us", null }, { "other_app", null } };
		PreferenceActivity settings = open(EditPreferencesHC.class);
		assertEquals(pages.length, settings.getListAdapter().getCount());
		for (int i = 0; i < pages.length; i++) {
			settings.getListView().performItemClick(null, i, i);
			idle();
			PreferenceFragment page = (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
			Intent started = click(settings, page.findPreference(pages[i][0]));
			if (pages[i][1] != null) {
				assertEquals(pages[i][1], started.getComponent().getClassName());
			} else if (started != null) {
				assertEquals(Intent.ACTION_VIEW, started.getAction());
			} else {
				assertEquals("Guide: " + settings.getString(R.string.guide_text), dialogMessage());
			}
		}
	}

	@Test
	public void cacheScreensEmptyTheCaches() throws Exception {
		open(MainActivity.class);
		ImageLoader loader = ImageLoader.getInstance();
		loader.getMemoryCache().put("tile", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		File stored = loader.getDiscCache().get("http://www.panelrewards.example/a.png");
		assertTrue(stored.createNewFile());

		assertTrue(open(DeleteMemoryCacheActivity.class).isFinishing());
		assertTrue(loader.getMemoryCache().keys().isEmpty());
		assertEquals("Memory cache cleared", ShadowToast.getTextOfLatestToast());
		assertTrue(stored.exists());

		assertTrue(open(DeleteDiscCacheActivity.class).isFinishing());
		assertFalse(stored.exists());
		assertEquals("Disc cache cleared", ShadowToast.getTextOfLatestToast());
	}
}
