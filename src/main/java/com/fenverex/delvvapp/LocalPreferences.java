/*
 * Stores and reads the app's per-device settings and the logged-in user's profile in the default
 * SharedPreferences, with one key for each string constant below. Each setter opens an editor,
 * writes one value and calls commit. commit writes synchronously, so a read made right after a
 * setter returns sees the new value. Getters read the same file and fall back to a fixed default
 * when a key is absent, which is how a fresh install or a logged-out state looks to callers.
 * clearLoggedInState removes the user keys as a group, and the tour flags are kept per version by
 * appending the version number to a base key.
 */
package com.fenverex.delvvapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.util.Log;

public class LocalPreferences {
	/**
	 * These strings are the names values are persisted under; renaming one leaves values already
	 * stored under the old name unreachable.
	 */
	static final String PREF_COOKIE = "cookie";
	static final String PREF_APP_SYNC_TIME = "app_sync_time";
	static final String PREF_EVENT_SYNC_TIME = "event_sync_time";
	static final String PREF_LS_SYNC_TIME = "lock_screen_sync_time";
	static final String PREF_GCM_REGISTERED_VERSION = "gcm_registered_version";
	static final String PREF_GCM_ID = "gcm_regid";
	static final String PREF_INSTALLED_VERSION = "installed_version";
	static final String PREF_FIRST_SYNC = "first_sync";
	static final String PREF_LOGGEDIN_USER_ID = "logged_in_uid";
	static final String PREF_LS_TOUR = "lock_screen_tour";
	static final String PREF_TOUR = "tourshown";
	static final String PREF_UI_VARIANT = "ui_variant";
	static final String PREF_NOTIFPROMPT = "notification_prompted";
	static final String PREF_LOCKSCREEN = "lock_screen_enabled";
	static final String PREF_LC = "launch_count";
	static final String PREF_PROMPT_REVIEW = "prompt_review";
	static final String PREF_ONBOARDING = "onboarding";
	
	//User info shared prefs
	static final String PREF_USER_LOGGEDIN_STATUS = "logged_in_status";
	static final String PREF_USER_LOGIN_USERNAME = "login_username";
	static final String PREF_USER_LOGIN_PASSWORD = "login_password";
	static final String PREF_USER_FIRST_NAME = "first_name";
	static final String PREF_USER_LAST_NAME = "last_name";
	static final String PREF_USER_BIRTHDAY = "birthday";
	static final String PREF_USER_LOGIN_MECHANISM = "login_mechanism";
	
	
	/**
	 * Every accessor goes through this, so all keys share the context's default preferences file;
	 * the context only selects that file.
	 */
	public static SharedPreferences getSharedPreferences(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	//User Info prefs
	public static void setUserLoggedInStatus(Context context, boolean status){
		Editor editor = getSharedPreferences(context).edit();
		editor.putBoolean(PREF_USER_LOGGEDIN_STATUS, status);
		editor.commit();
	}
	
	public static boolean getUserLoggedInStatus(Context context){
		// Defaults to false, so a fresh install or a cleared state reads as logged out.
		return getSharedPreferences(context).getBoolean(PREF_USER_LOGGEDIN_STATUS, false);
	}
	
	public static void setUserLoginUsername(Context context, String userid){
		Editor editor = getSharedPreferences(context).edit();
		editor.putString(PREF_USER_LOGIN_USERNAME, userid);
		editor.commit();
	}
	
	public static String getUserLoginUsername(Context context){
		// The empty-string default means callers cannot tell an unset username from a stored empty
		// one; the other string getters follow the same rule.
		return getSharedPreferences(context).getString(PREF_USER_LOGIN_USERNAME, "");
	}
	
	public static void setUserLoginPassword(Context context, String userid){
		Editor editor = getSharedPreferences(context).edit();
		editor.putString(PREF_USER_LOGIN_PASSWORD, userid);
		editor.commit();
	}
	
	public static String getUserLoginPassword(Context context){
		return getSharedPreferences(context).getString(PREF_USER_LOGIN_PASSWORD, "");
	}

	public static void setFirstName(Context context, String name){
		Editor editor = getSharedPreferences(context).edit();
		editor.putString(PREF_USER_FIRST_NAME, name);
		editor.commit();
	}
	
	public static String getFirstName(Context context){
		return getSharedPreferences(context).getString(PREF_USER_FIRST_NAME, "");
	}
	
	public static void setLastName(Context context, String name){
		Editor editor = getSharedPreferences(context).edit();
		editor.putString(PREF_USER_LAST_NAME, name);
		editor.commit();
	}
	
	public static String getLastName(Context context){
		return getSharedPreferences(context).getString(PREF_USER_LAST_NAME, "");
	}
	
	public static void setUserLoginMechanism(Context context, int type){
		Editor editor = getSharedPreferences(context).edit();
		editor.putInt(PREF_USER_LOGIN_MECHANISM, type);
		editor.commit();
	}
	
	public static int getUserLoginMechanism(Context context){
		// Returns 0 when nothing has been stored; what each mechanism number means is decided by
		// the callers that set it.
		return getSharedPreferences(context).getInt(PREF_USER_LOGIN_MECHANISM, 0);
	}
	
	public static void setBirthday(Context context, String bday){
		Editor editor = getSharedPreferences(context).edit();
		editor.putString(PREF_USER_BIRTHDAY, bday);
		editor.commit();
	}
	
	public static String getBirthday(Context context){
		return getSharedPreferences(context).getString(PREF_USER_BIRTHDAY, "");
	}
	
	/**
	 * Removes the user id, login status, username, password, first and last name and birthday in
	 * one commit, so they disappear together. Afterwards getLoggedInUserID returns -1 and
	 * getUserLoggedInStatus returns false. The login mechanism, cookie, sync times, GCM values and
	 * tour flags are left as they were.
	 */
	public static void clearLoggedInState(Context context){
		Editor editor = getSharedPreferences(context).edit();
		editor.remove(LocalPreferences.PREF_LOGGEDIN_USER_ID);
		editor.remove(LocalPreferences.PREF_USER_LOGGEDIN_STATUS);
		editor.remove(LocalPreferences.PREF_USER_LOGIN_USERNAME);
		editor.remove(LocalPreferences.PREF_USER_LOGIN_PASSWORD);
		editor.remove(LocalPreferences.PREF_USER_FIRST_NAME);
		editor.remove(LocalPreferences.PREF_USER_LAST_NAME);
		editor.remove(LocalPreferences.PREF_USER_BIRTHDAY);
		editor.commit();
	}
	
	
	public static void setOnboardingStage(Context context, int stage){
		Editor editor = getSharedPreferences(context).edit();
		editor.putInt(PREF_ONBOARDING, stage);
		editor.commit();
	}
	
	public static int getOnboardingStage(Context context, int src){
		// Returns 0 until a stage has been saved.
		return getSharedPreferences(context).getInt(PREF_ONBOARDING, 0);
	}
	
	public static void setPromptReview(Context context, boolean shown){
		Editor editor = getSharedPreferences(context).edit();
		editor.putBoolean(PREF_PROMPT_REVIEW, shown);
		editor.commit();
	}
	
	public static boolean getPromptReview(Context context){
		return getSharedPreferences(context).getBoolean(PREF_PROMPT_REVIEW, false);
	}
	
	public static void setLaunchCount(Context context, int count){
		Editor editor = getSharedPreferences(context).edit();
		editor.putInt(PREF_LC, count);
		editor.commit();
	}
	
	/**
	 * Returns 0 before the first setLaunchCount. There is no increment method, so a caller
	 * counting launches must read the value, add one and write it back.
	 */
	public static int getLaunchCount(Context context){
		return getSharedPreferences(context).getInt(PREF_LC, 0);
	}
	
	public static void setLockscreenEnabled(Context context, boolean lock){
		Editor editor = getSharedPreferences(context).edit();
		editor.putBoolean(PREF_LOCKSCREEN, lock);
		editor.commit();
	}
	
	public static boolean getLockscreenEnabled(Context context){
		// Unlike the other flags this one defaults to true, so the lock screen counts as enabled
		// until it is explicitly turned off.
		return getSharedPreferences(context).getBoolean(PREF_LOCKSCREEN, true);
	}
	
	public static void setNotificationsPrompted(Context context, boolean lock){
		Editor editor = getSharedPreferences(context).edit();
		editor.putBoolean(PREF_NOTIFPROMPT, lock);
		editor.commit();
	}
	
	public static boolean getNotificationsPrompted(Context context){
		return getSharedPreferences(context).getBoolean(PREF_NOTIFPROMPT, false);
	}
	
	public static void setUIVariant(Context context, int variant){
		Editor editor = getSharedPreferences(context).edit();
		editor.putInt(PREF_UI_VARIANT, variant);
		editor.commit();
	}
	
	public static int getUIVariant(Context context){
		// Logs the stored variant under the "ActiveView" tag, then reads it a second time for the
		// return value; both reads use the default 0.
		Log.d("ActiveView", "GET: " + Integer.toString(getSharedPreferences(context).getInt(PREF_UI_VARIANT, 0)));
		return getSharedPreferences(context).getInt(PREF_UI_VARIANT, 0);
	}
	
	public static void setCookie(Context context, String cookie){
		Editor editor = getSharedPreferences(context).edit();
		editor.putString(PREF_COOKIE, cookie);
		editor.commit();
	}
	
	public static String getCookie(Context context){
		return getSharedPreferences(context).getString(PREF_COOKIE, "");
	}
	
	public static void setAppSyncTime(Context context, long time){
		Editor editor = getSharedPreferences(context).edit();
		editor.putLong(PREF_APP_SYNC_TIME, time);
		editor.commit();
	}
	
	public static long getAppSyncTime(Context context){
		// 0 means no sync time has been recorded yet; the unit of the value is whatever the caller
		// passed to setAppSyncTime. The event and lock screen sync times work the same way.
		return getSharedPreferences(context).getLong(PREF_APP_SYNC_TIME, 0);
	}
	
	public static void setEventSyncTime(Context context, long time){
		Editor editor = getSharedPreferences(context).edit();
		editor.putLong(PREF_EVENT_SYNC_TIME, time);
		editor.commit();
	}
	
	public static long getEventSyncTime(Context context){
		return getSharedPreferences(context).getLong(PREF_EVENT_SYNC_TIME, 0);
	}
	
	public static long getLockScreenSyncTime(Context context){
		return getSharedPreferences(context).getLong(PREF_LS_SYNC_TIME, 0);
	}
	
	public static void setLockScreenSyncTime(Context context, long time){
		Editor editor = getSharedPreferences(context).edit();
		editor.putLong(PREF_LS_SYNC_TIME, time);
		editor.commit();
	}
	
	public static int getRegisteredVersion(Context context){
		// Returns -1 when no version has been stored, so a caller can tell "never registered"
		// apart from any registered version.
		return getSharedPreferences(context).getInt(PREF_GCM_REGISTERED_VERSION, -1);
	}
	
	public static void setRegisteredVersion(Context context, int version){
		Editor editor = getSharedPreferences(context).edit();
		editor.putInt(PREF_GCM_REGISTERED_VERSION, version);
		editor.commit();
	}
	
	public static String getGCMId(Context context){
		// Empty when no registration id has been stored yet.
		return getSharedPreferences(context).getString(PREF_GCM_ID, "");
	}
	
	public static void setGCMId(Context context, String id){
		Editor editor = getSharedPreferences(context).edit();
		editor.putString(PREF_GCM_ID, id);
		editor.commit();
	}
	
	public static int getInstalledVersion(Context context){
		// Returns 0 when no installed version has been recorded.
		return getSharedPreferences(context).getInt(PREF_INSTALLED_VERSION, 0);
	}
	
	public static void setInstalledVersion(Context context, int version){
		Editor editor = getSharedPreferences(context).edit();
		editor.putInt(PREF_INSTALLED_VERSION, version);
		editor.commit();
	}
	
	/**
	 * The key is the base key plus the version, so version 3 reads "lock_screen_tour3" and each
	 * version has its own flag. Because all is false, the result is just the stored flag, which
	 * defaults to false.
	 */
	public static boolean getShownLSTour(Context context, int version){
		boolean all = false;
		return all || getSharedPreferences(context).getBoolean(PREF_LS_TOUR + version, all);
	}
	
	public static void setShownLSTour(Context context, int version){
		Editor editor = getSharedPreferences(context).edit();
		// Marks only this version's tour as shown; flags for other versions are unaffected.
		editor.putBoolean(PREF_LS_TOUR + version, true);
		editor.commit();
	}
	
	public static void resetLSTour(Context context, int version){
		Editor editor = getSharedPreferences(context).edit();
		// Stores false instead of removing the key, which getShownLSTour reads the same way as an
		// absent key.
		editor.putBoolean(PREF_LS_TOUR + version, false);
		editor.commit();
	}
	
	public static boolean getShownTour(Context context, int version){
		boolean all = false;
		// Uses the same per-version scheme as the lock screen tour: version 2 reads "tourshown2".
		return all || getSharedPreferences(context).getBoolean(PREF_TOUR + version, all);
	}
	
	public static void setShownTour(Context context, int version){
		Editor editor = getSharedPreferences(context).edit();
		editor.putBoolean(PREF_TOUR + version, true);
		editor.commit();
	}
	
	public static void resetTour(Context context, int version){
		Editor editor = getSharedPreferences(context).edit();
		editor.putBoolean(PREF_TOUR + version, false);
		editor.commit();
	}
	
	public static void setLoggedInUserID(Context context, int userid){
		Editor editor = getSharedPreferences(context).edit();
		editor.putInt(PREF_LOGGEDIN_USER_ID, userid);
		editor.commit();
	}
	
	public static int getLoggedInUserID(Context context){
		// -1 means no user id is stored, including after clearLoggedInState.
		return getSharedPreferences(context).getInt(PREF_LOGGEDIN_USER_ID, -1);
	}
	
	public static boolean getFirstSyncDone(Context context){
		// Stays false until setFirstSyncDone(true) is called.
		return getSharedPreferences(context).getBoolean(PREF_FIRST_SYNC, false);
	}
	
	public static void setFirstSyncDone(Context context, boolean status){
		Editor editor = getSharedPreferences(context).edit();
		editor.putBoolean(PREF_FIRST_SYNC, status);
		editor.commit();
	}
	
}
