/*
 * Keeps per-package app usage statistics and ranks packages by them. Four measures are held in
 * memory maps and mirrored in five SharedPreferences stores: a raw use count, the time the scores
 * were last brought up to date, and three exponentially decaying scores whose time units are a
 * minute, an hour and a day. increment records one use and commits it at once. getMostPopular
 * reloads every store, decays all scores to the present and turns them into one weighted
 * probability per package. refreshPreferences must have run before any update, because the update
 * methods write through the editor fields it sets.
 */
package com.fenverex.lockscreen;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class UsageCountTracker {

    public Context context;
    /**
     * Package name to Integer use count; readers unbox it with (int) casts, so every value must
     * stay an Integer.
     */
    public HashMap usageCounts;
    /**
     * Package name to Long milliseconds; increment and getMostPopular both overwrite it with the
     * time they last applied decay, so it marks the last score update rather than only the last
     * launch.
     */
    public HashMap mostRecent;
    /**
     * Package name to Float decayed score, as are the two maps below; the update methods unbox
     * with a float cast, so values must stay Float, which load and the update methods both store.
     */
    public HashMap ewmaMinutelies;
    public HashMap ewmaHourlies;
    public HashMap ewmaDailies;

    /**
     * Each store is written only through the editor with the same suffix, and both are replaced
     * together by refreshPreferences.
     */
    SharedPreferences pref;
    SharedPreferences pref2;
    SharedPreferences pref_minutely;
    SharedPreferences pref_hourly;
    SharedPreferences pref_daily;

    SharedPreferences.Editor editor;
    SharedPreferences.Editor editor2;
    SharedPreferences.Editor editor_minutely;
    SharedPreferences.Editor editor_hourly;
    SharedPreferences.Editor editor_daily;


    /**
     * load skips these packages when copying stored values into the maps, and getMostPopularOld
     * leaves them out of its list.
     */
    HashSet to_filter= new HashSet<>(Arrays.asList("com.android.incallui", "com.sec.android.app.launcher", "com.android.launcher3", "com.android.systemui"));


    /**
     * Package and count pair that getMostPopularOld ranks inside a TreeSet.
     */
    public class Pair implements Comparable<Pair> {
        public String key;
        public int value;

        public Pair (String key, int value) {
            this.key = key;
            this.value = value;
        }

        // higher usage counts sort first
        @Override
        public int compareTo(Pair other) {
            if (other.value != this.value) {
                return other.value - this.value;
            }
            // Equal counts fall back to alphabetical key order, so two different packages never
            // compare equal and the TreeSet keeps both.
            return this.key.compareTo(other.key);
        }

    }

    public double updateEWMAMinutely(String pkg, boolean incrementUsage, long mostRecent, long currentTime){
        return updateEWMAMinutely(pkg, incrementUsage,mostRecent, currentTime, true);
    }

    /**
     * Decays the package's minutely score over the time since mostRecent and optionally adds one
     * use: new = (incrementUsage ? 1 : 0) + exp((mostRecent - currentTime) / 60000) * old. For
     * example, an old score of 1.0 set two minutes ago, plus a use, gives 1 + e^-2 × 1.0 ≈ 1.135.
     * The result goes both to the editor and to ewmaMinutelies as a Float. Passing commit false
     * leaves the editor write pending, so a caller can batch many packages into one commit.
     */
    public double updateEWMAMinutely(String pkg, boolean incrementUsage, long mostRecent, long currentTime, boolean commit){
        android.util.Log.d("UsageCountTracker","update EWMA for "+pkg+": "+incrementUsage+","+mostRecent+","+currentTime+","+commit);
        int minutes_before_decay=4;
        // A mostRecent of zero or less, such as the -1 getMostRecent returns for an unknown
        // package, counts as four minutes ago, giving a decay factor of e^-4 ≈ 0.018.
        if(mostRecent<=0L){
            long decayMinuteMillis=60000;
            mostRecent=currentTime- (decayMinuteMillis*minutes_before_decay);
        }
        double lapsed=mostRecent-currentTime;
        // lapsed is zero or negative while currentTime is not before mostRecent, which keeps alpha
        // in (0, 1].
        double alpha=Math.exp(lapsed/60000);
        double old_value=0.0d;
        // A package absent from the map starts at 0, so its first score is just 1 or 0.
        if (ewmaMinutelies.containsKey(pkg)){
            old_value=(float)ewmaMinutelies.get(pkg);
        }
        // A stored NaN is reset to 0 so it does not carry into every later score.
        if(Double.isNaN(old_value)){
            old_value=0.0d;
        }
        double total=incrementUsage ? 1 : 0;
        total+=alpha*old_value;

        //store the new total
        android.util.Log.d("UsageCountTracker","putting updated minutely value for "+pkg+": "+total);
        editor_minutely.putFloat(pkg, (float)total);
        if(commit) {
            editor_minutely.commit();
        }
        ewmaMinutelies.put(pkg,(float)total);
        return total;
    }


    public double updateEWMAHourly(String pkg, boolean incrementUsage, long mostRecent, long currentTime){
        return updateEWMAHourly(pkg,incrementUsage,mostRecent,currentTime,true);
    }

    /**
     * Same rule as the minutely score with an hour as the unit: a use one hour after a score of
     * 2.0 gives 1 + e^-1 × 2.0 ≈ 1.736. An unknown time counts as four hours ago.
     */
    public double updateEWMAHourly(String pkg, boolean incrementUsage, long mostRecent, long currentTime, boolean commit){
        int hours_before_decay=4;
        if(mostRecent<=0L){
            long decayHourMillis=3600000;
            mostRecent=currentTime- (decayHourMillis*hours_before_decay);
        }
        double lapsed=mostRecent-currentTime;
        double alpha=Math.exp(lapsed/3600000);
        double old_value=0.0d;
        if (ewmaHourlies.containsKey(pkg)){
            old_value=(float)ewmaHourlies.get(pkg);
        }
        if(Double.isNaN(old_value)){
            old_value=0.0d;
        }
        double total=incrementUsage ? 1 : 0;
        total+=alpha*old_value;

        //store the new total
        android.util.Log.d("UsageCountTracker","putting updated hourly value for "+pkg+": "+total);
        editor_hourly.putFloat(pkg, (float)total);
        if(commit){
            editor_hourly.commit();
        }
        ewmaHourlies.put(pkg,(float)total);
        return total;
    }

    public double updateEWMADaily(String pkg, boolean incrementUsage, long mostRecent, long currentTime){
        return updateEWMADaily(pkg, incrementUsage,mostRecent, currentTime, true);
    }

    /**
     * Daily version of the same rule with a unit of 86400000 ms. An unknown time counts as four
     * days ago, and a package last updated one day earlier keeps about 37% of its old score.
     */
    public double updateEWMADaily(String pkg, boolean incrementUsage, long mostRecent, long currentTime, boolean commit){
        int days_before_decay=4;
        if(mostRecent<=0L){
            long decayDayMillis=86400000;
            mostRecent=currentTime- (decayDayMillis*days_before_decay);
        }
        double lapsed=mostRecent-currentTime;
        double alpha=Math.exp(lapsed/86400000);
        double old_value=0.0d;
        if (ewmaDailies.containsKey(pkg)){
            old_value=(float)ewmaDailies.get(pkg);
        }
        if(Double.isNaN(old_value)){
            old_value=0.0d;
        }
        double total=incrementUsage ? 1 : 0;
        total+=alpha*old_value;

        //store the new total
        android.util.Log.d("UsageCountTracker","putting updated daily value for "+pkg+": "+total);
        editor_daily.putFloat(pkg, (float)total);
        if(commit) {
            editor_daily.commit();
        }
        ewmaDailies.put(pkg,(float)total);
        return total;
    }

    /**
     * Returns each package's share of all raw use counts as a Double; counts of 3 and 1 give 0.75
     * and 0.25.
     */
    public Map getOverallProbabilities(){
        Map ret=new HashMap<>();
        double total=0;
        Map counts=usageCounts;
        for(Object k: counts.keySet()){
            total+=(float)(int)counts.get(k);
        }
        for(Object k: counts.keySet()){
            float value=(float)(int)counts.get(k);
            ret.put((String)k,(value/total));
        }
        return ret;
    }

    /**
     * Normalises the hourly scores so they sum to 1. When every score is 0, each package gets 0.0
     * instead of a division by zero. Values are Doubles because a float divided by a double is a
     * double.
     */
    public Map getHourlyProbabilities(){
        Map ret=new HashMap<>();
        double total=0;
        Map counts=ewmaHourlies;
        for(Object k: counts.keySet()){
            total+=(float)counts.get(k);
        }
        for(Object k: counts.keySet()){
            float value=(float)counts.get(k);
            if(total>0) {
                ret.put((String) k, (value / total));
            }else{
                ret.put((String) k, 0.0);
            }
        }
        return ret;
    }

    /**
     * Minutely counterpart of getHourlyProbabilities, with the same zero-total rule.
     */
    public Map getMinutelyProbabilities(){
        Map ret=new HashMap<>();
        double total=0;
        Map counts=ewmaMinutelies;
        for(Object k: counts.keySet()){
            total+=(float)counts.get(k);
        }
        for(Object k: counts.keySet()){
            float value=(float)counts.get(k);
            if(total>0) {
                ret.put((String) k, (value / total));
            }else{
                ret.put((String) k, 0.0);
            }
        }
        return ret;
    }

    /**
     * Daily counterpart of getHourlyProbabilities, with the same zero-total rule.
     */
    public Map getDailyProbabilities(){
        Map ret=new HashMap<>();
        double total=0;
        Map counts=ewmaDailies;
        for(Object k: counts.keySet()){
            total+=(float)counts.get(k);
        }
        for(Object k: counts.keySet()){
            float value=(float)counts.get(k);
            if(total>0) {
                ret.put((String) k, (value / total));
            }else{
                ret.put((String) k, 0.0);
            }
        }
        return ret;
    }




    /**
     * All maps start empty and fill only through load or the update methods.
     */
    public UsageCountTracker(Context c) {
        context = c;
        this.usageCounts = new HashMap<>();
        this.mostRecent= new HashMap<>();
        this.ewmaDailies= new HashMap<>();
        this.ewmaHourlies= new HashMap<>();
        this.ewmaMinutelies= new HashMap<>();
        refreshPreferences();
    }
    /**
     * Reopens all five stores with MODE_MULTI_PROCESS and creates new editors, so values written
     * by another process become visible; edits still pending in the previous editors are not
     * carried over.
     */
    public void refreshPreferences(){
        this.pref = context.getSharedPreferences("usage_counts", android.content.Context.MODE_MULTI_PROCESS);
        this.editor = pref.edit();
        this.pref2 = context.getSharedPreferences("most_recent_usage", android.content.Context.MODE_MULTI_PROCESS);
        this.editor2 = pref2.edit();
        this.pref_minutely = context.getSharedPreferences("minutely_ewma", android.content.Context.MODE_MULTI_PROCESS);
        this.editor_minutely = pref_minutely.edit();
        this.pref_hourly = context.getSharedPreferences("hourly_ewma", android.content.Context.MODE_MULTI_PROCESS);
        this.editor_hourly = pref_hourly.edit();
        this.pref_daily = context.getSharedPreferences("daily_ewma", android.content.Context.MODE_MULTI_PROCESS);
        this.editor_daily = pref_daily.edit();
    }

    /**
     * Copies every stored entry, except filtered packages, into the matching map. It overwrites
     * keys already present but never removes keys the stores lack. Each value is cast to the type
     * the writers use (Integer, Long, Float), so an entry of another type throws
     * ClassCastException.
     */
    public void load(){
        android.util.Log.d("UsageCountTracker","Loading usage counts");
        int usage_count = 0;
        Map<String,?> keys = pref.getAll();
        for(String next_pkg: keys.keySet()) {
            usage_count=(int)keys.get(next_pkg);
            if(!to_filter.contains(next_pkg)) {
                this.usageCounts.put(next_pkg, usage_count);
                android.util.Log.d("UsageCountTracker","Usage counts: "+next_pkg+","+usage_count);
            }
        }
        Map<String,?> keys2 = pref2.getAll();
        for(String next_pkg: keys2.keySet()) {
            long most_recent2=(long)keys2.get(next_pkg);
            if(!to_filter.contains(next_pkg)) {
                this.mostRecent.put(next_pkg, most_recent2);
                android.util.Log.d("UsageCountTracker","Most recent: "+next_pkg+","+most_recent2);
            }
        }
        float ewma_hourly=0;
        Map<String,?> keys3 = pref_hourly.getAll();
        for(String next_pkg: keys3.keySet()) {
            ewma_hourly=(float)keys3.get(next_pkg);
            if(!to_filter.contains(next_pkg)) {
                this.ewmaHourlies.put(next_pkg, ewma_hourly);
            }
        }
        float ewma_minutely=0;
        Map<String,?> keys4 = pref_minutely.getAll();
        for(String next_pkg: keys4.keySet()) {
            ewma_minutely=(float)keys4.get(next_pkg);
            if(!to_filter.contains(next_pkg)) {
                this.ewmaMinutelies.put(next_pkg, ewma_minutely);
            }
        }
        float ewma_daily=0;
        Map<String,?> keys5 = pref_daily.getAll();
        for(String next_pkg: keys5.keySet()) {
            ewma_daily=(float)keys5.get(next_pkg);
            if(!to_filter.contains(next_pkg)) {
                this.ewmaDailies.put(next_pkg, ewma_daily);
            }
        }

    }

    /**
     * The three score updates run inside this log call, before mostRecent changes, so each decays
     * from the previous time and commits on its own. Only afterwards is the count raised, with a
     * new package starting at 1, and the time replaced; both are then committed.
     */
    public void increment(String key, long currentTime) {
        android.util.Log.d("UsageCountTracker","Increment EWMAs for "+key+": "+this.updateEWMAMinutely(key,true, getMostRecent(key),currentTime)+","+this.updateEWMAHourly(key,true, getMostRecent(key),currentTime)+","+this.updateEWMADaily(key,true, getMostRecent(key),currentTime));
        if (!this.usageCounts.containsKey(key)){
            this.usageCounts.put(key, 1);
        }
        else{
            int old_value=(int)this.usageCounts.get(key);
            this.usageCounts.put(key, old_value+1);
        }
        this.mostRecent.put(key, currentTime);
        this.editor.putInt(key, (int)this.usageCounts.get(key));
        this.editor.commit();
        android.util.Log.d("UsageCountTracker","Increment usage count for "+key+" - new count "+this.usageCounts.get(key));
        this.editor2.putLong(key, (long)this.mostRecent.get(key));
        this.editor2.commit();
    }


    /**
     * The context argument, not the field, supplies the PackageManager; passing 0 requests no
     * extra metadata for each ApplicationInfo.
     */
    public List getListOfPackagegesOnPhone(Context context){
        final PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);

        List<String> ret=new ArrayList<>();
        for (ApplicationInfo packageInfo : packages) {
            // updated system apps and non-system apps are kept
            if((packageInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)!=0){
                ret.add(packageInfo.packageName);
            }else{
                if((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM)!=1){
                    ret.add(packageInfo.packageName);
                }
            }
        }
        return ret;
    }

    /**
     * -1 means no recorded time, which makes the update methods fall back to their four-unit
     * default.
     */
    public long getMostRecent(String key){
        if (!this.mostRecent.containsKey(key)){
            return -1L;
        }
        return (long)this.mostRecent.get(key);
    }

    public int getUsageCount(String key){
        if (!this.usageCounts.containsKey(key)){
            return 0;
        }
        return (int)this.usageCounts.get(key);
    }


    /**
     * Ranks packages by raw use count only, highest first, through the Pair ordering.
     */
    public List getMostPopularOld(){
        SortedSet<Pair> pairs = new TreeSet<Pair>();
        for (String key : (Set<String>) this.usageCounts.keySet()) {
            if(!this.to_filter.contains(key)) {
                pairs.add(new Pair(key, (int) this.usageCounts.get(key)));
            }
        }
        List<String> ret = new ArrayList<String>();
        for (Pair pair : pairs) {
           ret.add(pair.key);
        }
        return ret;
    }

    // orders the entries by ascending value; consumes passedMap
    public LinkedHashMap sortHashMapByValues(Map passedMap) {
        List mapKeys = new ArrayList(passedMap.keySet());
        List mapValues = new ArrayList(passedMap.values());
        // Keys are sorted as well, so among equal values the alphabetically first key is taken
        // first.
        Collections.sort(mapValues);
        Collections.sort(mapKeys);

        LinkedHashMap sortedMap =
                new LinkedHashMap();

        Iterator valueIt = mapValues.iterator();
        while (valueIt.hasNext()) {
            Object val = valueIt.next();
            Iterator keyIt = mapKeys.iterator();

            while (keyIt.hasNext()) {
                Object key = keyIt.next();
                // Values are matched by their string form. Removing the matched key from both
                // passedMap and mapKeys makes duplicate values go to different keys.
                String comp1 = passedMap.get(key).toString();
                String comp2 = val.toString();

                if (comp1.equals(comp2)){
                    passedMap.remove(key);
                    mapKeys.remove(key);
                    // The cast needs Double values, which getWeightedProbabilities supplies.
                    sortedMap.put((String)key, (Double)val);
                    break;
                }

            }

        }
        return sortedMap;
    }

    /**
     * Combines the four distributions per package as (overall + daily + hourly + 0.25 × minutely)
     * / 3.25, a weighted mean because the weights sum to 3.25. For example, 0.5, 0.4, 0.2 and 0.8
     * give (0.5 + 0.4 + 0.2 + 0.2) / 3.25 = 0.4.
     */
    public Map getWeightedProbabilities(){
        Map<String, Double> ret=new HashMap<>();
        Map hourly=getHourlyProbabilities();
        Map minutely=getMinutelyProbabilities();
        Map daily=getDailyProbabilities();
        Map overall=getOverallProbabilities();
        // Only packages that have a minutely score are ranked.
        for(Object k: minutely.keySet()){
            String pkg=(String)k;
            try{
                android.util.Log.d("UsageCountTracker","Overall probability for package "+pkg+": "+overall.get(pkg));
                android.util.Log.d("UsageCountTracker","Minutely probability for package "+pkg+": "+minutely.get(pkg));
                android.util.Log.d("UsageCountTracker","Hourly probability for package "+pkg+": "+hourly.get(pkg));
                android.util.Log.d("UsageCountTracker","Daily probability for package "+pkg+": "+daily.get(pkg));
                double total_probability=(double)overall.get(pkg)+(double)daily.get(pkg)+(double)hourly.get(pkg)+0.25*(double)minutely.get(pkg);
                total_probability=total_probability/3.25;
                android.util.Log.d("UsageCountTracker", "Total probability for package "+pkg+": "+total_probability);
                ret.put(pkg, total_probability);
            }catch(Exception e){
                // A package missing from another map makes get return null and its unboxing throw,
                // so it scores 0.0.
                ret.put(pkg, 0.0);
            }
        }
        return sortHashMapByValues(ret);
    }

    public List getMostPopular() {
        long t=System.currentTimeMillis();
        android.util.Log.e("UCT", "getMostPopular started "+t);
        // Reopening and reloading first picks up uses committed by increment, including from
        // another process.
        this.refreshPreferences();
        android.util.Log.e("UCT","getMostPopular mark1 "+(System.currentTimeMillis()-t));
        this.load();
        long t2=System.currentTimeMillis();
        android.util.Log.e("UCT", "getMostPopular mark2 "+(t2-t));
        long t3=System.currentTimeMillis();
        // Decays every known package to t3 without adding a use. commit false defers all writes to
        // the four commits below. Setting mostRecent to t3 means the next decay counts only time
        // after this call, so repeated calls never decay the same interval twice.
        for(Object k: this.usageCounts.keySet()){
            String pkg=(String)k;
            long mostRecent=getMostRecent(pkg);
            this.updateEWMAMinutely(pkg, false, mostRecent, t3,false);
            this.updateEWMAHourly(pkg, false, mostRecent, t3,false);
            this.updateEWMADaily(pkg, false, mostRecent, t3,false);
            this.mostRecent.put(pkg, t3);
            this.editor2.putLong(pkg, (long)this.mostRecent.get(pkg));
        }
        long nextTime=System.currentTimeMillis();
        android.util.Log.e("UCT", "getMostPopular mark3 "+(t2-t));
        editor_minutely.commit();
        editor_hourly.commit();
        editor_daily.commit();
        editor2.commit();
        android.util.Log.e("UCT", "getMostPopular mark4 "+(System.currentTimeMillis()-t));
        Map weighted=getWeightedProbabilities();
        List ret=new ArrayList<String>();
        for(Object k: weighted.keySet()){
            String pkg=(String)k;
            // The weighted map iterates in ascending order, so inserting each key at the front
            // leaves the highest probability first.
            ret.add(0, pkg);
        }
        android.util.Log.d("UsageCountTracker","Result list: "+ret.toString());
        android.util.Log.e("UCT", "getMostPopular mark5 "+(System.currentTimeMillis()-t));
        return ret;
    }

    /**
     * Ranks by count, larger first, comparing the doubles directly; equal counts compare as 0.
     */
    public class AppCount implements Comparable<AppCount> {
        String pkg;
        double count;

        public AppCount(String pkg, double count) {
            this.pkg = pkg;
            this.count = count;
        }

        @Override
        public int compareTo(AppCount other) {
            if (other.count - this.count > 0) {
                return 1;
            }
            if (other.count - this.count < 0) {
                return -1;
            }
            return 0;
        }
    }

}
