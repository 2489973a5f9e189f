package com.fenverex.lockscreen;

import static com.fenverex.lockscreen.LockScreenHost.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** The clock, the widget arrangements, panels, option rings and configuration mode, from screen off. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class LayoutEngineTest {

    /** Configuration mode is a process-wide flag; each test starts in a fresh process on a device. */
    @After
    public void leaveConfigurationMode() {
        Util.setWidgetConfigurationMode(false);
        LockScreenHost.endAll();
    }

    private static LockscreenWidget find(LockScreenHost host, Class<?> type) {
        for (LockscreenWidget w : host.service.widgets)
            if (type.isInstance(w))
                return w;
        return null;
    }

    private static int[] centre(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        return new int[]{at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2};
    }

    /** Long-presses w, drags it onto the centre of target and lets go. */
    private static void dragOnto(LockScreenHost host, LockscreenWidget w, View target) {
        int[] from = centre(w.widget_view);
        touch(w.widget_view, MotionEvent.ACTION_DOWN, from[0], from[1]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        int[] to = centre(target);
        touch(w.widget_view, MotionEvent.ACTION_MOVE, to[0], to[1]);
        touch(w.widget_view, MotionEvent.ACTION_UP, to[0], to[1]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void configure(LockScreenHost host) {
        host.app.startService(new Intent(host.app, LockScreenService.class).putExtra("request", "configure"));
        host.deliverStartedServices();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Bottom bar Done (true) or Cancel, through the window over the navigation bar. */
    private static void finish(LockScreenHost host, boolean done) {
        View button = host.service.tempView.findViewById(done ? R.id.done_icon : R.id.cancel_icon);
        host.service.layoutEngine.ttl.onTouch(button, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        host.service.layoutEngine.ttl.onTouch(button, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The default layout with the calendar pinned to slot 0. */
    private static void pinCalendar() {
        String auto = "Auto Assigned", app = WidgetPlacer.widget_names_by_type.get(WidgetFactory.WidgetType.APP_WIDGET);
        String empty = WidgetPlacer.widget_names_by_type.get(WidgetFactory.WidgetType.EMPTY_WIDGET);
        List<String> poses = java.util.Arrays.asList("Calendar", auto, app, app, app, app, auto, auto, auto, empty, empty, empty);
        new TinyDB(RuntimeEnvironment.getApplication()).putListString("widget_poses", poses);
    }

    @Test
    public void theClockShowsTheTimeAndTheWholeDateLine() {
        LockScreenHost host = new LockScreenHost().boot();
        host.screenOff();
        TextView clock = host.service.tempView.findViewById(R.id.clock);
        String[] lines = clock.getText().toString().split("\n");
        assertTrue(lines[0], lines[0].matches(" ?\\d{1,2}:\\d\\d(AM|PM)?"));
        assertTrue(lines[1], lines[1].startsWith(new SimpleDateFormat("EEEE, MMMM d", Locale.getDefault()).format(new Date())));
        // The date line lies inside the clock's parent, whose fade animation cuts off what is outside.
        View wrapper = host.service.tempView.findViewById(R.id.clockwrapper);
        float bottom = clock.getTop() + clock.getTranslationY() + clock.getLayout().getLineBottom(1);
        assertTrue(bottom + " > " + wrapper.getHeight(), bottom <= wrapper.getHeight());
    }

    @Test
    public void upToWidgetCountWidgetsSitInTheirSlotsInEachArrangement() {
        Set<String> layouts = new HashSet<String>();
        for (int mode = 0; mode < 3; mode++) {
            RuntimeEnvironment.getApplication().getSharedPreferences("SettingsPreferences", 0).edit()
                    .putInt("layoutMode", mode).putInt("widget_count", 4).commit();
            RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), LockScreenService.class));
            LockScreenHost host = new LockScreenHost().boot();
            host.screenOff();
            StringBuilder where = new StringBuilder();
            Set<Integer> slots = new HashSet<Integer>();
            for (LockscreenWidget w : host.service.widgets) {
                assertTrue("one widget per slot", slots.add(w.pos));
                assertEquals(View.VISIBLE, w.widget_view.getVisibility());
                where.append(w.pos).append('@').append((int) w.widget_view.getX()).append(',').append((int) w.widget_view.getY()).append(' ');
            }
            assertTrue(slots.size() > 0 && slots.size() <= 4);
            layouts.add(where.toString());
            host.stopService();
        }
        assertEquals("each arrangement places the slots elsewhere", 3, layouts.size());
    }

    @Test
    public void aTapOpensTheWidgetsPanelAndASwipeClosesIt() {
        LockScreenHost host = new LockScreenHost().boot();
        host.screenOff();
        LockscreenWidget weather = find(host, WeatherWidget.class);
        touch(weather.widget_view, MotionEvent.ACTION_DOWN, 5, 5);
        touch(weather.widget_view, MotionEvent.ACTION_UP, 5, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(host.service.layoutEngine.interstitial);
        assertEquals(weather, host.service.layoutEngine.selected);

        View panel = host.service.tempView.findViewById(R.id.linear_layout);
        // Below the weather card, which takes taps itself.
        touch(panel, MotionEvent.ACTION_DOWN, 100, 2450);
        touch(panel, MotionEvent.ACTION_MOVE, 500, 2450);
        touch(panel, MotionEvent.ACTION_MOVE, 1100, 2450);
        touch(panel, MotionEvent.ACTION_UP, 1100, 2450);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(host.service.layoutEngine.interstitial);
        assertNull(host.service.layoutEngine.selected);
    }

    @Test
    public void theSettingsIconClosesAnOpenPanelAndTheWidgetsShowAgain() throws Exception {
        LockScreenHost host = new LockScreenHost().boot();
        host.screenOff();
        host.tap(find(host, WeatherWidget.class).widget_view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(host.service.layoutEngine.interstitial);

        host.service.layoutEngine.settings_icon.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        host.screenshot("settings_icon_closes_panel");
        assertFalse(host.service.layoutEngine.interstitial);
        assertEquals(1f, host.service.layoutEngine.clock.getAlpha(), 0f);
        for (LockscreenWidget w : host.service.widgets)
            assertTrue(w.toString(), w.widget_view.getVisibility() == View.VISIBLE && w.widget_view.getAlpha() == 1f && !w.disabled);
    }

    @Test
    public void afterATileWithOptionsIsHiddenTheOtherTilesStillOpen() throws Exception {
        LockScreenHost host = new LockScreenHost().boot();
        host.screenOff();
        dragOnto(host, find(host, CalendarWidget.class), host.service.tempView.findViewById(R.id.hide_button));
        host.screenshot("tile_hidden");
        assertFalse(host.service.layoutEngine.interstitial);

        LockscreenWidget weather = find(host, WeatherWidget.class);
        host.tap(weather.widget_view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(weather, host.service.layoutEngine.selected);
    }

    @Test
    public void aLongPressShowsTheOptionRing() {
        LockScreenHost host = new LockScreenHost().boot();
        host.screenOff();
        LockscreenWidget calendar = find(host, CalendarWidget.class);
        touch(calendar.widget_view, MotionEvent.ACTION_DOWN, 5, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        assertTrue(host.service.layoutEngine.context);
        assertNotNull(calendar.contextMenuDrawing);
        assertNotNull(calendar.contextMenuDrawing.getParent());
        touch(calendar.widget_view, MotionEvent.ACTION_UP, 5, 5);
        host.idle();
        assertTrue(host.service.layoutEngine.context);
        host.service.layoutEngine.mRootLayout.performClick();
        host.idle();
        assertFalse(host.service.layoutEngine.context);
        assertEquals(View.GONE, host.service.layoutEngine.hide_button.getVisibility());
        assertEquals(View.GONE, host.service.layoutEngine.remove_button.getVisibility());
    }

    @Test
    public void aLongPressLiftedInPlaceTakesHideAndRemoveAwayAndBringsTheClockBack() {
        LockScreenHost host = new LockScreenHost().boot();
        host.screenOff();
        View weather = find(host, WeatherWidget.class).widget_view;
        touch(weather, MotionEvent.ACTION_DOWN, 5, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        assertEquals(View.VISIBLE, host.service.layoutEngine.hide_button.getVisibility());
        touch(weather, MotionEvent.ACTION_UP, 5, 5);
        host.idle();
        assertEquals(View.GONE, host.service.layoutEngine.hide_button.getVisibility());
        assertEquals(View.GONE, host.service.layoutEngine.remove_button.getVisibility());
        assertEquals(View.VISIBLE, host.service.layoutEngine.clock.getVisibility());
    }

    @Test
    public void aWidgetMovedInConfigurationModeStaysThereAfterDoneAndARestart() {
        pinCalendar();
        LockScreenHost host = new LockScreenHost().boot();
        host.screenOff();
        assertEquals(0, find(host, CalendarWidget.class).pos);
        configure(host);
        LockscreenWidget slot1 = null;
        for (LockscreenWidget w : host.service.widgets)
            if (w.pos == 1)
                slot1 = w;
        dragOnto(host, find(host, CalendarWidget.class), slot1.widget_view);
        finish(host, true);
        host.stopService();

        host.app.startService(new Intent(host.app, LockScreenService.class));
        host = new LockScreenHost().boot();
        host.screenOff();
        assertEquals(1, find(host, CalendarWidget.class).pos);
        assertEquals("Calendar", new TinyDB(host.app).getListString("widget_poses").get(1));
    }

    @Test
    public void cancelRestoresTheLayoutFromBeforeConfigurationMode() {
        pinCalendar();
        LockScreenHost host = new LockScreenHost().boot();
        host.screenOff();
        configure(host);
        dragOnto(host, find(host, CalendarWidget.class), host.service.tempView.findViewById(R.id.remove_button));
        assertNull(find(host, CalendarWidget.class));
        assertTrue(new TinyDB(host.app).getListString("removed_widgets").contains("Calendar"));

        finish(host, false);
        assertEquals(0, find(host, CalendarWidget.class).pos);
        assertFalse(new TinyDB(host.app).getListString("removed_widgets").contains("Calendar"));
        assertEquals("Calendar", new TinyDB(host.app).getListString("widget_poses").get(0));
    }

    @Test
    public void aWidgetDroppedOnHideLeavesTheScreen() {
        LockScreenHost host = new LockScreenHost().boot();
        host.screenOff();
        LockscreenWidget todo = find(host, TodoWidget.class);
        dragOnto(host, todo, host.service.tempView.findViewById(R.id.hide_button));
        assertNull(todo.widget_view.getParent());
        assertTrue(host.service.widgets.contains(todo));
    }
}
