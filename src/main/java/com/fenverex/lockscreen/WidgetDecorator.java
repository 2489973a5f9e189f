/*
 * Declares theme and background color changes, each with a reset to default.
 */
package com.fenverex.lockscreen;

public interface WidgetDecorator {

	public void changeAppTheme(int themeId);

	public void setDefaultAppTheme();

	public void changeWidgetBackgroundColor(int color);

	public void setDefaultBackgroundColor();
}
