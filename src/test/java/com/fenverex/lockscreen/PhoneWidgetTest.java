package com.fenverex.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * The missed-calls widget: three missed calls from two numbers in the call log, then the screen
 * goes off.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class PhoneWidgetTest {

    /** The platform's call log, kept in an in-memory table. */
    public static class CallLogProvider extends ContentProvider {
        SQLiteDatabase db;

        @Override public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER, type INTEGER,"
                    + " new INTEGER, is_read INTEGER, name TEXT)");
            return true;
        }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return db.query("calls", p, s, a, null, null, o); }
        @Override public Uri insert(Uri u, ContentValues v) { return ContentUris.withAppendedId(u, db.insert("calls", null, v)); }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return db.update("calls", v, s, a); }
        @Override public int delete(Uri u, String s, String[] a) { return db.delete("calls", s, a); }
        @Override public String getType(Uri u) { return null; }
    }

    CallLogProvider calls;
    LockScreenHost host;
    PhoneWidget widget;

    void missed(String number, String name, int minutesAgo) {
        ContentValues v = new ContentValues();
        v.put(CallLog.Calls.NUMBER, number);
        v.put(CallLog.Calls.CACHED_NAME, name);
        v.put(CallLog.Calls.DATE, System.currentTimeMillis() - minutesAgo * 60000L);
        v.put(CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE);
        v.put(CallLog.Calls.NEW, 1);
        calls.insert(CallLog.Calls.CONTENT_URI, v);
    }

    @After
    public void end() {
        LockScreenHost.endAll();
    }

    @Before
    public void threeMissedCallsFromTwoNumbers() throws Exception {
        // A fresh process: no widget left from an earlier test's service.
        NotificationWidget.instance = null;
        calls = Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        missed("5550101", "Ann Lee", 30);
        missed("5550101", "Ann Lee", 10);
        missed("5550199", null, 5);
        host = new LockScreenHost().boot();
        host.screenOff();
        widget = phoneWidget();
    }

    PhoneWidget phoneWidget() {
        for (LockscreenWidget w : host.service.widgets)
            if (w instanceof PhoneWidget)
                return (PhoneWidget) w;
        return null;
    }

    void open() throws Exception {
        long t = SystemClock.uptimeMillis();
        widget.widget_view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        widget.widget_view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        host.screenshot("missed_calls");
    }

    ViewGroup find(int id) {
        return (ViewGroup) host.service.tempView.findViewById(id);
    }

    String text(int id) {
        return ((TextView) find(R.id.messages_area_layout).findViewById(id)).getText().toString();
    }

    /** Long-presses the widget and taps the option of its ring. */
    void takeTheOption() {
        long t = SystemClock.uptimeMillis();
        widget.widget_view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout()));
        widget.widget_view.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 10, 10, 0));
        ViewGroup ring = (ViewGroup) widget.contextMenuDrawing.view_holder.findViewById(R.id.inner_wrap);
        for (int i = 0; i < ring.getChildCount(); i++)
            if (ring.getChildAt(i).getClass() == FrameLayout.class)
                ((ViewGroup) ring.getChildAt(i)).getChildAt(0).performClick();
        host.idle();
    }

    int unreadCalls() {
        try (Cursor c = calls.query(CallLog.Calls.CONTENT_URI, null, "is_read IS NULL", null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void showsTheCallersCount() {
        assertEquals("2", ((TextView) widget.widget_view.findViewById(R.id.summary_mc)).getText().toString());
        assertEquals(android.view.View.VISIBLE, widget.widget_view.findViewById(R.id.avatarIV).getVisibility());
    }

    @Test
    public void openedItShowsOneCirclePerCallerAndHowLongAgo() throws Exception {
        open();
        ViewGroup circles = find(R.id.namelistlayout);
        assertEquals(2, circles.getChildCount());
        circles.getChildAt(1).performClick();
        assertEquals("Incoming call from Ann Lee", text(R.id.tv_item_line2));
        assertEquals("10 min. ago", text(R.id.tv_item_time));
    }

    @Test
    public void aTapCallsBack() throws Exception {
        open();
        find(R.id.namelistlayout).getChildAt(1).performClick();
        find(R.id.messages_area_layout).getChildAt(0).performClick();
        Intent call = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550101", call.getDataString());
    }

    @Test
    public void aCallerOnTwoNumbersCountsOnceAndShowsAndCallsBackTheNewestCall() throws Exception {
        missed("5550102", "Ann Lee", 60);
        host.service.layoutEngine.closeLockScreen();
        host.screenOff();
        widget = phoneWidget();
        assertEquals("2", ((TextView) widget.widget_view.findViewById(R.id.summary_mc)).getText().toString());

        open();
        assertEquals(2, find(R.id.namelistlayout).getChildCount());
        find(R.id.namelistlayout).getChildAt(widget.totalNameList.indexOf("Ann Lee")).performClick();
        assertEquals("10 min. ago", text(R.id.tv_item_time));
        find(R.id.messages_area_layout).getChildAt(0).performClick();
        assertEquals("tel:5550101", shadowOf(host.app).getNextStartedActivity().getDataString());
    }

    @Test
    public void theOptionMarksTheCallsReadClearsTheNotificationAndDismissesTheWidget() {
        ServiceController<NLService> nl = Robolectric.buildService(NLService.class).create().bind();
        Notification n = new Notification.Builder(host.app, "c").setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("3 missed calls").build();
        String key = shadowOf(nl.get()).addActiveNotification("com.android.server.telecom", 1, n);
        for (StatusBarNotification s : nl.get().getActiveNotifications())
            nl.get().onNotificationPosted(s);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        int slot = widget.pos;
        takeTheOption();
        assertEquals(0, unreadCalls());
        assertEquals(0, nl.get().getActiveNotifications().length);
        assertEquals(null, phoneWidget());
        // Another widget from the pool takes the freed slot.
        int filled = 0;
        for (LockscreenWidget w : host.service.widgets)
            if (w.pos == slot && w.widget_view.getParent() != null)
                filled++;
        assertEquals(1, filled);

        // Marked read, none comes back at the next screen-off.
        host.service.layoutEngine.closeLockScreen();
        host.screenOff();
        assertTrue(host.service.mMissedCallInfo.isEmpty());
        assertEquals(null, phoneWidget());
    }
}
