/*
 * Lists what a lock screen host exposes: the widget factory, layout engine and widget placer, plus
 * untyped lists of widgets, rows, used rows, event rows and Yelp items.
 */
package com.fenverex.lockscreen;

import java.util.ArrayList;

public interface LockScreen
{
	public WidgetFactory getWidgetFactory();

	public ArrayList getWidgets();

	public ArrayList getRows();

	public ArrayList getRowsUsed();

	public ArrayList getYelpItem();

	public LayoutEngine getLayoutEngine();

	public ArrayList getEventRows();

	public DynamicWidgetPlacer getWidgetPlacer();


}
