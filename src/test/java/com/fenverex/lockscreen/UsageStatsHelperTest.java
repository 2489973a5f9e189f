package com.fenverex.lockscreen;

import static com.fenverex.lockscreen.AppWidgetTest.opened;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The collector of app opens the service runs every minute. */
@RunWith(RobolectricTestRunner.class)
public class UsageStatsHelperTest {

    @After
    public void end() {
        LockScreenHost.endAll();
    }

    @Test
    public void eachOpenIsCountedOnceAndTheLockScreenItselfNever() {
        AppWidgetTest.newProcess();
        LockScreenHost host = new LockScreenHost();
        host.installApp("com.example.notes", "Notes", 0xfffbc02d);
        host.installApp("com.example.mail", "Mail", 0xffd32f2f);
        long now = System.currentTimeMillis();
        opened(host.app, "com.example.notes", now - 50000);
        // Back to the same app within 10 s: the same open.
        opened(host.app, "com.example.notes", now - 45000);
        opened(host.app, "com.fenverex.lockscreen", now - 40000);
        opened(host.app, "com.example.mail", now - 30000);
        host.boot();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // The next run reads only what came after the last one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));

        UsageCountTracker counts = new UsageCountTracker(host.app);
        counts.load();
        assertEquals(1, counts.getUsageCount("com.example.notes"));
        assertEquals(1, counts.getUsageCount("com.example.mail"));
        assertEquals(0, counts.getUsageCount("com.fenverex.lockscreen"));
    }
}
