package com.valsanix.paidsurveyapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import java.util.List;

public class EditPreferencesHC extends PreferenceActivity {
	
	@Override
    public void onBuildHeaders(List<Header> target) {
        // Each header in this resource names a fragment class, and that name has to pass
        // isValidFragment before the header can open it.
        loadHeadersFromResource(R.xml.preference_headers, target);
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

    /**
     * Only this screen's own fragments may be opened from a header.
     */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        // For example, "com.valsanix.paidsurveyapp.EditPreferencesHC$GeneralPreferences" passes
        // because it starts with the outer class name plus "$". A fragment declared in its own
        // top-level class would be refused.
        return fragmentName.startsWith(EditPreferencesHC.class.getName() + "$");
    }
    
    public static class GeneralPreferences extends PreferenceFragment implements Preference.OnPreferenceClickListener
    {
    	@Override
    	public void onCreate(Bundle savedInstanceState) 
    	{
    		super.onCreate(savedInstanceState);
    		// The keys looked up below must exist in this XML, because findPreference results are
    		// used without a null check.
    		addPreferencesFromResource(R.xml.preferences1);
    		
    		//set off preference click listeners    		
    		Preference mPref = findPreference("clear_memory_cache");
    		mPref.setOnPreferenceClickListener(this);
    		mPref = findPreference("clear_disc_cache");
    		mPref.setOnPreferenceClickListener(this);
    	}

		@Override
		public boolean onPreferenceClick(Preference preference) 
		{
			boolean handled = true;
			Intent startIntent;
			// Keys are matched with contains rather than equals, so any key that includes this
			// text is routed here.
			if (preference.getKey().contains("clear_memory_cache"))
			{
				startIntent = new Intent(getActivity(), DeleteMemoryCacheActivity.class);
	            // The intent already names its target class, so this action does not choose the
	            // activity. It only tells the started activity which request was made.
	            startIntent.setAction("com.surevynmore.paidsurveyapp.ClearMemoryCache");
	            startActivity(startIntent);
			}
			else if (preference.getKey().contains("clear_disc_cache"))
			{
				startIntent = new Intent(getActivity(), DeleteDiscCacheActivity.class);
	            startIntent.setAction("com.surevynmore.paidsurveyapp.ClearDiscCache");
	            startActivity(startIntent);
			}
			else
			{
				// Returning false lets the platform run its default handling for preferences this
				// fragment does not route.
				handled = false;
			}
			return handled;
		}
    }
    
    public static class HelpPreferences extends PreferenceFragment implements Preference.OnPreferenceClickListener
    {

		@Override
    	public void onCreate(Bundle savedInstanceState) 
    	{
    		super.onCreate(savedInstanceState);
    		addPreferencesFromResource(R.xml.preferences2);
    		
    		//set off preference click listeners    		
    		Preference mPref = findPreference("guide");
    		mPref.setOnPreferenceClickListener(this);
    		mPref = findPreference("faq");
    		mPref.setOnPreferenceClickListener(this);
    	}
		
		@Override
		public boolean onPreferenceClick(Preference preference) 
		{
			boolean handled = true;
			if (preference.getKey().contains("guide"))
			{
				AlertDialog dlg;
				// The Builder constructor that takes a theme only exists from Honeycomb on, so
				// older devices get the default dialog theme.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					dlg = new AlertDialog.Builder(getActivity()).create();
				} else {
					dlg = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT).create();
				}
				dlg.setTitle(getString(R.string.guide));
				dlg.setMessage(getString(R.string.guide_text));
				// A tap outside the dialog does not close it, so the OK button or the back key is
				// needed to dismiss it.
				dlg.setCanceledOnTouchOutside(false);

				dlg.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.button_ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The listener only dismisses the dialog. Pressing OK has no other
							// effect.
							dialog.dismiss();
							return;
						} // end onClick
					});
				dlg.show();
			}
			else if (preference.getKey().contains("faq"))
			{
				AlertDialog dlg;
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					dlg = new AlertDialog.Builder(getActivity()).create();
				} else {
					dlg = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT).create();
				}
				// The FAQ dialog reuses the preference summary string as its title instead of a
				// separate title string.
				dlg.setTitle(getString(R.string.pref_faq_sum));
				dlg.setMessage(getString(R.string.faq_text));
				dlg.setCanceledOnTouchOutside(false);

				dlg.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.button_ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							return;
						} // end onClick
					});
				dlg.show();
			}
			else
			{
				handled = false;
			}
			return handled;
		}
    }
    
    public static class FeedbackPreferences extends PreferenceFragment implements Preference.OnPreferenceClickListener
    {

		@Override
    	public void onCreate(Bundle savedInstanceState) 
    	{
    		super.onCreate(savedInstanceState);
    		addPreferencesFromResource(R.xml.preferences4);
    		
    		//set off preference click listeners    		
    		Preference mPref = findPreference("feedback");
    		mPref.setOnPreferenceClickListener(this);
    	}
		
		@Override
		public boolean onPreferenceClick(Preference preference) 
		{
			boolean handled = true;
			if (preference.getKey().contains("feedback"))
			{
				Intent intent = new Intent(getActivity(), SendMail.class);
				// Feedback is handed off entirely to SendMail, and this fragment passes it no
				// extras.
				startActivity(intent);
			}
			else
			{
				handled = false;
			}
			return handled;
		}
    }
    
    public static class RatePreferences extends PreferenceFragment implements Preference.OnPreferenceClickListener
    {

		@Override
    	public void onCreate(Bundle savedInstanceState) 
    	{
    		super.onCreate(savedInstanceState);
    		addPreferencesFromResource(R.xml.preferences5);
    		
    		//set off preference click listeners    		
    		Preference mPref = findPreference("rate_us");
    		mPref.setOnPreferenceClickListener(this);
    	}
		
		@Override
		public boolean onPreferenceClick(Preference preference) 
		{
			boolean handled = true;
			if (preference.getKey().contains("rate_us"))
			{
				// getActivity() is passed as the Context. openStore still adds
				// FLAG_ACTIVITY_NEW_TASK, so the same code works from non-activity contexts.
				openStore(getActivity());
			}
			else
			{
				handled = false;
			}
			return handled;
		}
    }
    
    public static class AboutPreferences extends PreferenceFragment implements Preference.OnPreferenceClickListener
    {

		@Override
    	public void onCreate(Bundle savedInstanceState) 
    	{
    		super.onCreate(savedInstanceState);
    		addPreferencesFromResource(R.xml.preferences3);
    		
    		//set off preference click listeners    		
    		Preference mPref = findPreference("privacy_policy");
    		mPref.setOnPreferenceClickListener(this);
    		mPref = findPreference("terms_condition");
    		mPref.setOnPreferenceClickListener(this);
    		// The version_info preference gets no click listener. It only shows the version in its
    		// summary.
    		mPref = findPreference("version_info");
    		try {
    		    // The summary becomes the installed versionName. If the package lookup fails, the
    		    // exception is ignored and the summary from the XML stays in place.
    		    mPref.setSummary(getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
    		} catch (PackageManager.NameNotFoundException e) { /* do nothing */}
    		mPref = findPreference("credit_info");
    		mPref.setOnPreferenceClickListener(this);
    	}

		@Override
		public boolean onPreferenceClick(Preference preference) 
		{
			boolean handled = true;
			Intent webIntent;
			if (preference.getKey().contains("privacy_policy"))
			{
				webIntent = new Intent(getActivity(), Webscreen.class); 
				// Privacy policy and terms open the same Webscreen activity and differ only in the
				// page URL placed in the extra.
				webIntent.putExtra("", "http://www.paidpanel.example/m_policy.htm");
				startActivity(webIntent);
			}
			else if (preference.getKey().contains("terms_condition"))
			{
				webIntent = new Intent(getActivity(), Webscreen.class); 
				webIntent.putExtra("", "http://www.paidpanel.example/m_terms.htm");
				startActivity(webIntent);
			}
			else if (preference.getKey().contains("credit_info"))
			{
				AlertDialog dlg;
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					dlg = new AlertDialog.Builder(getActivity()).create();
				} else {
					dlg = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT).create();
				}
				dlg.setTitle(getString(R.string.credit));
				dlg.setMessage(getString(R.string.credit_text));
				// Unlike the help dialogs, this one also closes when the user taps outside it.
				dlg.setCanceledOnTouchOutside(true);

				dlg.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.button_ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							return;
						} // end onClick
					});
				dlg.show();
			}
			else
			{
				handled = false;
			}
			return handled;
		}
    }
    
    public static class OtherAppPreferences extends PreferenceFragment implements Preference.OnPreferenceClickListener
    {

		@Override
    	public void onCreate(Bundle savedInstanceState) 
    	{
    		super.onCreate(savedInstanceState);
    		addPreferencesFromResource(R.xml.preferences6);
    		
    		//set off preference click listeners    		
    		Preference mPref = findPreference("other_app");
    		mPref.setOnPreferenceClickListener(this);
    	}

		@Override
		public boolean onPreferenceClick(Preference preference) 
		{
			boolean handled = true;
			if (preference.getKey().contains("other_app"))
			{
				// The publisher listing uses the same store choice as rating, decided by isMarket.
				openPublisherStore(getActivity());
			}
			else
			{
				handled = false;
			}
			return handled;
		}
    }
    
    /**
     * Tells whether the installed package carries the Google Play release signature.
     */
    public static boolean isMarket(Context context) {
        // The value 1 is the result when the signature lookup throws. Since it never equals the
        // constant below, a failed lookup makes the method return false.
        int currentSig = 1;
        try {
            for(Signature sig : context.getPackageManager().getPackageInfo(context.getPackageName(), 
                PackageManager.GET_SIGNATURES).signatures) {
                // Each pass overwrites currentSig, so only the hash of the last signature in the
                // array is compared.
                currentSig = sig.hashCode();
            }
        } catch (Exception e) {
            // The failure is only printed, and the method goes on to return false.
            e.printStackTrace();
        }
        boolean isMarketSig = false;
        // The comparison uses Signature.hashCode, so the result depends on that hash rather than
        // on the full signature bytes.
        if (currentSig == -801960443) isMarketSig = true;
        return isMarketSig;    
    }
    
    /**
     * Opens this app's page in Google Play or, for other builds, in the Amazon Appstore.
     *
     * @param context
     */
    public static void openStore(Context context) {
        Intent goToMarket;
        if (isMarket(context)) {
            goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
            // FLAG_ACTIVITY_NEW_TASK is required when startActivity is called on a Context that is
            // not an Activity. Adding it lets callers pass any Context.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(goToMarket);
        } else {
            // Builds that fail the isMarket check get an Amazon Appstore web link keyed by this
            // package name.
            goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + context.getPackageName()));    
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(goToMarket);
        }
    }
    
    /**
     * Opens the list of the publisher's apps in Google Play or, for other builds, in the Amazon Appstore.
     *
     * @param context
     */
    public static void openPublisherStore(Context context) {
    	// The market search is by publisher name, so it does not depend on this app's package
    	// name.
    	String PUBLISHER_NAME = "PaidPanel.example";
        Intent goToMarket;
        if (isMarket(context)) {
            goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + PUBLISHER_NAME));
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(goToMarket);
        } else {
            // The Amazon branch cannot search by publisher. It reuses this app's link with
            // showAll=1 appended.
            goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + context.getPackageName() + "&showAll=1"));    
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(goToMarket);
        }
    }
}
