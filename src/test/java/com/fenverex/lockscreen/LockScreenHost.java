package com.fenverex.lockscreen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * Does the host's part, as Android would: the application has booted from the manifest; this
 * creates the services it asks for, delivers their start intents and the screen broadcasts.
 */
public class LockScreenHost {
    public final Application app = RuntimeEnvironment.getApplication();
    public ServiceController<LockScreenService> controller;
    public LockScreenService service;

    /** Starts every service the application asked for. */
    public LockScreenHost boot() {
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
}
