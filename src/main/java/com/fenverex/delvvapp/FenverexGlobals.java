/*
 * Holds app-wide mutable state in one lazily created singleton: user identity, list views and
 * adapters, sync progress, and flags telling screens to refresh their lists. Callers get it
 * through getInstance() and read or write the public fields directly, with no locking. It also
 * provides a helper that reads a raw resource as text. Its initialize step loads the UI variant
 * from LocalPreferences and then runs an optional callback.
 */
package com.fenverex.delvvapp;

import android.content.Context;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class FenverexGlobals {
	private static FenverexGlobals instance = null;
	
	
	/* Alerts and popups **/
	public static boolean alert_displaying = false;
	/* Facebook and UI **/
	public String USER_ID;
	public String fb_at = null;
	public String userName = null;
	/**
	 * Stays 0 until initialize loads the stored UI variant.
	 */
	public int user_variant = 0;
	/* Views and adapters **/
	public ListView feedView;
	public ArrayAdapter topic_view_adapter;
	public BaseAdapter keyword_view_adapter;
	public ArrayAdapter collection_view_adapter;
	/* content and interest models **/
	public String test= null;	
	public ArrayList favorites = null;
	ArrayList recently_viewed = null;
	
	/* DB and server state **/
	public int sync_state = 0;
	public boolean ready_for_init = false;
	public long last_sync_timestamp = 0;	

	/* refresh flags for the recommendation lists **/
	public boolean refresh_recommendations = false;
	public boolean refresh_favorites = false;
	public boolean refresh_recently_viewed = false;
	public boolean refresh_topics = false;
	public long user_profile_request_time=0;
	
	
	private FenverexGlobals(){
		
	}
	/**
	 * Checks for null before and again inside the class lock, so concurrent first calls create
	 * only one instance while later calls skip the lock.
	 */
	public static FenverexGlobals getInstance(){
		/* Singleton object **/
		if(instance==null){
			Log.d("FenverexGlobals","getting instance because null");
			synchronized (FenverexGlobals.class) {
				if (instance == null)
					instance = new FenverexGlobals();
			}			
		}
		return instance;
	}
	
	public final String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";
	public final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	public final Boolean PublicBeta=false;
	/**
	 * Reads the resource line by line and appends a newline after each, so a resource with lines a
	 * and b returns "a\nb\n". An IOException while reading returns null, and the finally block
	 * closes the reader in both cases.
	 */
	public static String readRawTextFile(Context ctx, int resId)
	{
	    InputStream inputStream = ctx.getResources().openRawResource(resId);

	    InputStreamReader inputreader = new InputStreamReader(inputStream);
	    BufferedReader buffreader = new BufferedReader(inputreader);
	    String line;
	    StringBuilder text = new StringBuilder();

	    try {
	        while (( line = buffreader.readLine()) != null) {
	            text.append(line);
	            text.append('\n');
	        }
	    } catch (IOException e) {
	        return null;
	    } finally {
	        try {
	            buffreader.close();
	        } catch (IOException e) {
	        }
	    }
	    return text.toString();
	}	
	public void initialize(Context ctx){		
		initialize(ctx,null);
	}
	/**
	 * The callback runs on the calling thread after user_variant is set, so it can read the newly
	 * loaded value.
	 */
	public void initialize(Context ctx, Runnable r){
		Log.d("FenverexGlobals","initialize called");
		Log.d("Test","initialize called");
		user_variant = LocalPreferences.getUIVariant(ctx.getApplicationContext());	
		if(r!=null){
			r.run();
		}
	}
	public final String GOOGLE_SENDER_ID = "YOUR_GCM_SENDER_ID";

}
