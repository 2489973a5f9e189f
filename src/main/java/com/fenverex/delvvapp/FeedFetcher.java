/*
 * Fetches pages of feed rows from a remote HTTP service on an AsyncTask worker thread and hands
 * them to the lock screen service. doInBackground builds one request URL for each page string from
 * feedType, viewType, the optional driver and the constructor arguments. It sends each request
 * with the stored cookie, parses the JSON array with Jackson and turns each object into a RowItem
 * through readHashMap. onPostExecute then runs on the UI thread and appends the rows it does not
 * already hold to the service's event list or story list. Failures are not rethrown; they only set
 * connection_error, which callers can read after the task finishes.
 */
package com.fenverex.delvvapp;

import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.fenverex.lockscreen.LockScreenService;
import com.fenverex.lockscreen.Util;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * The raw ArrayList result carries only RowItem objects, because doInBackground adds nothing else
 * to it. Each String parameter is one page value to fetch.
 */
public class FeedFetcher extends AsyncTask<String, Void, ArrayList>
{
	public static final String TAG = "FeedFetcher";
	/**
	 * Selects the endpoint family and is compared by exact string match throughout doInBackground.
	 * "events" also sends the results to the service's event rows.
	 */
	String feedType;
	String viewType = "Recommended";
	int collection_id;
	String query_str;
	Driver driver;
	String content_type;
	RowItem mlt_item;
	String mTimeStr;
	String mDistance;
	/**
	 * Constructor values for these are not kept: doInBackground overwrites both with the service's
	 * last known location, or with 0.0 when there is none.
	 */
	double mLastLongitude, mLastLatitude;
	/**
	 * Set to true when any page fails for any reason, and not reset by the code shown here. A run
	 * where one page fails and another succeeds still reports an error.
	 */
	public boolean connection_error = false;
	public boolean skip_progressbar = true;
	LockScreenService  ctx;
	/**
	 * Stays -1 unless a response array holds a bare integer. When several pages are fetched, the
	 * last integer seen wins.
	 */
	int page_received = -1;
	
	/**
	 * Reads the stream as UTF-8 in 1024-char chunks until read returns -1. On any exception it
	 * returns "" rather than the part already read. The empty string then fails JSON parsing in
	 * doInBackground, so the page is counted as a connection error.
	 */
	public String convertStreamToString(InputStream is){ 
        final int bufferSize = 1024; 
        final char[] buffer = new char[bufferSize]; 
        final StringBuilder out = new StringBuilder(); 
        String ret= ""; 
        try{ 
                Reader in = new InputStreamReader(is, "UTF-8"); 
                for (;;) { 
                        int rsz = in.read(buffer, 0, buffer.length); 
                        if (rsz < 0) 
                                break; 
                        out.append(buffer, 0, rsz); 
                } 
                ret = out.toString(); 
        } 
        catch (Exception e) 
        { 
        } 
        return ret; 
	 } 
	
	/**
	 * Leaves content_type, query_str, driver and mlt_item null and viewType at "Recommended", so
	 * only feed types that need none of those fields can be used with it.
	 */
	public FeedFetcher(String feedType, LockScreenService ctx)
	{
		this.feedType = feedType;
		this.ctx = ctx;
	}
	
	public FeedFetcher(String feedType, LockScreenService ctx, int collection_id, double lat, double lon, String mDistance_, String mTimeStr_, RowItem mlt_item_ )
	{
		this.collection_id = collection_id;
		mLastLatitude = lat;
		mLastLongitude = lon;
		mDistance = mDistance_;
		mTimeStr = mTimeStr_;
		mlt_item = mlt_item_;
		this.feedType = feedType;
		this.ctx = ctx;
	}
	
	public FeedFetcher(String feedType, LockScreenService ctx, int collection_id, double lat, double lon, String mDistance_, String mTimeStr_, RowItem mlt_item_, String content_type )
	{
		this.collection_id = collection_id;
		mLastLatitude = lat;
		mLastLongitude = lon;
		mDistance = mDistance_;
		mTimeStr = mTimeStr_;
		mlt_item = mlt_item_;
		this.feedType = feedType;
		this.ctx = ctx;
		this.content_type = content_type;
	}
	
	public FeedFetcher(String feedType, LockScreenService ctx, int collection_id, double lat, double lon, String mDistance_, String mTimeStr_, RowItem mlt_item_, String content_type, String query_str)
	{
		this.collection_id = collection_id;
		mLastLatitude = lat;
		mLastLongitude = lon;
		mDistance = mDistance_;
		mTimeStr = mTimeStr_;
		mlt_item = mlt_item_;
		this.feedType = feedType;
		this.ctx = ctx;
		this.content_type = content_type;
		this.query_str = query_str;
	}
	
	/**
	 * Same as the plain location constructor, but with an explicit viewType, and content_type
	 * fixed to "awe" for the content_type query parameter.
	 */
	public FeedFetcher(String feedType, String viewType, LockScreenService ctx, int collection_id, double lat, double lon, String mDistance_, String mTimeStr_, RowItem mlt_item_ )
	{
		this.collection_id = collection_id;
		this.viewType = viewType;
		mLastLatitude = lat;
		mLastLongitude = lon;
		mDistance = mDistance_;
		mTimeStr = mTimeStr_;
		mlt_item = mlt_item_;
		this.feedType = feedType;
		this.ctx = ctx;
		this.content_type = "awe";
	}
	
	public FeedFetcher(String feedType, String viewType, Driver driver, LockScreenService ctx, int collection_id, double lat, double lon, String mDistance_, String mTimeStr_, RowItem mlt_item_, String content_type )
	{
		this.collection_id = collection_id;
		this.viewType = viewType;
		this.driver = driver;
		mLastLatitude = lat;
		mLastLongitude = lon;
		mDistance = mDistance_;
		mTimeStr = mTimeStr_;
		mlt_item = mlt_item_;
		this.feedType = feedType;
		this.ctx = ctx;
		this.content_type = content_type;
	}
	
	public FeedFetcher(String feedType, String viewType, Driver driver, LockScreenService ctx, int collection_id, double lat, double lon, String mDistance_, String mTimeStr_, RowItem mlt_item_ )
	{
		this.collection_id = collection_id;
		this.viewType = viewType;
		this.driver = driver;
		mLastLatitude = lat;
		mLastLongitude = lon;
		mDistance = mDistance_;
		mTimeStr = mTimeStr_;
		mlt_item = mlt_item_;
		this.feedType = feedType;
		this.ctx = ctx;
		this.content_type = "awe";
	}
	
	/**
	 * Fetches each page in order and appends all parsed rows to one list. Each page has its own
	 * connection and try block, so a failure on one page does not stop the later pages. Rows
	 * parsed from a page before it failed also remain in the list.
	 */
	protected ArrayList doInBackground(String...pages) {

	    // Reads the location once, before the loop, so every page of this run uses the same
	    // coordinates.
	    Location mLastLocation = ctx.getLastKnownLocation();
	    if (mLastLocation != null){
		    mLastLongitude = mLastLocation.getLongitude();
		    mLastLatitude = mLastLocation.getLatitude();
	    }
	    else
	    {
	    	mLastLatitude = 0.0;
	    	mLastLongitude = 0.0;
	    }
	    
		ArrayList results_set = new ArrayList();
		for (String page : pages) 
		{
	    HttpURLConnection ne = null;
		ObjectMapper mapper = new ObjectMapper();

		try
		{
			Log.d(TAG,"FeedFetcher called with viewType=="+ viewType);
			String url = null;
			// Maps the device language code to a language name. For example, "de" gives German,
			// and any code not listed falls back to English.
			if( feedType.equals("web") )
			{
				String lang_str = "English";
				String lang = Locale.getDefault().getLanguage();
				if( lang.equals("ar"))
					lang_str = "Arabic";
				else if( lang.equals("es"))
					lang_str = "Spanish";
				else if( lang.equals("pt"))
					lang_str = "Portuguese";
				else if( lang.equals("it"))
					lang_str = "Italian";
				else if( lang.equals("zh"))
					lang_str = "Chinese";
				else if( lang.equals("de"))
					lang_str = "German";
				else if( lang.equals("fr"))
					lang_str = "French";
					
				url = "http://app3.feeds.example:8082/" + "get_breaking_news" + "?lang="+lang_str;
			}
			else if( !feedType.equals("events"))
				url = "http://app3.feeds.example:8082/get_app_recs_grouped?latitude=0.0&longitude=0.0&page_length=20&page_num="+page+"&filter="+ feedType;
			
			// A driver overrides the URL for topic, keyword and collection drivers. A driver of
			// any other type keeps the URL chosen above.
			if( driver != null && !feedType.equals("events"))
			{
				Log.d(TAG,"Driver found, processing");
				if( driver.type.equals("topic") )
				{
					// The view name goes in as the sort order, so "Most Popular" becomes
					// "most+popular".
					String sort_order = URLEncoder.encode(viewType.toLowerCase(),"ISO-8859-1");
					Log.d(TAG,"Retrieving feed for topic with sort order " + driver.topic.name + "," + driver.topic.id + "," + sort_order);
					url = "http://app3.feeds.example:8082/get_collection_items?content_type=" + content_type + "&collection_id=" + driver.topic.id + "&sort_order=" + sort_order +"&get_details=true&page="+page;
				}
				else if( driver.type.equals("keyword") )
				{
					Log.d(TAG,"Retrieving feed for keyword " + driver.keyword);
					url = "http://app3.feeds.example:8082/expand_keyword_results?content_type=" + content_type +"&query="
							+ URLEncoder.encode(driver.keyword, "UTF-8") + "&get_details=true&page="+page;
				}
				else if( driver.type.equals("collection") )
				{
					Log.d(TAG,"Retrieving collection feed " + driver.topic.name + "," + driver.topic.id);
					url = "http://app3.feeds.example:8082/get_collection_items?content_type=" + content_type + "&collection_id=" + driver.topic.id + "&get_details=true&page="+page;
				}
			}
			else
			{
				if( viewType.equals("expand"))
				{
					// In expand mode the page string is sent as the date value rather than as a
					// page number.
					url = "http://app3.feeds.example:8082/" + "expand_date?filter="+feedType+"&datestr="+page;
				}

				if( viewType.equals("Recently Viewed") )
				{
					url = "http://app3.feeds.example:8082/"
							+ "get_recently_viewed?page_length=50&page_num="+page;
				}

				if( viewType.equals("Favorites") )
				{
					url = "http://app3.feeds.example:8082/"
							+ "get_favorites?page_length=50&page_num="+page;
				}

				if( viewType.equals("Most Popular") )
				{
					url = "http://app3.feeds.example:8082/"
							+ "get_most_popular?page_length=50&page_num="+page
							+ "&filter="+feedType;
				}

				if( viewType.equals("Trending") )
				{
					url = "http://app3.feeds.example:8082/"
							+ "get_trending?page_length=50&page_num="+page
							+ "&filter="+feedType;
					Log.w("HTTP","trending request: " + url);
				}

				if( viewType.equals("Social") )
				{
					url = "http://app3.feeds.example:8082/"
							+ "get_social_new?page_length=50&page_num="+page
							+ "&filter="+feedType;
				}

				if( feedType.equals("featured") )
				{
					url = "http://app3.feeds.example:8082/"
							+ "get_featured_results?lightweight=true";
				}
				
				if( feedType.equals("featured_extended") )
				{
					url = "http://app3.feeds.example:8082/"
							+ "get_extended_featured_results?lightweight=true";
				}

				if( feedType.equals("topic"))
				{
					url = "http://app3.feeds.example:8082/"
							+ "get_collection_items?content_type=" + content_type 
				+ "&collection_id=" + this.collection_id
				+  "&get_details=true&page="+page; 
				}

				// query_str must be non-null here. URLEncoder.encode throws on null, and the page
				// then becomes a connection error.
				if( feedType.equals("search") )
				{
					url = "http://app3.feeds.example:8082/"
							+ "search?content_type=" + content_type 
							+ "&query=" + URLEncoder.encode(query_str, "UTF-8")
							+ "&get_details=true&page="+page;
				}
				
				if( feedType.equals("domain") )
				{
					url = "http://app3.feeds.example:8082/"
							+ "search_domain?content_type=" + content_type 
							+ "&query=" + URLEncoder.encode(query_str, "UTF-8")
							+ "&get_details=true&page="+page;
				}
				
				if( feedType.equals("collection") )
				{
					url = "http://app3.feeds.example:8082/"
							+ "get_collection_items?collection_id=" + this.collection_id
							+ "&get_details=true";
				}
				
				// Needs mlt_item to be set. Its name is sent as both the title and the
				// description.
				if( feedType.equals("mlt") )
				{
					String name_tmp = this.mlt_item.name;

					url = "http://app3.feeds.example:8082/recommend_similar?num_results=50"
							+ "&type=" + mlt_item.type
							+ "&title=" + URLEncoder.encode(name_tmp, "UTF-8")
							+ "&description=" + URLEncoder.encode(name_tmp, "UTF-8")
							+ "&url=" + URLEncoder.encode("", "ISO-8859-1");
				}
			}

			// Events only get their own URLs for these two view names. Events with a view such as
			// "Trending" keep the URL set in the branch above, where the filter is "events".
			if( feedType.equals("events") && (viewType.equals("Recommended") || viewType.equals("Recommendations"))) {
				Log.d(TAG, "EVENTS");
				if (driver != null) {
					String view = "nearme";
					if (viewType.equals("Most Popular"))
						view = "popular";
					else if (viewType.equals("Social"))
						view = "social";
					else if (viewType.equals("Trending"))
						view = "trending";

					// Topic and collection drivers search by the topic name and keyword drivers by
					// the keyword. mTimeStr must be non-null for the encode call, while mDistance
					// is appended as is.
					if (driver.type.equals("topic")) 
						url = "http://app3.feeds.example:8082/" + "get_events_for_user_topic?topic="+URLEncoder.encode(driver.topic.name, "UTF-8") + "&viewtype=" + view +
										"&pagenum="+page+"&latitude="+mLastLatitude+"&longitude="+mLastLongitude+"&radius="+mDistance+"&timestr="+URLEncoder.encode(mTimeStr, "ISO-8859-1");
					else if (driver.type.equals("keyword")) 
						url = "http://app3.feeds.example:8082/" + "get_events_for_user_topic?topic="+URLEncoder.encode(driver.keyword, "UTF-8") + "&viewtype=" + view +
										"&pagenum="+page+"&latitude="+mLastLatitude+"&longitude="+mLastLongitude+"&radius="+mDistance+"&timestr="+URLEncoder.encode(mTimeStr, "ISO-8859-1");
					else if (driver.type.equals("collection"))
						url = "http://app3.feeds.example:8082/" + "get_events_for_user_topic?topic="+URLEncoder.encode(driver.topic.name, "UTF-8") + "&viewtype=" + view +
										"&pagenum="+page+"&latitude="+mLastLatitude+"&longitude="+mLastLongitude+"&radius="+mDistance+"&timestr="+URLEncoder.encode(mTimeStr, "ISO-8859-1");
					else
						url = "http://app3.feeds.example:8082/" + "/get_events_for_user?user_id=30&viewtype=popular&latitude="+mLastLatitude+"&longitude="+mLastLongitude;
				}
				else {
					String viewtype = "popular";
					if (viewType.equals("Most Popular"))
						viewtype = "popular";
					else if (viewType.equals("Social"))
						viewtype = "social";
					else if (viewType.equals("Trending"))
						viewtype = "trending";
					url = "http://app3.feeds.example:8082/" + "/get_events_for_user?user_id=30&viewtype=popular&latitude="+mLastLatitude+"&longitude="+mLastLongitude;
					Log.d(TAG, "Making request to " + url);
				}
			}

			// If no branch assigned url, new URL(null) throws and the page is recorded as a
			// connection error.
			URL request_url = new URL(url);
			Log.d(TAG,"Calling " + url);
			
				// The stored cookie is sent with every request, and the service relies on it to
				// know the user.
				String cookie_str = LocalPreferences.getCookie(ctx.getApplicationContext());
				Log.d(TAG,"Opening connection, setting cookie string");
				URLConnection  urlConnection = request_url.openConnection();
				urlConnection.setRequestProperty("Cookie", cookie_str);
				ne = (HttpURLConnection) urlConnection;

				// Each limit is 10 seconds, so one page can wait up to about 20 seconds before it
				// fails.
				ne.setConnectTimeout(10000);
				ne.setReadTimeout(10000);
				Log.d(TAG,"Getting response code");
				// getResponseCode is what actually sends the request and waits for the reply.
				int responseCode = ne.getResponseCode();
				if(responseCode == HttpURLConnection.HTTP_OK)
				{
					Log.d(TAG,"Got HTTP_OK");
					String entityResponse = convertStreamToString(ne.getInputStream());

					// The top level must be a JSON array, or readValue throws. Jackson turns
					// objects into LinkedHashMap and small whole numbers into Integer, which is
					// what the type checks below rely on.
					List lst = mapper.readValue(entityResponse, List.class);
					Log.e(TAG,"Read top level list");
					if( lst.size() > 0 )
					{
						Log.e(TAG,"Reported entries.size()=="+lst.size());
						Iterator it = lst.iterator();
						while( it.hasNext() )
						{
							Object obj = it.next();
							if( obj instanceof LinkedHashMap )
							{
								RowItem ri = readHashMap((LinkedHashMap)obj);
								if( ri != null )
									results_set.add(ri);
								else
									Log.e(TAG, "Error - null ri returned by readHashMap");
							}
							else if( obj instanceof Integer )
							{
								// A bare number in the array is the page number the server
								// returned, not a row.
								this.page_received = (Integer)obj;
							}
							else if( obj instanceof List )
							{
								// Nested arrays are logged and skipped, and strings, nulls and
								// other values are skipped silently.
								Log.e(TAG,"Nested list found - oops!");
							}
							else
								continue;
						} 
					}
				}
				else
				{
					Log.d(TAG,"responseCode: " + responseCode );
					// Throwing sends any non-200 status to the same catch that handles network and
					// parse failures.
					throw new Exception("FeedFetcher HTTP URL Connection responseCode: " + responseCode);
				}

			}
		catch (Throwable t)
		{
			t.printStackTrace();
			connection_error = true;
			Log.w(TAG,"throwable error caught: " + t);
		} 
		finally
		{
			// Runs on both success and failure, so each page's connection is released before the
			// next page is opened.
			if( ne != null )
				ne.disconnect();
		}

	}
		
		Log.d(TAG,"Returning "+results_set.size()+" new rows from page "+this.page_received+ " of  feed " + this.feedType + "/" + this.viewType);
		return results_set;
	}

	protected void onPostExecute(ArrayList feed_list) 
	{
		Log.d(TAG,"onPostExecute");
		// Events go to the service's event rows, everything else to its story rows. Rows it
		// already holds stay as they are, so open cards keep their place in the list.
		ArrayList<RowItem> rows = feedType.equals("events") ? ctx.mEventRows : ctx.mRows;
		// The earlier size shows whether this batch added anything, which is the condition for the
		// backfill below.
		int before = rows.size();
		for (Object o : feed_list)
		{
			// Duplicates are found with contains, so through RowItem's equals. Non-RowItem objects
			// are ignored.
			if( o instanceof RowItem && !rows.contains(o) )
				rows.add((RowItem)o);
		}
		// New stories fill the free slots of a lock screen already on show.
		if( rows == ctx.mRows && rows.size() > before && LockScreenService.rendered && ctx.wp != null
				&& !Util.isWidgetConfigurationModeEnabled() )
			ctx.wp.backfill_empty_spots();
	}


	/**
	 * Chooses a layout by the "type" field, and a missing type throws. An unknown type returns
	 * null, which doInBackground logs and drops. Casts assume the JSON types the server sends, and
	 * a mismatch throws ClassCastException, which ends the page.
	 */
	public RowItem readHashMap(LinkedHashMap item)
	{
		RowItem ri = null;
		String type = (String)item.get("type");
		
		if( type.equals("group"))
		{
			ri = new RowItem();
			
			ri.type = "group";
			ri.name = (String)item.get("title");
			ri.reason_code = (String)item.get("reason_code");
			// reason_extra is stored in one of three fields according to its JSON type. A value of
			// any other type, or null, leaves all three unset.
			Object reason_extra = item.get("reason_extra");
				if( reason_extra instanceof LinkedHashMap )
				{
					ri.reason_extra = (LinkedHashMap)item.get("reason_extra");
				}
				else if( reason_extra instanceof Integer ) 
				{
					ri.reason_extra_int = (Integer)item.get("reason_extra");
				}
				else if( reason_extra instanceof String ) 
				{
					ri.reason_extra_string = (String)item.get("reason_extra");
				}
		}
		else if( type.equals("link"))
		{
			ri = new RowItem();

			ri.type = "link";
			// A missing link_id throws, because the null Integer is unboxed for Integer.toString.
			ri.id = Integer.toString((Integer)item.get("link_id"));

			// A topic is attached only when both its name and its id are present.
			if( item.containsKey("topic_name") && item.containsKey("topic_id") )
			{
				String topic_name_tmp = (String)item.get("topic_name");
				int topic_id_tmp = (Integer)item.get("topic_id");
				Topic t = new Topic();
				t.id = topic_id_tmp;
				t.name = topic_name_tmp;
				ri.assigned_topic = t;
			}

			if( item.containsKey("comment"))
			{
				ri.comment = (String)item.get("comment");
			}

			if( item.containsKey("collection_id"))
			{
				ri.collection_id = (Integer)item.get("collection_id");
			}
			else
				ri.collection_id = -1;

			if( item.containsKey("collection_name"))
			{
				ri.collection_name = (String)item.get("collection_name");
			}

			ri.category = (String)item.get("category");
			ri.description = (String)item.get("description");
			ri.name = (String)item.get("title");

			// Without orig_name, the display title is kept as the original name.
			if( item.containsKey("orig_name") )
				ri.orig_name = (String)item.get("orig_name");
			else
				ri.orig_name = ri.name;

			ri.keywords = new ArrayList<String>();
			if( item.containsKey("keywords") )
			{
				String keywords = (String)item.get("keywords");
				// Splits on commas with no trimming, so "a, b" gives "a" and " b", and an empty
				// string gives one empty keyword.
				String[] keyword_singletons = keywords.split(",");
				for (String s: keyword_singletons)
				    ri.keywords.add(s);
			}
			else
				Log.i(TAG,"No keywords in item");

			ri.topics = new ArrayList<String>();
			if( item.containsKey("topics") )
			{
				String topics = (String)item.get("topics");
				Log.i(TAG,"Got topics: " + topics);
				String[] topic_singletons = topics.split(",");
				for (String s: topic_singletons)
				    ri.topics.add(s);
			}
			else
				Log.i(TAG,"No topics in item");
			
			ri.item_url = (String)item.get("url");

			if( item.containsKey("cached_image_url") )
			{
				ri.cached_image_url = (String)item.get("cached_image_url");
			}

			if( item.containsKey("image_content_base64") )
			{
				ri.image_content_base64 = (String)item.get("image_content_base64");
			}

			if( item.containsKey("image_height") && item.containsKey("image_width")  )
			{
				ri.image_height = (Integer)item.get("image_height");
				ri.image_width = (Integer)item.get("image_width");
			}

			if( item.containsKey("image_url") )
			{
				ri.image_url = (String)item.get("image_url");
				// Relative image paths are served from the image host
				if( ri.image_url != null )
				{
					// A relative path such as "/img/a.png" gets the image host prefixed. A full
					// URL is left unchanged.
					if( ri.image_url.charAt(0) == '/' )
						ri.image_url = "http://app2.feeds.example:8082" + ri.image_url;
				}
			}  

			ri.last_updated = (String)item.get("last_updated");
			ri.first_indexed = (String)item.get("first_indexed");
			
			if( item.containsKey("like_state") )
				ri.likeState = (Integer)item.get("like_state");
			
			ri.numlikes = (Integer)item.get("numlikes");
			ri.numshares = (Integer)item.get("numshares");
		}
		else if( type.equals("app"))
		{
			ri = new RowItem();
			
			ri.type = "app";
			
			if( item.containsKey("topic_name") && item.containsKey("topic_id") )
			{
				String topic_name_tmp = (String)item.get("topic_name");
				int topic_id_tmp = (Integer)item.get("topic_id");
				Topic t = new Topic();
				t.id = topic_id_tmp;
				t.name = topic_name_tmp;
				ri.assigned_topic = t;
			}

			if( item.containsKey("comment"))
			{
				ri.comment = (String)item.get("comment");
			}

			if( item.containsKey("collection_id"))
			{
				ri.collection_id = (Integer)item.get("collection_id");
			}
			else
				ri.collection_id = -1;

			if( item.containsKey("collection_name"))
			{
				ri.collection_name = (String)item.get("collection_name");
			}
			
			// App rows use app_id, name and marketlink where link rows use link_id, title and url.
			ri.id = Integer.toString((Integer)item.get("app_id"));
			ri.category = (String)item.get("category");
			ri.description = (String)item.get("description");
			ri.name = (String)item.get("name");

			if( item.containsKey("orig_name") )
				ri.orig_name = (String)item.get("orig_name");
			else
				ri.orig_name = ri.name;

			ri.item_url = (String)item.get("marketlink");
			ri.image_url = (String)item.get("image");  
			if( ri.image_url.charAt(0) == '/' )
				ri.image_url = "http://app2.feeds.example:8082" + ri.image_url;
			
			if( item.containsKey("cached_image_url") )
			{
				ri.cached_image_url = (String)item.get("cached_image_url");
			}
			
			ri.last_updated = (String)item.get("updated");
			ri.publisher = (String)item.get("publisher");
			
			if( item.containsKey("like_state") )
				ri.likeState = (Integer)item.get("like_state");

			ri.size = (String)item.get("size");
			ri.num_downloads = (String)item.get("installs");
			ri.screenshot1 = (String)item.get("screenshot1");
			ri.screenshot2 = (String)item.get("screenshot2");
			ri.screenshot3 = (String)item.get("screenshot3");
			ri.screenshot4 = (String)item.get("screenshot4");
			// The rating arrives as a string. For example, "4.5" becomes 4.5f, and text that is
			// not a number throws NumberFormatException.
			ri.rating = Float.parseFloat((String)item.get("rating"));
			ri.num_ratings = (Integer)item.get("num_ratings");
			ri.price = (String)item.get("price");
		}

		// This check is a separate if rather than part of the chain above. That is harmless,
		// because type can match only one value.
		if( type.equals("event"))
		{
			ri = new RowItem();
			ri.type = "event";
			// The id may arrive either as a string or as a number
			try
			{
				// A numeric id fails the String cast, and the catch then converts it. For example,
				// 123 is stored as "123".
				ri.id = (String)item.get("id");
			}
			catch( Exception e )
			{
				ri.id = ""+((Integer)item.get("id"));
			}
			
			if( item.containsKey("comment"))	
			{
				ri.comment = (String)item.get("comment");
			}	
			
			if( item.containsKey("collection_id"))
			{
				ri.collection_id = (Integer)item.get("collection_id");
			}
			else
				ri.collection_id = -1;

			if( item.containsKey("collection_name"))
			{
				ri.collection_name = (String)item.get("collection_name");
			}
			
			if( item.containsKey("topic_name") && item.containsKey("topic_id") )
			{
				String topic_name_tmp = (String)item.get("topic_name");
				int topic_id_tmp = (Integer)item.get("topic_id");
				Topic t = new Topic();
				t.id = topic_id_tmp;
				t.name = topic_name_tmp;
				ri.assigned_topic = t;
			}
			
			if( item.containsKey("venue_name") )
			{
				try
				{
					String venue_name_partial = (String)item.get("venue_name");
					ri.category = venue_name_partial;
				}
				catch( Exception e )
				{
					ri.category = "";
				}
			}
			else
				ri.category = "";
			ri.description = (String)item.get("description");
			ri.name = (String)item.get("title");

			if( item.containsKey("orig_name") )
				ri.orig_name = (String)item.get("orig_name");
			else
				ri.orig_name = ri.name;

			ri.item_url = (String)item.get("url");
			ri.image_url = (String)item.get("image");  
			// Falls back from image to image_url, then to the placeholder path. The placeholder
			// also starts with '/' and so gets the host prefix below.
			if( ri.image_url == null )
			{
				ri.image_url = (String)item.get("image_url");
				if( ri.image_url == null )
				{
					ri.image_url = "/screenshots/noimage.png";
				}
			}	
			if( ri.image_url.charAt(0) == '/' )
				ri.image_url = "http://app2.feeds.example:8082" + ri.image_url;
			
			if( item.containsKey("cached_image_url") )
			{
				ri.cached_image_url = (String)item.get("cached_image_url");
			}

			ri.last_updated = (String)item.get("modified");
			ri.publisher = (String)item.get("owner");
			if( item.containsKey("start_time") )
			{
				ri.start_time = (String)item.get("start_time");
				// Drops the last three characters, so a value such as 19:30:00 becomes 19:30. Any
				// start_time shorter than three characters throws.
				ri.start_time = ri.start_time.substring(0, ri.start_time.length()-3);
			}
			if( item.containsKey("duration") )
			{
				ri.duration = (String)item.get("duration");
			}
			
			if( item.containsKey("like_state") )
				ri.likeState = (Integer)item.get("like_state");

			String addr_str = "";
			ri.addr = "";
			// With venue_address "Road 1" and city_name "Town", addr_str becomes "Road 1 Town",
			// and the address alone gets two trailing breaks.
			if( item.containsKey("venue_address") && item.containsKey("city_name") )	
			{
				try
				{
					addr_str = (String)item.get("venue_address") + " " + (String)item.get("city_name");
					ri.addr = addr_str + "<br/><br/>";
				}
				catch( Exception e )
				{
					Log.d("FeedFetcher", "Couldn't construct address string");
				}
			}

			// A venue name replaces the address built above. With venue_name "Hall", the result is
			// "Hall<br/>Road 1 Town", without the trailing breaks.
			if( item.containsKey("venue_name") )
			{
				try
				{
					ri.addr = (String)item.get("venue_name") + "<br/>" + addr_str;
				}
				catch( Exception e )
				{
					ri.addr = addr_str;
				}
			}
			 
			// Event rows always carry 0.0 coordinates. No location from the response is stored on
			// them.
			ri.latitude = 0.0;
			ri.longitude = 0.0;
		}
		return ri;
	}
}
