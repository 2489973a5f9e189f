package com.fenverex.lockscreen;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

/**
 * Finds the best last known location over all providers. When none of them is fresh enough it
 * asks for one single update; the passive location receiver then sees the new fix.
 */
public class GingerbreadLastLocationFinder {
    protected static String TAG = "LastLocationFinder";

    protected LocationManager locationManager;
    protected Criteria criteria;

    protected LocationListener singleUpdateListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Log.d(TAG, "Single location update received: " + location.getLatitude() + "," + location.getLongitude());
            locationManager.removeUpdates(singleUpdateListener);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public GingerbreadLastLocationFinder(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_LOW);
    }

    /**
     * Among the fixes taken after minTime the most accurate one wins; when there is none, the
     * newest older fix is returned. If the result is older than minTime or farther off than
     * minDistance metres (its accuracy), one single update is requested.
     *
     * @param minDistance accuracy wanted, in metres
     * @param minTime     time (epoch ms) after which a fix counts as fresh
     */
    public Location getLastBestLocation(int minDistance, long minTime) {
        Location bestResult = null;
        float bestAccuracy = Float.MAX_VALUE;
        long bestTime = Long.MIN_VALUE;

        try {
            for (String provider : locationManager.getAllProviders()) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location == null)
                    continue;
                float accuracy = location.getAccuracy();
                long time = location.getTime();
                if (time > minTime && accuracy < bestAccuracy) {
                    bestResult = location;
                    bestAccuracy = accuracy;
                    bestTime = time;
                } else if (time < minTime && bestAccuracy == Float.MAX_VALUE && time > bestTime) {
                    bestResult = location;
                    bestTime = time;
                }
            }

            if (bestTime < minTime || bestAccuracy > minDistance) {
                String provider = locationManager.getBestProvider(criteria, true);
                if (provider != null)
                    locationManager.requestSingleUpdate(provider, singleUpdateListener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            Log.e(TAG, "no location permission");
        }
        return bestResult;
    }
}
