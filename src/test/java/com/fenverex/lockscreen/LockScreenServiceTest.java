package com.fenverex.lockscreen;

import static com.fenverex.lockscreen.LockScreenHost.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Unlocking, the PIN keypad, the bottom-bar icons and the slot picker, from screen off. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class LockScreenServiceTest {

    /** Configuration mode is a process-wide flag; each test starts in a fresh process on a device. */
    @After
    public void leaveConfigurationMode() {
        Util.setWidgetConfigurationMode(false);
        LockScreenHost.endAll();
    }

    /** Drags the target 150 dp up from where it sits. */
    private static void dragTarget(LockScreenHost host) {
        View target = host.service.tempView.findViewById(R.id.target);
        float dp = host.app.getResources().getDisplayMetrics().density;
        touch(target, MotionEvent.ACTION_DOWN, 600, 2500);
        touch(target, MotionEvent.ACTION_MOVE, 600, 2500 - 150 * dp);
        touch(target, MotionEvent.ACTION_UP, 600, 2500 - 150 * dp);
        host.idle();
    }

    private static String unlocksToday(LockScreenHost host) {
        return (String) host.service.getDatabaseHandle().getUnlockEventsCount().get(new SimpleDateFormat("MM-dd").format(new Date()));
    }

    @Test
    public void draggingTheTargetPastTheThresholdUnlocks() {
        LockScreenHost host = new LockScreenHost().boot();
        host.screenOff();
        assertEquals("0", unlocksToday(host));

        dragTarget(host);

        assertFalse(host.service.attached);
        assertFalse(LockScreenService.isLocked);
        WindowManager wm = (WindowManager) host.app.getSystemService(Context.WINDOW_SERVICE);
        assertFalse(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().contains(host.service.tempView));
        assertEquals("1", unlocksToday(host));

        // The next screen off shows the widgets again, not the faded circles of the drag.
        host.screenOff();
        assertTrue(host.service.attached);
        assertEquals(1f, host.service.layoutEngine.mCirclesRootLayout.getAlpha(), 0f);
        assertEquals(1f, host.service.layoutEngine.clock.getAlpha(), 0f);
    }

    @Test
    public void withAPinTheKeypadAsksForItAndAWrongPinDoesNotUnlock() {
        new TinyDB(org.robolectric.RuntimeEnvironment.getApplication()).putString("KEY_LOCK_PATTERN", "1234");
        LockScreenHost host = new LockScreenHost().boot();
        host.screenOff();
        dragTarget(host);
        assertTrue(host.service.unlock_keypad_displayed);
        assertTrue(host.service.attached);

        View keypad = host.service.tempView.findViewById(R.id.real_root);
        for (String key : new String[]{"1", "2", "4", "3"})
            keypad.findViewWithTag(key).performClick();
        assertTrue(host.service.attached);
        assertEquals("0", unlocksToday(host));

        for (String key : new String[]{"1", "2", "3", "4"})
            keypad.findViewWithTag(key).performClick();
        host.idle();
        assertFalse(host.service.attached);
        assertEquals("1", unlocksToday(host));
    }

    @Test
    public void anEnrolledFingerprintPassesThePinCheck() {
        new TinyDB(org.robolectric.RuntimeEnvironment.getApplication()).putString("KEY_LOCK_PATTERN", "1234");
        LockScreenHost host = new LockScreenHost().boot();
        shadowOf(host.app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_FINGERPRINT, true);
        org.robolectric.shadows.ShadowFingerprintManager sensor = Shadow.extract(host.app.getSystemService(android.hardware.fingerprint.FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        host.screenOff();
        dragTarget(host);
        assertTrue(host.service.unlock_keypad_displayed);

        sensor.authenticationFails();
        host.idle();
        assertTrue(host.service.attached);
        sensor.authenticationSucceeds();
        host.idle();
        assertFalse(host.service.attached);
        assertFalse(host.service.unlock_keypad_displayed);
    }

    @Test
    public void cameraAndSettingsIconsLaunchTheirScreensThroughRunSecure() {
        LockScreenHost host = new LockScreenHost().boot();
        host.screenOff();
        // The bottom-bar touches reach the window over the navigation bar, which hands them on by x.
        WindowManager wm = (WindowManager) host.app.getSystemService(Context.WINDOW_SERVICE);
        View bar = null;
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews())
            if (v instanceof CustomViewGroup)
                bar = v;
        View camera = host.service.tempView.findViewById(R.id.action_icon);
        touch(bar, MotionEvent.ACTION_DOWN, camera.getX() + camera.getWidth() / 2, 10);
        touch(bar, MotionEvent.ACTION_UP, camera.getX() + camera.getWidth() / 2, 10);
        host.idle();
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, shadowOf(host.app).getNextStartedActivity().getAction());
        assertFalse(host.service.attached);

        // With a PIN, settings open only once it is typed.
        new TinyDB(host.app).putString("KEY_LOCK_PATTERN", "1234");
        host.screenOff();
        View settings = host.service.tempView.findViewById(R.id.settings_icon);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews())
            if (v instanceof CustomViewGroup)
                bar = v;
        touch(bar, MotionEvent.ACTION_DOWN, settings.getX() + settings.getWidth() / 2, 10);
        touch(bar, MotionEvent.ACTION_UP, settings.getX() + settings.getWidth() / 2, 10);
        host.idle();
        assertEquals(null, shadowOf(host.app).getNextStartedActivity());
        for (String key : new String[]{"1", "2", "3", "4"})
            host.service.tempView.findViewWithTag(key).performClick();
        host.idle();
        assertEquals(LockScreenSettingsActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSlotPickedInTheWidgetStoreShowsThePickedWidget() {
        LockScreenHost host = new LockScreenHost().boot();
        host.screenOff();
        host.app.startService(new Intent(host.app, LockScreenService.class).putExtra("request", "configure"));
        host.deliverStartedServices();
        LockscreenWidget auto = null;
        for (LockscreenWidget w : host.service.widgets)
            if (w instanceof OnDemandWidget && w.pos == 7)
                auto = w;
        touch(auto.widget_view, MotionEvent.ACTION_DOWN, 5, 5);
        touch(auto.widget_view, MotionEvent.ACTION_UP, 5, 5);
        Intent store = shadowOf(host.app).getNextStartedActivity();
        assertEquals(WidgetStore.class.getName(), store.getComponent().getClassName());

        WidgetStore activity = Robolectric.buildActivity(WidgetStore.class, store).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        View page = activity.getWindow().getDecorView();
        page.measure(View.MeasureSpec.makeMeasureSpec(1233, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2673, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 1233, 2673);
        ListView rows = null;
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f.getView() != null && f.getView().findViewById(R.id.store_list) instanceof ListView)
                rows = f.getView().findViewById(R.id.store_list);
        int row = 1 + WidgetPlacer.widget_available.indexOf("To Do List");
        rows.getAdapter().getView(row, null, rows).performClick();
        host.deliverStartedServices();

        LockscreenWidget picked = null;
        for (LockscreenWidget w : host.service.widgets)
            if (w.pos == 7)
                picked = w;
        assertTrue(picked instanceof TodoWidget);
        assertEquals("To Do List", new TinyDB(host.app).getListString("widget_poses").get(7));
    }
}
