package com.fenverex.lockscreen;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UsageCountTrackerTest {

    @Test
    public void mostUsedAppRanksFirstAndLauncherIsFilteredOut() {
        Context context = RuntimeEnvironment.getApplication();
        UsageCountTracker tracker = new UsageCountTracker(context);
        long now = System.currentTimeMillis();
        tracker.increment("com.example.mail", now - 60000);
        tracker.increment("com.example.maps", now - 50000);
        tracker.increment("com.example.mail", now - 40000);
        tracker.increment("com.android.launcher3", now - 30000);
        tracker.increment("com.example.mail", now - 20000);

        // A fresh tracker reads what the first one stored.
        assertEquals(Arrays.asList("com.example.mail", "com.example.maps"),
                new UsageCountTracker(context).getMostPopular());
    }

    @Test
    public void recentUseOutweighsOldCount() {
        UsageCountTracker tracker = new UsageCountTracker(RuntimeEnvironment.getApplication());
        long now = System.currentTimeMillis();
        long threeDays = 3L * 24 * 3600 * 1000;
        for (int i = 0; i < 3; i++)
            tracker.increment("com.example.old", now - threeDays + i);
        tracker.increment("com.example.fresh", now - 1000);
        tracker.increment("com.example.fresh", now - 500);

        assertEquals("com.example.fresh", tracker.getMostPopular().get(0));
    }
}
