package com.fenverex.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The nearby-places tile lists the stand-in's places around the device. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class NearByTest {
    final LockScreenHost host = new LockScreenHost();

    @After
    public void stop() {
        LockScreenHost.endAll();
    }

    @Test
    public void theNearbyTileListsThePlacesAroundTheDevice() throws Exception {
        host.onlyEnabled(WidgetFactory.WidgetType.NEAR_BY);
        host.startServer().deviceAt(40.7128, -74.0060).boot();
        host.screenOff();
        NearBy tile = null;
        for (LockscreenWidget w : host.service.widgets)
            if (w instanceof NearBy)
                tile = (NearBy) w;
        assertNotNull(tile);
        final NearBy nearby = tile;
        host.idleUntil(() -> nearby.places.size() == 2);

        // The two places within reach, nearest first; the one in Boston is not listed.
        assertEquals("Trattoria Roma", ((TextView) tile.widget_view.findViewById(R.id.nearby_nearest)).getText().toString());
        host.tap(tile.widget_view);
        ViewGroup list = host.service.tempView.findViewById(R.id.nearby_list);
        assertEquals(2, list.getChildCount());
        assertEquals("1. Trattoria Roma", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("2. Sushi Kai", ((TextView) list.getChildAt(1)).getText().toString());
        assertEquals("12 Mulberry Street, New York, NY, 10013", ((TextView) host.service.tempView.findViewById(R.id.nearby_place_address)).getText().toString());
        host.screenshot("nearby");
    }
}
