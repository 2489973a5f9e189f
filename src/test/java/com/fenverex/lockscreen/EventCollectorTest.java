package com.fenverex.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The event log (EventLog.db): Wi-Fi and location changes, as the system broadcasts them. */
@RunWith(RobolectricTestRunner.class)
public class EventCollectorTest {
    final LockScreenHost host = new LockScreenHost();

    String events(String type) {
        Cursor c = EventCollector.getInstance(host.app).getReadableDatabase()
                .rawQuery("SELECT data FROM events WHERE type = ? ORDER BY id", new String[]{type});
        StringBuilder out = new StringBuilder();
        while (c.moveToNext())
            out.append(out.length() > 0 ? " " : "").append(c.getString(0));
        c.close();
        return out.toString();
    }

    static NetworkInfo wifi(boolean connected) {
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    @After
    public void end() {
        LockScreenHost.endAll();
    }

    @Test
    public void wifiOffAndOnLogsTwoEvents() {
        host.boot();
        // Off: the connectivity broadcast (the Wi-Fi state broadcast of it adds nothing); on: the Wi-Fi state broadcast.
        host.app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi(false)));
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi(false)));
        host.app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi(true)));
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi(true)));
        host.idle();
        assertEquals("DISCONNECTED CONNECTED", events("Wifi_State"));
    }

    @Test
    public void aLocationChangeIsLoggedAndTellsTheLockScreen() {
        host.boot();
        host.screenOff();
        // The service asked for passive updates; another app's fix reaches the receiver.
        host.deviceAt(40.7128, -74.0060);
        host.idle();
        assertTrue(events("LocationChange").startsWith("40.7128,-74.006,"));
        assertTrue(new TinyDB(host.app).getLong("last_location_update", 0) > 0);
    }
}
