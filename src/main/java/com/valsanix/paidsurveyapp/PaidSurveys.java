/*
 * Shows a grid of survey categories and opens the category the user taps. Each onResume can
 * rebuild two parallel lists, tile images and titles, and uses the stored country code to add an
 * eighth tile for US users only. It then installs an ImageAdapter, which reads the resulting
 * arrays by position. A tap goes through ProcessClickEvent, which logs an analytics event and
 * starts SurveyGridActivity with that category's title and list URL. The analytics activity count
 * goes up in onCreate and down in onDestroy, so those two calls must stay paired.
 */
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

public class PaidSurveys extends BaseActivity {

	/**
	 * Tile image URIs; index i here and in title describe the same tile, and ProcessClickEvent
	 * assumes the same order.
	 */
	private String[] imageUrls;
	private DisplayImageOptions options;
	private String[] title;
	private AdView mAdView;
	private SharedPreferences prefs;
	/**
	 * Country code the grid was last built for; it starts null, so the first onResume always
	 * builds the grid.
	 */
	private String country = null;
	
    /**
     * Working lists that are cleared and refilled on each rebuild, then copied into the arrays the
     * adapter reads.
     */
    ArrayList<String> imageUrlsList = new ArrayList<String>();
    ArrayList<String> titleList = new ArrayList<String>();	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_survey_grid);
		// Shows a stub while each tile loads and a placeholder for an empty URI, and caches
		// decoded images in memory and on disk so the grid redraws without reloading.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.stub_image).
				   showImageForEmptyUri(R.drawable.image_for_empty_url).cacheInMemory().cacheOnDisc().build();
		mAdView = (AdView)findViewById(R.id.ad); 
   	    showAds(mAdView); 
   	    // Raises the shared activity count; onDestroy lowers it again, so each created instance
   	    // adds exactly one.
   	    GoogleAnalyticsSessionManager.getInstance(getApplication()).incrementActivityCount();
	}

	@Override
	public void onDestroy() {		
		// The ad view is released before the activity is torn down; the null check covers a layout
		// where it was not found.
		if (mAdView != null) {
			mAdView.destroy();
		}
		super.onDestroy();
	    GoogleAnalyticsTracker.getInstance().dispatch();	
	    GoogleAnalyticsSessionManager.getInstance().decrementActivityCount();
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		if (mAdView != null) {
			 mAdView.resume();
		}
		
	    // Records one page view on every resume, keyed by the class's simple name.
	    GoogleAnalyticsTracker.getInstance().trackPageView(this.getClass().getSimpleName());	    

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Uses the default "<unset>" when no country is stored; that value is not "US", so such
		// users get seven tiles.
		if (prefs.getString("country_code", "<unset>") != country) {
			// Clearing first keeps a rebuild from appending a second copy of every tile.
			imageUrlsList.clear();
		    titleList.clear();			
		    country = prefs.getString("country_code", "<unset>") ;
						
			imageUrlsList.add("drawable://" + R.drawable.survey_panels);
			imageUrlsList.add("drawable://" + R.drawable.daily_survey_router);
			imageUrlsList.add("drawable://" + R.drawable.latest_surveys);
			imageUrlsList.add("drawable://" + R.drawable.teen_panels);			
			imageUrlsList.add("drawable://" + R.drawable.women_panels);
			imageUrlsList.add("drawable://" + R.drawable.special_panels);
			imageUrlsList.add("drawable://" + R.drawable.top_picks);
			// Only a US code adds the eighth image; the matching title and click branch use the
			// same test, so all three must change together.
			if (country.equalsIgnoreCase("US")) {				
				imageUrlsList.add("drawable://" + R.drawable.currently_open_surveys);
			}									
			
			// Titles are added in the same order as the images above, so index 0 is the panels
			// tile, and so on up to 6 or 7.
			titleList.add(getBaseContext().getString(R.string.button_PaidSurveys_label));
			titleList.add(getBaseContext().getString(R.string.button_DailySurveyRouter_label));
			titleList.add(getBaseContext().getString(R.string.button_LatestSurveys_label));
			titleList.add(getBaseContext().getString(R.string.button_TeenPanels_label));
			titleList.add(getBaseContext().getString(R.string.button_WomenPanels_label));
			titleList.add(getBaseContext().getString(R.string.button_SpecialPanels_label));
			titleList.add(getBaseContext().getString(R.string.button_TopPicks_label));
			if (country.equalsIgnoreCase("US")) {
				titleList.add(getBaseContext().getString(R.string.button_CurrentlyOpenSurveys_label));
			}
				
			// Snapshots the lists into the arrays that the adapter and its getCount read.
			imageUrls = imageUrlsList.toArray(new String[imageUrlsList.size()]);			
			title = titleList.toArray(new String[titleList.size()]);
				
			GridView gridView = (GridView) findViewById(R.id.gridview);
			// A fresh adapter and listener are attached on each rebuild, so the grid picks up the
			// new tile count.
			gridView.setAdapter(new ImageAdapter());
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {			  
					// The grid position is also the index into the tile lists, so 0 through 7 map
					// to the categories in the order they were added.
					ProcessClickEvent(position);
			  }
			});
		    }
	}
			
  /**
   * Each branch logs an event (category is the class name, action the button1 label, label the
   * tile title, value 0) and then starts SurveyGridActivity with a title and list URL. Position 7
   * is only acted on for a US code; any other position starts nothing.
   */
  private void ProcessClickEvent(int position) {		  
	  if (position == 0) {
		    GoogleAnalyticsTracker.getInstance().trackEvent(
				      this.getClass().getSimpleName(),
				      getBaseContext().getString(R.string.button1_label),
				      getBaseContext().getString(R.string.button_PaidSurveys_label),
				      0);
			Intent in = new Intent(getApplicationContext(), SurveyGridActivity.class);	
			in.putExtra(Constants.TitleURL.TITLE, getBaseContext().getString(R.string.button_PaidSurveys_label));				
			in.putExtra(Constants.TitleURL.URL, "http://www.panelrewards.example/m_paidsurveys_jason.php?country=");			
		    startActivity(in);		
		  }		
		  else if (position == 1) {
		    GoogleAnalyticsTracker.getInstance().trackEvent(
					  this.getClass().getSimpleName(),
					  getBaseContext().getString(R.string.button1_label),
					  getBaseContext().getString(R.string.button_DailySurveyRouter_label),
					  0);
			Intent in = new Intent(getApplicationContext(), SurveyGridActivity.class);	
			in.putExtra(Constants.TitleURL.TITLE, getBaseContext().getString(R.string.button_DailySurveyRouter_label));				
			in.putExtra(Constants.TitleURL.URL, "http://www.panelrewards.example/m_dailysurveys_jason.php?country=");			
		    startActivity(in);		
		  }		  
		  else if (position == 2) {
		    GoogleAnalyticsTracker.getInstance().trackEvent(
					  this.getClass().getSimpleName(),
					  getBaseContext().getString(R.string.button1_label),
					  getBaseContext().getString(R.string.button_LatestSurveys_label),
					  0);
			Intent in = new Intent(getApplicationContext(), SurveyGridActivity.class);	
			in.putExtra(Constants.TitleURL.TITLE, getBaseContext().getString(R.string.button_LatestSurveys_label));				
			in.putExtra(Constants.TitleURL.URL, "http://www.panelrewards.example/m_new_jason.php?country=");			
		    startActivity(in);		
		  }		  
		  else if (position == 3) {
		    GoogleAnalyticsTracker.getInstance().trackEvent(
					  this.getClass().getSimpleName(),
					  getBaseContext().getString(R.string.button1_label),
					  getBaseContext().getString(R.string.button_TeenPanels_label),
					  0);
			Intent in = new Intent(getApplicationContext(), SurveyGridActivity.class);	
			in.putExtra(Constants.TitleURL.TITLE, getBaseContext().getString(R.string.button_TeenPanels_label));				
			in.putExtra(Constants.TitleURL.URL, "http://www.panelrewards.example/m_teen_jason.php?country=");			
		    startActivity(in);		
		  }		  
		  else if (position == 4) {
		    GoogleAnalyticsTracker.getInstance().trackEvent(
					  this.getClass().getSimpleName(),
					  getBaseContext().getString(R.string.button1_label),
					  getBaseContext().getString(R.string.button_WomenPanels_label),
					  0);
			Intent in = new Intent(getApplicationContext(), SurveyGridActivity.class);	
			in.putExtra(Constants.TitleURL.TITLE, getBaseContext().getString(R.string.button_WomenPanels_label));				
			in.putExtra(Constants.TitleURL.URL, "http://www.panelrewards.example/m_women_jason.php?country=");			
		    startActivity(in);		
		  }		  
		  else if (position == 5) {
		    GoogleAnalyticsTracker.getInstance().trackEvent(
					  this.getClass().getSimpleName(),
					  getBaseContext().getString(R.string.button1_label),
					  getBaseContext().getString(R.string.button_SpecialPanels_label),
					  0);
			Intent in = new Intent(getApplicationContext(), SurveyGridActivity.class);	
			in.putExtra(Constants.TitleURL.TITLE, getBaseContext().getString(R.string.button_SpecialPanels_label));			
			in.putExtra(Constants.TitleURL.URL, "http://www.panelrewards.example/m_special_jason.php?country=");			
		    startActivity(in);		
		  }
		  else if (position == 6) {
			    GoogleAnalyticsTracker.getInstance().trackEvent(
						  this.getClass().getSimpleName(),
						  getBaseContext().getString(R.string.button1_label),
						  getBaseContext().getString(R.string.button_TopPicks_label),
						  0);
				Intent in = new Intent(getApplicationContext(), SurveyGridActivity.class);	
				in.putExtra(Constants.TitleURL.TITLE, getBaseContext().getString(R.string.button_TopPicks_label));				
				in.putExtra(Constants.TitleURL.URL, "http://www.panelrewards.example/m_toppicks_jason.php?country=");			
			    startActivity(in);		
			  }
		  else if ((position == 7) && (country.equalsIgnoreCase("US"))){
			    GoogleAnalyticsTracker.getInstance().trackEvent(
						  this.getClass().getSimpleName(),
						  getBaseContext().getString(R.string.button1_label),
						  getBaseContext().getString(R.string.button_CurrentlyOpenSurveys_label),
						  0);
				Intent in = new Intent(getApplicationContext(), SurveyGridActivity.class);	
				in.putExtra(Constants.TitleURL.TITLE, getBaseContext().getString(R.string.button_CurrentlyOpenSurveys_label));				
				in.putExtra(Constants.TitleURL.URL, "http://www.panelrewards.example/m_currentlyopensurveys_jason.php?country=");			
			    startActivity(in);		
			  }
	}			

/**
 * Feeds the grid from the outer imageUrls and title arrays, binding each cell's text and image by
 * position.
 */
public class ImageAdapter extends BaseAdapter {

	@Override
	public int getCount() {	
		// The tile count comes from imageUrls alone, so title must be at least as long; the two
		// are filled together in onResume.
		return imageUrls.length;
	}

	@Override
	public Object getItem(int position) {
		// Nothing here reads items back; clicks are handled by position alone.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		final ViewHolder holder;		
		// A new cell is inflated only when there is no recycled view; recycled cells reuse the
		// views cached in their tag.
		if (convertView == null) {
			view = getLayoutInflater().inflate(R.layout.item_grid_survey, null);
			holder = new ViewHolder();
			holder.text = ((TextView) view.findViewById(R.id.text));
			holder.image = ((ImageView) view.findViewById(R.id.image));
			view.setTag(holder);			
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.text.setText(title[position]);
		// The loader fills the cell's image asynchronously and fades it in once the bitmap
		// arrives.
		imageLoader.displayImage(imageUrls[position], holder.image, options, new SimpleImageLoadingListener() {   
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				Animation anim = AnimationUtils.loadAnimation(PaidSurveys.this, R.anim.fade_in);
				holder.image.setAnimation(anim);
				anim.start();				
			}
			});		
				
		return view;
	}

	/**
	 * Caches a cell's two child views so recycled cells skip findViewById.
	 */
	public class ViewHolder {
		public ImageView image;
		public TextView text;
	}
}
}
