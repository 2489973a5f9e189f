package com.fenverex.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The widget tips (TutorialScreenController) on the first lock screens after the first unlock. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class TutorialTest {
    private final LockScreenHost host = new LockScreenHost();

    private void unlock() {
        View target = host.service.layoutEngine.target;
        long t = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 2500, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 600, 2000, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 600, 1800, 0));
        host.idle();
    }

    private TextView shownTip() {
        ViewGroup root = host.service.tempView.findViewById(R.id.real_root);
        return (TextView) root.getChildAt(root.getChildCount() - 1);
    }

    @After
    public void end() {
        LockScreenHost.endAll();
    }

    @Test
    public void tipsShowOnTheWidgetsAfterTheFirstUnlockOneAfterAnother() {
        host.boot().screenOff();
        assertFalse("no tip on the very first lock screen", host.service.isInappTutorialBeingDisplayed);
        unlock();
        assertFalse(LockScreenService.isLocked);

        host.screenOff();
        assertTrue(host.service.isInappTutorialBeingDisplayed);
        SharedPreferences tips = host.app.getSharedPreferences("tutorial_prefs", 0);
        assertEquals(host.app.getString(R.string.imsg_welcome_tutorial_text), shownTip().getText().toString());
        assertTrue(tips.getBoolean(com.fenverex.lockscreen.util.TutorialScreenController.MESSAGING_WIDGET_LAUNCH, false));

        shownTip().performClick();
        assertEquals(host.app.getString(R.string.notification_welcome_tutorial_text), shownTip().getText().toString());
        assertTrue(tips.getBoolean(com.fenverex.lockscreen.util.TutorialScreenController.NOTIFICATION_WIDGET_LAUNCH, false));
    }

    @Test
    public void laterLaunchesShowOneTipOnlyOnTheirTurn() {
        SharedPreferences tips = host.app.getSharedPreferences("tutorial_prefs", 0);
        tips.edit().putInt("launch_number", 3).commit();
        host.boot().screenOff();
        assertFalse("not on launch 3", host.service.isInappTutorialBeingDisplayed);

        tips.edit().putInt("launch_number", 5).commit();
        host.screenOff();
        assertTrue(host.service.isInappTutorialBeingDisplayed);
        assertEquals("messaging waits for unread messages",
                host.app.getString(R.string.notification_welcome_tutorial_text), shownTip().getText().toString());
        assertFalse(tips.getBoolean(com.fenverex.lockscreen.util.TutorialScreenController.MESSAGING_WIDGET_LAUNCH, false));
        shownTip().performClick();
        assertFalse("one tip a launch", host.service.isInappTutorialBeingDisplayed);
    }
}
