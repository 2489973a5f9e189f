package com.fenverex.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.service.notification.StatusBarNotification;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** DataManager's rules: how a messaging notification's text becomes messages, and where notifications go. */
@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {
    LockScreenHost host;
    DataManager dataManager;

    @After
    public void end() {
        LockScreenHost.endAll();
    }

    @Before
    public void lockScreenWithListener() {
        host = new LockScreenHost().boot();
        // A user past the first launch: no welcome message among the notifications.
        host.app.getSharedPreferences("tutorial_prefs", 0).edit().putInt("launch_number", 1).commit();
        host.screenOff();
        host.bindListener();
        dataManager = host.service.dataManager;
    }

    /** The messages parsed from a notification's text, as "sender|subject". */
    List<String> parse(String pkg, String text) {
        NotificationItem ni = new NotificationItem();
        ni.package_name = pkg;
        ni.name = text;
        List<String> out = new ArrayList<String>();
        for (Message m : dataManager.parseNotification(ni))
            out.add(m.sender + "|" + m.subject);
        return out;
    }

    @Test
    public void aNotificationsTextSplitsIntoSenderSubjectAndMessages() {
        assertEquals(List.of("Alice|Hello"), parse("com.android.mms", "Alice,,Hello"));
        assertEquals(List.of("Alice|"), parse("com.google.android.gm", "Alice"));
        // An inbox of several messages: the count line, the time, then one sender::text per line.
        assertEquals(List.of("Alice|Hi", "Bob|Are you there?"),
                parse("com.whatsapp", "2 new messages,,10:30 AM,,Alice::Hi,,Bob::Are you there?"));
        assertEquals(List.of(), parse("com.example.weather", "Rain,,Tomorrow"));

        NotificationItem ni = new NotificationItem();
        ni.package_name = "com.android.mms";
        ni.name = "Alice,,10:30 AM,,Hello";
        Message m = dataManager.parseNotification(ni).get(0);
        assertEquals("Alice|Hello", m.sender + "|" + m.subject);
        Calendar time = Calendar.getInstance();
        time.setTime(m.timestamp);
        assertEquals(10 * 60 + 30, time.get(Calendar.HOUR_OF_DAY) * 60 + time.get(Calendar.MINUTE));
    }

    @Test
    public void aNoonTimeOnAClockSetTo24HoursKeepsItsHour() {
        Settings.System.putString(host.app.getContentResolver(), Settings.System.TIME_12_24, "24");
        NotificationItem ni = new NotificationItem();
        ni.package_name = "com.android.mms";
        ni.name = "Alice,,12:30,,Hello";
        Calendar time = Calendar.getInstance();
        time.setTime(dataManager.parseNotification(ni).get(0).timestamp);
        assertEquals(12 * 60 + 30, time.get(Calendar.HOUR_OF_DAY) * 60 + time.get(Calendar.MINUTE));
    }

    @Test
    public void notificationsGoToTheMessagingWidgetOnlyFromMessagingApps() {
        host.post("com.example.weather", 1, "Rain", "Tomorrow");
        host.post("com.android.dialer", 2, "Missed call", "Bob");
        assertEquals(1, dataManager.notificationList.size());
        assertEquals("com.example.weather", dataManager.notificationList.get(0).package_name);
        assertNull(MessagingWidget.instance.m);

        host.post("com.android.mms", 3, "Bob", "Call me back");
        // The same notification again, updated: it replaces the first, it does not add a message.
        StatusBarNotification sbn = host.post("com.android.mms", 3, "Bob", "Call me back now");
        int copies = 0;
        for (NotificationItem ni : dataManager.notificationList)
            if (host.listener.get_key(sbn).equals(ni.key))
                copies++;
        assertEquals(1, copies);
        List<String> shown = new ArrayList<String>();
        for (Message m : MessagingWidget.instance.m.messages)
            if (!m.dismissed && m.sender.equals("Bob"))
                shown.add(m.subject);
        assertEquals(List.of("Call me back now"), shown);
    }

    @Test
    public void aSilencedSendersMessagesArriveDismissedAndTheirNotificationIsCleared() {
        dataManager.silenceSender("Bob");
        StatusBarNotification sbn = host.post("com.android.mms", 1, "Bob", "Call me back");
        host.post("com.android.mms", 2, "Alice", "Hello");

        assertEquals(1, MessagingWidget.instance.total);
        assertEquals(1, host.listener.getActiveNotifications().length);
        assertTrue(!sbn.getKey().equals(host.listener.getActiveNotifications()[0].getKey()));
        // Silencing outlives the service: it is kept in TinyDB.
        assertTrue(new DataManager(host.service).silencedList.contains("Bob"));
    }
}
