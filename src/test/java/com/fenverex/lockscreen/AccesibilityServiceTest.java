package com.fenverex.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * Notification access is off (NLService never bound): the accessibility service captures the
 * notification and the notifications widget lists it all the same.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AccesibilityServiceTest {

    @After
    public void end() {
        LockScreenHost.endAll();
    }

    @Test
    public void capturesANotificationForTheWidget() throws Exception {
        NotificationWidget.instance = null;
        LockScreenHost host = new LockScreenHost().boot();
        host.screenOff();
        AccesibilityService service = Robolectric.buildService(AccesibilityService.class).create().get();
        service.onServiceConnected();

        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/parcel"));
        Notification n = new Notification.Builder(host.app, "c").setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("Parcel delivered").setContentText("At the door")
                .setContentIntent(PendingIntent.getActivity(host.app, 0, open, PendingIntent.FLAG_IMMUTABLE)).build();
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        event.setPackageName("com.example.shop");
        event.setParcelableData(n);
        event.getText().add("Parcel delivered");
        service.onAccessibilityEvent(event);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        NotificationWidget widget = NotificationWidget.instance;
        assertEquals(1, widget.mAdapter.getItemCount());
        TextView title = (TextView) ((android.view.View) widget.mAdapter.mItem.get(0)).findViewById(android.R.id.title);
        assertEquals("Parcel delivered", title.getText().toString());
        assertTrue(((NotificationItem) widget.mAdapter.mNotificationItem.get(0)).ci != null);
    }

    @Test
    public void passesOnAToastWhoseTextIsStyled() {
        LockScreenHost host = new LockScreenHost().boot();
        AccesibilityService service = Robolectric.buildService(AccesibilityService.class).create().get();
        service.onServiceConnected();

        SpannableString saved = new SpannableString("Draft saved");
        saved.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 5, 0);
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        event.setPackageName("com.example.mail");
        event.getText().add(saved);
        service.onAccessibilityEvent(event);

        Intent toast = null;
        for (Intent i : shadowOf(host.app).getBroadcastIntents())
            if (AccesibilityService.Constants.ACTION_CATCH_TOAST.equals(i.getAction()))
                toast = i;
        assertEquals("Draft saved", toast.getStringExtra(AccesibilityService.Constants.EXTRA_MESSAGE));
    }
}
