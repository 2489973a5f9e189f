package com.fenverex.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The gesture-search tile: a ring of four apps, narrowed by a letter drawn on its pad. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class SearchWidgetTest {
    static final int MAIL = 0xffd32f2f, MAPS = 0xff388e3c, NOTES = 0xfffbc02d, CLOCK = 0xff1976d2;
    final LockScreenHost host = new LockScreenHost();
    SearchWidget search;

    @After
    public void end() {
        LockScreenHost.endAll();
    }

    @Before
    public void openTheRing() {
        AppWidgetTest.newProcess();
        host.installApp("com.example.mail", "Mail", MAIL);
        host.installApp("com.example.maps", "Maps", MAPS);
        host.installApp("com.example.notes", "Notes", NOTES);
        host.installApp("com.example.clock", "Clock", CLOCK);
        long now = System.currentTimeMillis();
        AppWidgetTest.opened(host.app, "com.example.notes", now - 50000);
        AppWidgetTest.opened(host.app, "com.example.clock", now - 40000);
        AppWidgetTest.opened(host.app, "com.example.notes", now - 30000);
        // The user has put the gesture-search tile in the first slot.
        new TinyDB(host.app).putListString("widget_poses", new ArrayList<String>(Arrays.asList("Gesture Search",
                "Auto Assigned", "App Usage Suggestions", "App Usage Suggestions", "App Usage Suggestions",
                "App Usage Suggestions", "Auto Assigned", "Auto Assigned", "Auto Assigned", "Empty Widget",
                "Empty Widget", "Empty Widget")));
        host.boot();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        host.screenOff();
        for (LockscreenWidget w : host.service.widgets)
            if (w instanceof SearchWidget)
                search = (SearchWidget) w;
        host.tap(search.widget_view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The apps of the ring, by their icons' colours. */
    List<Integer> ring() {
        View ring = host.service.tempView.findViewById(R.id.contextMenuLayout);
        ViewGroup options = (ViewGroup) ((ViewGroup) ring.findViewById(R.id.inner_wrap)).getChildAt(1);
        List<Integer> colors = new ArrayList<Integer>();
        for (int i = 0; i < options.getChildCount(); i++)
            colors.add(((ColorDrawable) ((ImageView) options.getChildAt(i)).getDrawable()).getColor());
        return colors;
    }

    View option(int i) {
        View ring = host.service.tempView.findViewById(R.id.contextMenuLayout);
        return ((ViewGroup) ((ViewGroup) ring.findViewById(R.id.inner_wrap)).getChildAt(1)).getChildAt(i);
    }

    @Test
    public void ringShowsTheMostUsedAppsAndATapLaunchesOne() {
        assertEquals(Arrays.asList(NOTES, CLOCK, MAIL, MAPS), ring());
        option(1).performClick();
        assertEquals("com.example.clock", shadowOf(host.app).getNextStartedActivity().getComponent().getPackageName());
        assertFalse(LockScreenService.isLocked);
    }

    @Test
    public void drawingAnMLeavesTheAppsStartingWithM() {
        float[] m = {100, 1400, 105, 1100, 180, 1300, 260, 1110, 270, 1400};
        long t = SystemClock.uptimeMillis();
        search.hwr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, m[0], m[1], 0));
        for (int i = 2; i < m.length; i += 2)
            for (int k = 1; k <= 5; k++)
                search.hwr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10 + k, MotionEvent.ACTION_MOVE,
                        m[i - 2] + (m[i] - m[i - 2]) * k / 5f, m[i - 1] + (m[i + 1] - m[i - 1]) * k / 5f, 0));
        search.hwr.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, m[8], m[9], 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList(MAIL, MAPS), ring());
    }

    @Test
    public void longPressPinsAnAppToTheSlotAndAutoPredictClearsIt() {
        // The 4th slot: two apps are ranked, the ring is topped up with the others.
        option(3).performLongClick();
        choose("Notes");
        assertEquals(Arrays.asList(NOTES, CLOCK, MAIL, NOTES), ring());
        option(3).performLongClick();
        choose("Auto-Predict");
        assertEquals(Arrays.asList(NOTES, CLOCK, MAIL, MAPS), ring());
    }

    @Test
    public void anUninstalledAppLeavesItsSlotEmptyAndTheOtherSlotsLaunchTheirOwnApps() {
        // The shadow keeps icons apart from packages, so the icon goes too.
        shadowOf(host.app.getPackageManager()).removePackage("com.example.clock");
        shadowOf(host.app.getPackageManager()).setApplicationIcon("com.example.clock", null);
        option(0).performLongClick();
        choose("Auto-Predict");
        assertEquals(null, ((ImageView) option(1)).getDrawable());
        assertEquals(MAPS, ((ColorDrawable) ((ImageView) option(3)).getDrawable()).getColor());
        option(3).performClick();
        assertEquals("com.example.maps", shadowOf(host.app).getNextStartedActivity().getComponent().getPackageName());
    }

    /** Taps the row of the "choose app" dialog that reads name. */
    void choose(String name) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ListView list = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(android.R.id.title)).getText().toString().startsWith(name))
                list.performItemClick(list.getChildAt(i), i, i);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }
}
