/*
 * Hosts the app's tabbed main screen, shows a three-second splash dialog, and turns a talk's
 * record date into a short code. onCreate stores the FirebaseAnalytics instance in a static field
 * that other activities such as TalksActivity read, so it must run before they log anything. The
 * splash survives a configuration change through the object returned by
 * onRetainNonConfigurationInstance and read back in onCreate. The talks, search, outlines and more
 * tabs are always added, while the blog, prayer and calendar tabs depend on string resources.
 */
package com.jalteria.StHelens;

import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TabHost;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class StHelensActivity extends TabActivity {
	protected Dialog mSplashDialog;
	public static FirebaseAnalytics mFirebaseAnalytics;
	
	@Override
    public Object onRetainNonConfigurationInstance() {
        final MyStateSaver myStateSaver = new MyStateSaver();
        if(mSplashDialog != null)
        {
            myStateSaver.showSplashScreen = true;
            removeSplashScreen();
        }
        return myStateSaver;
    }
    // My state object
	private class MyStateSaver
	{
	    /**
	     * True only when the splash was visible at the moment of the configuration change.
	     */
	    public boolean showSplashScreen = false;
	}
	
    protected void removeSplashScreen() 
    {
       // The null check makes repeat calls harmless; both the delayed runnable and
       // onRetainNonConfigurationInstance can call this, in either order.
       if (mSplashDialog != null) 
       {
            mSplashDialog.dismiss();
            mSplashDialog = null;
       }
    }
    
    protected void showSplashScreen() 
    {
    	mSplashDialog = new Dialog(StHelensActivity.this, R.style.SplashScreen);
        mSplashDialog.setContentView(R.layout.splashscreen);
        // Not cancelable, so the back key cannot close it; only the timer or a configuration
        // change removes it.
        mSplashDialog.setCancelable(false);
        mSplashDialog.show();

        // The Handler posts to the UI thread that runs onCreate. After 3000 ms the splash is
        // removed, and a splash shown again after rotation gets its own fresh 3000 ms.
        new Handler().postDelayed(new Runnable() {
            public void run() {
            	removeSplashScreen();
            }
        }, 3000);

   }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Obtain the FirebaseAnalytics instance.
    	mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

    	// Null on a fresh start, so the splash always shows; after a configuration change it shows
    	// again only if it was still visible.
    	final MyStateSaver data = (MyStateSaver) getLastNonConfigurationInstance();
        
        if (data != null) {
            if(data.showSplashScreen) {
                showSplashScreen();
            }
            setContentView(R.layout.main);
        } else {
            // *apply* the splash screen here
	        showSplashScreen();
	        setContentView(R.layout.main);
        }
        
        
        TabHost tabHost = getTabHost(); // The activity TabHost
        TabHost.TabSpec spec; // Resusable TabSpec for each tab
        Intent intent; // Reusable Intent for each tab

        // Create an Intent to launch an Activity for the tab (to be reused)
        intent = new Intent().setClass(this, TalksActivity.class);
        spec = tabHost.newTabSpec("talks").setIndicator(getString(R.string.talks), null).setContent(intent);
        tabHost.addTab(spec);

        // Do the same for the other tabs
        intent = new Intent().setClass(this, SearchActivity.class);
        spec = tabHost.newTabSpec("search").setIndicator(getString(R.string.search), null).setContent(intent);
        tabHost.addTab(spec);
        
        // getIdentifier returns 0 when the string resource is absent, so the blog, prayer and
        // calendar tabs exist only in builds that define their feed. Tab order is talks, search,
        // the optional tabs, outlines, then more.
        int rss=getResources().getIdentifier("blogfeed", "string", getApplicationContext().getPackageName());
        if(rss!=0) {
        	intent = new Intent().setClass(this, BlogActivity.class);
	        spec = tabHost.newTabSpec("blog").setIndicator("Blog", null).setContent(intent);
	        tabHost.addTab(spec);
        }
        int pr=getResources().getIdentifier("prayerfeed", "string", getApplicationContext().getPackageName());
        if(pr!=0) {
        	intent = new Intent().setClass(this, PrayerActivity.class);
	        spec = tabHost.newTabSpec("prayer").setIndicator(getString(R.string.prayer), null).setContent(intent);
	        tabHost.addTab(spec);
        }
        int cal=getResources().getIdentifier("calendarfeed", "string", getApplicationContext().getPackageName());
        if(cal!=0) {
        	intent = new Intent().setClass(this, CalendarActivity.class);
	        spec = tabHost.newTabSpec("calendar").setIndicator(getString(R.string.calendar), null).setContent(intent);
	        tabHost.addTab(spec);
        }
        
        intent = new Intent().setClass(this, OutlinesActivity.class);
        spec = tabHost.newTabSpec("outlines").setIndicator(getString(R.string.outlines), null).setContent(intent);
        tabHost.addTab(spec);

        intent = new Intent().setClass(this, MoreActivityGroup.class);
        spec = tabHost.newTabSpec("more").setIndicator(getString(R.string.more), null).setContent(intent);
        tabHost.addTab(spec);
        
        // Opens on the talks tab, which is always the first one added.
        tabHost.setCurrentTab(0);
    }
	
    /**
     * Expects a date such as yyyy-MM-dd HH:mm. Returns a time prefix (10:30 gives SM, 16:00 gives
     * SA, 18:00 gives SE, other times give none) followed by the previous day as a two-digit year,
     * a literal 0 and a two-digit week of year. A null date gives an empty string, and an
     * unparseable date gives only the prefix.
     */
    public static String getCode(String recordDate){
    	String code = "";
    	if(recordDate!=null){
	    	// indexOf finds the time anywhere in the string, and the first match in this order
	    	// wins.
	    	if(recordDate.indexOf("10:30")!=-1){
	    		code += "SM";
	    	} else if(recordDate.indexOf("16:00")!=-1){
	    		code += "SA";
	    	} else if(recordDate.indexOf("18:00")!=-1){
	    		code += "SE";
	    	}
    	
	        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
	        	try {
	               	Date date = df.parse(recordDate);
	           		Calendar c = Calendar.getInstance();
	           		c.setTime(date); 
	           		// Stepping back one day means a talk on the first day of a week is coded with
	           		// the week before.
	           		c.add(Calendar.DATE, -1);
	           		Date currentDate = c.getTime();
	           		System.out.println(currentDate);
	           		// The 0 is not a pattern letter, so it is copied as is: 2019-03-10 10:30
	           		// becomes SM, then 19-0, then the two-digit week number of 2019-03-09.
	           		df = new SimpleDateFormat("yy-0ww", Locale.ENGLISH);
	           		code += df.format(currentDate);
	            } catch (ParseException e) {
	                e.printStackTrace();
	            }
        }
        return code;
    }
}
