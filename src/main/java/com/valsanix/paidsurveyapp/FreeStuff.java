package com.valsanix.paidsurveyapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;

/**
 * The <i>FreeStuff</i> class is used to display the categories of free stuff provided by the publisher. The category
 * names and icons are fixed in the app and are displayed in a grid view. Each category in the grid view is an option and
 * on clicking an option a new activity gets triggered which displays the list of all the free stuff items available under
 * that category.
 *
 */
public class FreeStuff extends BaseActivity {
	
	/**
	 * tag value for logging
	 */
	private static final String TAG = "PaidPanel:FreeStuff";
	
	/**
	 * Stores the image URIs of the options to be displayed under the grid view. 
	 */
	private String[] imageUrls;
	
	/**
	 * Holds the category names.
	 */
	private String[] title;
	
	/**
	 * Object of AdView class used for displaying admob ads
	 */
	private AdView mAdView;
	
	/**
	 * Used to check for the change in country during resume
	 */
	private String country = null;
	
	/**
	 * Object of DisplayImageOptions class used for image loading by universal image loader.
	 */
	private DisplayImageOptions options;
	
	/**
	 * Used for reading the stored country code
	 */
	private SharedPreferences prefs;
	
	/**
	 * Working lists rebuilt on each country change; onResume copies them into imageUrls and title,
	 * which the adapter reads.
	 */
	ArrayList<String> imageUrlsList = new ArrayList<String>();
	
	ArrayList<String> titleList = new ArrayList<String>();
	
	/**
	 * Sets the layout, the image loading options and the ads, and registers the activity with the analytics session.
	 * 
	 * @param savedInstanceState Contains the saved data required for restoring the state of activity previously destroyed.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ac_survey_grid);
		
		// A stub shows while an image loads and a fallback when its URI is empty; images are
		// cached in memory and on disc so scrolling back does not load them again.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.stub_image)
				.showImageForEmptyUri(R.drawable.image_for_empty_url)
				.cacheInMemory()
				.cacheOnDisc()
				.build();
		
		mAdView = (AdView) findViewById(R.id.ad);
		showAds(mAdView);  
		
		GoogleAnalyticsSessionManager manager = GoogleAnalyticsSessionManager.getInstance(getApplication());
		
	    // Each onCreate increments the session's activity count; onDestroy decrements it, so the
	    // two must stay paired.
	    manager.incrementActivityCount();
	}
	
	@Override
	public void onDestroy() {
		if (mAdView != null) {
			mAdView.destroy();
		}
		super.onDestroy();
		GoogleAnalyticsTracker.getInstance().dispatch();
		
		// Balances incrementActivityCount in onCreate.
		GoogleAnalyticsSessionManager.getInstance().decrementActivityCount();
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    if (mAdView != null) {
	      mAdView.resume();
	    }
	    GoogleAnalyticsTracker.getInstance().trackPageView(getClass().getSimpleName());
	    
	    prefs = PreferenceManager.getDefaultSharedPreferences(this);
	    
	    // country starts null, so the first onResume always builds the grid and attaches the
	    // adapter.
	    if (prefs.getString("country_code", "<unset>") != country) {
	    	// Cleared first so a rebuild replaces the three entries instead of appending to the
	    	// previous ones.
	    	imageUrlsList.clear();
	    	
	    	titleList.clear();
	    	country = prefs.getString("country_code", "<unset>");
	    	
	    	// The order here must match titleList and the positions handled in ProcessClickEvent:
	    	// 0 all, 1 latest, 2 popular.
	    	imageUrlsList.add("drawable://" + R.drawable.all_freebies);
        	imageUrlsList.add("drawable://" + R.drawable.latest_freebies);
        	imageUrlsList.add("drawable://" + R.drawable.popular_freebies);
	        
	        titleList.add(getBaseContext().getString(R.string.button_allFreebies));
	        titleList.add(getBaseContext().getString(R.string.button_latestFreebies));
	        titleList.add(getBaseContext().getString(R.string.button_popularFreebies));

	        // getCount uses the length of imageUrls while getView indexes title with the same
	        // position, so both arrays must have the same length.
	        imageUrls = imageUrlsList.toArray(new String[imageUrlsList.size()]);
	        title = titleList.toArray(new String[titleList.size()]);
	    	        
	        GridView gridView = (GridView) findViewById(R.id.gridview);
	        gridView.setAdapter(new ImageAdapter());
	        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    		@Override
	    		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	        
	    			ProcessClickEvent(position);
	        	}
	        });
		}
	}
	
	/**
     * Process the user click event. 
     *
     * @param position Specifies the position of the option out of the list of options under which the click event was initiated. 
     */
	private void ProcessClickEvent(int position){		
		// Only positions 0 to 2 do anything; any other position falls through with no action. Each
		// IDS address ends with an empty country parameter.
		if (position == 0) {
			GoogleAnalyticsTracker.getInstance().trackEvent(getClass().getSimpleName(), 
					getBaseContext().getString(R.string.button2_label), getBaseContext().getString(R.string.button_allFreebies), 0);
    		Intent intent = new Intent(getApplicationContext(), SurveyGridActivity.class);
			intent.putExtra(Constants.TitleURL.TITLE, getBaseContext().getString(R.string.button_allFreebies));
			intent.putExtra(Constants.TitleURL.URL, "http://www.freestuff.paidpanel.example/m_freestuff_jason.php?country=");
			startActivity(intent);
    	}
    	else if (position == 1) {
    		GoogleAnalyticsTracker.getInstance().trackEvent(getClass().getSimpleName(), 
					getBaseContext().getString(R.string.button2_label), getBaseContext().getString(R.string.button_latestFreebies), 0);
			Intent intent = new Intent(getApplicationContext(), SurveyGridActivity.class);
			intent.putExtra(Constants.TitleURL.TITLE, getBaseContext().getString(R.string.button_latestFreebies));
			intent.putExtra(Constants.TitleURL.URL, "http://www.freestuff.paidpanel.example/m_freeoffer_jason.php?catid=9999&country=");
			startActivity(intent);
    	}
    	else if (position == 2) {
    		GoogleAnalyticsTracker.getInstance().trackEvent(getClass().getSimpleName(), 
					getBaseContext().getString(R.string.button2_label), getBaseContext().getString(R.string.button_popularFreebies), 0);
    		Intent intent = new Intent(getApplicationContext(), SurveyGridActivity.class);
			intent.putExtra(Constants.TitleURL.TITLE, getBaseContext().getString(R.string.button_popularFreebies));
			intent.putExtra(Constants.TitleURL.URL, "http://www.freestuff.paidpanel.example/m_freeoffer_popular_jason.php?country=");
    		startActivity(intent);
    	}
	}
	
	
	/**
	 * Implementation of BaseAdapter that provides the view for each item or option that gets displayed into
	 * the grid view. 
	 */
	public class ImageAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			// imageUrls is filled in onResume before the adapter is attached, so it is set
			// whenever the grid asks.
			return imageUrls.length;
		}

		@Override
		public Object getItem(int position) {
			// No item objects are exposed; clicks are routed by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * getView returns a view for each item in the grid view.
		 * 
		 * @param position The position of the item in the grid view
		 * @param convertView Old view to reuse, if possible. Note: You should check that this view is non-null and of an 
		 * appropriate type before using.
		 * @param parent The parent that this view will eventually be attached to.
		 * 
		 * @return The view corresponding to each item position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;	    
			ViewHolder holder;
			
		    // A recycled view brings its holder in the tag, so findViewById runs only for a
		    // freshly inflated item.
		    if (convertView == null) {
		        view = getLayoutInflater().inflate(R.layout.item_grid_survey, null);
		        holder = new ViewHolder();
		        holder.text = (TextView) view.findViewById(R.id.text);
		        holder.image = (ImageView) view.findViewById(R.id.image);
		        view.setTag(holder);
		    } else {
		        holder = (ViewHolder) view.getTag();
		    }
		
		    holder.text.setText(title[position]);
			// Final copy so the anonymous listener below can capture the holder.
			final ViewHolder itemHolder = holder;
	        imageLoader.displayImage(imageUrls[position], holder.image, options, new SimpleImageLoadingListener() {
	        			@Override
	        			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	        				// Fades the image in once it arrives; the stub image shows until then.
	        				Animation anim = AnimationUtils.loadAnimation(FreeStuff.this, R.anim.fade_in);
	        				itemHolder.image.setAnimation(anim);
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
}
