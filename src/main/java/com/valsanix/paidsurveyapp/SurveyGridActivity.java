/*
 * Shows the offers of one remote feed as a grid of images and titles, and opens a detail screen
 * for a tapped offer. The screen's title and feed address come from the starting intent. Each
 * resume compares the stored country code with the last one used and, when it differs, runs
 * fetchOffers on feedUrl plus that code. fetchOffers posts to the feed off the main thread, parses
 * the JSON into four parallel arrays and installs a fresh ImageAdapter that reads them. Creation
 * and destruction count the screen in and out of the shared analytics session.
 */
package com.valsanix.paidsurveyapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The offer list: fetches the feed named by the IDS extra for the stored country and shows its
 * offers as a grid. A tap opens the offer's details.
 */
public class SurveyGridActivity extends BaseActivity {

	/**
	 * Shows a stub image while a tile loads and a fixed image for an empty address, and caches
	 * every tile in memory and on disk.
	 */
	private DisplayImageOptions options;
	private String pageTitle;
	private String feedUrl;
	/**
	 * Starts null so the first onResume always fetches, since the stored string is never null.
	 */
	private String country = null;
	private GridView gridView;

	// Parallel arrays, one entry per offer, handed on to SurveyDetailActivity.
	private String[] imageUrls = new String[0];
	private String[] titles = new String[0];
	private String[] ids = new String[0];
	private String[] urls = new String[0];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_grid);
		pageTitle = getIntent().getStringExtra(Constants.TitleURL.TITLE);
		feedUrl = getIntent().getStringExtra(Constants.TitleURL.URL);
		setTitle(pageTitle);
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.stub_image)
				.showImageForEmptyUri(R.drawable.image_for_empty_url).cacheInMemory().cacheOnDisc().build();

		gridView = (GridView) findViewById(R.id.gridview);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openDetails(position);
			}
		});
		// Paired with the decrement in onDestroy; the session manager starts the analytics session
		// when the first screen counts in.
		GoogleAnalyticsSessionManager.getInstance(getApplication()).incrementActivityCount();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Queued hits go out before the count drops, since the last decrement stops the session.
		GoogleAnalyticsTracker.getInstance().dispatch();
		GoogleAnalyticsSessionManager.getInstance().decrementActivityCount();
	}

	@Override
	protected void onResume() {
		super.onResume();
		GoogleAnalyticsTracker.getInstance().trackPageView(getClass().getSimpleName());

		// The feed is fetched again only when the country has changed, e.g. in the settings.
		String stored = PreferenceManager.getDefaultSharedPreferences(this).getString("country_code", "<unset>");
		// Example: a first resume with "US" stored fetches feedUrl + "US". Coming back from
		// settings with "US" still stored keeps the current grid, while a switch to "GB" fetches
		// again.
		if (!stored.equals(country)) {
			country = stored;
			new fetchOffers().execute(feedUrl + country);
		}
	}

	private void openDetails(int position) {
		// position indexes the parallel arrays, and the adapter sizes the grid by titles, so a tap
		// on a shown tile has an entry in each.
		GoogleAnalyticsTracker.getInstance().trackEvent(getClass().getSimpleName(), pageTitle, titles[position], 0);
		Intent intent = new Intent(this, SurveyDetailActivity.class);
		// All four arrays and the position go over, so the detail screen receives the whole list
		// and which entry was tapped.
		intent.putExtra(Constants.Extra.IMAGES, imageUrls);
		intent.putExtra(Constants.Extra.TITLE, titles);
		intent.putExtra(Constants.Extra.IDS, ids);
		intent.putExtra(Constants.Extra.URLS, urls);
		intent.putExtra(Constants.Extra.IMAGE_POSITION, position);
		intent.putExtra(Constants.Extra.PAGETITLE, pageTitle);
		startActivity(intent);
	}

	/**
	 * Fetches the feed behind a progress dialog and reads {"posts":[{"id","title","image","url"}]}.
	 * A failed or malformed answer is logged and leaves the grid empty.
	 */
	class fetchOffers extends AsyncTask<String, Object, String> {

		private ProgressDialog progressDialog = new ProgressDialog(SurveyGridActivity.this);

		@Override
		protected void onPreExecute() {
			progressDialog.setMessage("Download data...");
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... url) {
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpPost httpPost = new HttpPost(url[0]);
				// The request is a POST with an empty form body; any feed parameters travel in the
				// address.
				httpPost.setEntity(new UrlEncodedFormEntity(new ArrayList<NameValuePair>()));
				return EntityUtils.toString(httpClient.execute(httpPost).getEntity());
			} catch (Exception e) {
				Log.e("log_tag", "Error in http connection " + e.toString());
				// An empty string makes the JSON parse in onPostExecute fail, which leads to an
				// empty grid.
				return "";
			} finally {
				// Runs on success and failure alike, freeing this one-off client's connections.
				httpClient.getConnectionManager().shutdown();
			}
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONArray posts = new JSONObject(result).getJSONArray("posts");
				// Results go into new arrays and replace the fields only after every post has
				// yielded all four values, so the fields always keep equal lengths. A post
				// missing, say, "url" lands in the catch, which empties all four. Example:
				// {"posts":[{"id":"5","title":"A","image":"i","url":"u"}]} yields one tile.
				String[] newIds = new String[posts.length()];
				String[] newTitles = new String[posts.length()];
				String[] newImages = new String[posts.length()];
				String[] newUrls = new String[posts.length()];
				for (int i = 0; i < posts.length(); i++) {
					JSONObject post = posts.getJSONObject(i);
					newIds[i] = post.getString("id");
					newTitles[i] = post.getString("title");
					newImages[i] = post.getString("image");
					newUrls[i] = post.getString("url");
				}
				ids = newIds;
				titles = newTitles;
				imageUrls = newImages;
				urls = newUrls;
			} catch (Exception e) {
				Log.e("log_tag", "Error parsing data:" + e.toString());
				ids = titles = imageUrls = urls = new String[0];
			}
			// A new adapter each time, so the grid rereads the just-replaced arrays, including the
			// empty ones after a failure.
			gridView.setAdapter(new ImageAdapter());
			// Dismissed only after the grid is set, on success and failure alike.
			progressDialog.dismiss();
		}
	}

	public class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// titles sets the tile count; the other arrays have the same length.
			return titles.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				// convertView is a recycled tile, so a new one is inflated only when the grid has
				// none to reuse.
				view = getLayoutInflater().inflate(R.layout.item_grid_survey, null);
			}
			((TextView) view.findViewById(R.id.text)).setText(titles[position]);
			final ImageView image = (ImageView) view.findViewById(R.id.image);
			// A reused tile is given the new offer's image; the fade-in runs only once the bitmap
			// has loaded.
			imageLoader.displayImage(imageUrls[position], image, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					Animation anim = AnimationUtils.loadAnimation(SurveyGridActivity.this, R.anim.fade_in);
					image.setAnimation(anim);
					anim.start();
				}
			});
			return view;
		}
	}
}
