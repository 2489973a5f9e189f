package com.fenverex.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Util {
  /**
   * Static, so one flag is shared by the whole process.
   */
  private static boolean isWidgetCOnfigurationENabled = false;

  /**
   * Julian day number of 1970-01-01, the epoch. CalendarContract's START_DAY and END_DAY are
   * Julian day numbers, so subtracting this gives whole days since the epoch.
   */
  public static final long JULIAN_DATE_OFFSET = 2440588L;

  /** 24 * 60 * 60 * 1000. */
  public static final long MILLISECONDS_PER_DAY = 86400000L;
  public interface IPredicate<T> { boolean apply(T type); }

  /**
   * Returns a new list in the source's order; the source collection is left as it is.
   */
  public static Collection filter(Collection target, IPredicate predicate) {
    Collection result = new ArrayList();
    for (Object element: target) {
      if (predicate.apply(element)) {
        result.add(element);
      }
    }
    return result;
  }



  /**
   * Convert Dp to Pixel
   */
  public static float convertDpToPixel(float dp, Context context){
    Resources resources = context.getResources();
    DisplayMetrics metrics = resources.getDisplayMetrics();
    // 160 dpi is the baseline density, e.g. 10 dp at 480 dpi gives 30 px.
    float px = dp * (metrics.densityDpi / 160f);
    return px;
  }

  /**
   * Convert Pixel to Dp
   */
  public static float convertPixelsToDp(float px, Context context){
    Resources resources = context.getResources();
    DisplayMetrics metrics = resources.getDisplayMetrics();
    // Inverse of convertDpToPixel, e.g. 30 px at 480 dpi gives 10 dp.
    float dp = px / (metrics.densityDpi / 160f);
    return dp;
  }

  //real display height and width
  public static int getDisplayHeight(Context context){
    int apiVersion = Build.VERSION.SDK_INT;
    WindowManager windowManager = ((WindowManager) context
        .getSystemService(Context.WINDOW_SERVICE));
    Display display = windowManager.getDefaultDisplay();
    int displayHeight = 0;

    if (apiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      DisplayMetrics metrics = new DisplayMetrics();
      // Real metrics give the full display size, system bars included.
      display.getRealMetrics(metrics);
      displayHeight = metrics.heightPixels;
    } else {
      displayHeight = display.getHeight(); // deprecated
    }
    return displayHeight;
  }

  public static int getDisplayWidth(Context context){
    int apiVersion = Build.VERSION.SDK_INT;
    WindowManager windowManager = ((WindowManager) context
        .getSystemService(Context.WINDOW_SERVICE));
    Display display = windowManager.getDefaultDisplay();
    int displayWidth = 0;

    if (apiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      DisplayMetrics metrics = new DisplayMetrics();
      display.getRealMetrics(metrics);
      displayWidth = metrics.widthPixels;
    } else {
      displayWidth = display.getWidth(); // deprecated
    }
    return displayWidth;
  }

  public static boolean isWidgetConfigurationModeEnabled(){
    return isWidgetCOnfigurationENabled;
  }

  public static void setWidgetConfigurationMode(boolean mode){
    isWidgetCOnfigurationENabled = mode;
  }

  /**
   * Sorts ascending by value; values must be Comparable with each other. Equal values keep the
   * map's iteration order because the sort is stable.
   */
  public static Map sortByValue(Map map) {
    List list = new LinkedList(map.entrySet());
    Collections.sort(list, new Comparator() {
      public int compare(Object o1, Object o2) {
        return ((Comparable) ((Map.Entry) (o1)).getValue())
            .compareTo(((Map.Entry) (o2)).getValue());
      }
    });

    // LinkedHashMap keeps the sorted order for iteration.
    Map result = new LinkedHashMap();
    for (Iterator it = list.iterator(); it.hasNext();) {
      Map.Entry entry = (Map.Entry) it.next();
      result.put(entry.getKey(), entry.getValue());
    }
    return result;
  }

  /**
   * Registers a receiver of broadcasts that only the system and this app send: not exported
   * (Android 13 and later ask for the choice).
   */
  public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
    if (Build.VERSION.SDK_INT >= 33)
      context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    else
      context.registerReceiver(receiver, filter);
  }
}
