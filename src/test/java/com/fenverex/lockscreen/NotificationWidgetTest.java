package com.fenverex.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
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

/**
 * The notifications widget, fed by the real NLService bound as Android binds it: three
 * notifications from two apps that are not messengers are posted before the widget is opened.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class NotificationWidgetTest {
    LockScreenHost host;
    ServiceController<NLService> nl;
    NotificationWidget widget;

    @After
    public void end() {
        LockScreenHost.endAll();
    }

    @Before
    public void openWithThreeNotifications() throws Exception {
        // A fresh process: no widget left from an earlier test's service.
        NotificationWidget.instance = null;
        host = new LockScreenHost().boot();
        nl = Robolectric.buildService(NLService.class).create().bind();
        host.screenOff();
        post("com.example.mail", 1, new Notification.Builder(host.app, "c").setContentTitle("Invoice"));
        post("com.example.mail", 2, new Notification.Builder(host.app, "c").setContentTitle("Receipt"));
        post("com.example.news", 3, new Notification.Builder(host.app, "c").setContentTitle("Headline"));
        widget = NotificationWidget.instance;
        touch(widget.widget_view, 0, 0);
    }

    /** Lets the animations and broadcasts run, then lays the window out and draws it. */
    void settle() {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        try {
            host.screenshot("notifications");
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The other app posts; the platform tells NLService as it would. */
    void post(String pkg, int id, Notification.Builder b) {
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/" + id));
        b.setSmallIcon(R.drawable.ic_launcher).setContentText("from " + pkg)
                .setContentIntent(PendingIntent.getActivity(host.app, id, open, PendingIntent.FLAG_IMMUTABLE));
        String key = shadowOf(nl.get()).addActiveNotification(pkg, id, b.build());
        for (StatusBarNotification s : nl.get().getActiveNotifications())
            if (s.getKey().equals(key))
                nl.get().onNotificationPosted(s);
        settle();
    }

    /** A tap, or a drag of dx pixels, on the view. */
    void touch(View v, int dx, int dy) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        if (dx != 0)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100 + dx, 50 + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100 + dx, 50 + dy, 0));
        settle();
    }

    View row(int i) {
        return widget.notificationList.getChildAt(i);
    }

    String text(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView)
            sb.append(((TextView) v).getText()).append('|');
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                sb.append(text(((android.view.ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    int backing(View row) {
        return ((ColorDrawable) row.findViewById(R.id.notification_container).getBackground()).getColor();
    }

    @Test
    public void listsTheOtherAppsNotificationsDrawnFromTheirOwnViews() {
        assertEquals("3", ((TextView) widget.widget_view.findViewById(R.id.notification_count)).getText().toString());
        assertEquals(3, widget.notificationList.getChildCount());
        assertTrue(text(row(0)).contains("Invoice|"));
        assertTrue(text(row(2)).contains("Headline|"));
        assertTrue(text(row(2)).contains("from com.example.news|"));
        // The platform's template has dark text: a white backing.
        assertEquals(Color.WHITE, backing(row(1)));
    }

    @Test
    public void aSwipeDismissesOneAndClearsItInTheStatusBar() {
        touch(row(0), 900, 2);
        assertEquals(2, widget.notificationList.getChildCount());
        assertFalse(text(row(0)).contains("Invoice"));
        assertEquals(2, nl.get().getActiveNotifications().length);
        for (StatusBarNotification s : nl.get().getActiveNotifications())
            assertFalse(s.getId() == 1);
    }

    @Test
    public void aTapOpensItOnceTheSecurityPasses() {
        new TinyDB(host.app).putString("KEY_LOCK_PATTERN", "1234");
        while (shadowOf(host.app).getNextStartedActivity() != null) ;
        touch(row(1), 0, 0);
        assertNull(shadowOf(host.app).getNextStartedActivity());
        assertTrue(LockScreenService.isLocked);

        for (String digit : new String[]{"1", "2", "3", "4"})
            host.service.tempView.findViewWithTag(digit).performClick();
        host.idle();
        assertEquals("https://example.com/2", shadowOf(host.app).getNextStartedActivity().getDataString());
        assertFalse(LockScreenService.isLocked);
    }

    @Test
    public void afterARelistEachRowShowsItsOwnNotification() {
        // Unlocked and locked again: the list is rebuilt, newest first. The PIN-guarded tap on the
        // last row opens and clears Invoice; the next lock screen lists the two left.
        host.service.layoutEngine.closeLockScreen();
        host.screenOff();
        new TinyDB(host.app).putString("KEY_LOCK_PATTERN", "1234");
        touch(widget.widget_view, 0, 0);
        touch(row(2), 0, 0);
        for (String digit : new String[]{"1", "2", "3", "4"})
            host.service.tempView.findViewWithTag(digit).performClick();
        host.screenOff();
        touch(widget.widget_view, 0, 0);

        assertEquals("2", ((TextView) widget.widget_view.findViewById(R.id.notification_count)).getText().toString());
        assertEquals(2, widget.notificationList.getChildCount());
        assertTrue(text(row(0)).contains("Headline|"));
        assertTrue(text(row(1)).contains("Receipt|"));
    }

    @Test
    public void aTapWithNoPinOpensItAndClosesTheLockScreen() {
        while (shadowOf(host.app).getNextStartedActivity() != null) ;
        touch(row(0), 0, 0);
        assertEquals("https://example.com/1", shadowOf(host.app).getNextStartedActivity().getDataString());
        assertFalse(LockScreenService.isLocked);
    }

    @Test
    public void clearAllEmptiesTheList() {
        widget.bottom_layout.findViewById(R.id.clear_all).performClick();
        settle();
        assertEquals(0, nl.get().getActiveNotifications().length);
        assertEquals(0, widget.mAdapter.getItemCount());
        assertEquals("0", ((TextView) widget.widget_view.findViewById(R.id.notification_count)).getText().toString());
    }

    @Test
    public void aNewlyPostedNotificationAppearsInPlace() {
        post("com.example.news", 4, new Notification.Builder(host.app, "c").setContentTitle("Breaking"));
        assertEquals(4, widget.notificationList.getChildCount());
        assertTrue(text(row(3)).contains("Breaking|"));
    }

    @Test
    public void messagesStayOutLightTextGetsABlackBackingAndOngoingRowsStay() {
        post("com.whatsapp", 5, new Notification.Builder(host.app, "c").setContentTitle("Hi"));
        RemoteViews light = new RemoteViews(host.app.getPackageName(), R.layout.header);
        light.setTextViewText(R.id.header_text, "Now playing");
        light.setTextColor(R.id.header_text, Color.WHITE);
        post("com.example.music", 6, new Notification.Builder(host.app, "c").setCustomContentView(light).setOngoing(true));
        assertEquals(4, widget.notificationList.getChildCount());
        assertTrue(text(row(3)).contains("Now playing|"));
        assertEquals(Color.BLACK, backing(row(3)));

        touch(row(3), 900, 2);
        assertEquals(4, widget.notificationList.getChildCount());
        assertEquals(5, nl.get().getActiveNotifications().length);
    }

    @Test
    public void aNotificationWhoseViewCannotBeBuiltLeavesTheOtherRowsInStep() {
        // Its layout holds a view that RemoteViews may not inflate, so it gets no row.
        post("com.example.games", 4, new Notification.Builder(host.app, "c")
                .setCustomContentView(new RemoteViews(host.app.getPackageName(), R.layout.notification_widget_interstitial)));
        post("com.example.news", 5, new Notification.Builder(host.app, "c").setContentTitle("Breaking"));
        assertEquals("4", ((TextView) widget.widget_view.findViewById(R.id.notification_count)).getText().toString());
        assertEquals(4, widget.notificationList.getChildCount());
        assertTrue(text(row(3)).contains("Breaking|"));
    }

    @Test
    public void aRowOfPlainTextSwipesAwayItsOwnNotificationAfterARelist() {
        RemoteViews plain = new RemoteViews(host.app.getPackageName(), android.R.layout.simple_list_item_1);
        plain.setTextViewText(android.R.id.text1, "Sale");
        post("com.example.shop", 4, new Notification.Builder(host.app, "c").setCustomContentView(plain));
        // The next lock screen lists them again, newest first: Sale takes the row Invoice had.
        host.service.layoutEngine.closeLockScreen();
        host.screenOff();
        touch(widget.widget_view, 0, 0);
        assertTrue(text(row(0)).contains("Sale|"));
        touch(row(0), 900, 2);
        assertEquals(3, nl.get().getActiveNotifications().length);
        for (StatusBarNotification s : nl.get().getActiveNotifications())
            assertFalse(s.getId() == 4);
    }

    @Test
    public void theTileShowsTheAppOfTheNewestNotification() {
        host.installApp("com.example.mail", "Mail", Color.RED);
        host.installApp("com.example.news", "News", Color.BLUE);
        post("com.example.news", 4, new Notification.Builder(host.app, "c").setContentTitle("Breaking"));
        ImageView icon = (ImageView) widget.widget_view.findViewById(R.id.notification_app_icon);
        assertEquals(Color.BLUE, ((ColorDrawable) icon.getDrawable()).getColor());
        // The next lock screen lists them again, newest first.
        host.service.layoutEngine.closeLockScreen();
        host.screenOff();
        assertEquals(Color.BLUE, ((ColorDrawable) icon.getDrawable()).getColor());
    }
}
