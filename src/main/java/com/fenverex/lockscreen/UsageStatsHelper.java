package com.fenverex.lockscreen;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.util.Log;

import com.fenverex.delvvapp.LocalPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Singleton that turns system app-usage data into "App_Open" events and usage counts for
 * launchable apps.
 */
public class UsageStatsHelper {

    Context ctx;

    public static UsageStatsHelper helper = null;

    EventCollector stats;

    /**
     * Packages here are never counted, even when launchable.
     */
    HashSet ignoreList = new HashSet(Arrays.asList("com.fenverex.lockscreen",
            "com.google.android.googlequicksearchbox"));
    /**
     * Only packages in this set are counted; it holds the persisted list plus every app that
     * currently has a launch intent.
     */
    HashSet filterList = new HashSet();
    /**
     * Newest first: index 0 is the last app recorded by extractEvents.
     */
    List recentApps = new ArrayList();
    List recentAppTimes = new ArrayList();
    public long lastTimestamp = 0;
    boolean first = false;
    List launchableApps;
    /**
     * Kept across calls so a foreground event in a new window can be compared with the last one
     * seen.
     */
    String lastPkg;

    public static UsageCountTracker uct = null;

    public static List getAllInstalledApplications(Context context) {

        List installedApps = context.getPackageManager()
                .getInstalledApplications(0);
        // keep only apps that have a launch intent
        List installedAppsWithoutDefaultApps = new ArrayList();

        for (int i = 0; i < installedApps.size(); i++) {
            if (context.getPackageManager().getLaunchIntentForPackage(
                    ((ApplicationInfo) installedApps.get(i)).packageName) == null)
                continue;
            installedAppsWithoutDefaultApps.add(installedApps.get(i));
        }
        return installedAppsWithoutDefaultApps;
    }

    /**
     * Only the context from the first call is kept; later calls return the same instance.
     */
    public static UsageStatsHelper getInstance(Context ctx) {
        if (helper == null) {
            helper = new UsageStatsHelper(ctx);
        }
        return helper;
    }

    private UsageStatsHelper(Context ctx) {
        this.ctx = ctx;
        this.stats = EventCollector.getInstance(ctx);

        lastTimestamp = LocalPreferences.getAppSyncTime(ctx);
        TinyDB tinyDB = new TinyDB(ctx);
        ArrayList<String> fListFromDB = tinyDB.getListString("filterList");
        for(String s : fListFromDB){
            filterList.add(s);
        }

        // The set only grows: persisted packages stay even when no longer launchable. If this
        // block throws, only the persisted entries remain.
        try {
            launchableApps = getAllInstalledApplications(ctx);
            for (ApplicationInfo i : (List<ApplicationInfo>) launchableApps) {
                filterList.add(i.packageName);
            }

            ArrayList tmp = new ArrayList();
            Iterator iterator = filterList.iterator();
            while (iterator.hasNext()) {
                tmp.add(iterator.next());
            }
            tinyDB.putListString("filterList", tmp);
        } catch (Exception ex) {
        }
        uct = new UsageCountTracker(ctx);
        uct.load();

        //if our lastTimestamp is zero, set it to 3 hours ago
        if(lastTimestamp == 0){
            // 3 * 60 * 60 * 1000 = 10,800,000 ms. The first read covers the last three hours, and
            // the usage counts are seeded once.
            lastTimestamp = System.currentTimeMillis() - 3 * 60 * 60 * 1000;
            first = true;
        }
    }

    private String getMostRecentApp() {
        if (recentApps.size() > 0) {
            return (String) recentApps.get(0);
        } else {
            return null;
        }
    }

    /**
     * On API 20 and below, mode stays 0, which equals MODE_ALLOWED, so this returns true.
     */
    public boolean checkUsageAccess() {
        try {
            PackageManager packageManager = ctx.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(ctx.getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) ctx.getSystemService(Context.APP_OPS_SERVICE);
            int mode = 0;
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT_WATCH) {
                mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                        applicationInfo.uid, applicationInfo.packageName);
            }
            return (mode == AppOpsManager.MODE_ALLOWED);

        } catch (PackageManager.NameNotFoundException e) {
            Log.e("UsageStatsHelper", "Exception everywhere ... " + e.getMessage());
        }
        return false;
    }

    public synchronized void doUpdateUsageStats() {
        // Before Lollipop, recent tasks are read instead of usage events.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager mActivityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RecentTaskInfo> tasks = mActivityManager.getRecentTasks(100, 0);
            Log.d("Executed app", "Recent tasks read");
            Date nD = new Date();

            List recents = new ArrayList();
            String pkg;

            for (int i = 0; i < tasks.size(); i++) {
                pkg = tasks.get(i).baseIntent.getComponent().getPackageName();
                recents.add(pkg);
                Log.d("Executed app", "Application executed : " + pkg);
            }
            extractEvents(recents, nD);
        } else {
            if (!checkUsageAccess()) {
                return;
            }
			
			// Seeds the counts once from six days of totals: 1000 * 60 * 60 * 24 * 6 = 518,400,000
			// ms, which still fits in an int.
			if (first) {
				try {
                    long endTime;
					if (Build.VERSION.SDK_INT >= 21) {
						UsageStatsManager usStatsMgr = (UsageStatsManager) ctx.getSystemService(Context.USAGE_STATS_SERVICE);
						endTime = System.currentTimeMillis();
						Map<String, UsageStats> usageStatses = usStatsMgr.queryAndAggregateUsageStats(endTime - 1000 * 60 * 60 * 24 * 6, endTime);
						long totalTimeForegrounded = 0;
						for (String s : usageStatses.keySet()) {
							UsageStats stats = usageStatses.get(s);
							if (!ignoreList.contains(s) && filterList.contains(s)) {
								totalTimeForegrounded += (long) stats.getTotalTimeInForeground();
							}
						}

						// seed usage counts in proportion to each app's share of foreground time
						for (String s : usageStatses.keySet()) {
							UsageStats stats = usageStatses.get(s);
							if (!ignoreList.contains(s) && filterList.contains(s)) {
								// If the total is 0, this is NaN; the cast gives 0, so the app
								// still gets one count.
								double percentTime = (double) stats.getTotalTimeInForeground() / (double) totalTimeForegrounded;
								// Between 1 and 11 counts, e.g. a 25% share gives (int) 2.5 + 1 =
								// 3. All are dated one day before now.
								int hackRepeatCount = (int) (percentTime * 10D) + 1;
								Log.d("ReadAppsTimerTask", "Recording " + hackRepeatCount + " pseudo-usages of " + s);
								for (int i = 0; i < hackRepeatCount; i++)
									uct.increment(s, endTime - 1000 * 60 * 60 * 24);
							}
						}
					}

					// Saving a non-zero sync time means a later constructor does not set first
					// again, so seeding happens once.
					LocalPreferences.setAppSyncTime(ctx, lastTimestamp);
					first = false;
				} catch (Exception e) {
				}
			}

            UsageStatsManager usStatsMgr = (UsageStatsManager) ctx.getSystemService(Context.USAGE_STATS_SERVICE);
            SimpleDateFormat sdf = new SimpleDateFormat();
            long endTime = System.currentTimeMillis();
            Log.d("ReadAppsTimerTask", "UsageStats: querying events from " + sdf.format(new Date(lastTimestamp)) + " to " + sdf.format(new Date(endTime)));
            UsageEvents events = usStatsMgr.queryEvents(lastTimestamp, endTime);
            boolean shouldEndTx = false;
            // Starts at the window start, so a first event within 10 s of it is dropped unless it
            // follows a different package.
            long nextTimestamp = lastTimestamp;
            try {
                UsageEvents.Event e = new UsageEvents.Event();


                if (events.hasNextEvent()) {
                    shouldEndTx = true;
                    // A transaction is opened only when there is at least one event and is closed
                    // only then.
                    stats.beginTransaction();
                }

                while (events.hasNextEvent()) {
                    events.getNextEvent(e);
                    if (e.getEventType() == 1) {
                        String fgPackage = e.getPackageName();
                        long timestamp = e.getTimeStamp();
                        // Counts a foreground event only on a package change or after a 10 s gap,
                        // so repeats of the same app within 10 s count once.
                        if ((lastPkg != null && fgPackage.equals(lastPkg) == false) || timestamp > nextTimestamp + 10000) {
                            if (!ignoreList.contains(fgPackage) && filterList.contains(fgPackage)) {
                                stats.recordEvent("App_Open", new Date(timestamp), fgPackage);
                                uct.increment(fgPackage, timestamp);
                                Log.d("ReadAppsTimerTask", "Application executed : " + fgPackage + " at time " + sdf.format(new Date(timestamp)));
                            }
                        }
                        lastPkg = fgPackage;
                        nextTimestamp = timestamp;
                    }
                }
                if(shouldEndTx){
                    stats.endTransaction();
                }
                // Advanced only after every event is read; if reading throws, the same window is
                // queried again next time.
                lastTimestamp = endTime;
                LocalPreferences.setAppSyncTime(ctx, lastTimestamp);
            } catch (Exception e) {

            }
        }

    }

    /**
     * Records only apps newer than the last recorded one, oldest first, all with the same time d.
     * Example: list [C, B, A] with A last recorded gives B then C, and recentApps starts with C.
     */
    public void extractEvents(List recents, Date d) {
        Log.d("UsageStatsHelper", "extractEvents called");
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        final ResolveInfo res = ctx.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        String defaultLauncher = res.activityInfo.packageName;

        List homeList = new ArrayList();
        homeList.add(defaultLauncher);

        ArrayList newRecents = new ArrayList(recents);

        // The default home app is never recorded as an app open.
        newRecents.removeAll(homeList);

        String mostRecent = getMostRecentApp();
        Log.d("AppStatsCollector", "Most recent app: " + mostRecent);
        int startPos = newRecents.size() - 1;
        if (mostRecent != null) {
            for (int i = 0; i < newRecents.size(); i++) {
                if (mostRecent.equals(newRecents.get(i))) {
                    startPos = i - 1;
                    break;
                }
            }
        } else {
            // When the last app is not found or there is none, every entry is recorded. If the
            // list is empty, startPos is -1 and nothing is recorded.
            startPos = newRecents.size() - 1;
        }
        Log.d("AppStatsCollector", "Startpos found: " + startPos);

        if (startPos != -1) {
            for (int i = startPos; i >= 0; i--) {
                String rApp = (String) newRecents.get(i);
                Log.d("AppStatsCollector", "Adding app launch to time series " + rApp);
                recentApps.add(0, rApp);
                recentAppTimes.add(0, d);

                stats.recordEvent("App_Open", d, rApp);
                uct.increment(rApp, d.getTime());
            }
        }
    }
}
