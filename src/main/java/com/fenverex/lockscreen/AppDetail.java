/*
 * Holds an app's label, name, icon and package name; no behavior.
 */
package com.fenverex.lockscreen;

import android.graphics.drawable.Drawable;

public class AppDetail {
   CharSequence label;
   String name;
   Drawable icon;
   String packageName;
}
