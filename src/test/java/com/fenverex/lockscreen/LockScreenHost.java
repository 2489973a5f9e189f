package com.fenverex.lockscreen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowNotificationListenerService;
import org.robolectric.shadows.ShadowPackageManager;

import com.fenverex.standin.FeedAndPlacesHandler;
import com.fenverex.standin.StandInServer;
import com.fenverex.standin.WeatherService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part, as Android would: the application has booted from the manifest; this
 * creates the services it asks for, delivers their start intents and the screen broadcasts.
 */
public class LockScreenHost {
    public final Application app = RuntimeEnvironment.getApplication();
    public ServiceController<LockScreenService> controller;
    public LockScreenService service;
    public StandInServer server;
    public NLService listener;
    private ServiceController<NLService> listenerController;

    /** The hosts of the running test, for endAll. */
    private static final java.util.List<LockScreenHost> hosts = new java.util.ArrayList<LockScreenHost>();

    {
        hosts.add(this);
    }

    /**
     * Called from each test's @After: ends what the test's hosts started, as Android ends a
     * process's services, so that no window, thread or listener reaches the next test.
     */
    public static void endAll() {
        for (LockScreenHost host : hosts) {
            host.stopService();
            if (host.listenerController != null)
                host.listenerController.unbind().destroy();
            host.stopServer();
        }
        hosts.clear();
    }

    /**
     * Stops the lock-screen service as Android does (onDestroy removes its windows, receivers and
     * clock thread) and waits for the clock thread to end; a later start creates a new service.
     */
    public void stopService() {
        if (controller == null)
            return;
        Thread clock = service.layoutEngine.myThread;
        controller.destroy();
        controller = null;
        try {
            if (clock != null)
                clock.join(10000);
            // The service's background tasks end here too, not in the next test.
            java.util.concurrent.CountDownLatch drained = new java.util.concurrent.CountDownLatch(1);
            android.os.AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
            drained.await(10, java.util.concurrent.TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    /** Starts every service the application asked for. */
    public LockScreenHost boot() {
        // A new process: no static state is left from an earlier run in this JVM.
        MessagingWidget.instance = null;
        NotificationWidget.instance = null;
        Util.setWidgetConfigurationMode(false);
        LockScreenService.isLocked = LockScreenService.rendered = LockScreenService.done = false;
        LockScreenService.bgset = LockScreenService.needs_wp_reset = false;
        LockScreenReceiver.wasScreenOn = true;
        // The user has opened the settings screen and tapped Allow on its permission request.
        shadowOf(app).grantPermissions(LockScreenSettingsActivity.PERMISSIONS);
        deliverStartedServices();
        return this;
    }

    /** Delivers the start intents sent since the last call, creating the service on the first one. */
    public void deliverStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (!LockScreenService.class.getName().equals(intent.getComponent().getClassName()))
                continue;
            if (controller == null) {
                controller = Robolectric.buildService(LockScreenService.class, intent).create();
                service = controller.get();
            }
            controller.withIntent(intent).startCommand(0, 0);
        }
        idle();
    }

    public void screenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        deliverStartedServices();
        // Lets the layout passes and their animations run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** A finger on the screen at (x, y) in screen pixels, sent to v. */
    public static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's network threads run (up to 10 s) and the main looper with them until done. */
    public void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /**
     * Sets the device's time zone so that its local time is the coming dayOfWeek (Calendar's) at
     * hour:minute; the clock itself runs on. Undo with TimeZone.setDefault(null).
     */
    public static void localTimeIs(int dayOfWeek, int hour, int minute) {
        java.util.Calendar c = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        long now = c.getTimeInMillis();
        c.set(java.util.Calendar.DAY_OF_WEEK, dayOfWeek);
        c.set(java.util.Calendar.HOUR_OF_DAY, hour);
        c.set(java.util.Calendar.MINUTE, minute);
        java.util.TimeZone.setDefault(new java.util.SimpleTimeZone((int) (c.getTimeInMillis() - now), "device"));
    }

    /** The user has switched on only these widget types. */
    public LockScreenHost onlyEnabled(WidgetFactory.WidgetType... types) {
        java.util.List<WidgetFactory.WidgetType> on = java.util.Arrays.asList(types);
        java.util.ArrayList<Boolean> enabled = new java.util.ArrayList<Boolean>();
        for (WidgetFactory.WidgetType t : WidgetPlacer.widget_priorities_by_type)
            enabled.add(on.contains(t));
        new TinyDB(app).putListBoolean("enabled_widgets", enabled);
        return this;
    }

    /** The device's last known location. */
    public LockScreenHost deviceAt(double latitude, double longitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
        return this;
    }

    /** A finger tap on the view: down and up at its centre. */
    public void tap(View v) {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        idle();
    }

    /** The other apps' notifications in the status bar, as Android keeps them. */
    private final java.util.List<StatusBarNotification> statusBar = new java.util.ArrayList<StatusBarNotification>();

    /**
     * Binds the notification listener, as Android does once notification access is granted: it
     * holds the status bar's notifications and is told that it is connected.
     */
    public NLService bindListener() {
        listenerController = Robolectric.buildService(NLService.class).create();
        listener = listenerController.get();
        for (StatusBarNotification sbn : statusBar)
            shadowOf(listener).addActiveNotification(sbn);
        listenerController.bind();
        listener.onListenerConnected();
        return listener;
    }

    /**
     * Android's side of a notification listener (robolectric.properties puts it in place of
     * Robolectric's): the listener reads copies of the status bar's notifications, and a
     * notification that it cancels is reported back to it as removed.
     */
    @Implements(NotificationListenerService.class)
    public static class Listener extends ShadowNotificationListenerService {
        @RealObject
        NotificationListenerService real;

        @Implementation
        protected StatusBarNotification[] getActiveNotifications(String[] keys, int trim) {
            StatusBarNotification[] active = super.getActiveNotifications(keys, trim);
            for (int i = 0; i < active.length; i++)
                active[i] = active[i].clone();
            return active;
        }

        @Implementation
        protected void cancelNotification(String key) {
            for (StatusBarNotification sbn : real.getActiveNotifications())
                if (sbn.getKey().equals(key))
                    removed(sbn);
            super.cancelNotification(key);
        }

        @Implementation
        protected void cancelAllNotifications() {
            for (StatusBarNotification sbn : real.getActiveNotifications())
                removed(sbn);
            super.cancelAllNotifications();
        }

        private void removed(StatusBarNotification sbn) {
            new android.os.Handler(Looper.getMainLooper()).post(() -> real.onNotificationRemoved(sbn));
        }
    }

    /**
     * Another app posts a notification (with a content intent, as apps do); Android puts it in the
     * status bar and hands it to the listener, if one is bound.
     */
    public StatusBarNotification post(String pkg, int id, String title, String text, Notification.Action... actions) {
        PendingIntent open = PendingIntent.getActivity(app, id, new Intent(Intent.ACTION_VIEW, Uri.parse("content://" + pkg + "/" + id)),
                PendingIntent.FLAG_IMMUTABLE);
        Notification n = new Notification.Builder(app, "messages").setContentTitle(title).setContentText(text)
                .setSmallIcon(R.drawable.ic_launcher).setActions(actions).setContentIntent(open).build();
        StatusBarNotification sbn = new StatusBarNotification(pkg, pkg, id, null, Process.myUid(), 0, n,
                Process.myUserHandle(), null, System.currentTimeMillis() + id);
        statusBar.add(sbn);
        if (listener != null) {
            shadowOf(listener).addActiveNotification(sbn);
            listener.onNotificationPosted(sbn);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return sbn;
    }

    /** Lays the window out at the screen's size and draws it into a PNG. */
    public File screenshot(String name) throws IOException {
        View root = service.tempView;
        int w = app.getResources().getDisplayMetrics().widthPixels;
        int h = app.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The device wallpaper that shows through the window: a plain dark one here.
        canvas.drawColor(Color.rgb(38, 50, 56));
        root.draw(canvas);
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Starts the stand-in server on a free port of 127.0.0.1 with the data files in
     * src/test/resources/standin/ and sends the app's plain-HTTP requests to it as to a proxy.
     */
    public LockScreenHost startServer() throws IOException {
        File dir = new File("src/test/resources/standin");
        server = new StandInServer(0).addService(new WeatherService(new File(dir, "weather-cities.txt")));
        File items = new File(dir, "feed-items.json"), places = new File(dir, "places.json");
        if (items.exists() || places.exists())
            server.addService(new FeedAndPlacesHandler(items.exists() ? items : null, places.exists() ? places : null, null));
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        return this;
    }

    public void stopServer() {
        if (server != null)
            server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Installs an app with a launcher activity (pkg + ".Main") and an icon of the given colour. */
    public void installApp(String pkg, String label, int color) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        ActivityInfo main = new ActivityInfo();
        main.packageName = pkg;
        main.name = pkg + ".Main";
        main.applicationInfo = info.applicationInfo;
        main.exported = true;
        pm.addOrUpdateActivity(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(new ComponentName(pkg, main.name), launcher);
        pm.setApplicationIcon(pkg, new ColorDrawable(color));
    }
}
