package com.fenverex.lockscreen;

import android.util.Log;
import android.view.View;

import com.fenverex.delvvapp.RowItem;
import com.fenverex.lockscreen.WidgetFactory.WidgetType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/* Decides which widgets to put up next */
public class WidgetPlacer {

	private static final String TAG = "WidgetPlacer";

	/**
	 * Entry i is the display name of entry i in widget_priorities_by_type. The static block pairs
	 * them by index.
	 */
	public static List<String> widget_display_names = Arrays
			.asList(new String[] { "Messaging", "Notifications",
					"App Usage Suggestions", "Calendar", "Weather",
					"To Do List", "Alarm Clock", "Media Player",
					"Map (beta)", "Nearby Places",
					"Battery Notifications", "Do Not Disturb",
					"Restaurant Suggestions", "Phone Information",
					"Stats Information", "Event Suggestions",
					"News and Web Content", "Empty Widget", "OnDemand widget", "Gesture Search" });

	/**
	 * The index in this list is the priority returned by get_priority_for_widget(WidgetType). A
	 * higher index is overridden first, e.g. MESSAGING_WIDGET is 0 and GESTURE_WIDGET is 19.
	 */
	public static List<WidgetType> widget_priorities_by_type = Arrays.asList(
			WidgetType.MESSAGING_WIDGET, WidgetType.NOTIFICATION_WIDGET,
			WidgetType.APP_WIDGET, WidgetType.CALENDAR_WIDGET,
			WidgetType.WEATHER_WIDGET, WidgetType.TODO_WIDGET,
			WidgetType.ALARM_WIDGET, WidgetType.MEDIA_PLAYER,
			WidgetType.MAP_WIDGET, WidgetType.NEAR_BY,
			WidgetType.BATTERY_WIDGET, WidgetType.QUIET_WIDGET,
			WidgetType.DINING_WIDGET, WidgetType.PHONE_WIDGET,
			WidgetType.STATS_WIDGET, WidgetType.EVENTS_WIDGET,
			WidgetType.CONTENT_WIDGET, WidgetType.EMPTY_WIDGET, 
			WidgetType.ONDEMAND_WIDGET, WidgetType.GESTURE_WIDGET);

	public static ArrayList widget_available = new ArrayList(Arrays.asList(
			"Empty Widget", "Messaging", "Notifications", "Calendar", "Weather",
			"To Do List", "Alarm Clock", "Media Player", "Nearby Places",
			"Battery Notifications", "Do Not Disturb",
			"Restaurant Suggestions", "Phone Information", "Stats Information",
			"News and Web Content", "Gesture Search"));

	/**
	 * Parallel to widget_priorities_by_type: a type maps to a class, and a class back to a type,
	 * through the shared index. Reordering one list requires reordering the other.
	 */
	static List<Class> widget_priorities_by_class = Arrays.asList(
			(Class) MessagingWidget.class, (Class) NotificationWidget.class,
			(Class) AppWidget.class, (Class) CalendarWidget.class,
			(Class) WeatherWidget.class, (Class) TodoWidget.class,
			(Class) AlarmWidget.class, (Class) MediaPlayerWidget.class,
			(Class) MapWidget.class, (Class) NearBy.class,
			(Class) BatteryWidget.class, (Class) QuietWidget.class,
			(Class) DiningWidget.class, (Class) PhoneWidget.class,
			(Class) StatisticsWidget.class, (Class) EventWidget.class,
			(Class) ContentWidget.class, (Class) EmptyWidget.class, 
			(Class) OnDemandWidget.class, (Class) SearchWidget.class);

	/**
	 * Entry i becomes the color of class i in widget_priorities_by_class. The list needs at least
	 * as many entries as that list, or the static block throws.
	 */
	static List widget_colors = Arrays.asList("#777777", "#459ceb", // blue
			"#ff4e52", // red
			"#ec5a27", // orange - calendar
			"#3671b5", // weather
			"#488580", // todos
			"#5f7d8a", // alarm
			"#5f7d8a", // media player
			"#777777", "#3671b5", // blue
			"#5f7d8a", // battery
			"#777777", // don't disturb
			"#777777", "#777777", // phone
			"#777777", // stats
			"#777777", // events
			"#777777", // news
			"#777777", // empty
			"#777777", // ondemand
			"#777777"); // Gesture Search

	public static HashMap<WidgetType, String> widget_names_by_type = new HashMap<WidgetType, String>();
	public static HashMap widget_colors_by_class = new HashMap();

	/**
	 * The constructor replaces this with LockScreenService.getWidgetCount(). widget_positions is
	 * indexed up to this value, so it must not exceed its 8 entries.
	 */
	public int MAX_NUM_WIDGETS = 8; // overwritten in the constructor

	static {
		for (int i = 0; i < widget_priorities_by_class.size(); i++) {
			widget_colors_by_class.put(widget_priorities_by_class.get(i),
					widget_colors.get(i));
		}

		for (int i = 0; i < widget_priorities_by_type.size(); i++) {
			widget_names_by_type.put(widget_priorities_by_type.get(i),
					widget_display_names.get(i));
		}
		// ON_DEMAND only marks slots and has no widget class, so its name is added separately.
		widget_names_by_type.put(WidgetType.ON_DEMAND, "Auto Assigned");
	}

	/* initializer list */
	WidgetType[] widget_positions = new WidgetType[] {
			WidgetType.CALENDAR_WIDGET, WidgetType.TODO_WIDGET,
			WidgetType.WEATHER_WIDGET, WidgetType.ON_DEMAND,
			WidgetType.APP_WIDGET, WidgetType.QUIET_WIDGET,
			WidgetType.NOTIFICATION_WIDGET, WidgetType.ON_DEMAND };

	WidgetType filler_widget = WidgetType.CONTENT_WIDGET;

	/* if widget for a given position is not displayed, then these widgets can
	   be selected to fill the display */
	WidgetType[] on_demand_widgets = new WidgetType[] {
			WidgetType.MESSAGING_WIDGET, WidgetType.NEAR_BY,
			WidgetType.BATTERY_WIDGET, WidgetType.ALARM_WIDGET,
			WidgetType.MEDIA_PLAYER, 
			WidgetType.MAP_WIDGET,
			WidgetType.DINING_WIDGET,
			WidgetType.PHONE_WIDGET, WidgetType.STATS_WIDGET,
			WidgetType.CONTENT_WIDGET, WidgetType.ONDEMAND_WIDGET,
			WidgetType.EVENTS_WIDGET, 
			WidgetType.EMPTY_WIDGET
			};

	/* these are references to important lockscreen service objects */
	LockScreenService lockScreenService;
	ArrayList widgets; // for convenience, shared with lockscreen service
	LayoutEngine layoutEngine; // equal to lockscreenservice.layoutEngine
	WidgetFactory mWidgetFactory; // convenience

	WidgetPlacer(LockScreenService lockScreenService_) {

		lockScreenService = lockScreenService_;
		// This is the same list object as the service's, so every add or remove here changes the
		// service's list.
		widgets = lockScreenService.widgets;
		layoutEngine = lockScreenService.layoutEngine;
		mWidgetFactory = lockScreenService.mWidgetFactory;
		MAX_NUM_WIDGETS = LockScreenService.getWidgetCount();

	} // constructor

	/* insert widget into position, shifting the subsequent widgets to the right */
	private void insert_widget(int pos, LockscreenWidget widget) {

		/* can't insert empty widget */
		if (widget == null)
			return;

		/* can't insert into empty set of widgets */
		if (widgets.size() <= 0)
			return;

		widget.pos = pos;

		/* add this to our array of widgets */
		widgets.add(pos, widget);

		/* add this widget as a view to layout engine */
		layoutEngine.insert_widget(widget, pos);
		// Unlike replace_widget, an insert always makes the view visible and redraws.
		widget.widget_view.setVisibility(View.VISIBLE);
		widget.formatWidgetInfo();
		
		Log.e(TAG, "layout_circle called from insert_widget");
		layoutEngine.layout_circle();
		layoutEngine.invalidate();
		
	} // insert_widget(widget)

	/* to be used only if one removes a widget and then inserts another widget */
	private void remove_and_replace_widget(int pos, LockscreenWidget widget) {

		boolean removed = false;
		/* can not remove only widget */
		if ((widgets.size() > 0) && (pos < widgets.size())) {

			// remove shifts later widgets left and add at the same pos shifts them back, so the
			// other widgets keep their indexes.
			LockscreenWidget oldWidget = (LockscreenWidget) widgets.remove(pos); // remove
																				 // position
			layoutEngine.removeWidget(oldWidget);
			removed = true;

			// With no replacement the slot stays removed and the list shrinks by one.
			if (widget == null) {
				Log.e(TAG, "layout_circle called from remove_and_replace_widget");
				layoutEngine.layout_circle();
				layoutEngine.invalidate();
				return;
			}
		}

		/* can't insert empty widget */
		if (widget == null)
			return;

		/* can't insert into empty set of widgets */
		if (widgets.size() <= 0 && !removed)
			return;

		// A pos equal to the list size appends. A larger pos throws from add.
		widget.pos = pos;

		/* add this to our array of widgets */
		widgets.add(pos, widget);

		/* add this widget as a view to layout engine */
		layoutEngine.insert_widget(widget, pos);
		widget.formatWidgetInfo();

		/* updating layout if not in interstitial mode */
		if (!layoutEngine.interstitial && widget.widget_view.getAlpha() != 0) {
			widget.widget_view.setVisibility(View.VISIBLE);
			Log.e(TAG, "layout_circle called from remove_and_replace_widget");

			layoutEngine.layout_circle();
			layoutEngine.invalidate();

		}
	}

	/* replace the widget at a given position */
	private void replace_widget(int pos, LockscreenWidget widget) {

		if (widget == null)
			return;
		if (widgets.size() <= 0)
			return;

		if (pos < widgets.size()) {
			LockscreenWidget oldWidget = (LockscreenWidget) widgets.remove(pos);
			layoutEngine.removeWidget(oldWidget);
		}

		/* put ourselves in the same position as that widget */
		widget.pos = pos;

		/* add this to our array of widgets */
		widgets.add(pos, widget);

		/* add this widget as a view to layout engine */
		layoutEngine.insert_widget(widget, pos);
		widget.formatWidgetInfo();

		/* updating layout if not in interstitial mode */
		if (!layoutEngine.interstitial && widget.widget_view.getAlpha() != 0) {
			widget.widget_view.setVisibility(View.VISIBLE);
			Log.e(TAG, "layout_circle called from replace_widget");
			layoutEngine.layout_circle();
			layoutEngine.invalidate();
		}
	}

	/* return the index in the widgets array list where a certain type of widget
	   is found */
	public int getDisplayedIndex(WidgetType type) {
		int index = -1;
		// A type absent from the list, such as ON_DEMAND, gives -1 and get(-1) throws. Callers
		// check for ON_DEMAND before calling this.
		int idx = widget_priorities_by_type.indexOf(type);
		Class c = (Class) widget_priorities_by_class.get(idx);

		for (int i = 0; i < widgets.size(); i++) {

			if (c.isInstance(widgets.get(i))) {
				index = i;
				break;
			}
		}
		return index;
	}

	/* return position of content widget in a given array list */
	public int getPosition(WidgetType type) {

		// This looks only for a ContentWidget, whatever type is passed, and returns -1 if there is
		// none.
		int pos = -1;
		for (int i = 0; i < widgets.size(); i++) {
			if (widgets.get(i) instanceof ContentWidget) {
				pos = i;
				break;
			}
		}
		return pos;
	}

	/* get the importance of a type of widget */
	public int get_priority_for_widget(LockscreenWidget widget) {
		// This uses the exact class, so a subclass of a listed widget gets -1. isAlreadyDisplayed,
		// by contrast, matches subclasses through isInstance.
		return widget_priorities_by_class.indexOf(widget.getClass());
	}

	public int get_priority_for_widget(WidgetType type) {
		int priority = widget_priorities_by_type.indexOf(type);
		return priority;
	}

	public WidgetType get_type_for_widget(LockscreenWidget widget) {
		// A widget whose class is not listed gives -1 here, and get(-1) throws
		// IndexOutOfBoundsException.
		int idx = widget_priorities_by_class.indexOf(widget.getClass());
		return (WidgetType) widget_priorities_by_type.get(idx);
	}

	public boolean isAlreadyDisplayed(WidgetType type) {
		int idx = widget_priorities_by_type.indexOf(type);
		Class c = (Class) widget_priorities_by_class.get(idx);

		for (int i = 0; i < widgets.size(); i++) {

			if (c.isInstance(widgets.get(i)))
				return true;
		}

		return false;
	}

	public boolean isItWeekend() {
		Calendar c = Calendar.getInstance();
		int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);

		// Friday is counted as part of the weekend here.
		if (dayOfWeek == Calendar.FRIDAY || dayOfWeek == Calendar.SATURDAY
				|| dayOfWeek == Calendar.SUNDAY)
			return true;
		else
			return false;
	}

	/*
	 * decide what to override if a certain widget is to be shown
	 */
	public int override_widget(WidgetType type) {

		/* get index in array list widgets of found widget if any */
		Log.e(TAG, "override_widget called for type " + type);
		int pos = getDisplayedIndex(type);

		/* if widget found earlier, override that */
		if (pos != -1) {

			((LockscreenWidget) widgets.get(pos)).loadWidgetInfo();
			((LockscreenWidget) widgets.get(pos)).formatWidgetInfo();
			Log.e(TAG, "existing widget of type " + type
					+ " found in position " + pos);
		}

		/* otherwise we need to find a corresponding position */
		else {

			if (widgets.size() < MAX_NUM_WIDGETS) {

				// add new widget in empty space
				for (int temp = 0; temp < widgets.size(); temp++) {
					// This finds the lowest slot below the list size that no widget's pos holds
					// and inserts there. E.g. pos values 0,1,3 give a gap at 2. If every such slot
					// is held, control falls through to the override search below.
					if (!isSlotUsed(temp)) {
						override_widget_in_position(temp, type, true);
						return temp;
					}
				}
			}

			// override old widget
			/* initialize searching sentinels */
			int temp = 0;
			// The highest index is the least important widget and is replaced first. A strict >
			// keeps the earliest of equal priorities. A widget of an unlisted class has priority
			// -1 and is never chosen. With no widgets, pos stays -1 and replace_widget returns
			// without change.
			int max_priority = -1;
			int maxpos = -1;

			/* search for widget to override, based on priority */
			for (Iterator iter = widgets.iterator(); iter.hasNext();) {

				LockscreenWidget temp_widget = (LockscreenWidget) iter.next();
				int priority = get_priority_for_widget(temp_widget);

				if (priority > max_priority) {
					maxpos = temp;
					max_priority = priority;
				}
				temp++;
			}

			/* replace */
			pos = maxpos; // replace with maxpos
			Log.e(TAG, "overriding old widget found in position " + pos);

			override_widget_in_position(pos, type);

		}

		// always return the position that is overriden
		return pos;
	}

	public void override_widget_in_position(int pos, WidgetType type) {
		override_widget_in_position(pos, type, false);
	}

	private boolean isSlotUsed(int slot) {
		for (int i = 0; i < widgets.size(); i++) {
			if (((LockscreenWidget) widgets.get(i)).pos == slot)
				return true;
		}
		return false;
	}

	/* populate a widget and override widget at pos with it */
	public void override_widget_in_position(int pos, WidgetType type, boolean insert) {

		/* if events widget is requested, we should handle it differently */
		Log.e(TAG, "override_widget_in_position called with args: " + pos
				+ "," + type);
		// Events, and dining at lunch time, are built from service data rather than the factory
		// defaults.
		if (type == WidgetType.EVENTS_WIDGET) {
			LockscreenWidget new_widget = populate_event_widget();
			if (insert)
				insert_widget(pos, new_widget);
			else
				replace_widget(pos, new_widget);
		}
		/* if dining widget is requested, we handle it differently */
		else if (type == WidgetType.DINING_WIDGET
				&& LockScreenService.isItLunchTime()) {
			LockscreenWidget new_widget = populate_dining_widget();

			/* replace with new widget */
			if (insert)
				insert_widget(pos, new_widget);
			else
				replace_widget(pos, new_widget);
		}
		/* if media player already shown, don't replace it */
		else if (type == WidgetType.MEDIA_PLAYER
				&& isAlreadyDisplayed(WidgetType.MEDIA_PLAYER)) {
			// do nothing
		}

		/* populate widget from factory */
		else {

			// The factory may return null, and then insert_widget and replace_widget do nothing.
			LockscreenWidget new_widget = mWidgetFactory.populateWidget(
					lockScreenService, layoutEngine, type, false);

			/* log if null and position to be overridden alike */
			if (new_widget == null) {
				Log.e(TAG, "Calling replace_widget at position " + pos
						+ " with null widget");
			} else {
				Log.e(TAG, "Calling replace_widget at position "
						+ pos + " with widget "
						+ new_widget.getClass().getName());
			}

			/* replace with new widget */
			if (insert)
				insert_widget(pos, new_widget);
			else
				replace_widget(pos, new_widget);

		} // basic case when nothing special
	}

	/* place all widgets */
	public void place_all_widgets() {

		/* make a list of all onDemand widgets */
		ArrayList onDemandWidgets = new ArrayList();

		/* populate all widgets */
		int size = MAX_NUM_WIDGETS;

		/*
		 * populate one widget of each OnDemand type, since we may have to
		 * display them
		 */
		for (WidgetType type : on_demand_widgets) {

			if (type != WidgetType.CONTENT_WIDGET) {

				/* if it is the weekend, show events widget in 30% of cases */
				if (type == WidgetType.EVENTS_WIDGET && isItWeekend()
						&& Math.random() < 0.3) {

					LockscreenWidget w = populate_event_widget();
					if (w != null)
						onDemandWidgets.add(w);
				}

				/* if it is lunch time, show dining widget in 30% of cases */
				else if (type == WidgetType.DINING_WIDGET
						&& LockScreenService.isItLunchTime()
						&& Math.random() < 0.3) {

					LockscreenWidget w = populate_dining_widget();
					if (w != null)
						onDemandWidgets.add(w);
				}
				/* other on demand widgets are handled by widget factory */
				else {
					LockscreenWidget w = mWidgetFactory.populateWidget(
							lockScreenService, layoutEngine, type, false);
					if (w != null)
						onDemandWidgets.add(w);
				}
			} // if not content widget
			else {
				LockscreenWidget w = populate_content_widget();
				if (w != null)
					onDemandWidgets.add(w);
			}
		}

		/* initialize the other widgets that are presently fixed */
		for (int i = 0; i < size; i++) {
			WidgetType type = widget_positions[i];

			/* if it is OnDemand, then populate later */
			if (type == WidgetType.ON_DEMAND) {

				// DO NOTHING
			}

			else {

				Log.e(TAG, "creating widget of type " + type);
				LockscreenWidget new_widget = mWidgetFactory.populateWidget(
						lockScreenService, layoutEngine, type, false);
				if (new_widget != null) {
					new_widget.pos = i;
					// Fixed widgets are appended, not inserted, so list index and pos can differ.
					// With the default layout the list holds slots 0,1,2,4,5,6 and then 3,7. A
					// null factory result leaves that slot out entirely.
					widgets.add(new_widget);
					Log.e(TAG, "adding widget of type " + type
							+ " to position " + i);
				}
			}
		}

		/* fill in on_demand widgets */
		int onDemandCounter = 0;
		// On-demand widgets fill ON_DEMAND slots in on_demand_widgets order. Any left over are
		// discarded, and once they run out, content widgets fill the rest.
		for (int i = 0; i < size; i++) {
			if (widget_positions[i] == WidgetType.ON_DEMAND) {
				if (onDemandCounter < onDemandWidgets.size()) {
					LockscreenWidget new_widget = (LockscreenWidget) onDemandWidgets
							.get(onDemandCounter++);
					if (new_widget != null) {
						new_widget.pos = i;
						widgets.add(new_widget);
					}
				}
				/* if no more on demand widgets left, display content widgets */
				else {
					LockscreenWidget new_widget = populate_content_widget();
					if (new_widget != null) {
						new_widget.pos = i;
						widgets.add(new_widget);
					}
				}
			}
		} // for loop on widget size

	} // place widgets

	/* return a new content widget */
	public LockscreenWidget populate_content_widget() {

		int index = (int) (Math.random() * (lockScreenService.mRows.size() / 2));
		RowItem rowitem = null;
		// This scans forward from index, skipping rows already used or without a description. The
		// chosen row is recorded in rows_used so two content widgets never share a row. If no row
		// qualifies, a null row goes to the factory.
		while ((rowitem == null) && (index < lockScreenService.mRows.size())) {
			rowitem = (RowItem) lockScreenService.mRows.get(index++);
			if (lockScreenService.rows_used.contains(rowitem)
					|| (rowitem.description == null))
				rowitem = null;
			else
				lockScreenService.rows_used.add(rowitem);
		}

		LockscreenWidget new_widget = mWidgetFactory.populateWidget(
				lockScreenService, layoutEngine,
				WidgetType.CONTENT_WIDGET, rowitem, null);

		return new_widget;

	} // populate_content_widget()

	/* populate dining widget whenever it is lunch time */
	public LockscreenWidget populate_dining_widget() {

		int start = 0;
		int index = 10;
		if (lockScreenService.mYelpItem == null) {
		}
		if (lockScreenService.mYelpItem != null)
			index = lockScreenService.mYelpItem.size();

		if (lockScreenService.mYelpItem != null)
			Log.e("Dining Widget", "Yelp item size is "
					+ lockScreenService.mYelpItem.size());
		// The value is in [0, size) of mYelpItem, or in [0, 10) when the list is null.
		int setIndex = (int) (Math.random() * index) + 0;
		LockscreenWidget new_widget = null;

		if (lockScreenService.mYelpItem != null
				&& lockScreenService.mYelpItem.size() != 0) {

			YelpItem yelpItem = null;

			/* start from the random index if it is in range, else from 0 */
			if (lockScreenService.mYelpItem.size() <= setIndex) {
				setIndex = 0;
			} else {
				start = setIndex;
			}
			// This takes the first non-null item from start, and setIndex records which item was
			// used. An empty or null list goes to the factory as null with index -1.
			while (yelpItem == null
					&& start < lockScreenService.mYelpItem.size()) {
				yelpItem = (YelpItem) lockScreenService.mYelpItem.get(start);
				setIndex = start;
				start++;
			}
			new_widget = mWidgetFactory.populateWidget(lockScreenService,
					layoutEngine, WidgetType.DINING_WIDGET, yelpItem, setIndex,
					null);
		} else {
			Log.e("Dining Widget", "Null From here");
			new_widget = mWidgetFactory.populateWidget(lockScreenService,
					layoutEngine, WidgetType.DINING_WIDGET, null, -1, null);
		}
		return new_widget;

	} // populate_dining_widget

	/* populate event widget */
	public LockscreenWidget populate_event_widget() {

		/* number of event rows */
		int size = lockScreenService.mEventRows.size();

		/* get a random index, and iterate on rows after that */
		int start = 0;
		Random rand = new Random();
		int index = start + rand.nextInt() % Math.max(size - start, 1);
		RowItem row_item = null;

		/* find the first non-null row item */
		while ((row_item == null) && Math.abs(index) < lockScreenService.mEventRows.size()) {

			row_item = (RowItem) lockScreenService.mEventRows.get(Math
					.abs(index));
			index++;

			if (null != row_item)
				Log.e(TAG, "showing row: " + row_item.name + ","
						+ row_item.description);
		}

		/* populate row with the description */
		LockscreenWidget new_widget = mWidgetFactory.populateWidget(
				lockScreenService, layoutEngine, WidgetType.EVENTS_WIDGET,
				row_item, null);

		return new_widget;

	}

	/* populate phone widget */
	public LockscreenWidget populate_phone_widget() {

		LockscreenWidget new_widget = mWidgetFactory.populateWidget(
				lockScreenService, layoutEngine, WidgetType.PHONE_WIDGET,
				false);

		return new_widget;
	}

	/* methods to rearrange widgets */
	public void replace_widget_in_position(int position) {
	  replace_widget_in_position(position,false);
	}
	
	/*
	 * determines which widget to display next in the given position, in terms
	 * of the current set of widgets - types must not occur in multiples
	 */
	public void replace_widget_in_position(int position, boolean removeAndReplace) {

		int size = MAX_NUM_WIDGETS;

		/*
		 * if the widget being replaced is fixed one, then generate a new widget
		 * of same type with updated data
		 */
		WidgetType position_widget_type = widget_positions[position];

		/* if widget is on demand or is already displayed, pick the next one */
		if (position_widget_type == WidgetType.ON_DEMAND
				|| isAlreadyDisplayed(position_widget_type)) {

			/*
			 * first try to add all widgets in fixed category that are not
			 * displayed
			 */
			if (widgets.size() < size) {

				for (WidgetType type : widget_positions) {
					// ON_DEMAND is tested first so isAlreadyDisplayed never receives it. The first
					// missing fixed type fills this position and the method returns.
					if (type != WidgetType.ON_DEMAND
							&& !isAlreadyDisplayed(type)) {
						override_widget_in_position(position, type);
						return;
					}
				}
			}

			/* generate a new onDemand widget to fill in the void */
			LockscreenWidget new_widget = null;
			for (int i = 0; i < on_demand_widgets.length; i++) {

				if (i != position) {
					/* if a content widget should be generated */
					if (on_demand_widgets[i] == WidgetType.CONTENT_WIDGET
							|| isAlreadyDisplayed(on_demand_widgets[i])) {
						new_widget = populate_content_widget();
						if (new_widget != null)
							break;
					}
					/* if not a content widget try the widget factory */
					else {
						new_widget = mWidgetFactory.populateWidget(
								lockScreenService, layoutEngine,
								on_demand_widgets[i], false);

						if (new_widget != null) {
							break;
						}
					} // if not content widget
				} // if
			}

			// If every attempt gave null, replace_widget changes nothing, while
			// remove_and_replace_widget still removes the slot.
			if (removeAndReplace)
				remove_and_replace_widget(position, new_widget);
			else
				replace_widget(position, new_widget);
		}

		/* fill in the fixed widget type */
		else {
			// A fixed type not yet shown gets a fresh widget of the same type with current data.
			override_widget_in_position(position, position_widget_type);
		}
	}
} // widget placer
