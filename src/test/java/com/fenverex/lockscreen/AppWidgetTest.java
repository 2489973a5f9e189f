package com.fenverex.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.fenverex.lockscreen.util.ClicksSavedTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The app-shortcut tile: the predicted or pinned app, launched by a tap. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AppWidgetTest {
    final LockScreenHost host = new LockScreenHost();

    /** A new process: the usage helper, the tiles' shared pool and the messaging tile start empty. */
    static void newProcess() {
        UsageStatsHelper.helper = null;
        MessagingWidget.instance = null;
        AppWidget.refreshedTime = 0;
        Util.setWidgetConfigurationMode(false);
    }

    @Before
    public void installApps() {
        newProcess();
        host.installApp("com.example.mail", "Mail", 0xffd32f2f);
        host.installApp("com.example.maps", "Maps", 0xff388e3c);
        host.installApp("com.example.notes", "Notes", 0xfffbc02d);
        host.installApp("com.example.clock", "Clock", 0xff1976d2);
    }

    /** Configuration mode is a flag of the process: it must not outlast the test that set it. */
    @After
    public void leaveConfigurationMode() {
        Util.setWidgetConfigurationMode(false);
        LockScreenHost.endAll();
    }

    /** The system records that the user brought pkg to the foreground at time. */
    static void opened(Context context, String pkg, long time) {
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usm).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(pkg)
                .setTimeStamp(time).setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
    }

    @Test
    public void tileShowsTheMostUsedAppAndATapLaunchesIt() throws Exception {
        long now = System.currentTimeMillis();
        opened(host.app, "com.example.notes", now - 50000);
        opened(host.app, "com.example.clock", now - 40000);
        opened(host.app, "com.example.notes", now - 30000);
        opened(host.app, "com.example.notes", now - 20000);
        host.boot();
        // The service collects the opens a minute after it starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        host.screenOff();

        AppWidget tile = appTile(host, 2);
        assertEquals("com.example.notes", tile.currentPackage);
        host.tap(tile.widget_view);

        Intent launched = shadowOf(host.app).getNextStartedActivity();
        assertEquals("com.example.notes", launched.getComponent().getPackageName());
        assertFalse(LockScreenService.isLocked);
        ClicksSavedTable clicks = new ClicksSavedTable(host.service.getDatabaseHandle());
        for (int i = 0; i < 50 && clicks.getCount(new Date()) == 0; i++)
            Thread.sleep(20);
        assertEquals(3, clicks.getCount(new Date()));
    }

    @Test
    public void appPickedInTheStoreShowsInItsSlot() {
        host.boot().screenOff();
        // The settings open configuration mode; a tap on the second app tile (Maps) opens the store.
        host.controller.withIntent(new Intent(host.app, LockScreenService.class).putExtra("request", "configure")).startCommand(0, 0);
        host.idle();
        AppWidget tile = appTile(host, 3);
        assertEquals("com.example.maps", tile.currentPackage);
        host.tap(tile.widget_view);
        WidgetStore store = Robolectric.buildActivity(WidgetStore.class, shadowOf(host.app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        GridView apps = null;
        for (int i = 0; i < store.mViewPager.getChildCount(); i++)
            if (store.mViewPager.getChildAt(i).findViewById(R.id.store_list) instanceof GridView)
                apps = (GridView) store.mViewPager.getChildAt(i).findViewById(R.id.store_list);
        for (int i = 0; i < apps.getChildCount(); i++)
            if ("Clock".contentEquals(((TextView) apps.getChildAt(i).findViewById(R.id.widget_name_display)).getText()))
                apps.getChildAt(i).findViewById(R.id.widget_image).performClick();
        host.deliverStartedServices();

        // The service lays the tiles out again from what is stored: the slot shows the pick.
        assertEquals("com.example.clock", appTile(host, 3).currentPackage);

        // Done, and the pick is still there after a restart.
        View done = host.service.tempView.findViewById(R.id.done_icon);
        host.service.layoutEngine.ttl.onTouch(done, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        host.service.layoutEngine.ttl.onTouch(done, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        host.idle();
        host.stopService();
        host.app.startService(new Intent(host.app, LockScreenService.class));
        host.boot().screenOff();
        assertEquals("com.example.clock", appTile(host, 3).currentPackage);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void withFewerAppsThanAppSlotsOnlyTheAppsGetTiles() throws Exception {
        // Two apps are left for the four app slots (2 to 5): the other two slots stay free.
        shadowOf(host.app.getPackageManager()).removePackage("com.example.notes");
        shadowOf(host.app.getPackageManager()).removePackage("com.example.clock");
        host.boot().screenOff();
        List<String> shown = new ArrayList<String>();
        for (LockscreenWidget w : host.service.widgets)
            if (w instanceof AppWidget)
                shown.add(((AppWidget) w).currentPackage);
        assertEquals(Arrays.asList("com.example.mail", "com.example.maps"), shown);
        host.screenshot("app-tiles");
    }

    static AppWidget appTile(LockScreenHost host, int slot) {
        for (LockscreenWidget w : host.service.widgets)
            if (w instanceof AppWidget && w.pos == slot)
                return (AppWidget) w;
        throw new AssertionError("no app tile in slot " + slot);
    }
}
