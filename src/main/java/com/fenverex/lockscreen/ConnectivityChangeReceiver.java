package com.fenverex.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.Date;

/**
 * Records Wi-Fi connect and disconnect events to the attached {@link EventCollector}.
 */

public class ConnectivityChangeReceiver extends BroadcastReceiver {

    /**
     * Set by collectStats; the instance LockScreenService registers takes the app's event log on
     * its first broadcast.
     */
    public EventCollector stats = null;
    private void processIntent(Intent intent) {
        // Broadcasts without extras carry no NetworkInfo, so they are ignored.
        if (intent.getExtras() != null) {
            if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                // Connections are taken from the Wi-Fi network state broadcast
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (info != null) {
                    // A disconnected state in this broadcast is ignored; disconnections come only
                    // from the connectivity branch, so each edge is recorded from one source.
                    if (info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected()) {
                        Log.d("CCReceiver", "Wifi connected");
                        if (stats != null) {
                            stats.recordEvent("Wifi_State", new Date(), "CONNECTED");
                        }
                    }
                }
            }
            else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Disconnections are taken from the general connectivity broadcast
                NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (info != null) {
                    if (info.getType() == ConnectivityManager.TYPE_WIFI && !info.isConnected()) {
                        Log.d("CCReceiver", "Wifi disconnected");
                        if (stats != null) {
                            stats.recordEvent("Wifi_State", new Date(), "DISCONNECTED");
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces any earlier collector; passing null stops recording.
     */
    public void collectStats(EventCollector estats) {
        stats = estats;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (stats == null) {
            collectStats(EventCollector.getInstance(context));
        }
        processIntent(intent);
    }
}
