/*
 * Shows one survey entry as a window of limited size. The entry is picked by an index into
 * parallel arrays (image URLs, titles, ids, join URLs) passed as intent extras. onCreate picks the
 * layout and sizes the window. onStart loads the image and launches fetchDescription, which POSTs
 * to a description endpoint chosen from the page title, then parses the JSON reply and fills the
 * description text. The join button logs an event and opens the entry's URL either in an external
 * browser or in Webscreen. Which one is used comes from a preference that is read again on each
 * resume.
 */
package com.valsanix.paidsurveyapp;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.valsanix.paidsurveyapp.animation.ActivitySwitcher;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class SurveyDetailActivity extends BaseActivity implements View.OnClickListener {

	private DisplayImageOptions options;
	/**
	 * The arrays below are parallel; pagerPosition indexes all of them, so each must have an entry
	 * at that index.
	 */
	private String[] imageUrls;
	private String[] titleList;
	private String[] idList;
	private int pagerPosition; 
	private ImageView imageView;
	private ProgressBar spinner;
	private TextView pageTitle;
	private TextView pageDescription;
	private String[] urlsList;
	private String m_pageTitle;
	/**
	 * Refreshed from the "browse_checkbox" preference on every resume, so a settings change
	 * applies on return.
	 */
	private Boolean bExternalBrowser = false;
	private SharedPreferences prefs;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Screens narrower than 800 dp get the portrait layout. For example, at density 2.0, 800
        // dp is 1600 px, so a 1080 px wide screen uses item_survey_details_pot.
        if (getResources().getDisplayMetrics().widthPixels < (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 800, getResources().getDisplayMetrics())) {
        	setContentView(R.layout.item_survey_details_pot);
        }
        else {
        	setContentView(R.layout.item_survey_details);
        }
		Bundle bundle = getIntent().getExtras();
	    imageUrls = bundle.getStringArray(Constants.Extra.IMAGES);
	    titleList = bundle.getStringArray(Constants.Extra.TITLE);
	    idList = bundle.getStringArray(Constants.Extra.IDS);	    
	    // Defaults to the first entry when the extra is absent.
	    pagerPosition = bundle.getInt(Constants.Extra.IMAGE_POSITION, 0);
	    urlsList =  bundle.getStringArray(Constants.Extra.URLS);
	    m_pageTitle = bundle.getString(Constants.Extra.PAGETITLE);		
		// No stub image here; in-sample scaling decodes at a power-of-two reduction to save
		// memory, and images are cached on disk only.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.image_for_empty_url).cacheOnDisc().imageScaleType(ImageScaleType.IN_SAMPLE_INT).
				  build();
		// Pixels left free at the edge when the window falls back to the screen size.
		int iBorderPixels = 5;
	    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	    WindowManager.LayoutParams params = getWindow().getAttributes();
	    params.x = 0;
	    params.y = 0;
		// Width is capped at 800 dp. Otherwise it is the screen width minus 5 px, so 1080 px gives
		// 1075. At exactly 800 dp this takes the else branch while the layout test above picks the
		// wide layout.
		if (getResources().getDisplayMetrics().widthPixels > (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 800, getResources().getDisplayMetrics())) {
			params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 800, getResources().getDisplayMetrics());
		}
		else {
			params.width = getResources().getDisplayMetrics().widthPixels - iBorderPixels; 
		}
		// Height follows the same rule with a 700 dp cap, falling back to screen height minus 5
		// px.
		if (getResources().getDisplayMetrics().heightPixels > (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 700, getResources().getDisplayMetrics())) {
			params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 700, getResources().getDisplayMetrics());
		}
		else {
			params.height = getResources().getDisplayMetrics().heightPixels - iBorderPixels;
		}
		
		findViewById(R.id.btnJoinNow).setOnClickListener(this);
		// Paired with the decrement in onDestroy.
		GoogleAnalyticsSessionManager.getInstance(getApplication()).incrementActivityCount();		
	}
	
	
	@Override
	public void onClick(View v) {
	    String label = "";
		switch (v.getId()) {										
			case R.id.btnJoinNow:
				// Prefixing with an empty string turns a null id into the text "null" rather than
				// failing.
				String id = "" + idList[pagerPosition];										
				label = id; 					
			    // Google Analytics: Track button-clicks
			    GoogleAnalyticsTracker.getInstance().trackEvent(
			      this.getClass().getSimpleName(),
			      getBaseContext().getString(R.string.signup),
			      label,
			      0);
				// True opens the system browser through ACTION_VIEW; false keeps the page inside
				// the app's Webscreen.
				if (bExternalBrowser == true) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(urlsList[pagerPosition]));
					startActivity(i);
				}					
				else {					
					Intent intent = new Intent(this, Webscreen.class);
					// The join URL travels under this extra key, so Webscreen must read the same
					// key.
					intent.putExtra("", urlsList[pagerPosition]);
					startActivity(intent);
				}
				break;											
	    }
    }		

	@Override
	protected void onResume() {
		super.onResume();
	    GoogleAnalyticsTracker.getInstance().trackPageView(this.getClass().getSimpleName());
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		bExternalBrowser = prefs.getBoolean("browse_checkbox", false);
		ActivitySwitcher.animationIn(findViewById(R.id.container), getWindowManager());
	}
	
	@Override
	public void onDestroy() {				
		super.onDestroy();
	   GoogleAnalyticsTracker.getInstance().dispatch();
	   GoogleAnalyticsSessionManager.getInstance().decrementActivityCount();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Views are looked up here rather than in onCreate; onStart runs on every return to the
		// foreground, so the image and description are reloaded each time.
		imageView = (ImageView) findViewById(R.id.image);
		spinner = (ProgressBar) findViewById(R.id.loading);		
		pageTitle = (TextView) findViewById(R.id.title);		
		pageDescription = (TextView) findViewById(R.id.description);
		pageTitle.setText(titleList[pagerPosition]);
		imageLoader.displayImage(imageUrls[pagerPosition], imageView, options, new ImageLoadingListener() {   
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				spinner.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				String message = null;
				// Fail types not listed leave message null before the toast.
				switch (failReason.getType()) {
				case IO_ERROR:
					message = "Input/Output error";
					break;
				case OUT_OF_MEMORY:
					message = "Out Of Memory error";
					break;
				case UNKNOWN:
					message = "Unknown error";
					break;
				}
				Toast.makeText(SurveyDetailActivity.this, message, Toast.LENGTH_SHORT).show();
				spinner.setVisibility(View.GONE);
				// After a failure the stock delete icon replaces the image so the slot is not left
				// blank.
				imageView.setImageResource(android.R.drawable.ic_delete);
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				spinner.setVisibility(View.GONE);
				Animation anim = AnimationUtils.loadAnimation(SurveyDetailActivity.this, R.anim.fade_in);
				imageView.setAnimation(anim);
				anim.start();
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
		// A new task object is created each time, because an AsyncTask instance can only be
		// executed once.
		new fetchDescription().execute();
	}
	
/**
 * Fetches and shows the entry's description. onPreExecute shows a progress dialog that can cancel
 * the task. doInBackground returns the raw reply text, and onPostExecute parses it on the UI
 * thread.
 */
class fetchDescription extends AsyncTask<Object, Object, Object> {
	    
	 /**
	  * Created with the activity as its context, shown in onPreExecute and dismissed in
	  * onPostExecute.
	  */
	 private ProgressDialog progressDialog = new ProgressDialog(SurveyDetailActivity.this);
	 InputStream is = null;	
	  String result = "";
		        
	  @Override
	  protected void onPreExecute() {
		  progressDialog.setMessage("Download data...");
		  progressDialog.show();
		  // Set a OnCancelListener for the ProgressDialog which will cancel the background task
	      // when it's cancelled.
		  progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			  @Override 
			  public void onCancel(DialogInterface dialog) {
				  // AsyncTask.cancel(): This method must always be called from the UI thread.
				  fetchDescription.this.cancel(true);
			  }
	      });
	  }
	        
	  @Override
	  protected Object doInBackground(Object... params) {
		// Survey descriptions are the default. The five freebie titles switch to the giveaways
		// host, and the currently-open-surveys title to its own endpoint, all keyed by the same
		// id.
		String url_select = "http://www.panelrewards.example/m_paidsurveys_desc_jason.php?id=" + idList[pagerPosition];
		// m_pageTitle must equal the localized label string exactly for a branch to match;
		// anything else keeps the default URL.
		if ((m_pageTitle.equals(getBaseContext().getString(R.string.button2_label))) || (m_pageTitle.equals(getBaseContext().getString(R.string.button3_label))) ||
			(m_pageTitle.equals(getBaseContext().getString(R.string.button_allFreebies))) ||(m_pageTitle.equals(getBaseContext().getString(R.string.button_latestFreebies))) ||
			(m_pageTitle.equals(getBaseContext().getString(R.string.button_popularFreebies)))) {
			url_select = "http://www.giveaways.panelrewards.example/m_freestuff_desc_jason.php?id=" + idList[pagerPosition];
		}
		else if (m_pageTitle.equals(getBaseContext().getString(R.string.button_CurrentlyOpenSurveys_label))) {
			url_select = "http://www.panelrewards.example/m_currentlyopensurveys_desc_jason.php?id=" + idList[pagerPosition];
		}
	     HttpClient httpClient = new DefaultHttpClient();
	     HttpPost httpPost = new HttpPost(url_select);	            
	     // The form list stays empty, so the POST carries an empty body and the id travels only in
	     // the query string.
	     ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
	
	     try {
	    	 httpPost.setEntity(new UrlEncodedFormEntity(param));
			 HttpResponse httpResponse = httpClient.execute(httpPost);
			 HttpEntity httpEntity = httpResponse.getEntity();
			 is = httpEntity.getContent();
		 } 
	     catch (Exception e) {
	    	 // When the request fails, is stays null, the read below throws and is logged, and
	    	 // result stays the empty string.
	    	 Log.e("log_tag", "Error in http connection " + e.toString());
		 }
	    	// Convert response to string
	     try {
	    	 BufferedReader br = new BufferedReader(new InputStreamReader(is));
	    	 StringBuilder sb = new StringBuilder();
	    	 String line = null;
	    	 // readLine drops line endings, so each line is re-terminated with a newline.
	    	 while ((line = br.readLine()) != null) {
	    		 sb.append(line + "\n");
             	}
	    	 is.close();
	    	 result = sb.toString();
	     } 
	     catch (Exception e) {
             	Log.e("log_tag", "Error converting result " + e.toString());
	     }	     
	     finally {
	    	 // Shutting the client down closes its connection, and with it an unread response, on every path.
	    	 httpClient.getConnectionManager().shutdown();
	     }
	        
         // Returns the empty string whenever the request or the read failed.
         return result;
   }
	        
   @Override
   protected void onPostExecute(Object result) {	
        try {
           // An empty or non-JSON result throws here; the catch logs it and the description keeps
           // its previous text.
           JSONObject json_obj = new JSONObject((String)result);
           JSONArray Jarray = json_obj.getJSONArray("posts");
           String description = null;
           // Each entry overwrites the text, so with two posts the second one's desc is what
           // remains shown.
           for(int i = 0; i< Jarray.length(); i++) {
             JSONObject json_data = Jarray.getJSONObject(i);
             description = json_data.getString("desc");
             // The literal text "null" is treated as no description and shown as blank.
             if (description.equals("null")) {
            	 pageDescription.setText("");
             }
             else {
            	 pageDescription.setText(description);
             }                	 
           }
        }
        catch(Exception e) {	            	
                Log.e("log_tag", "Error parsing data:" + e.toString());
        }
        try {
        	// Kept in its own try so a parse failure above still dismisses the dialog; errors
        	// while dismissing are ignored.
        	progressDialog.dismiss();
            progressDialog = null;
        } 
        catch (Exception e2) {
        }
     }
   }
	
}
