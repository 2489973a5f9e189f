package com.fenverex.lockscreen.util;

import static org.junit.Assert.assertEquals;

import com.fenverex.lockscreen.LockScreenHost;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Stories read and clicks saved, per day, behind the stats tile's charts. */
@RunWith(RobolectricTestRunner.class)
public class StoriesCountTableTest {

    @After
    public void resetZone() {
        TimeZone.setDefault(null);
        LockScreenHost.endAll();
    }

    /** The counts are written on background threads: waits until they settle. */
    static Object settled(java.util.function.Supplier<Object> read) throws InterruptedException {
        Thread.sleep(300);
        return read.get();
    }

    @Test
    public void aStoryCountsOnceOnTheDayItIsFirstReadAndSavedClicksAddUpPerDay() throws Exception {
        TimeZone.setDefault(new SimpleTimeZone(-24 * 3600 * 1000, "yesterday"));
        AnalyticsDbHelper db = new LockScreenHost().boot().service.getDatabaseHandle();
        String yesterday = new SimpleDateFormat("MM-dd").format(new Date());
        db.updateStoriesTableCount("City opens a new riverside park");
        settled(db::getStoriesCount);
        db.updateClicksSaved("clicks");
        settled(db::getClicksSavedCount);

        TimeZone.setDefault(new SimpleTimeZone(0, "today"));
        String today = new SimpleDateFormat("MM-dd").format(new Date());
        for (String story : new String[] {"City opens a new riverside park", "Local team wins the cup final", "Local team wins the cup final"}) {
            db.updateStoriesTableCount(story);
            settled(db::getStoriesCount);
        }
        assertEquals("1", db.getStoriesCount().get(today));
        assertEquals("1", db.getStoriesCount().get(yesterday));
        db.updateClicksSaved("clicks");
        settled(db::getClicksSavedCount);
        db.updateClicksSaved("clicks");
        settled(db::getClicksSavedCount);
        assertEquals("6", db.getClicksSavedCount().get(today));
        assertEquals("3", db.getClicksSavedCount().get(yesterday));
    }
}
