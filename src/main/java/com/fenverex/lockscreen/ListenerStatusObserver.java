/*
 * Watches the secure setting that lists enabled notification listeners. When this app's package
 * appears there, it logs an event and opens the settings activity, unless onboarding is recorded
 * as complete. observe registers the observer and checks once right away. Each later change to the
 * setting runs the same check through onChange until unobserve is called.
 */
package com.fenverex.lockscreen;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

import com.amplitude.api.Amplitude;

class ListenerStatusObserver extends ContentObserver {
	private Context mContext;

	public ListenerStatusObserver(Context context) {
		// The no-argument Handler binds to the constructing thread's Looper, so that thread must
		// have one, and onChange is delivered there.
		super(new Handler());
		mContext = context;
	}

	public void getActivityToFront() {
		// Opens settings only while onboarding is not recorded as complete.
		if(!isOnboardingComplete()) {
			Intent intent = new Intent(mContext,LockScreenSettingsActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
	}

	public boolean isOnboardingComplete(){
		// The flag defaults to false, so settings keep opening until true is stored under this
		// key.
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences("onboarding_complete", Context.MODE_PRIVATE);
		return mSharedPreferences.getBoolean("is_onboarding_complete", false);
	}

	public void observe() {
		ContentResolver resolver = mContext.getContentResolver();
		resolver.registerContentObserver(Settings.Secure.getUriFor("enabled_notification_listeners"),        false, this);
		update();
	}

	@Override
	public void onChange(boolean selfChange) {
		update();
	}

	public void unobserve() {
		ContentResolver resolver = mContext.getContentResolver();
		resolver.unregisterContentObserver(this);
		
	}

	public void update() {
		String flatData = Settings.Secure.getString(mContext.getContentResolver(), "enabled_notification_listeners");
		boolean enabled = false;
		if (flatData != null && !"".equals(flatData)) {
			// The setting holds colon-separated component names, and a substring match on the
			// package name counts as this app's listener. The event is logged once for each
			// matching entry.
			final String[] names = flatData.split(":");

			for (int i = 0; i < names.length; i++) {
				final String cn = names[i];
				if(cn.contains(mContext.getPackageName())) {
					Amplitude.logEvent("Notification Access enabled");
					enabled = true;
				}
			}
		}
		if(enabled)
			getActivityToFront();
	}
}
