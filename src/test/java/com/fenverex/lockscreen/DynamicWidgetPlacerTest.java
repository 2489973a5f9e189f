package com.fenverex.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** Which widget goes in which slot, from screen off. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class DynamicWidgetPlacerTest {

    private static String slots(LockScreenHost host) {
        StringBuilder s = new StringBuilder();
        for (LockscreenWidget w : host.service.widgets)
            s.append(w.pos).append(':').append(w.getClass().getSimpleName()).append(' ');
        return s.toString().trim();
    }

    @After
    public void end() {
        LockScreenHost.endAll();
    }

    @Test
    public void autoSlotsGoByTypeRankAndPreferredSize() {
        LockScreenHost host = new LockScreenHost().boot();
        host.screenOff();
        // By score (type rank times the widget's own priority), each in a free slot of its size or the next size.
        assertEquals("0:CalendarWidget 1:MessagingWidget 6:TodoWidget 7:NotificationWidget 8:WeatherWidget", slots(host));
        host.stopService();

        // With the calendar switched off the to-do list is the best big widget.
        ArrayList<Boolean> enabled = new ArrayList<Boolean>();
        for (Object t : WidgetPlacer.widget_priorities_by_type)
            enabled.add(t != WidgetFactory.WidgetType.CALENDAR_WIDGET);
        new TinyDB(RuntimeEnvironment.getApplication()).putListBoolean("enabled_widgets", enabled);
        host = new LockScreenHost();
        host.app.startService(new android.content.Intent(host.app, LockScreenService.class));
        host.boot().screenOff();
        assertEquals(slots(host), 0, find(host, TodoWidget.class).pos);
    }

    private static LockscreenWidget find(LockScreenHost host, Class<?> type) {
        for (LockscreenWidget w : host.service.widgets)
            if (type.isInstance(w))
                return w;
        return null;
    }

    @Test
    public void pinnedSlotsFromWidgetPosesHoldTheirType() {
        String app = WidgetPlacer.widget_names_by_type.get(WidgetFactory.WidgetType.APP_WIDGET);
        String empty = WidgetPlacer.widget_names_by_type.get(WidgetFactory.WidgetType.EMPTY_WIDGET);
        String auto = "Auto Assigned";
        new TinyDB(RuntimeEnvironment.getApplication()).putListString("widget_poses",
                Arrays.asList(auto, "To Do List", app, app, app, app, auto, auto, auto, empty, empty, "Weather"));
        LockScreenHost host = new LockScreenHost().boot();
        host.screenOff();
        String slots = slots(host);
        assertTrue(slots, slots.contains("1:TodoWidget") && slots.contains("11:WeatherWidget"));
        // A pinned type is not placed a second time, and empty slots stay empty.
        assertEquals(slots, slots.indexOf("TodoWidget"), slots.lastIndexOf("TodoWidget"));
        assertFalse(slots, slots.contains("9:") || slots.contains("10:"));
    }

    @Test
    public void aWidgetDroppedOnRemoveLeavesAndItsTypeIsSwitchedOff() {
        LockScreenHost host = new LockScreenHost().boot();
        host.screenOff();
        LockscreenWidget todo = find(host, TodoWidget.class);
        int[] at = new int[2];
        todo.widget_view.getLocationOnScreen(at);
        LockScreenHost.touch(todo.widget_view, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        View remove = host.service.tempView.findViewById(R.id.remove_button);
        remove.getLocationOnScreen(at);
        LockScreenHost.touch(todo.widget_view, MotionEvent.ACTION_MOVE, at[0] + 5, at[1] + 5);
        LockScreenHost.touch(todo.widget_view, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertNull(find(host, TodoWidget.class));
        int i = WidgetPlacer.widget_priorities_by_type.indexOf(WidgetFactory.WidgetType.TODO_WIDGET);
        assertFalse(new TinyDB(host.app).getListBoolean("enabled_widgets").get(i));
    }
}
