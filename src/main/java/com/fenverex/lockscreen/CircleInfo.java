/*
 * Pairs a title with the drawable shown for it.
 */
package com.fenverex.lockscreen;

import android.graphics.drawable.Drawable;

public class CircleInfo {
	public Drawable drawable;
	public String title;
}
