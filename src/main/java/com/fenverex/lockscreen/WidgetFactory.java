/*
 * Builds lockscreen widgets for a LockScreenService and a LayoutEngine, choosing the concrete
 * class from a WidgetType. Three populateWidget overloads serve dining rows, content rows and
 * row-less widgets, and two helpers build empty and on-demand widgets. Most built widgets are
 * loaded and then set to GONE, and a null return means no widget for that request. In the row-less
 * overload, the forceful flag skips the network, music, alarm time, battery setting, missed call
 * and duplicate checks.
 */
package com.fenverex.lockscreen;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.fenverex.delvvapp.RowItem;

import java.util.Iterator;

public class WidgetFactory {

	private static final String TAG = "WidgetFactory";

	/**
	 * Shared across all factory instances, so a map widget whose view was built is reused on later
	 * requests rather than rebuilt.
	 */
	static MapWidget theMap = null;

	/**
	 * True only when an active network exists and reports connected; no active network gives
	 * false.
	 */
	private boolean isNetworkAvailable(LockScreenService context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		boolean isAvailable = false;
		if (networkInfo != null && networkInfo.isConnected()) {
			isAvailable = true;
		}
		return isAvailable;
	}

	/*
	 * Widgets required for DINING
	 */
	public LockscreenWidget populateWidget(LockScreenService context,
			LayoutEngine engine, WidgetType widgetClass, YelpItem row,
			int position, AppDetail app) {
		DiningWidget widget = new DiningWidget(context, engine);

		// Info is loaded from the row and position first, and the row is then also kept on the
		// widget.
		widget.loadWidgetInfo(row, position);
		widget.row = row;

		// Start Invisible

		widget.setVisibility(View.GONE);

		return widget;
	}

	/**
	 * Loads and returns an EmptyWidget without setting it to GONE, unlike most widgets from this
	 * factory.
	 */
	public LockscreenWidget populateEmptyWidget(LockScreenService context,
			LayoutEngine engine) {
		EmptyWidget widget = new EmptyWidget(context, engine);

		widget.loadWidgetInfo();

		return widget;
	}

	public LockscreenWidget populateOnDemandWidget(LockScreenService context,
			LayoutEngine engine) {
		OnDemandWidget widget = new OnDemandWidget(context, engine);

		widget.loadWidgetInfo();

		return widget;
	}

	/*
	 * Widgets required for CONTENT
	 */
	public LockscreenWidget populateWidget(LockScreenService context,
			LayoutEngine engine, WidgetType widgetClass, RowItem row,
			AppDetail app) {
		// Widget types other than content, events and weather get null from this overload.
		LockscreenWidget widget = null;

		switch (widgetClass) {
		case CONTENT_WIDGET:
			// A content widget needs both a network connection and a row; if either is missing,
			// null is returned before anything is built.
			if ((!isNetworkAvailable(context)) || (row == null)) {
				// Can't be a Content Widget
				return null;
			}

			widget = new ContentWidget(context, engine);

			// Start Invisible
			widget.setVisibility(View.GONE);

			((ContentWidget) widget).loadWidgetInfo(row);
			((ContentWidget) widget).row = row;

			Log.d(TAG, "FINISHED Populating Content Widget");

			break;

		case EVENTS_WIDGET:
			// Built like a content widget, from an event row.
			if ((!isNetworkAvailable(context)) || (row == null)) {
				return null;
			}

			widget = new EventWidget(context, engine);

			// Start Invisible
			widget.setVisibility(View.GONE);

			((EventWidget) widget).loadWidgetInfo(row);

			Log.d(TAG, "FINISHED Populating Event Widget");

			break;

		case WEATHER_WIDGET:
			// Unlike content and events, weather is built even with no network or a null row, and
			// its row is assigned before loadWidgetInfo runs.
			widget = new WeatherWidget(context, engine);

			((WeatherWidget) widget).row = row;
			((WeatherWidget) widget).loadWidgetInfo();

			// Start Invisible
			widget.setVisibility(View.GONE);

			Log.d(TAG, "FINISHED Populating Weather Widget");

			break;

		default:
			return null;
		}

		return widget;
	}

	/*
	 * Widgets required for NEW SHAPE
	 */
	public LockscreenWidget populateWidget(LockScreenService context,
			LayoutEngine engine, WidgetType widgetClass, boolean forceful) {
		LockscreenWidget widget = null;

		switch (widgetClass) {
		// CONTENT_WIDGET and DINING_WIDGET break with widget still null, so this overload returns
		// null for them.
		case CONTENT_WIDGET:
		case DINING_WIDGET:
			break;
		case ALARM_WIDGET: {
			widget = new AlarmWidget(context, engine);

			// Start Invisible typically
			widget.setVisibility(View.GONE);

			((AlarmWidget) widget).loadWidgetInfo();

			// A triggerTime of -1 drops the alarm widget unless the request is forceful, in which
			// case the widget is returned anyway.
			if (((AlarmWidget) widget).triggerTime == -1) {

				if (!forceful) {
					Log.d(TAG, "FINISHED Loading Alarm Widget - Returning null");
					return null;
				}
			}

			Log.d(TAG, "- FINISHED Populating Alarm Widget-");

			break;
		}
		case MEDIA_PLAYER: {
			AudioManager manager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			// Music must be active unless forceful; for example, with nothing playing and forceful
			// false, null is returned before any widget is built.
			if (!(manager.isMusicActive() || forceful))
				return null;
			widget = new MediaPlayerWidget(context, engine);
			// Start Invisible
			widget.setVisibility(View.GONE);
			break;
		}

		case WEATHER_WIDGET: {
			if (!forceful && !isNetworkAvailable(context))
				return null;
			widget = new WeatherWidget(context, engine);

			((WeatherWidget) widget).loadWidgetInfo();
			// Start Invisible
			widget.setVisibility(View.GONE);
			Log.d(TAG, "FINISHED Populating Weather Widget");

			Log.e("KTK", "Rendering weather ? ");

			break;
		}

		case AUTOMATION_WIDGET:
		// AUTOMATION_WIDGET falls through, so it also yields a CalendarWidget.
		case CALENDAR_WIDGET: {
			widget = new CalendarWidget(context, engine);

			// Start Invisible
			widget.setVisibility(View.GONE);

			((CalendarWidget) widget).loadWidgetInfo();

			Log.d(TAG, "FINISHED Populating Calendar Widget");

			break;
		}

		case NEAR_BY: {
			// When not forceful, a nearby widget needs network and must be the only NearBy in the
			// service's widget list.
			if (!forceful) {
				if (!isNetworkAvailable(context))
					return null;

				Iterator<LockscreenWidget> widgetIterator = context.widgets
						.iterator();

				while (widgetIterator.hasNext()) {
					LockscreenWidget existingWidget = widgetIterator.next();

					if (existingWidget instanceof NearBy) {
						return null;
					}
				}
			}

			widget = new NearBy(context, engine);

			// The widget's own network check runs after construction, so a widget can be built and
			// then dropped by returning null.
			if (!forceful && !((NearBy) widget).isNetworkAvailable()) {
				return null;
			}

			// Start Invisible
			widget.setVisibility(View.GONE);

			((NearBy) widget).loadWidgetInfo();

			((FrameLayout) widget.widget_view).setClipChildren(false);

			Log.d(TAG, "FINISHED Populating Nearby Widget");

			break;
		}
		case BATTERY_WIDGET: {
			// The duplicate scan and the showBatteryWidget setting both apply only when the
			// request is not forceful.
			if (!forceful) {
				Iterator<LockscreenWidget> widgetIterator = context.widgets
						.iterator();

				// Return if we already have a battery widget
				while (widgetIterator.hasNext()) {
					LockscreenWidget existingWidget = widgetIterator.next();

					if (existingWidget instanceof BatteryWidget) {
						return null;
					}
				}

				if (!forceful && !context.showBatteryWidget)
					return null;
			}

			widget = new BatteryWidget(context, engine);

			// Start Invisible
			widget.setVisibility(View.GONE);

			((BatteryWidget) widget).loadWidgetInfo();

			Log.d(TAG, "FINISHED Populating BatteryManager Widget");

			break;
		}
		case PHONE_WIDGET: {
			if (!forceful) {
				Iterator<LockscreenWidget> widgetIterator = context.widgets
						.iterator();

				while (widgetIterator.hasNext()) {
					LockscreenWidget existingWidget = widgetIterator.next();

					if (existingWidget instanceof PhoneWidget) {
						return null;
					}
				}

				// With no missed call info, a non-forceful request returns null, so the phone
				// widget is built only when there are missed calls or the request is forceful.
				if (context.mMissedCallInfo.isEmpty())
					return null;
			}

			widget = new PhoneWidget(context, engine);

			// Start Invisible
			widget.setVisibility(View.GONE);

			((PhoneWidget) widget).loadWidgetInfo();

			((FrameLayout) widget.widget_view).setClipChildren(false);

			break;
		}

		case MESSAGING_WIDGET: {
			// As with battery and phone, an existing MessagingWidget in the service's list returns
			// null unless the request is forceful.
			if (!forceful) {
				Iterator<LockscreenWidget> widgetIterator = context.widgets
						.iterator();

				while (widgetIterator.hasNext()) {
					LockscreenWidget existingWidget = widgetIterator.next();

					if (existingWidget instanceof MessagingWidget) {
						return null;
					}
				}
			}

			widget = MessagingWidget.getInstance(context, engine);

			// Start Invisible
			widget.setVisibility(View.GONE);

			((MessagingWidget) widget).loadWidgetInfo();

			((FrameLayout) widget.widget_view).setClipChildren(false);

			// The image pulses only when outText is not empty: the value runs from 0.5 to 1.0 and
			// back to 0.5 over each 2000 ms cycle and restarts forever, and each step sets
			// glowalpha on the messaging_image view and redraws it.
			if (!((MessagingWidget) widget).outText.equals("")) {
				((MessagingWidget) widget).va = ValueAnimator.ofFloat(0.5f,
						1.0f, 0.5f);
				((MessagingWidget) widget).va
						.setRepeatCount(ValueAnimator.INFINITE);
				((MessagingWidget) widget).va
						.setRepeatMode(ValueAnimator.RESTART);
				((MessagingWidget) widget).va.setDuration(2000);

				// Captured as a final local so the listener can reach the view; the listener skips
				// updates when the view or the image is missing.
				final View widget_view = widget.widget_view;

				((MessagingWidget) widget).va
						.addUpdateListener(new AnimatorUpdateListener() {

							@Override
							public void onAnimationUpdate(
									ValueAnimator animation) {
								float fraction = (Float) animation
										.getAnimatedValue();

								if (widget_view != null) {
									CircularImageView childView = (CircularImageView) widget_view
											.findViewById(R.id.messaging_image); 
									if (childView != null) {
										childView.glowalpha = fraction;
										childView.invalidate();
									}
								}
							}
						});

				((MessagingWidget) widget).va.start();
			}
			Log.d(TAG, "FINISHED Populating Messaging Widget");

			break;
		}

		// Quiet widgets get no loadWidgetInfo call and no duplicate check; they are only
		// constructed and hidden.
		case QUIET_WIDGET: {
			widget = new QuietWidget(context, engine);

			// Start Invisible
			widget.setVisibility(View.GONE);

			Log.d(TAG, "FINISHED Populating Quiet Widget");

			break;
		}
		case NOTIFICATION_WIDGET: {
			if (!forceful) {
				Iterator<LockscreenWidget> widgetIterator = context.widgets
						.iterator();

				while (widgetIterator.hasNext()) {
					LockscreenWidget existingWidget = widgetIterator.next();

					if (existingWidget instanceof NotificationWidget) {
						return null;
					}
				}
			}

			// getInstance may give null, which is returned as null before visibility is touched.
			widget = NotificationWidget.getInstance(context, engine);

			if (widget == null)
				return null;

			// Start Invisible
			widget.setVisibility(View.GONE);

			Log.d(TAG, "FINISHED Populating Notification Widget");

			break;
		}

		case GESTURE_WIDGET: {
			widget = new SearchWidget(context, engine);

			((SearchWidget) widget).loadWidgetInfo();

			// Start Invisible
			widget.setVisibility(View.GONE);

			Log.d(TAG, "FINISHED Populating Gesture Widget");

			break;
		}
		case TODO_WIDGET: {
			widget = new TodoWidget(context, engine);

			// Start Invisible
			widget.setVisibility(View.GONE);

			Log.d(TAG, "FINISHED Populating TODO Widget");

			break;
		}
		case MAP_WIDGET: {
			// A stored map whose view exists is hidden and returned as it is, with no reload.
			if (theMap == null || theMap.widget_view == null) {
				theMap = new MapWidget(context, engine);
			} else {
				theMap.setVisibility(View.GONE);
				return theMap;
			}

			// A fresh map with no view is discarded: the static is cleared so the next request
			// tries again, and null is returned.
			if (theMap != null && theMap.widget_view == null) {
				theMap = null;
				return theMap;
			}

			// Start Invisible
			theMap.setVisibility(View.GONE);

			return theMap;
		}
		case APP_WIDGET: {

			widget = new AppWidget(context, engine);

			((AppWidget) widget).loadWidgetInfo();

			// Start Invisible
			widget.setVisibility(View.GONE);

			// An app widget whose loading found no package is discarded, except in configuration
			// mode, where its slot is still to be chosen.
			if (((AppWidget) widget).pkg == null && !Util.isWidgetConfigurationModeEnabled()) {
				return null;
			}
		}
			break;
		// Statistics are loaded before hiding and have no availability check, so this type never
		// returns null.
		case STATS_WIDGET:

			widget = new StatisticsWidget(context, engine);

			// Populate data
			((StatisticsWidget) widget).loadWidgetInfo();

			// Start Invisible
			widget.setVisibility(View.GONE);

			break;
		case EMPTY_WIDGET:
		default:
			// Returning null
			return null;
		}

		return widget;
	}

	/**
	 * ON_DEMAND and ONDEMAND_WIDGET are separate constants; the row-less overload builds neither
	 * and returns null for both.
	 */
	public enum WidgetType {
		ALARM_WIDGET, CONTENT_WIDGET, WEATHER_WIDGET, CALENDAR_WIDGET, MESSAGING_WIDGET, NOTIFICATION_WIDGET, 
		MEDIA_PLAYER, QUIET_WIDGET, TODO_WIDGET, APP_WIDGET, MAP_WIDGET, ON_DEMAND, EVENTS_WIDGET, DINING_WIDGET, AUTOMATION_WIDGET,
		NEAR_BY, BATTERY_WIDGET, PHONE_WIDGET, STATS_WIDGET,ONDEMAND_WIDGET, GESTURE_WIDGET, EMPTY_WIDGET;
	}

}
