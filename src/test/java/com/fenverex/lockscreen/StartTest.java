package com.fenverex.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * The start: boots the application from the manifest, starts its service, turns the screen off,
 * prints which widget sits in which slot and writes target/lockscreen.png; and a start before the
 * notification listener is bound.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartTest {

    @After
    public void end() {
        LockScreenHost.endAll();
    }

    @Test
    public void showsTheLockScreenAtScreenOff() throws Exception {
        // The stand-in server answers the app's network calls; the device stands in Lisbon.
        LockScreenHost host = new LockScreenHost().startServer().deviceAt(38.72, -9.14).boot();
        assertNotNull("the application starts LockScreenService", host.service);
        assertFalse(host.service.attached);

        host.screenOff();
        // The weather arrives from the server on another thread.
        host.idleUntil(() -> host.service.widgets.stream()
                .noneMatch(w -> w instanceof WeatherWidget && !((WeatherWidget) w).rendered));

        assertTrue(host.service.attached);
        assertTrue(LockScreenService.isLocked);
        for (LockscreenWidget w : host.service.widgets)
            System.out.println("slot " + w.pos + ": " + w.getClass().getSimpleName());
        System.out.println("screenshot: " + host.screenshot("lockscreen").getAbsolutePath());
    }

    @Test
    public void notificationsInTheStatusBarBeforeTheListenerBindsReachTheWidgets() throws Exception {
        LockScreenHost host = new LockScreenHost().boot();
        host.post("com.android.mms", 1, "Bob", "Call me back");
        host.post("com.example.news", 2, "Headline", "Today's news");
        // DataManager asks for the notifications; no listener is bound to answer yet.
        host.screenOff();
        host.bindListener();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        host.screenshot("listed-at-bind");

        assertEquals("1", ((TextView) MessagingWidget.instance.widget_view.findViewById(R.id.m_text)).getText().toString());
        assertEquals(1, NotificationWidget.instance.mAdapter.getItemCount());
        assertFalse(host.service.dataManager.listing);
    }
}
