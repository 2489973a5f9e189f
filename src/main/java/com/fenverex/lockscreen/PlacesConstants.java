package com.fenverex.lockscreen;

import android.os.Build;

public class PlacesConstants {

	/** Default location radius. */
	public static int DEFAULT_RADIUS = 150;
	/**
	 * Computed once when the class loads, by integer division: 150 / 2 = 75. Since these fields
	 * are not final, changing DEFAULT_RADIUS later leaves this value and PASSIVE_MAX_DISTANCE
	 * unchanged.
	 */
	public static int MAX_DISTANCE = DEFAULT_RADIUS / 2;

	/** Maximum time interval between location updates, in milliseconds */
	public static long MAX_TIME = 5 * 60 * 1000;

	/**
	 * These copy the values at class load and do not track later changes to MAX_DISTANCE or
	 * MAX_TIME.
	 */
	public static int PASSIVE_MAX_DISTANCE = MAX_DISTANCE;
	public static long PASSIVE_MAX_TIME = MAX_TIME;

	/** Use GPS when activity is visible. */
	public static boolean USE_GPS_WHEN_ACTIVITY_VISIBLE = true;

	/**
	 * Whether to disable the passive location provider when the user
	 * navigates away from the app.
	 */
	public static boolean DISABLE_PASSIVE_LOCATION_WHEN_USER_EXIT = false;

	/** One day, in milliseconds. */
	public static long MAX_DETAILS_UPDATE_LATENCY = 1 * 24 * 60 * 60 * 1000;

	/**
	 * Prefetch the photos only on wifi.
	 */
	public static boolean PREFETCH_ON_WIFI_ONLY = false;

	/**
	 * Disable prefetching places and photos on low battery.
	 */
	public static boolean DISABLE_PREFETCH_ON_LOW_BATTERY = true;

	/**
	 * If checkin fails, retry after this many milliseconds
	 */
	public static long CHECKIN_RETRY_INTERVAL = 15 * 60 * 1000;

	/**
	 * Prefetch photos only for first few places.
	 */
	public static int PREFETCH_LIMIT = 5;

	/** The shared preference file. */
	public static String SHARED_PREFERENCE_FILE = "SHARED_PREFERENCE_FILE";

	/** Shared Preference Constants */
	/**
	 * Binary switch to turn on and off real time updates to location changes.
	 */
	public static String SP_KEY_FOLLOW_LOCATION_CHANGES = "SP_KEY_FOLLOW_LOCATION_CHANGES";

	/** The Constant SP_KEY_LAST_LIST_UPDATE_TIME. */
	public static String SP_KEY_LAST_LIST_UPDATE_TIME = "SP_KEY_LAST_LIST_UPDATE_TIME";

	/** The Constant SP_KEY_LAST_LIST_UPDATE_LAT. */
	public static String SP_KEY_LAST_LIST_UPDATE_LAT = "SP_KEY_LAST_LIST_UPDATE_LAT";

	/** The Constant SP_KEY_LAST_LIST_UPDATE_LNG. */
	public static String SP_KEY_LAST_LIST_UPDATE_LNG = "SP_KEY_LAST_LIST_UPDATE_LNG";

	/** The Constant SP_KEY_LAST_CHECKIN_ID. */
	public static String SP_KEY_LAST_CHECKIN_ID = "SP_KEY_LAST_CHECKIN_ID";

	/** The Constant SP_KEY_LAST_CHECKIN_TIMESTAMP. */
	public static String SP_KEY_LAST_CHECKIN_TIMESTAMP = "SP_KEY_LAST_CHECKIN_TIMESTAMP";

	public static String SP_KEY_RUN_ONCE = "SP_KEY_RUN_ONCE";

	/** Intent Keys */

	/** The Constant EXTRA_KEY_REFERENCE. */
	public static String EXTRA_KEY_REFERENCE = "reference";

	/** The Constant EXTRA_KEY_ID. */
	public static String EXTRA_KEY_ID = "id";

	/** The Constant EXTRA_KEY_LOCATION. */
	public static String EXTRA_KEY_LOCATION = "location";

	/** The Constant EXTRA_KEY_RADIUS. */
	public static String EXTRA_KEY_RADIUS = "radius";

	/** The Constant EXTRA_KEY_TIME_STAMP. */
	public static String EXTRA_KEY_TIME_STAMP = "time_stamp";

	/** The Constant EXTRA_KEY_FORCEREFRESH. */
	public static String EXTRA_KEY_FORCEREFRESH = "force_refresh";

	/** The Constant EXTRA_KEY_IN_BACKGROUND. */
	public static String EXTRA_KEY_IN_BACKGROUND = "EXTRA_KEY_IN_BACKGROUND";

	/** Other Constants */
	public static boolean SUPPORTS_GINGERBREAD = Build.VERSION.SDK_INT >= 9;
	/**
	 * Each flag reads the SDK level once at class load: Gingerbread is 9 or more, Honeycomb 11,
	 * Froyo 8, Eclair 5.
	 */
	public static boolean SUPPORTS_HONEYCOMB = Build.VERSION.SDK_INT >= 11;
	public static boolean SUPPORTS_FROYO = Build.VERSION.SDK_INT >= 8;
	public static boolean SUPPORTS_ECLAIR = Build.VERSION.SDK_INT >= 5;

	public static String CONSTRUCTED_LOCATION_PROVIDER = "CONSTRUCTED_LOCATION_PROVIDER";

	public static int CHECKIN_NOTIFICATION = 0;

}
