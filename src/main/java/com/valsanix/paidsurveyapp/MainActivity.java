/*
 * Home screen that shows either a country prompt or a grid of image tiles, each opening a category
 * screen. onResume does most of the setup every time the activity comes to the front. It reads the
 * country_code preference and builds parallel lists of tile image URIs and labels whose contents
 * depend on the country. It hands array copies of these lists to the inner ImageAdapter. Grid
 * clicks go to ProcessClickEvent, which maps each position back to a category using the same
 * country rules. onCreate counts an analytics activity up and onDestroy counts it down, and both
 * Back and the history menu item ask before finishing.
 */
package com.valsanix.paidsurveyapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;

public class MainActivity extends BaseActivity {

	/**
	 * Built once in onCreate and passed to every image load in getView: a stub image while
	 * loading, a fallback image for an empty URI, and caching in memory and on disc.
	 */
	private DisplayImageOptions options;
	private String[] imageUrls;
	private String[] title;

	private static final String TAG = "OfferHub:webView";

	private SharedPreferences prefs;
	/**
	 * Country the grid was last built for; null until the first build, so the first comparison
	 * against the stored preference string differs and the grid gets built.
	 */
	private String country = null;

	/**
	 * Working lists refilled on each rebuild and then copied into imageUrls and title; index i in
	 * both lists always describes the same tile.
	 */
	ArrayList<String> imageUrlsList = new ArrayList<String>();
	ArrayList<String> titleList = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ac_grid);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// Only picks the layout here; onResume, which always follows onCreate, repeats the check
		// and wires up the button or the grid.
		if (prefs.getString("country_code", "<unset>") == "<unset>") {
			setContentView(R.layout.country);
		} else {
			setContentView(R.layout.ac_grid);
		}

		AppShortcut.app_launched(this);
		AppRater.app_launched(this);

		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.stub_image)
				.showImageForEmptyUri(R.drawable.image_for_empty_url).cacheInMemory().cacheOnDisc().build();

		// Analytics Init
		GoogleAnalyticsSessionManager.getInstance(getApplication()).incrementActivityCount();

	}

	// Analytics Destroy
	public void onDestroy() {
		// Pending analytics hits are dispatched before the session count is lowered, which
		// balances the increment done in onCreate.
		super.onDestroy();

		// Remember to dispatch any pending data before the application halts

		GoogleAnalyticsTracker.getInstance().dispatch();

		GoogleAnalyticsSessionManager.getInstance().decrementActivityCount();
	}

	@Override
	protected void onResume() {
		super.onResume();

		GoogleAnalyticsTracker.getInstance().trackPageView(getClass().getSimpleName());

		// Read again on every resume, so a country chosen in EditPreferences takes effect when the
		// user comes back here.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		if (prefs.getString("country_code", "<unset>") == "<unset>") {

			setContentView(R.layout.country);

			// The button exists only in the country layout, so this lookup depends on the
			// setContentView just above.
			final ImageButton imgButton = (ImageButton) findViewById(R.id.CountryButton);

			imgButton.setPadding(0, 0, 0, 0);

			imgButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					// Both branches open EditPreferences with the extra naming the country_code
					// preference key.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						Intent preferencesActivity = new Intent(getBaseContext(), EditPreferences.class);
						preferencesActivity.putExtra("PREFERENCE_SCREEN_KEY", "country_code");
						startActivity(preferencesActivity);
					} else {
						Intent preferencesActivity = new Intent(getBaseContext(), EditPreferences.class);
						preferencesActivity.putExtra("PREFERENCE_SCREEN_KEY", "country_code");
						startActivity(preferencesActivity);
					}

				}
			});

		} else {

			// Rebuild the grid only when the country setting has changed
			if (prefs.getString("country_code", "<unset>") != country) {

				// The grid layout replaces the country layout before the GridView is looked up
				// further down.
				setContentView(R.layout.ac_grid);

				// Without clearing, a second rebuild would append a new set of tiles after the old
				// ones.
				imageUrlsList.clear();
				titleList.clear();

				country = prefs.getString("country_code", "<unset>");

				// 1st button
				imageUrlsList.add("drawable://" + R.drawable.paid_surveys);

				// 2nd button
				imageUrlsList.add("drawable://" + R.drawable.free_stuff);

				// Free offers tile is added only for US; equalsIgnoreCase means a stored "us"
				// matches too.
				if (country.equalsIgnoreCase("US")) {
					imageUrlsList.add("drawable://" + R.drawable.free_offers);
				}

				// work from home
				if (country.equalsIgnoreCase("US") || country.equalsIgnoreCase("UK")
						|| country.equalsIgnoreCase("GB") || country.equalsIgnoreCase("AU")
						|| country.equalsIgnoreCase("CA")) {
					// Work from home tile is added for five codes, with both UK and GB accepted
					// for Britain.
					imageUrlsList.add("drawable://" + R.drawable.work_from_home);
				}

				// email
				imageUrlsList.add("drawable://" + R.drawable.paid_email);

				// newsletter
				imageUrlsList.add("drawable://" + R.drawable.newsletter);

				// 1st button
				titleList.add(getBaseContext().getString(R.string.button1_label));

				// 2nd button
				titleList.add(getBaseContext().getString(R.string.button2_label));

				// Label conditions mirror the image conditions, so both arrays end up the same
				// length: 6 tiles for US, 5 for UK, GB, AU or CA, and 4 for any other code.
				if (country.equalsIgnoreCase("US")) {
					titleList.add(getBaseContext().getString(R.string.button3_label));
				}

				// work from home
				if (country.equalsIgnoreCase("US") || country.equalsIgnoreCase("UK")
						|| country.equalsIgnoreCase("GB") || country.equalsIgnoreCase("AU")
						|| country.equalsIgnoreCase("CA")) {
					titleList.add(getBaseContext().getString(R.string.button4_label));
				}

				// email
				titleList.add(getBaseContext().getString(R.string.button5_label));

				// newsletter
				titleList.add(getBaseContext().getString(R.string.button6_label));

				// Arrays are what ImageAdapter reads, through the outer fields, for its count,
				// labels and images.
				imageUrls = imageUrlsList.toArray(new String[imageUrlsList.size()]);
				title = titleList.toArray(new String[titleList.size()]);

				GridView gridView = (GridView) findViewById(R.id.gridview);

				// A new adapter is set on each rebuild so the grid picks up the freshly built
				// arrays.
				gridView.setAdapter(new ImageAdapter());
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						ProcessClickEvent(position);
					}

				});

			}
		}
	}

	// Grid positions depend on the country, since some tiles are shown only for certain countries
	private void ProcessClickEvent(int position) {
		// Worked mapping: for US the positions 0 to 5 are surveys, free stuff, free offers, work
		// from home, email and newsletter. For UK, GB, AU or CA position 2 is work from home, 3 is
		// email and 4 is newsletter. For any other code position 2 is email and 3 is newsletter.
		if (position == 0) {

			// Each branch logs an event labelled with the same string resource as its tile, then
			// starts the matching screen.
			GoogleAnalyticsTracker.getInstance().trackEvent(getClass().getSimpleName(),
					getBaseContext().getString(R.string.app_name), getBaseContext().getString(R.string.button1_label), 1);

			startActivity(new Intent(this, PaidSurveys.class));

		} else if (position == 1) {

			GoogleAnalyticsTracker.getInstance().trackEvent(getClass().getSimpleName(),
					getBaseContext().getString(R.string.app_name), getBaseContext().getString(R.string.button2_label), 1);

			// The US opens the FreeStuff activity; every other country opens SurveyGridActivity
			// with a title and a list URL as extras.
			if (prefs.getString("country_code", "<unset>").equals("US")) {
				startActivity(new Intent(this, FreeStuff.class));
			} else {
				Intent intent = new Intent(getApplicationContext(), SurveyGridActivity.class);

				intent.putExtra(Constants.TitleURL.TITLE, getBaseContext().getString(R.string.button2_label));
				intent.putExtra(Constants.TitleURL.URL,
						"http://www.deals.offerhub.example/m_freestuff_jason.php?country=");
				startActivity(intent);

			}

		} else if (position == 2) {
			
			// Position 2 holds a different tile per country group: free offers for US, email
			// outside the four work from home countries, and work from home for UK, GB, AU and CA.
			if (country.equalsIgnoreCase("US")) {
				GoogleAnalyticsTracker.getInstance().trackEvent(getClass().getSimpleName(),
						getBaseContext().getString(R.string.app_name), getBaseContext().getString(R.string.button3_label), 1);

				Intent intent = new Intent(getApplicationContext(), SurveyGridActivity.class);

				intent.putExtra(Constants.TitleURL.TITLE,
						getBaseContext().getString(R.string.button3_label));
				intent.putExtra(Constants.TitleURL.URL,
						"http://www.deals.offerhub.example/m_freeoffer_jason.php?catid=25&country=");
				startActivity(intent);

			} else if (!country.equalsIgnoreCase("UK") && !country.equalsIgnoreCase("GB")
					&& !country.equalsIgnoreCase("AU") && !country.equalsIgnoreCase("CA")) {
				// 3rd button email
				GoogleAnalyticsTracker.getInstance().trackEvent(getClass().getSimpleName(),
						getBaseContext().getString(R.string.app_name), getBaseContext().getString(R.string.button5_label), 1);
				
				Intent intent = new Intent(getApplicationContext(), SurveyGridActivity.class);

				intent.putExtra(Constants.TitleURL.TITLE,
						getBaseContext().getString(R.string.button5_label));
				intent.putExtra(Constants.TitleURL.URL,
						"http://offerhub.example/m_paidemail_jason.php?country=");
				startActivity(intent);

			} else {
				// 3rd button work from home
				GoogleAnalyticsTracker.getInstance().trackEvent(getClass().getSimpleName(),
						getBaseContext().getString(R.string.app_name), getBaseContext().getString(R.string.button4_label), 1);
				
				Intent intent = new Intent(getApplicationContext(), SurveyGridActivity.class);
				
				intent.putExtra(Constants.TitleURL.TITLE,
						getBaseContext().getString(R.string.button4_label));
				intent.putExtra(Constants.TitleURL.URL,
						"http://offerhub.example/m_workfromhome_jason.php?country=");
				startActivity(intent);
			}

		} else if (position == 3) {
			// Position 3 shifts the same way: work from home for US, newsletter for countries
			// without work from home, and email for UK, GB, AU and CA.
			if (country.equalsIgnoreCase("US")) {
				// 4th button work from home
				GoogleAnalyticsTracker.getInstance().trackEvent(getClass().getSimpleName(),
						getBaseContext().getString(R.string.app_name), getBaseContext().getString(R.string.button4_label), 1);

				Intent intent = new Intent(getApplicationContext(), SurveyGridActivity.class);

				intent.putExtra(Constants.TitleURL.TITLE,
						getBaseContext().getString(R.string.button4_label));
				intent.putExtra(Constants.TitleURL.URL,
						"http://offerhub.example/m_workfromhome_jason.php?country=");
				startActivity(intent);
			} else if (!country.equalsIgnoreCase("UK") && !country.equalsIgnoreCase("GB")
					&& !country.equalsIgnoreCase("AU") && !country.equalsIgnoreCase("CA")) {
				// 4th button Webview
				GoogleAnalyticsTracker.getInstance().trackEvent(getClass().getSimpleName(),
						getBaseContext().getString(R.string.app_name), getBaseContext().getString(R.string.button6_label), 1);

				Intent i2 = new Intent(this, Webscreen.class);

				i2.putExtra("", "http://www.offerhub.example/m_nl.htm");
				startActivity(i2);
			} else {
				// 4th button email
				GoogleAnalyticsTracker.getInstance().trackEvent(getClass().getSimpleName(),
						getBaseContext().getString(R.string.app_name), getBaseContext().getString(R.string.button5_label), 1);
				
				Intent intent = new Intent(getApplicationContext(), SurveyGridActivity.class);
				
				intent.putExtra(Constants.TitleURL.TITLE,
						getBaseContext().getString(R.string.button5_label));
				intent.putExtra(Constants.TitleURL.URL,
						"http://offerhub.example/m_paidemail_jason.php?country=");
				startActivity(intent);
			}

		} else if (position == 4) {
			// A country outside the five named groups has only 4 tiles, so position 4 matches
			// neither branch and nothing happens.
			if (country.equalsIgnoreCase("US")) {
				// 5th button email
				GoogleAnalyticsTracker.getInstance().trackEvent(getClass().getSimpleName(),
						getBaseContext().getString(R.string.app_name), getBaseContext().getString(R.string.button5_label), 1);
				
				Intent intent = new Intent(getApplicationContext(), SurveyGridActivity.class);
				
				intent.putExtra(Constants.TitleURL.TITLE,
						getBaseContext().getString(R.string.button5_label));
				intent.putExtra(Constants.TitleURL.URL,
						"http://offerhub.example/m_paidemail_jason.php?country=");
				startActivity(intent);
			} else if (country.equalsIgnoreCase("UK") || country.equalsIgnoreCase("GB")
					|| country.equalsIgnoreCase("AU") || country.equalsIgnoreCase("CA")) {
				// 5th button Webview site
				GoogleAnalyticsTracker.getInstance().trackEvent(getClass().getSimpleName(),
						getBaseContext().getString(R.string.app_name), getBaseContext().getString(R.string.button6_label), 1);

				Intent i2 = new Intent(this, Webscreen.class);

				i2.putExtra("", "http://www.offerhub.example/m_nl.htm");
				startActivity(i2);
			}

		} else if (position == 5) {

			// Only US has a sixth tile, so position 5 acts for US alone.
			if (country.equalsIgnoreCase("US")) {
				// 6th button Webview site
				GoogleAnalyticsTracker.getInstance().trackEvent(getClass().getSimpleName(),
						getBaseContext().getString(R.string.app_name), getBaseContext().getString(R.string.button6_label), 1);
				Intent i2 = new Intent(this, Webscreen.class);

				i2.putExtra("", "http://www.offerhub.example/m_nl.htm");

				startActivity(i2);
			}
		}
	}

	/**
	 * Inner class so it can read imageUrls, title, options and the inflater of the enclosing
	 * activity.
	 */
	public class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Count comes from imageUrls; title has the same length because both lists are filled
			// under identical conditions.
			return imageUrls.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, which ProcessClickEvent relies on through the click listener.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder;
			final ViewHolder finalHolder;
			// A null convertView means no recycled view is available, so a new one is inflated and
			// its child views are cached in a holder stored as the tag. Recycled views reuse that
			// holder and skip the lookups.
			if (convertView == null) {
				view = getLayoutInflater().inflate(R.layout.item_grid_survey, null);
				holder = new ViewHolder();
				holder.text = (TextView) view.findViewById(R.id.text);
				holder.image = (ImageView) view.findViewById(R.id.image);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// Recycled views still have to be rebound, since they carry the label and image of
			// some earlier position.
			holder.text.setText(title[position]);
			// The anonymous listener below needs a final reference, and holder is reassigned in
			// the branches above.
			finalHolder = holder;
			imageLoader.displayImage(imageUrls[position], holder.image, options, new SimpleImageLoadingListener() {

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// Fade-in runs only once the bitmap is ready, so the stub image is shown
					// without animation while loading.
					Animation anim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.fade_in);
					finalHolder.image.setAnimation(anim);
					anim.start();
				}
			});

			return view;
		}

		public class ViewHolder {
			public TextView text;
			public ImageView image;
		}
	}

	// options menu

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		
		// Only the history item is handled here, and it shows the same exit confirmation as Back;
		// any other item goes to the superclass.
		switch (item.getItemId()) {
		
		 case R.id.history:    
			 
			    AlertDialog alertDialog; 
				// The Builder constructor that takes a theme exists only from Honeycomb on, so
				// older devices use the default dialog theme.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					alertDialog = new AlertDialog.Builder(this).create();
				} else {
					alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).create();
				}
				 
			 
		        alertDialog.setTitle(getApplicationContext().getString(R.string.exit_app));
		 
		        // Setting Dialog Message
		        alertDialog.setMessage(getApplicationContext().getString(R.string.exit_app_text));
		        // Touching outside the dialog does not dismiss it; the user must pick OK or
		        // Cancel.
		        alertDialog.setCanceledOnTouchOutside(false);	
		         
		        // Setting OK Button
		        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getApplicationContext().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) 
		            {   
		            	dialog.dismiss();
		            	// finish closes this activity, which in turn leads to onDestroy and its
		            	// analytics dispatch.
		            	finish();
		            }
		        }); 	
		        // Setting Cancel Button
		        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getApplicationContext().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) 
		            {
		            	dialog.dismiss();
		            }
		        });
		        // Showing Alert Message
		        alertDialog.show();
			 // Returning true marks the item as consumed, so the superclass does not also handle
			 // it.
			 result = true;
			 break;
		
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed is never called, so Back alone never leaves this screen; only OK in
		// the dialog finishes it.
		AlertDialog alertDialog; 
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			alertDialog = new AlertDialog.Builder(this).create();
		} else {
			alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).create();
		}
        alertDialog.setTitle(getApplicationContext().getString(R.string.exit_app));
 
        // Setting Dialog Message
        alertDialog.setMessage(getApplicationContext().getString(R.string.exit_app_text));
        // As in the menu dialog, only the two buttons close it.
        alertDialog.setCanceledOnTouchOutside(false);	
         
        // Setting OK Button
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getApplicationContext().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) 
            {   
            	dialog.dismiss();
            	finish();
            }
        }); 	
        // Setting Cancel Button
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getApplicationContext().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) 
            {
            	dialog.dismiss();
            }
        });
        // Showing Alert Message
        alertDialog.show();
		
	}

}
