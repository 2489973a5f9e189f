package com.fenverex.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** The widget store a slot opens in configuration mode: widget types and apps for the slot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class WidgetStoreTest {
    private final LockScreenHost host = new LockScreenHost();

    /** Configure in settings, then a tap on the widget in slot 0 opens the store for it. */
    private WidgetStore openStoreForSlotZero() {
        host.boot().screenOff();
        Robolectric.buildActivity(LockScreenSettingsActivity.class).setup().get().findViewById(R.id.btnConfigure).performClick();
        host.deliverStartedServices();
        LockscreenWidget first = null;
        for (LockscreenWidget w : host.service.widgets)
            if (w.pos == 0)
                first = w;
        long t = SystemClock.uptimeMillis();
        first.widget_view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        first.widget_view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        host.idle();
        Intent store = shadowOf(host.app).getNextStartedActivity();
        assertEquals(WidgetStore.class.getName(), store.getComponent().getClassName());
        WidgetStore activity = Robolectric.buildActivity(WidgetStore.class, store).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return activity;
    }

    @After
    public void end() {
        LockScreenHost.endAll();
    }

    @Test
    public void aWidgetTypePickedInTheStoreTakesTheSlot() {
        WidgetStore store = openStoreForSlotZero();
        ListView list = store.findViewById(R.id.store_list);
        ListAdapter rows = list.getAdapter();
        int search = WidgetPlacer.widget_available.indexOf("Gesture Search") + 1;
        View row = rows.getView(search, null, list);
        assertEquals("Gesture Search", ((TextView) row.findViewById(R.id.widget_name_display)).getText().toString());
        row.performClick();
        assertTrue(store.isFinishing());

        host.deliverStartedServices();
        assertEquals("Gesture Search", new TinyDB(host.app).getListString("widget_poses").get(0));
        boolean searchInSlotZero = false;
        for (LockscreenWidget w : host.service.widgets)
            searchInSlotZero |= w.pos == 0 && w instanceof SearchWidget;
        assertTrue(searchInSlotZero);
    }

    @Test
    public void anAppPickedInTheStoreIsPinnedToTheSlot() {
        android.content.ComponentName maps = new android.content.ComponentName("com.example.maps", "com.example.maps.Main");
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(maps);
        android.content.IntentFilter launcher = new android.content.IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(maps, launcher);
        WidgetStore store = openStoreForSlotZero();
        ((ViewPager) store.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        host.idle();
        android.widget.GridView grid = null;
        for (android.support.v4.app.Fragment f : store.getSupportFragmentManager().getFragments())
            if (f instanceof WidgetStore.AppStoreFragment)
                grid = f.getView().findViewById(R.id.store_list);
        assertEquals("Auto Assigned and the app", 2, grid.getAdapter().getCount());
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.widget_image).performClick();

        host.deliverStartedServices();
        assertEquals("com.example.maps", new TinyDB(host.app).getString("app_override_0_0"));
        assertEquals("App Usage Suggestions", new TinyDB(host.app).getListString("widget_poses").get(0));
    }

    @Test
    public void aTypeSwitchedOffInTheStoreCannotBePicked() {
        WidgetStore store = openStoreForSlotZero();
        ListView list = store.findViewById(R.id.store_list);
        int weather = WidgetPlacer.widget_available.indexOf("Weather") + 1;
        list.getAdapter().getView(weather, null, list).findViewById(R.id.store_switch).performClick();
        assertFalse(new TinyDB(host.app).getListBoolean("enabled_widgets")
                .get(WidgetPlacer.widget_priorities_by_type.indexOf(WidgetFactory.WidgetType.WEATHER_WIDGET)));
        list.getAdapter().getView(weather, null, list).performClick();
        assertFalse(store.isFinishing());
        assertNull(shadowOf(host.app).getNextStartedService());
    }
}
