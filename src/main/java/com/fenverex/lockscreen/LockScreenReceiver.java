/*
 * Reacts to screen and boot broadcasts, but only while the lock screen is enabled in local
 * preferences. Screen off asks LockScreenService to handle screen_off and ends the Amplitude
 * session. Screen on starts a session and logs the display event. Boot and the first-launch action
 * only start the service. If collectStats has supplied an EventCollector, lock and screen-on
 * events are also recorded with the current time.
 */
package com.fenverex.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amplitude.api.Amplitude;
import com.fenverex.delvvapp.LocalPreferences;

import java.util.Date;

public class LockScreenReceiver extends BroadcastReceiver {

    /**
     * Static and true from the start; this class only ever sets it to true.
     */
    public static boolean wasScreenOn = true;
    public EventCollector stats = null;
    
    public void collectStats(EventCollector eventCollector)
    {
    	stats = eventCollector;
    }
    
	@Override
	public void onReceive(Context context, Intent intent) {
		boolean lockscreenEnabled = LocalPreferences.getLockscreenEnabled(context);
		if (!lockscreenEnabled)
			return;

		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			if(wasScreenOn)
			{
				Log.e("IMF", "Start --- ACTION_SCREEN_OFF");
                // The service's static flags are cleared before the start request, so they are
                // already false when the service handles screen_off.
                LockScreenService.done = false;
				LockScreenService.rendered = false;
				Intent i = new Intent(context, LockScreenService.class);
				i.putExtra("request", "screen_off");
				context.startService(i);
	            Amplitude.getInstance().endSession();
			}
			Log.d("LockScreenReceiver", "ACTION_SCREEN_OFF");
			if(stats != null)
				stats.recordEvent("Phone_Locked", new Date(), "");
		} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			Log.d("LockScreenReceiver", "ACTION_SCREEN_ON");
			Log.e("IMF", "Start --- ACTION_SCREEN_ON");
			if(stats != null)
				stats.recordEvent("Screen_On", new Date(), "");
            Amplitude.getInstance().startSession();
            Amplitude.getInstance().logEvent("DisplayLockScreen");
            wasScreenOn = true;
		} else if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
			Intent pushIntent = new Intent(context, LockScreenService.class);
			context.startService(pushIntent);
		} else if (intent.getAction().equals("com.fenverex.lockscreen.FIRST_LAUNCH")) {
			Intent pushIntent = new Intent(context, LockScreenService.class);
			context.startService(pushIntent);
		}
	}

}
