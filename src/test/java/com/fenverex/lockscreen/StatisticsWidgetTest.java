package com.fenverex.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.ChartData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The stats tile: six charts from Tracker.db, counted as the user unlocks, gets notifications and reads. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StatisticsWidgetTest {
    final LockScreenHost host = new LockScreenHost();

    @After
    public void stop() {
        TimeZone.setDefault(null);
        LockScreenHost.endAll();
    }

    /** The user drags the lock target up and off. */
    void unlock() {
        View target = host.service.tempView.findViewById(R.id.target);
        long t = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 2400, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 600, 1600, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 600, 1600, 0));
        host.idle();
    }

    void install(String pkg, String label) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = pkg;
        p.applicationInfo.nonLocalizedLabel = label;
        shadowOf(host.app.getPackageManager()).installPackage(p);
    }

    static Map<String, Float> values(Chart<?> chart) {
        ChartData<?> data = chart.getData();
        Map<String, Float> out = new LinkedHashMap<String, Float>();
        for (int i = 0; i < data.getXValCount(); i++)
            if (data.getDataSetByIndex(0).getEntryForXIndex(i) != null)
                out.put(data.getXVals().get(i), data.getDataSetByIndex(0).getEntryForXIndex(i).getVal());
        return out;
    }

    @Test
    public void theStatsTileChartsWhatHappened() throws Exception {
        TimeZone.setDefault(new SimpleTimeZone(0, "today"));
        host.onlyEnabled(WidgetFactory.WidgetType.STATS_WIDGET, WidgetFactory.WidgetType.CONTENT_WIDGET);
        install("com.example.news", "News Reader");
        install("com.example.shop", "Shop");
        install("com.whatsapp", "WhatsApp");
        host.startServer().boot();

        // Yesterday: one unlock.
        TimeZone.setDefault(new SimpleTimeZone(-24 * 3600 * 1000, "yesterday"));
        host.screenOff();
        unlock();
        TimeZone.setDefault(new SimpleTimeZone(0, "today"));
        // Today: a story read, three unlocks.
        host.screenOff();
        host.idleUntil(() -> host.service.mRows.size() == 5);
        for (LockscreenWidget w : host.service.widgets)
            if (w instanceof ContentWidget) {
                host.tap(w.widget_view);
                break;
            }
        unlock();
        host.screenOff();
        unlock();
        host.screenOff();
        unlock();

        // Notifications: two from the news app, one from the shop, two messages on WhatsApp.
        host.bindListener();
        String[] from = {"com.example.news", "com.example.news", "com.example.shop", "com.whatsapp", "com.whatsapp"};
        for (int i = 0; i < from.length; i++)
            host.post(from[i], i, "t" + i, "x");
        Thread.sleep(500);

        host.screenOff();
        for (LockscreenWidget w : host.service.widgets)
            if (w instanceof StatisticsWidget)
                host.tap(w.widget_view);
        SimpleDateFormat day = new SimpleDateFormat("MM-dd");
        String today = day.format(new Date()), yesterday = day.format(new Date(System.currentTimeMillis() - 24 * 3600 * 1000));
        View charts = host.service.tempView;
        Map<String, Float> unlocks = values((Chart<?>) charts.findViewById(R.id.chart1));
        assertEquals(7, unlocks.size());
        assertEquals(3f, unlocks.get(today), 0);
        assertEquals(1f, unlocks.get(yesterday), 0);
        // Distinct apps that notified today, messaging apps aside: the news app and the shop.
        assertEquals(2f, values((Chart<?>) charts.findViewById(R.id.line_chart_view_activity)).get(today), 0);
        Map<String, Float> apps = values((Chart<?>) charts.findViewById(R.id.pie_chart_view_activity));
        assertEquals(2, apps.size());
        assertEquals(2f, apps.get("News Reader"), 0);
        assertEquals(1f, apps.get("Shop"), 0);
        Map<String, Float> messages = values((Chart<?>) charts.findViewById(R.id.messages_chart_view_activity));
        assertEquals(1, messages.size());
        assertEquals(2f, messages.get("WhatsApp"), 0);
        assertEquals(1f, values((Chart<?>) charts.findViewById(R.id.stories_chart_view_activity)).get(today), 0);
        host.screenshot("stats");
    }
}
