package com.fenverex.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import android.location.Address;
import android.location.Geocoder;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The restaurant suggestion at lunch time, from the stand-in's places near the device. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = DiningWidgetTest.DeviceGeocoder.class)
public class DiningWidgetTest {

    /** The device's geocoder, which Robolectric lacks: it knows the two restaurants' streets. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            Address a = new Address(Locale.US);
            a.setLatitude(name.startsWith("12 Mulberry Street") ? 40.7135 : 40.715);
            a.setLongitude(name.startsWith("12 Mulberry Street") ? -74.005 : -74.008);
            return Collections.singletonList(a);
        }
    }
    final LockScreenHost host = new LockScreenHost();

    @After
    public void stop() {
        TimeZone.setDefault(null);
        LockScreenHost.endAll();
    }

    /** At lunch time near the place, laid out until a restaurant card comes and has its listing. */
    DiningWidget cardNear(double latitude, double longitude) throws Exception {
        LockScreenHost.localTimeIs(Calendar.WEDNESDAY, 12, 30);
        // With apps on (none installed) their slots stay blank and the card takes an auto-assigned one.
        host.onlyEnabled(WidgetFactory.WidgetType.DINING_WIDGET, WidgetFactory.WidgetType.APP_WIDGET);
        host.deviceAt(latitude, longitude);
        host.startServer().boot();
        host.screenOff();

        // Each time the user arranges the widgets and taps Done, the screen is laid out anew:
        // at lunch time a restaurant suggestion comes now and then.
        DiningWidget card = null;
        for (int i = 0; i < 200 && card == null; i++) {
            host.controller.withIntent(new Intent().putExtra("request", "configure")).startCommand(0, 0);
            host.idle();
            host.tap(host.service.tempView.findViewById(R.id.done_icon));
            for (LockscreenWidget w : host.service.widgets)
                if (w instanceof DiningWidget)
                    card = (DiningWidget) w;
        }
        assertNotNull(card);
        final DiningWidget dining = card;
        host.idleUntil(() -> dining.row != null);
        return card;
    }

    @Test
    public void atLunchARestaurantNearbyShowsAndItsOptionMovesToTheOther() throws Exception {
        DiningWidget card = cardNear(40.7128, -74.0060);
        // The two places near the device, not the one in Boston.
        assertEquals(2, host.service.mYelpItem.size());
        TextView title = card.widget_view.findViewById(R.id.widget_title);
        String first = card.row.title;
        assertEquals(first, title.getText().toString());

        host.tap(card.widget_view);
        assertEquals(first, ((TextView) host.service.tempView.findViewById(R.id.tv_use_case_title)).getText().toString());
        assertEquals(card.row.smallDescription, ((TextView) host.service.tempView.findViewById(R.id.item_description)).getText().toString());
        assertEquals("Address: \n" + card.row.address + "\nNew York\nNY\nUS", ((TextView) host.service.tempView.findViewById(R.id.item_location)).getText().toString());
        host.screenshot("dining-card");
        host.service.tempView.findViewById(R.id.timings_view).performClick();
        assertEquals(card.row.mobileURL, shadowOf(host.app).getNextStartedActivity().getDataString());

        // Opened again, the map button shows the place on a map.
        host.screenOff();
        host.tap(card.widget_view);
        host.service.tempView.findViewById(R.id.directions_view).performClick();
        String geo = card.row.address.startsWith("12") ? "geo:40.7135,-74.005" : "geo:40.715,-74.008";
        assertEquals(geo, shadowOf(host.app).getNextStartedActivity().getData().toString().replaceFirst("\\?.*", ""));

        // Back on the lock screen, a long press offers the option that moves to the other place.
        host.screenOff();
        long t = SystemClock.uptimeMillis();
        card.widget_view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View option = (View) host.service.layoutEngine.context_options.get(0);
        option.performClick();
        host.idle();
        assertNotEquals(first, card.row.title);
        assertEquals(card.row.title, title.getText().toString());
        assertEquals(1, host.service.mYelpItem.size());

        // The option on the last listing hands the card's slot back.
        card.widget_view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((View) host.service.layoutEngine.context_options.get(0)).performClick();
        host.idle();
        assertFalse(host.service.widgets.contains(card));
    }

    @Test
    public void aPlaceWithoutAPictureStillShowsItsDetailsWhenOpened() throws Exception {
        DiningWidget card = cardNear(41.15, -8.61);
        assertEquals("Tasca da Ribeira", card.row.title);
        host.tap(card.widget_view);
        assertEquals("Tasca da Ribeira", ((TextView) host.service.tempView.findViewById(R.id.tv_use_case_title)).getText().toString());
        assertEquals(card.row.smallDescription, ((TextView) host.service.tempView.findViewById(R.id.item_description)).getText().toString());
        host.service.tempView.findViewById(R.id.timings_view).performClick();
        assertEquals(card.row.mobileURL, shadowOf(host.app).getNextStartedActivity().getDataString());
    }
}
