/*
 * Holds a single public type string and no behavior.
 */
package com.fenverex.lockscreen;

public class WidgetData {

	public String type;
}
