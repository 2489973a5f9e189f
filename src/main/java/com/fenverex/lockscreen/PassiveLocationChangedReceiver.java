/*
 * Compares an incoming location with the last location stored in shared preferences. The location
 * comes from the intent's KEY_LOCATION_CHANGED extra, or else from a last-known lookup that is
 * dropped when the stored update is recent or nearby. When the new point lies more than
 * MAX_DISTANCE from the stored one, MapWidget.last_location_update is stamped and a
 * location_update broadcast is sent. Any non-null location is then recorded in EventCollector and
 * saved as the new stored point and time.
 */
package com.fenverex.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import java.util.Date;

public class PassiveLocationChangedReceiver extends BroadcastReceiver {

	EventCollector stats = null;
	
    protected static String TAG = "PassiveLocationChangedReceiver";

      public PassiveLocationChangedReceiver() {
    }

    @Override
    public void onReceive(Context c, Intent intent) {
    	// The collector is fetched on the first broadcast and reused by this receiver instance.
    	if (this.stats == null) {
    		stats = EventCollector.getInstance(c);
    	}
    	
    	float lastLat;
    	float lastLng;
    	long lastUpdateTime;
    	
    	SharedPreferences preference = c.getSharedPreferences(PlacesConstants.SHARED_PREFERENCE_FILE, Context.MODE_PRIVATE);
    	
		// Missing keys fall back to MIN_VALUE defaults; the stored Location is built from whatever
		// was read.
		lastUpdateTime = preference.getLong(PlacesConstants.SP_KEY_LAST_LIST_UPDATE_TIME, Long.MIN_VALUE);
		lastLat = preference.getFloat(PlacesConstants.SP_KEY_LAST_LIST_UPDATE_LAT, Float.MIN_VALUE);
		lastLng = preference.getFloat(PlacesConstants.SP_KEY_LAST_LIST_UPDATE_LNG, Float.MIN_VALUE);
		
		if (lastLat == Float.MIN_VALUE) {
			Log.e("PassiveLocation", "Could not read lastLat");
		}
		if (lastLng == Float.MIN_VALUE) {
			Log.e("PassiveLocation", "Could not read lastLng");
		}
		
		Location stored = new Location(PlacesConstants.CONSTRUCTED_LOCATION_PROVIDER);
		stored.setLatitude(lastLat);
		stored.setLongitude(lastLng);
    
		Location location;
    	if (intent.hasExtra(LocationManager.KEY_LOCATION_CHANGED)) {
    		Bundle extras = intent.getExtras();
    		location = (Location)extras.get(LocationManager.KEY_LOCATION_CHANGED);
    	} else {
    		//Get newest location point
    		GingerbreadLastLocationFinder g = new GingerbreadLastLocationFinder(c);
    		// Fallback: the best known fix within MAX_DISTANCE and not older than MAX_TIME.
    		location = g.getLastBestLocation(PlacesConstants.MAX_DISTANCE, System.currentTimeMillis() -  PlacesConstants.MAX_TIME);
    		
    		// Dropped when the last stored update happened within MAX_TIME or the fix is within
    		// MAX_DISTANCE of the stored point.
    		if (location != null && (lastUpdateTime > System.currentTimeMillis() -  PlacesConstants.MAX_TIME ||
    				stored.distanceTo(location) < PlacesConstants.MAX_DISTANCE)) {
    			//Don't care
    			location = null;
    		}
    	}
		// A fix from the intent is not distance-filtered before this point, so a nearby one skips
		// the notification below but is still recorded and saved.
		if (location != null && stored.distanceTo(location) > PlacesConstants.MAX_DISTANCE) {
			//Notify listeners of the location update
			MapWidget.last_location_update = System.currentTimeMillis();
			Log.e("PassiveLocation", "Distance from last location=" + stored.distanceTo(location) +
					", setting last location update to " + MapWidget.last_location_update);
			Intent new_notification_intent = new Intent("com.fenverex.lockscreen.NOTIFICATION_LISTENER");
			new_notification_intent.putExtra("event_type", "location_update");
			c.sendBroadcast(new_notification_intent);
		}
		
        if ( location != null) {
            Log.d(TAG, "Location changed - logging.");
            stats.recordEvent("LocationChange", new Date(), location.getLatitude()+"," + location.getLongitude()
        		+ "," + location.getAltitude() + "," + location.getSpeed() + "," + location.getAccuracy());
            
            SharedPreferences.Editor prefsEditor = preference.edit();
			prefsEditor.putLong(PlacesConstants.SP_KEY_LAST_LIST_UPDATE_TIME, System.currentTimeMillis());
			prefsEditor.putFloat(PlacesConstants.SP_KEY_LAST_LIST_UPDATE_LAT, (float)location.getLatitude());
			prefsEditor.putFloat(PlacesConstants.SP_KEY_LAST_LIST_UPDATE_LNG, (float)location.getLongitude());
			// commit writes synchronously, so the new point is stored before onReceive returns.
			prefsEditor.commit();
        }
    }

}
