package com.fenverex.lockscreen.util;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.fenverex.lockscreen.LockScreenHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/** Tracker.db's per-day counts behind the statistics widget. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsDbHelperTest {

    static String day(int daysAgo, String pattern) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -daysAgo);
        return new SimpleDateFormat(pattern).format(cal.getTime());
    }

    /** The counts are written on background threads: waits until they show. */
    static void await(Object expected, Supplier<Object> actual) throws InterruptedException {
        for (int i = 0; i < 100 && !expected.equals(actual.get()); i++)
            Thread.sleep(50);
        assertEquals(expected, actual.get());
    }

    @After
    public void end() {
        LockScreenHost.endAll();
    }

    @Test
    public void postedNotificationsAreCountedOncePerAppAndDay() throws Exception {
        LockScreenHost host = new LockScreenHost().boot();
        host.bindListener();
        AnalyticsDbHelper db = host.service.getDatabaseHandle();

        host.post("com.android.mms", 1, "Bob", "Call me back");
        host.post("com.example.weather", 2, "Rain", "Tomorrow");
        host.post("com.android.mms", 3, "Alice", "Hello");
        await(Map.of("com.android.mms", "2"), db::getMessagesCount);
        // Delivered again (the listener retries unacknowledged posts): not counted twice.
        host.listener.onNotificationPosted(host.listener.getActiveNotifications()[0]);
        host.idle();
        Thread.sleep(500);

        assertEquals(Map.of("com.android.mms", "2"), db.getMessagesCount());
        assertEquals(Map.of("com.example.weather", "1"), db.getAppsNotificationsCount());
        HashMap perDay = db.getNoficationsCount();
        assertEquals(7, perDay.size());
        assertEquals("1", perDay.get(day(0, "MM-dd")));
        assertEquals("0", perDay.get(day(1, "MM-dd")));
    }

    @Test
    public void unlocksAreCountedPerDayAndAWeekIsKept() {
        AnalyticsDbHelper db = new LockScreenHost().boot().service.getDatabaseHandle();
        db.updateUnlockEventCount();
        db.updateUnlockEventCount();
        SQLiteDatabase sql = db.getWritableDatabase();
        for (int daysAgo : new int[] {3, 10}) {
            ContentValues row = new ContentValues();
            row.put("date", day(daysAgo, "yyyy-MM-dd"));
            row.put("count", 5);
            sql.insert(AnalyticsDbHelper.TRACK_UNLOCK_EVENTS, null, row);
        }

        HashMap perDay = db.getUnlockEventsCount();
        assertEquals(7, perDay.size());
        assertEquals("2", perDay.get(day(0, "MM-dd")));
        assertEquals("5", perDay.get(day(3, "MM-dd")));
        assertEquals("0", perDay.get(day(6, "MM-dd")));

        db.purgeRecords();
        assertEquals(2, DatabaseUtils.queryNumEntries(sql, AnalyticsDbHelper.TRACK_UNLOCK_EVENTS));
    }
}
