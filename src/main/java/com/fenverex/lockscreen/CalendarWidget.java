/*
 * Shows the next upcoming calendar event as a lockscreen tile and, when expanded, a month view
 * with the chosen day's events listed under it. loadWidgetInfo empties the shared event list and
 * starts DownloadCalendarEvents, which queries the calendar provider on a background thread, keeps
 * instances that have not started, shifts all-day starts and sorts by start, then on the UI thread
 * swaps the rows into pulled_events and calls updateCalendarDetails. That method picks the first
 * future row, sets the tile strings, priority and preferred size, and reformats the tile once
 * formatWidgetInfo has run at least once. onExpandInterstitial builds the month view from the same
 * rows, filters them by Julian start day into displaying_events and lets populate_events fill up
 * to seven rows; onCollapseInterstitial removes those views and drops the month reference. Every
 * event is an ArrayList of column strings in EVENT_INSTANCES_PROJECTION order, read through the
 * EVENT_INSTANCE_ index constants.
 */
package com.fenverex.lockscreen;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Instances;
import android.provider.CalendarContract.Reminders;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amplitude.api.Amplitude;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.maps.model.LatLng;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.io.IOException;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Per-instance fields hold the tile text and the expanded view's state, while both event lists are
 * static, so every instance reads and replaces the same rows.
 */
public class CalendarWidget extends LockscreenWidget implements WidgetDecorator {

	private final static String TAG = "CalendarWidget"; //used for Debugging

	/**
	 * Set by updateCalendarDetails to the next event's title, or to an empty string when there is
	 * none; null only before the first update.
	 */
	String topString;
	/**
	 * Either "@" plus the start time as "h:mm a" for timed events or "all day"; empty when no
	 * future event exists.
	 */
	String bottomString;
	/**
	 * Day of month of the next event's start, overwritten with today's day of month whenever the
	 * medium or big layout is formatted.
	 */
	String bigDateString;
	/**
	 * Static, so the last loaded event location is shared; read by checkValidLocation and by the
	 * map action in onContextItemSelected.
	 */
	public static String location;

	/**
	 * Filled from the first geocoder hit in checkValidLocation and used as the drop-off point in
	 * openUber; both stay 0 until a lookup succeeds.
	 */
	private double eventLatitude = 0, eventLongitude = 0;

	LockScreenService lockScreenService;
	/**
	 * Becomes true at the end of the first formatWidgetInfo run; updateCalendarDetails reformats
	 * the tile only after that.
	 */
	boolean isFormatted = false;

	// The indices for the reminder projection.
	private static final int REM_PROJECTION_COUNT_INDEX = 0;
	private static final int REM_PROJECTION_MINS_TILL_REMINDING = 1;
	private static final int REM_PROJECTION_ID = 2;
	Uri uriReminders = Reminders.CONTENT_URI; 
	protected Handler mHandler;
	/**
	 * Indices into EVENT_INSTANCES_PROJECTION and into every stored event row, which copies the
	 * columns in the same order; reordering one requires reordering the other.
	 */
	private static final int EVENT_INSTANCE_CALID = 0;
	private static final int EVENT_INSTANCE_START_DAY = 1;
	private static final int EVENT_INSTANCE_END_DAY = 2;
	private static final int EVENT_INSTANCE_STIME = 3;
	private static final int EVENT_INSTANCE_ETIME = 4;
	private static final int EVENT_INSTANCE_TITLE = 5;
	private static final int EVENT_INSTANCE_DESCP = 6;
	private static final int EVENT_INSTANCE_DISPLAYNAME = 7;
	private static final int EVENT_INSTANCE_ALL_DAY = 8;
	private static final int EVENT_INSTANCE_LOCATION = 9;
	private static final int EVENT_INSTANCE_EVENT_ID = 10;


	/**
	 * Only inflates the tile view with no parent and attaches the base touch listener; no events
	 * exist until loadWidgetInfo starts the download.
	 */
	public CalendarWidget(LockScreenService activity, LayoutEngine layout) {
		super(activity, layout);

		this.lockScreenService = activity;

		Log.d("Test", "CalendarWidget");

		// inflate the widget layout
		widget_view = LayoutInflater.from(activity).inflate(R.layout.fragment_calendar, null);
		widget_view.setOnTouchListener(new OnWidgetTouchListener());

	}

	/**
	 * doInBackground copies column i of each cursor row into list slot i, so a row's list index
	 * equals its projection index and the EVENT_INSTANCE_ constants work on the stored rows.
	 */
	public static final String[] EVENT_INSTANCES_PROJECTION = 
		{Instances.CALENDAR_ID,		// 0
		Instances.START_DAY,		// 1
		Instances.END_DAY,		// 2
		Instances.BEGIN,				// 3
		Instances.END,				// 4
		Instances.TITLE,				// 5
		Instances.DESCRIPTION,			// 6
		Instances.CALENDAR_DISPLAY_NAME,	// 7
		Instances.ALL_DAY,			// 8
		Instances.EVENT_LOCATION,	// 9
		Instances.EVENT_ID			// 10
	};

	/**
	 * Logs every column of every remaining row as strings, then moves the cursor back before the
	 * first row so the caller can iterate it again from the start.
	 */
	public static void basic_print_td(final Cursor cur, String table_name) {
		Log.d("Test", "basic_print_td");
		while (cur.moveToNext()) {
			String[] col_names = cur.getColumnNames();
			for (int i = 0; i < col_names.length; i++) {
				Log.d("CalendarWidget", table_name + ": " + col_names [i] + ", " + cur.getString(i));	
			}
		}

		Log.d("CalendarWidget", " ");

		cur.moveToPosition(-1);
	}

	/**
	 * Returns the default zone's offset from UTC at the current instant, daylight saving included,
	 * in milliseconds; in UTC+2 it is 7200000 and in UTC-5 it is -18000000.
	 */
	public static long getCurrentTimezoneOffset() {
		Log.d("Test", "getCurrentTimezoneOffset");
		TimeZone tz = TimeZone.getDefault();

		TimeZone curTimeZone = TimeZone.getDefault();     
		return curTimeZone.getOffset(GregorianCalendar.getInstance(tz).getTimeInMillis());
	}


	HashMap calendar_names = null;

	/**
	 * Both lists are static and shared by every instance. pulled_events is refilled from a list
	 * loaded on the background thread, and read, on the UI thread. displaying_events is the subset for the
	 * selected day and is rebuilt on each date selection.
	 */
	static ArrayList pulled_events = new ArrayList();
	static ArrayList displaying_events = new ArrayList();

	String eventDateStr;
	String eventTitleStr;
	String timeStr;

	long eventStartTime; 
	/**
	 * Updated by updateCalendarDetails to 6, 5, 2 or 1 depending on how soon the next event
	 * starts; 5 applies until the first update.
	 */
	int priority = 5; //determines the priority of the calendar widget


	MaterialCalendarView cal;
	/**
	 * Holds the next event's start after eventToDisplay, or the last date tapped in the month
	 * view; onExpandInterstitial compares it with the day after the selected day.
	 */
	Date eventDate = new Date();

	/**
	 * loadWidgetInfo assigns it before the download; onExpandInterstitial and the "more" row read
	 * it without a null check, so it must be set before either runs.
	 */
	CalendarDay selectedDay = null;
	RelativeLayout.LayoutParams param1;
	RelativeLayout.LayoutParams param2;
	FloatingActionButton addition;
	FloatingActionButton open_calendar;

	/**
	 * The single column fetched when looking for the latest confirmed event start.
	 */
	String dtstart = Events.DTSTART; 


	/**
	 * Refreshes the tile views from the strings that updateCalendarDetails left behind; the small
	 * layout and the medium layout use different view ids in the same inflated layout.
	 */
	@Override
	public void formatWidgetInfo() {

		// All view changes are posted to the UI thread, so this can be called from any thread; the
		// work happens later, not before the call returns.
		lockScreenService.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// Returning here leaves isFormatted false, so updateCalendarDetails keeps skipping
				// the reformat until a later call finds the view.
				if (widget_view == null) {
					Log.e(TAG, "widget view not yet captured");
					return; 
				}

				TextView dayNumberTop = null;
				TextView eventTitle = null;
				TextView eventTiming = null;
				TextView dayNumberBottom = null; 
				TextView header_label  = null;

				// figuring out the size 
				if(preferred_size == LayoutSize.LAYOUT_SMALL) { 
					// Small-layout views; the medium branch below looks up the same roles under
					// the Medium ids.
					dayNumberTop = (TextView) widget_view.findViewById(R.id.dayNumberTop);
					eventTitle = (TextView) widget_view.findViewById(R.id.eventDescription);
					eventTiming = (TextView) widget_view.findViewById(R.id.eventTiming);
					dayNumberBottom = (TextView) widget_view.findViewById(R.id.dayNumberBottom);

					// The day numbers show the event's day of the month (bigDateString), not its title.
					if (topString != null) { 
						dayNumberTop.setText(bigDateString);
						dayNumberBottom.setText(bigDateString);
					} else { 
						dayNumberTop.setText("");  
						dayNumberBottom.setText("");
					}

					// This check runs after the topString one and sets the same two views, so it
					// alone decides the result: once updateCalendarDetails has run, bottomString
					// is non-null (possibly empty) and both day numbers show bigDateString.
					if (bottomString != null) { 
						dayNumberTop.setText(bigDateString);
						dayNumberBottom.setText(bigDateString);
					} else { 
						dayNumberTop.setText(""); 
						dayNumberBottom.setText(""); 
					}
					// The title comes from eventTitleStr, which only eventToDisplay assigns,
					// rather than from topString.
					eventTitle.setText(eventTitleStr); 
					eventTiming.setText(bottomString);

					eventTitle.setVisibility(View.VISIBLE); 

					// The header lives in the service's shared view, not in widget_view, and may
					// be absent, hence the null check before use.
					header_label  = (TextView) lockScreenService.tempView.findViewById(R.id.header_label);
					Iterator events = pulled_events.iterator();

					// Only one of the two day-number views is visible: the top one for the white
					// icon style, the bottom one otherwise.
					if (LockScreenService.getIconStyle().equalsIgnoreCase("white")) { 
						dayNumberBottom.setVisibility(View.GONE);
						dayNumberTop.setVisibility(View.VISIBLE); 	
					} else { 
						dayNumberBottom.setVisibility(View.VISIBLE);
						dayNumberTop.setVisibility(View.GONE); 
					}

					// pulled_events is sorted by start, so the first row starting after now is the
					// earliest upcoming event; its start is shown as full weekday, full month name
					// and two-digit day.
					while (events.hasNext()) {
						ArrayList val = (ArrayList) events.next();
						Date today = new Date(); 
						if(Long.valueOf(((String) val.get(EVENT_INSTANCE_STIME))) > today.getTime()) {
							// adjust for the timezone 
							long date = Long.valueOf((String) val.get(EVENT_INSTANCE_START_DAY)); 

							int adjustment = 0;
							Log.d("CalendarWidget", Calendar.getInstance(lockScreenService.getResources().getConfiguration().locale).getTimeZone() + " -- " +  Calendar.getInstance(lockScreenService.getResources().getConfiguration().locale).getTimeZone().getRawOffset());
							// Subtracts one extra day when the zone's raw offset is zero or
							// positive. The raw offset ignores daylight saving.
							if  (Calendar.getInstance(lockScreenService.getResources().getConfiguration().locale).getTimeZone().getRawOffset() >= 0) {
								adjustment = 1; 
							} 
							// START_DAY is a Julian day number in CalendarContract. Subtracting
							// the offset and the adjustment gives a day count; taken as millis it
							// showed a day early, so the header shows the start's own local date
							// (all-day starts are local midnights by now).
							date = date - Util.JULIAN_DATE_OFFSET - adjustment;
							Date cur_date = new Date(Long.valueOf((String) val.get(EVENT_INSTANCE_STIME)));
							String viewableDate = new SimpleDateFormat("EEEE MMMM dd").format(cur_date);
							if (header_label != null) {
								header_label.setText(viewableDate);
							}

							// Stops at the first future row so the header never reflects a later
							// event.
							break; 
						}
					}


					// The shared tile background gets the light or dark shape by background
					// setting, then is tinted; the cast holds only because both drawables set here
					// are GradientDrawable shapes.
					LinearLayout layoutWidgetStrip = LockScreenService.getWidgetTileBackground();
					if (layoutWidgetStrip == null) { 
						Log.d(TAG, "overall tile is null");
					} else { 
						if (LockScreenService.getBackgroundColorID() == R.layout.settings_background_white) {
							layoutWidgetStrip.setBackgroundResource(R.drawable.shape_lightcolor_round_finecorner);
						} else { 
							layoutWidgetStrip.setBackgroundResource(R.drawable.shape_darkcolor_round_corner);
						}

						GradientDrawable gradientDrawable = (GradientDrawable) layoutWidgetStrip.getBackground();
						gradientDrawable.setColor(lockScreenService.getResources().getColor(R.color.background_params_color_default));
					}

				} else { 
					// Medium layout, also used by the big layout, which has no views of its own
					bigDateString = String.valueOf(Calendar.getInstance(lockScreenService.getResources().getConfiguration().locale).get(Calendar.DAY_OF_MONTH));
					// bigDateString was just reset to today's day of month, so this layout shows
					// today's number even though updateCalendarDetails stored the event's day.
					dayNumberTop = (TextView) widget_view.findViewById(R.id.dayNumberTopMedium);
					eventTitle = (TextView) widget_view.findViewById(R.id.eventDescriptionMedium);
					eventTiming = (TextView) widget_view.findViewById(R.id.eventTimingMedium);
					dayNumberBottom = (TextView) widget_view.findViewById(R.id.dayNumberBottomMedium);

					// The fallback text appears only while topString is still null, before the
					// first update; after a load with no future event topString is empty, so the
					// title view shows nothing.
					if (topString != null) { 
						eventTitle.setText(topString);
					} else { 
						eventTitle.setText("No Calendar Entry "); 
					}

					if (bottomString != null) { 
						eventTiming.setText(bottomString);
					} else { 
						eventTiming.setText("Enjoy your day! "); 				
					}

					dayNumberBottom.setText(bigDateString);
					dayNumberTop.setText(bigDateString);


					if (LockScreenService.getIconStyle().equalsIgnoreCase("white")) { 
						dayNumberBottom.setVisibility(View.GONE);
						dayNumberTop.setVisibility(View.VISIBLE); 	
					} else { 
						dayNumberBottom.setVisibility(View.VISIBLE);
						dayNumberTop.setVisibility(View.GONE); 
					}

					LinearLayout layoutWidgetStrip = LockScreenService.getWidgetTileBackground();
					if (layoutWidgetStrip == null) { 
						Log.d(TAG, "overall tile is null");

					} else { 
						if (LockScreenService.getBackgroundColorID() == R.layout.settings_background_white) {
							layoutWidgetStrip.setBackgroundResource(R.drawable.shape_lightcolor_round_finecorner);
						} else {
							layoutWidgetStrip.setBackgroundResource(R.drawable.shape_darkcolor_round_corner);
						}

						GradientDrawable gradientDrawable = (GradientDrawable) layoutWidgetStrip.getBackground();
						gradientDrawable.setColor(lockScreenService.getResources().getColor(R.color.background_params_color_default));
					}
				}

				// Runs only when the view was found, enabling reformatting from
				// updateCalendarDetails.
				isFormatted = true;
			}//end runnable 
		}); 

	}

	/**
	 * Marks event days in red and today in blue on the month view, then refreshes the day list;
	 * does nothing while the month view is not open (cal is null).
	 */
	public void annotate_calendar() {
		Log.d("Test", "annotate_calendar");
		if (cal != null) {
			Collection<CalendarDay> dates = new HashSet<CalendarDay>();
			Calendar curTime = Calendar.getInstance();
			Collection<CalendarDay> todayDate = new HashSet<CalendarDay>();
			CalendarDay cur_time = new CalendarDay(new Date());
			todayDate.add(cur_time);

			// days counts distinct event days seen so far; a day is marked if it is in the current
			// month number or among the first ten distinct days, and the first day failing both
			// ends the loop. Example: eleven events on eleven different days, all next month, mark
			// ten days and stop at the eleventh.
			int days = 0;
			for (ArrayList event: (ArrayList<ArrayList>) pulled_events) { 
				curTime.setTimeInMillis(Long.valueOf((String) (event.get(EVENT_INSTANCE_STIME)))); //get the event start time
				CalendarDay tempTime = new CalendarDay(curTime);
				if (!dates.contains(tempTime)) { 
					days++;
				}

				// Only the month field is compared, not the year.
				if (tempTime.getMonth() == cur_time.getMonth() || days <= 10) { 
					dates.add(tempTime);
				} else { 
					break; 
				}
			}

			// Clearing first keeps repeated refreshes from stacking decorators.
			cal.removeDecorators();
			cal.addDecorator(new CalendarEventDecorator(Color.RED, dates));
			cal.addDecorator(new CalendarEventDecorator(Color.BLUE, todayDate));

			// populate_events shows whatever displaying_events already holds, so the caller must
			// have filtered it for the selected day first.
			populate_events();
		}
	}


	/**
	 * Reads the calendar provider off the UI thread and publishes the result itself through
	 * runOnUiThread inside doInBackground, so the visible update does not wait for onPostExecute.
	 */
	protected class DownloadCalendarEvents extends AsyncTask<Void, Void, Void> { 

		private static final String LOG_TAG = "DownloadCalendarEvents";
		private final CalendarWidget calendarWidget; 

		public DownloadCalendarEvents(CalendarWidget mCalendarWidget) { 
			this.calendarWidget = mCalendarWidget; 
		}


		@Override
		protected Void doInBackground(Void... params) {
			Cursor cursor; 
			ContentResolver cr = lockScreenService.getContentResolver();
			// Without the calendar permission (refused) there are no events to show.
			if (ContextCompat.checkSelfPermission(lockScreenService, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED)
				return null;

			// find the latest confirmed event start: the provider takes no aggregate column, so
			// the starts come newest first and the first row is the latest
			cursor = cr.query(Events.CONTENT_URI, new String[]{dtstart}, Events.STATUS + " = " + Events.STATUS_CONFIRMED, null, dtstart + " DESC");
			// Stays 0 when no confirmed event exists, which puts the range end computed below only
			// a few days after the epoch.
			long date = 0; 

			if (cursor.moveToNext()) {
				Log.d(TAG, "cursor at first pull: " + cursor.getString(0)); 
				date = Long.valueOf(cursor.getString(0));
				date = Long.valueOf(date);
				Log.d(TAG, "Farthest day " + date); 
				// Integer division by Util.MILLISECONDS_PER_DAY drops the remainder, giving a
				// whole day count since the epoch for the latest start.
				date = date / Util.MILLISECONDS_PER_DAY; 
				Log.d(TAG, "Farthest day " + date); 
			} else { 
				Log.d(TAG, "no event found!!"); 
			}
			cursor.close();

		
			// 1 for UTC and zones east of it by raw offset, 0 west of it; it moves both the query
			// range end and the START_DAY cutoff one day later.
			int extra_milli_offset = 0; 
			if  (Calendar.getInstance(lockScreenService.getResources().getConfiguration().locale).getTimeZone().getRawOffset() >= 0) {
				extra_milli_offset = 1;
			} else { 
				extra_milli_offset = 0; 
			}

			//pull all future events from the instance table 
			// Instances.CONTENT_URI needs the range's begin and end (millis) as path segments;
			// the range reaches past the last day the selection keeps.
			Uri.Builder instancesRange = Instances.CONTENT_URI.buildUpon();
			ContentUris.appendId(instancesRange, System.currentTimeMillis());
			// The range ends (date + 4 + extra) days after the epoch, two days past the START_DAY
			// cutoff of date + 2 + extra used in the selection below; with date = 20000 and extra
			// = 1 the range ends at day 20005 and days up to 20003 are kept.
			ContentUris.appendId(instancesRange, (date + 4 + extra_milli_offset) * Util.MILLISECONDS_PER_DAY);
			// Both limits are concatenated into the selection as numbers with no selection
			// arguments: starts at or after now, and Julian START_DAY at most the cutoff.
			cursor = cr.query(instancesRange.build(), EVENT_INSTANCES_PROJECTION, "begin >= " + (System.currentTimeMillis()) + " AND " + Instances.START_DAY + " <= " + ((date + 2 + Util.JULIAN_DATE_OFFSET + extra_milli_offset)), null, null );


			Log.d(TAG, "pulled " + cursor.getCount() + " events... "); 
			double currentTime = System.currentTimeMillis();

			final ArrayList loaded_events = new ArrayList();

			while (cursor.moveToNext()) {

				String descr = cursor.getString(EVENT_INSTANCE_TITLE); 

				double startTime = Double.valueOf(cursor.getString(EVENT_INSTANCE_STIME));
				// Instances that have already started are skipped, so pulled_events holds the
				// events ahead, today's included.
				if ( startTime < currentTime) { 
					continue; 
				}

				Log.d("CalendarWidget", "place in pulled events: " + descr + " - " + (startTime - currentTime));

				ArrayList new_pulled_event = new ArrayList(); 
				// Every projected column is stored as a string, in projection order, so later code
				// parses numbers back with Long.valueOf or Integer.valueOf.
				for (int i = 0; i < EVENT_INSTANCES_PROJECTION.length; i++ ) { 
					new_pulled_event.add(cursor.getString(i));
				}

				loaded_events.add(new_pulled_event);
			}
			cursor.close();

			Log.d("Test", "CalendarWidget background");
			// Runs on the local list before it is published, so the UI thread only ever sees
			// shifted, sorted rows.
			calendarWidget.fixTimestamps(loaded_events);
			Log.d("CalendarWidget", "event count: " + loaded_events.size());

			// The swap and every read of pulled_events on the UI thread happen on the same thread,
			// so readers never see a half-filled list; the month view is refreshed only while it
			// is open.
			lockScreenService.runOnUiThread(new Runnable() {
				public void run() {
					pulled_events.clear();
					pulled_events.addAll(loaded_events);
					updateCalendarDetails(); 
					if (cal != null) { 
						annotate_calendar();
					}
				}
			}); 

			return null;

		} //end of do in background


		@Override
		protected void onPostExecute(Void result) {
			Log.d(LOG_TAG, "finished background task to pull events");
		}

		@Override
		protected void onCancelled() {
		} 
	}

	/**
	 * Hides all eight row views first so rows from an earlier day never linger, then fills up to
	 * seven rows from displaying_events; a click on a row passes that event's column list to
	 * viewSelectedEvent.
	 */
	public void populate_events() { 
		Log.d("Test", "populate_events");
		TextView eventMore = (TextView) activity.tempView.findViewById(R.id.eventMore);
		TextView event1 = (TextView) activity.tempView.findViewById(R.id.eventOne);
		TextView event2 = (TextView) activity.tempView.findViewById(R.id.eventTwo);
		TextView event3 = (TextView) activity.tempView.findViewById(R.id.eventThree);
		TextView event4 = (TextView) activity.tempView.findViewById(R.id.eventFour);
		TextView event5 = (TextView) activity.tempView.findViewById(R.id.eventFive);
		TextView event6 = (TextView) activity.tempView.findViewById(R.id.eventSix);
		TextView event7 = (TextView) activity.tempView.findViewById(R.id.eventSeven);

		eventMore.setVisibility(View.GONE);
		event1.setVisibility(View.GONE);
		event2.setVisibility(View.GONE);
		event3.setVisibility(View.GONE);
		event4.setVisibility(View.GONE);
		event5.setVisibility(View.GONE);
		event6.setVisibility(View.GONE);
		event7.setVisibility(View.GONE);

		for (int i = 0; i < displaying_events.size(); i++) { 
			String desc;
			// All-day rows show only the title; timed rows prefix the start as "h:mm a", for
			// example "9:30 AM - Standup".
			if(Integer.valueOf(((String) ((ArrayList) displaying_events.get(i)).get(EVENT_INSTANCE_ALL_DAY))) == 1) { 
				desc = (String) ((ArrayList) displaying_events.get(i)).get(EVENT_INSTANCE_TITLE);
			} else { 
				Date date = new Date(Long.valueOf((String) ((ArrayList) displaying_events.get(i)).get(EVENT_INSTANCE_STIME)));
				SimpleDateFormat formatter = new SimpleDateFormat("h:mm a");
				desc = formatter.format(date) + " - " + (String) ((ArrayList) displaying_events.get(i)).get(EVENT_INSTANCE_TITLE);
			}

			// Final copy so each click listener keeps its own event row.
			final  ArrayList eventDetails = (ArrayList) displaying_events.get(i);

			// At the eighth event (index 7) the "more" link is shown and filling stops; nine
			// events give seven rows plus the link.
			if (i > 6) { 
				eventMore.setVisibility(View.VISIBLE); 
				break; 
			}

			if (i == 0) { 
				event1.setText(desc);
				event1.setVisibility(View.VISIBLE); 
				event1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						lockScreenService.viewSelectedEvent(eventDetails);
					}

				});
			} else if(i == 1) { 
				event2.setText(desc);
				event2.setVisibility(View.VISIBLE);
				event2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						lockScreenService.viewSelectedEvent(eventDetails);
					}

				});
			} else if(i == 2) { 
				event3.setText(desc);
				event3.setVisibility(View.VISIBLE);
				event3.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						lockScreenService.viewSelectedEvent(eventDetails);
					}

				});

			} else if(i == 3) { 
				event4.setText(desc);
				event4.setVisibility(View.VISIBLE);
				event4.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						lockScreenService.viewSelectedEvent(eventDetails);
					}

				});

			} else if(i == 4) { 
				event5.setText(desc);
				event5.setVisibility(View.VISIBLE);
				event5.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						lockScreenService.viewSelectedEvent(eventDetails);
					}

				});

			} else if(i == 5) { 
				event6.setText(desc);
				event6.setVisibility(View.VISIBLE);
				event6.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						lockScreenService.viewSelectedEvent(eventDetails);
					}

				});

			} else if(i == 6) { 
				event7.setText(desc);
				event7.setVisibility(View.VISIBLE);
				event7.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						lockScreenService.viewSelectedEvent(eventDetails);
					}

				});

			}
		}

		// The "more" screen gets the selected day's millis under the "date - time" extra;
		// FLAG_ACTIVITY_NEW_TASK is set because the start goes through the service rather than an
		// activity.
		eventMore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent goToEvents = new Intent(); 
				goToEvents.setClass(lockScreenService, MoreEventActivity.class);
				goToEvents.putExtra("date - time", selectedDay.getCalendar().getTimeInMillis());
				goToEvents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				lockScreenService.viewEvents(goToEvents);

			}

		});

	}


	public void runNotificationForWidget() { 

	}

	/**
	 * Returns the priority chosen by the last updateCalendarDetails call.
	 */
	@Override
	public int getWidgetPriority() {
		Log.d("Test", "getWidgetPriority");
		return priority; 
	}


	@Override
	public LockscreenWidget.LayoutSize getPreferredSize() {
		Log.d("Test", "getPreferredSize");
		return preferred_size;
	}

	// passing large layout in as default
	LockscreenWidget.LayoutSize preferred_size = LayoutSize.LAYOUT_BIG;

	/**
	 * Builds the expanded calendar: month view, day list and buttons go into the expanded panel,
	 * touch handlers decide between closing, calendar taps and widget flings, and the selected
	 * day's events are filtered from pulled_events.
	 */
	@Override
	public void onExpandInterstitial() {
		Log.d("Test", "onExpandInterstitial");
		// Records the expand action with Amplitude before any view work.
		Amplitude.getInstance().logEvent("expandCalendarWidget");

		// The month and day-list frames are in calendar_interstitial, placed in the expanded
		// panel's story_parent; resetInterstitial empties story_parent, so each expand adds it.
		if (activity.tempView.findViewById(R.id.expanded_single_widget) == null) {
			// Inflated into story_parent only when the expanded frame is not found, so repeated
			// expands do not add a second copy.
			LayoutInflater.from(activity).inflate(R.layout.calendar_interstitial, (ViewGroup) activity.tempView.findViewById(R.id.story_parent), true);
		}

		ViewGroup  widgetStrip = (ViewGroup) activity.tempView.findViewById(R.id.large_layout);
		widgetStrip.setVisibility(View.GONE);

		final ViewGroup mFrameLayout = (ViewGroup) activity.tempView.findViewById(R.id.expanded_single_widget);
		// The frame stays GONE here but is given full height, ready for when it is made visible.
		mFrameLayout.setVisibility(View.GONE);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mFrameLayout.getLayoutParams();
		params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		mFrameLayout.setLayoutParams(params);


		LayoutInflater inflater = LayoutInflater.from(activity);
		// From here until onCollapseInterstitial clears it, cal lets annotate_calendar and the
		// download callback update this month view.
		View calObj = inflater.inflate(R.layout.event_calendar, null);
		cal = (MaterialCalendarView) calObj.findViewById(R.id.calendarView);
		cal.setShowOtherDates(7); // show all other dates
		mFrameLayout.addView(calObj);
		

		
		// Tracks how many pointers are down: ACTION_DOWN sets 1 and pointer downs and ups adjust
		// it. On release the panel closes only when the gesture moved under 3 px on both axes with
		// the count at exactly five; a single-pointer horizontal drag over 20 px is handed to the
		// full layout instead.
		cal.findViewById(R.id.calendarView).setOnTouchListener(new OnTouchListener() {
			private int pointers;
			private float mDownY;
			private float mDownX; 

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean intercept = false; 
				int action = event.getAction();

				switch(action) 
				{
				case MotionEvent.ACTION_UP: {
					float chgY = event.getY() - mDownY; 
					float chgX = event.getX() - mDownX; 
					if (Math.abs(chgX) < 3 && Math.abs(chgY) < 3 && pointers == 5) { 
						lockScreenService.toggleCloseSingle(); 
					}
					break; 
				}

				case (MotionEvent.ACTION_POINTER_DOWN): 
					pointers++;
					break; 
				case (MotionEvent.ACTION_POINTER_UP): 
					pointers--;
					break; 
				case (MotionEvent.ACTION_DOWN): 
					pointers = 1; 
					mDownY = event.getY();
					mDownX = event.getX();
					break; 
				case (MotionEvent.ACTION_MOVE):
					float chgY = event.getY() - mDownY; 
					float chgX = event.getX() - mDownX; 
					int chgPointers = event.getPointerCount(); 
					if (chgPointers == 1 && Math.abs(chgX) > 20)
					{	
						// cancel cal target 
						MotionEvent other = MotionEvent.obtain(event);
						other.setAction(MotionEvent.ACTION_CANCEL);
						v.onTouchEvent(other);
						other.recycle();
						
						// trigger fling of widget 
						lockScreenService.tempFullLayout.dispatchTouchEvent(event);
						
						
						// stall hidden events 
						intercept = true; 
					} 
					break; 
				}
				return intercept; 
			}
		});
		
		
		
		// Closes the expanded panel when a release moved under 3 px on either axis, and always
		// returns true, so the frame consumes every touch it receives.
		mFrameLayout.setOnTouchListener(new OnTouchListener() {

			private float mDownY;
			private float mDownX;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();

				switch (action) {

				case (MotionEvent.ACTION_DOWN):
					mDownY = event.getY();
					mDownX = event.getX();
					break;

				case (MotionEvent.ACTION_UP):
					float chgY = event.getY() - mDownY;
					float chgX = event.getX() - mDownX;
					if (Math.abs(chgY) < 3 || Math.abs(chgX) < 3) { 
						lockScreenService.toggleCloseSingle();
					}
					break;
					
				}

				return true;
			}

		});

		final ViewGroup eventInfoFrame = (ViewGroup) activity.tempView.findViewById(R.id.expanded_calendar_event_info);
		final ViewGroup.LayoutParams button_params = eventInfoFrame.getLayoutParams();
		
		// A shape drawable is set here so the GradientDrawable cast at the end of this method
		// succeeds.
		eventInfoFrame.setBackgroundResource(R.drawable.shape_lightcolor_finecorner);

		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();

		// Sizes in dp. Below 650 dp of height the info frame is fixed to 90 percent of
		// Util.getDisplayHeight and calendar tiles shrink to 30 dp; for example, 1280 px at
		// density 2 is 640 dp, so a display height of 1200 gives a frame of 1080.
		float hp = metrics.heightPixels/metrics.density;
		float wp = metrics.widthPixels/metrics.density;

		final int height = Util.getDisplayHeight(activity);
		
		if (hp < 650) { //resize height 
			button_params.height = (int) Math.round(height * .9);
			
			cal.setTileSizeDp(30);
		} else {
			button_params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		}
		
		
		eventInfoFrame.setLayoutParams(button_params);
		
		
		final View eventDisplay = LayoutInflater
				.from(activity).inflate(
						R.layout.event_calendar_event_info, null);

		eventInfoFrame.addView(eventDisplay);

		TextView calendarLabel = (TextView) activity.tempView
				.findViewById(R.id.calendarLabel);

		ImageView calIcon = (ImageView) eventInfoFrame.findViewById(R.id.dayPic);
		String iconStyle = LockScreenService.getIconStyle();
		// iconStyle is null-checked here, unlike the tile code, which calls equalsIgnoreCase
		// directly.
		if (iconStyle != null && iconStyle.equalsIgnoreCase("white")) {
			calIcon.setImageResource(R.drawable.ic_calendar_white);
		} else {
			calIcon.setImageResource(R.drawable.ic_calendar);
		}

		final SimpleDateFormat labelFormatter = new SimpleDateFormat("EEEE\nMMMM dd");

		// When the stored event date falls on the day after selectedDay, the view opens on that
		// day with the upcoming-event message; with today selected and the next event tomorrow,
		// tomorrow is shown.
		Calendar dayAfterSelected = Calendar.getInstance();
		dayAfterSelected.setTime(this.selectedDay.getDate());
		dayAfterSelected.add(Calendar.DATE, 1);
		if (new CalendarDay(eventDate).equals(new CalendarDay(dayAfterSelected))) {
			this.selectedDay = new CalendarDay(eventDate);
			TextView messageView = (TextView) activity.tempView.findViewById(R.id.messageField);
			messageView.setText(R.string.upcoming_event);
		}

		
		// Weekday on the first line, month and two-digit day on the second.
		String headerLabel = labelFormatter.format(this.selectedDay.getDate());
		calendarLabel.setText(headerLabel);


		TextView calNumTop = (TextView) eventDisplay
				.findViewById(R.id.dayNumber1);
		TextView calNumBottom = (TextView) eventDisplay
				.findViewById(R.id.dayNumber2);

		SimpleDateFormat smallDateFormat  = new SimpleDateFormat("d");

		String smallDateText = smallDateFormat.format(this.selectedDay.getDate());

		calNumTop.setText(smallDateText);
		calNumBottom.setText(smallDateText);

		// Unlike the tile, both number views are hidden for the white style and both shown
		// otherwise.
		if (iconStyle != null && iconStyle.equalsIgnoreCase("white")) {
			calNumBottom.setVisibility(View.GONE);
			calNumTop.setVisibility(View.GONE);
		} else {
			calNumBottom.setVisibility(View.VISIBLE);
			calNumTop.setVisibility(View.VISIBLE);
		}

		// Selects the day and pages the month view to it, so the month shown matches the list
		// below.
		cal.setSelectedDate(this.selectedDay.getDate());
		cal.setCurrentDate(this.selectedDay.getDate());

		Date d = this.selectedDay != null ? new Date(this.selectedDay.getDate().getTime()) : new Date();
		// Days since the epoch in UTC for the selected local midnight, truncated, then widened to
		// float and rounded to int, which is exact for day counts of this size.
		int day_selected = Math.round(TimeUnit.MILLISECONDS
				.toDays(d.getTime()));

		Log.d("CalendarWidget", "DATE SELECTED: " + this.selectedDay);
		Log.d("CalendarWidget", "day selected - " + day_selected);


		displaying_events.clear();
		Iterator events = pulled_events.iterator();


		// Example for UTC+2: local midnight is 22:00 UTC the day before, so toDays gives the
		// previous day; START_DAY minus 2440588 gives the local day, and subtracting 1 makes the
		// two equal.
		int adjustment = 0;
		// A local midnight falls on the previous UTC day only where the zone is ahead of UTC.
		if  (Calendar.getInstance(activity.getResources().getConfiguration().locale).getTimeZone().getOffset(System.currentTimeMillis()) > 0) {
			adjustment = 1; 
		} 

		// Because rows are sorted by start, the loop can stop once an event's day passes the
		// selected day plus one.
		while (events.hasNext()) { 
			ArrayList event = (ArrayList) events.next(); 
			long date_of_event_in_millis = Long.valueOf((String) event.get(EVENT_INSTANCE_START_DAY)); 
			// 2440588 is the Julian day number of 1970-01-01
			date_of_event_in_millis = date_of_event_in_millis - 2440588L - adjustment;   
			if (date_of_event_in_millis == day_selected) { 
				displaying_events.add(event); 
			}

			if (date_of_event_in_millis > (day_selected + 1)) {
				break; 
			}
		}

		// Captured once, so the offset used for later date taps is the one in effect at expand
		// time.
		final int adjustment_to_date = adjustment; 

		// On each tap: remember the date, update the labels and numbers, make it the selected day,
		// refilter displaying_events with the same day arithmetic and redraw the list.
		cal.setOnDateChangedListener(new OnDateSelectedListener() {
			public void onDateSelected(MaterialCalendarView widget,
					CalendarDay date, boolean selected) {
				eventDate = date.getDate();
				String headerLabel = labelFormatter.format(date.getDate());
				TextView calendarLabel = (TextView) lockScreenService.tempView
						.findViewById(R.id.calendarLabel);
				calendarLabel.setText(headerLabel);

				TextView calNumTop = (TextView) eventDisplay
						.findViewById(R.id.dayNumber1);
				TextView calNumBottom = (TextView) eventDisplay
						.findViewById(R.id.dayNumber2);

				calNumTop.setText(new SimpleDateFormat("d").format(date
						.getDate()));
				calNumBottom.setText(new SimpleDateFormat("d").format(date
						.getDate()));

				String iconStyle = LockScreenService.getIconStyle();
				if (iconStyle != null && iconStyle.equalsIgnoreCase("white")) {
					calNumBottom.setVisibility(View.GONE);
					calNumTop.setVisibility(View.GONE);
				} else {
					calNumBottom.setVisibility(View.VISIBLE);
					calNumTop.setVisibility(View.VISIBLE);
				}

				int days_period_after_javascript = Math.round(TimeUnit.MILLISECONDS
						.toDays(date.getDate().getTime()));

				// Cleared before refilling so the list shows only the tapped day.
				displaying_events.clear();
				selectedDay = date; 


				Iterator events = pulled_events.iterator();
				while (events.hasNext()) { 
					ArrayList event = (ArrayList) events.next(); 

					long date_of_event_in_millis = Long.valueOf((String) event.get(EVENT_INSTANCE_START_DAY)); 
					date_of_event_in_millis = date_of_event_in_millis - 2440588L - adjustment_to_date;

					if (date_of_event_in_millis == days_period_after_javascript) { 
						displaying_events.add(event); 
					}

					if (date_of_event_in_millis > (days_period_after_javascript + 1)) {
						break; 
					}

				}

				//run through the list of pulled events
				populate_events();
			}

		});

		annotate_calendar(); // marks the event days and today, then lists the selected day

		Log.d("CalendarWidget", "Deploying Description: " + eventTitleStr);
		// The return button closes the expanded panel; its layout params are reapplied unchanged.
		addition = (FloatingActionButton) lockScreenService.tempView.findViewById(R.id.calendar_return);
		param1 = (RelativeLayout.LayoutParams) addition.getLayoutParams();
		addition.setLayoutParams(param1);

		addition.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				lockScreenService.toggleCloseSingle();

			}

		});

		// The open-calendar button hands the frame, its params, the display height and the info
		// frame to the service, which switches the view back.
		open_calendar = (FloatingActionButton) lockScreenService.tempView.findViewById(R.id.open_calendar);
		param2 = (RelativeLayout.LayoutParams) open_calendar.getLayoutParams();
		open_calendar.setLayoutParams(param2);

		open_calendar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				lockScreenService.toggleBackToCalendar(mFrameLayout, button_params, height, eventInfoFrame);

			}

		});

		// Tints the shape set earlier with the event-list color.
		GradientDrawable bgShape = (GradientDrawable) eventInfoFrame.getBackground();
		bgShape.setColor(activity.getResources().getColor(
				R.color.event_list_item_bg_color));

	}


	@Override
	public void hideText() {
		Log.d("Test", "hideText");
		View widget_label_placeholder = widget_view.findViewById(R.id.widget_label);

		if (widget_label_placeholder != null) {
			widget_label_placeholder.setVisibility(View.GONE);
		}
	}

	@Override
	public void showText() {
		Log.d("Test", "showText");
		View widget_label_placeholder = widget_view.findViewById(R.id.widget_label);

		if (widget_label_placeholder != null) {
			widget_label_placeholder.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Runs on the UI thread after each download. It derives the tile text, priority and preferred
	 * size from the first event that has not started, and asks the layout engine to reposition
	 * only when the size changes.
	 */
	public void updateCalendarDetails() {
		Log.d("Test", "updateCalendarDetails");
		LayoutSize old_preferred_size  = preferred_size;

		// pulled_events was shifted and sorted by fixTimestamps in doInBackground; a second call
		// here would shift the all-day rows again.


		int size =  pulled_events.size(); 
		if (size > 0) {
			// Returns the first row starting after now as a String array, or null when every row
			// has started; it also sets eventTitleStr, eventDate, eventDateStr and eventStartTime.
			String[] nextEvent = eventToDisplay (pulled_events, lockScreenService);

			if (nextEvent != null) {
				location = nextEvent[EVENT_INSTANCE_LOCATION]; 
				this.topString = nextEvent[EVENT_INSTANCE_TITLE];

				DateFormat hourFormatter = new SimpleDateFormat("h:mm a");
				SimpleDateFormat df = new SimpleDateFormat("d");
				Calendar cal = Calendar.getInstance(activity.getResources().getConfiguration().locale);
				cal.setTimeInMillis(Long.valueOf((String) nextEvent[EVENT_INSTANCE_STIME]));         

				Date date = new Date(Long.valueOf((String) nextEvent[EVENT_INSTANCE_STIME]));

				bigDateString = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
				Date today = new Date(); 

				// Hours from now to the start, truncated toward zero. Under 3 gives priority 6 and
				// big, under 24 gives 5 and big, under 96 gives 2 and medium, otherwise 1 and
				// small; an event 30 h 40 min away gives 30, so priority 2 and medium.
				float timesince = getDateDiff(date, today, TimeUnit.HOURS); 

				if (timesince < 3) { 
					priority = 6;
					preferred_size = LayoutSize.LAYOUT_BIG; 
				} else if (timesince < 24) { 
					priority = 5;
					preferred_size = LayoutSize.LAYOUT_BIG; 
				} else if (timesince < 48) { 
					priority = 2;
					preferred_size = LayoutSize.LAYOUT_MEDIUM;
				} else if (timesince < 96) { 
					priority = 2; 
					preferred_size = LayoutSize.LAYOUT_MEDIUM;	
				} else { 
					priority = 1;
					preferred_size = LayoutSize.LAYOUT_SMALL; 
				}


				// ALL_DAY "0" marks a timed event, shown as "@" plus the start, for example "@2:05
				// PM"; any other value shows "all day".
				if (Long.valueOf((String) nextEvent[EVENT_INSTANCE_ALL_DAY]) == 0) {
					this.bottomString =  "@" + hourFormatter.format(date); 
				} else { 
					this.bottomString = "all day"; 
				}

				SimpleDateFormat hoursFormatter = new SimpleDateFormat("dd");
				int day_of_week = Integer.valueOf(hoursFormatter.format(date)); 
				int today_day_of_week = Integer.valueOf(hoursFormatter.format(today)) + 1;

			} else { 

				// Rows exist but all have started: small size with empty strings.
				preferred_size = LayoutSize.LAYOUT_SMALL;

				this.topString = "";
				this.bottomString = "";
				Log.e(TAG, "PULLED EVENT is NULL");
			}
		} else {
			preferred_size = LayoutSize.LAYOUT_SMALL;
			Log.e(TAG, "PULLED EVENTS not set up yet");
			this.topString = "";
			this.bottomString = "";

		}

		Log.e(TAG, "Calendar preferred size set to " + preferred_size);

		// Reposition is requested only on a size change, so refreshes that keep the size do not
		// move tiles.
		if (preferred_size != old_preferred_size) {
			layoutEngine.reposition_when_possible();
		}

		//we now have a valid format of widget info
		needsFormat = true; 
		// Before the first successful format only needsFormat is set; formatting is left for
		// later.
		if (isFormatted) { //format the information here if we are already inflated
			formatWidgetInfo();
		}

	}

	/**
	 * Mutates the list in place: each all-day row's start has the current zone offset subtracted,
	 * then the whole list is sorted by start ascending. For example, in UTC+2 the offset is
	 * 7200000, so an all-day start at 00:00 UTC becomes 22:00 UTC the previous day, which is local
	 * midnight. Each call shifts all-day rows again, so it runs once per load, in doInBackground.
	 */
	public void fixTimestamps(ArrayList pulled_events) {
		Iterator iter = pulled_events.iterator();
		Log.d("Test", "fixTimestamps");
		while (iter.hasNext()) { 
			ArrayList val = (ArrayList) iter.next();
			int all_day = Integer.valueOf((String) val.get(EVENT_INSTANCE_ALL_DAY));

			if (all_day == 1) { 
				// all-day events are shifted by the current timezone offset
				long diff = Long.valueOf((String) val.get(EVENT_INSTANCE_STIME)) - getCurrentTimezoneOffset();
				val.set(EVENT_INSTANCE_STIME, (diff) + "");
			}
		}


		// Parses both start strings on every comparison; Collections.sort is stable, so equal
		// starts keep their query order.
		Collections.sort(pulled_events, new Comparator<ArrayList>(){
			@SuppressWarnings("unchecked")
			public int compare(ArrayList o1, ArrayList o2) {
				return Long.valueOf((String) o1.get(EVENT_INSTANCE_STIME)).compareTo(Long.valueOf((String) o2.get(EVENT_INSTANCE_STIME)));
			}

		});
	}

	/**
	 * Returns date1 minus date2 in the given unit, truncated toward zero and negative when date1
	 * is earlier; 90 minutes in HOURS gives 1.
	 */
	public static long getDateDiff(Date date1, Date date2, TimeUnit timeUnit) {
		Log.d("Test", "getDateDiff");
		long diffInMillisec = date1.getTime() - date2.getTime();

		return timeUnit.convert(diffInMillisec, TimeUnit.MILLISECONDS);
	}

	/**
	 * Number of context actions offered; starts at 1 and checkValidLocation sets it to 0, 1 or 2.
	 */
	private int contextMenuOptions = 1;  

	/**
	 * Returns true only when the package manager finds the package; a missing package throws
	 * NameNotFoundException, which becomes false.
	 */
	private boolean isPackageInstalled(String packagename, Context context) {
		Log.d("Test", "isPackageInstalled");
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Above SDK 17 it geocodes the static location and stores the first hit; the option count
	 * becomes 2 with the ride app installed, 1 without it, and 0 on an I/O error or no match. It
	 * returns true on every path.
	 */
	public boolean checkValidLocation() {
		Log.d("Test", "checkValidLocation");
		if (Build.VERSION.SDK_INT > 17) {
			Geocoder geocoder = new Geocoder(activity);
			List<Address> addresses  = null;
			try {
				addresses = geocoder.getFromLocationName(location, 1);
			} catch (IOException e) {
				e.printStackTrace();
				this.setNumberContextMenuOptions(0);
			}
			if ((addresses != null) && addresses.size() > 0) {
				eventLatitude = addresses.get(0).getLatitude();
				eventLongitude = addresses.get(0).getLongitude();
				if (isPackageInstalled("com.ubercab", lockScreenService)) {
					this.setNumberContextMenuOptions(2);
				} else { 
					this.setNumberContextMenuOptions(1);
				}
			} else { 
				this.setNumberContextMenuOptions(0);
			}
		}

		return true;
	}

	/**
	 * Turns the time left until endTime into text. From 1 to 24 whole hours it shows minutes over
	 * 60 rounded HALF_EVEN, so 150 minutes gives "2 hours"; 0 or fewer hours gives minutes,
	 * negative when past; over 24 hours it divides by 24 as integers before formatting, so 50
	 * hours gives "2 days".
	 */
	public String countDownTime(long endTime) {
		Log.d("Test", "countDownTime");
		String  latest_reminder_friendly_readable = "";
		long different = endTime - System.currentTimeMillis();		

		long hour =  TimeUnit.MILLISECONDS.toHours(different); 
		long min =  TimeUnit.MILLISECONDS.toMinutes(different); 

		SimpleDateFormat hoursFormatter = new SimpleDateFormat("EEEE\nMMMM dd"); 
		String dateText = hoursFormatter.format(new Date(endTime));
		if (hour <= 24 && hour > 0) {
			latest_reminder_friendly_readable = new DecimalFormat("#").format(min / 60.0) + " hours"; 
		}  else if (hour <= 0 ) {
			latest_reminder_friendly_readable = min + " mins"; 
		} else if (hour > 24) { 
			double day = hour/24; 
			latest_reminder_friendly_readable = new DecimalFormat("#").format(day) + " days"; 
		}

		return latest_reminder_friendly_readable; 
	}



	/**
	 * Scans in list order and returns the first row with a start strictly after now, which is the
	 * earliest only because fixTimestamps sorted the list; it returns null when nothing qualifies.
	 */
	public String[] eventToDisplay(ArrayList events, Context context) {		
		Log.d("Test", "eventToDisplay");
		String nextEvent[] = null;

		Iterator iter = events.iterator();
		while(iter.hasNext()) {
			ArrayList val = (ArrayList) iter.next();
			long start_time = Long.valueOf((String) val.get(EVENT_INSTANCE_STIME));
			if (start_time <= System.currentTimeMillis()) {
				continue; 
			} else { 
				Log.d("CalendarWidget", "NEXT EVENT TIME IN  - - FUTURE");

			}


			// remember the first future event
			start_time = Long.valueOf((String) val.get(EVENT_INSTANCE_STIME));
			eventStartTime = start_time; 
			SimpleDateFormat df = new SimpleDateFormat("EEEE\nMMMM dd");
			String dateText = df.format(new Date(start_time));


			long millis = start_time; 
			eventDate =  new Date(millis);

			eventDateStr = dateText;

			eventTitleStr = (String) val.get(EVENT_INSTANCE_TITLE);


			countDownTime(start_time);
			// The array has the row's size, so toArray fills it in place in projection order.
			nextEvent =  new String[val.size()];
			val.toArray(nextEvent); 
			return nextEvent;
		}

		Log.d("CalendarWidget", "ITERATION FINISHED -- NO EVENTS TO DISPLAY");

		return nextEvent;
	}

	/**
	 * Reverses the expand: shows the tile strip, hides the expanded frame and shrinks it to wrap
	 * content, returns the info frame to the dark shape and removes the children of both frames.
	 */
	@Override
	public void onCollapseInterstitial() {
		Log.d("Test", "onCollapseInterstitial");
		ViewGroup titleBar = (ViewGroup) activity.tempView.findViewById(R.id.large_layout);
		titleBar.setVisibility(View.VISIBLE);

		ViewGroup defaultLayout = (ViewGroup) activity.tempView.findViewById(R.id.expanded_single_widget);
		defaultLayout.setVisibility(View.GONE);

		RelativeLayout.LayoutParams currentParams = (RelativeLayout.LayoutParams) defaultLayout.getLayoutParams();
		currentParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		defaultLayout.setLayoutParams(currentParams);

		ViewGroup mFrameLayout =  (ViewGroup) activity.tempView.findViewById(R.id.expanded_calendar_event_info);
		mFrameLayout.setBackgroundResource(R.drawable.shape_darkcolor_round_corner);

		defaultLayout.removeAllViews();
		mFrameLayout.removeAllViews();
		// The month went with the views, so a later refresh of the events leaves it alone.
		cal = null;
	}

	/**
	 * Builds a deep link to the ride app with pickup at the current location and drop-off at the
	 * coordinates from checkValidLocation (0,0 if none were found); if the package is not
	 * installed, the exception is logged and nothing starts.
	 */
	public void openUber() { 
		Log.d("Test", "openUber");

		double sLongitude, sLatitude;
		sLongitude = eventLongitude;
		sLatitude = eventLatitude;
		try {
			activity.getPackageManager().getPackageInfo("com.ubercab", PackageManager.GET_ACTIVITIES);
			String uri = "uber://?action=setPickup&pickup=my_location"
					+ "&client_id=YOUR_UBER_CLIENT_ID"
					+ "&dropoff_latitude=" + sLatitude
					+ "&dropoff_longitude=" + sLongitude;
			Log.e(TAG, uri);
			final String intent_uri = uri; 
			// The link is parsed and started inside runSecure, and a parse error is only logged.
			activity.runSecure(new Runnable() { 
				public void run() { 
					try {
						Intent uberClient = Intent.parseUri(intent_uri, 0);
						activity.startActivity(uberClient);
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
				}
			});

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Geocodes the address and opens a geo: URI of the first result with coordinates, labelled and
	 * at zoom 16, through runSecure. Any exception, including an empty result list, is caught and
	 * dropped, so nothing opens; without a geocoder it does nothing.
	 */
	public void getLatLong(String address) {
		Log.d("Test", "getLatLong");
		if (Geocoder.isPresent()) {
			try {
				Geocoder gc = new Geocoder(activity);
				List<Address> addresses= gc.getFromLocationName(address, 1); // get the found Address Objects

				List<LatLng> ll = new ArrayList<LatLng>(addresses.size()); // A list to save the coordinates if they are available
				for(Address result : addresses){
					if(result.hasLatitude() && result.hasLongitude()){
						ll.add(new LatLng(result.getLatitude(), result.getLongitude()));
					}
				}
				double newLatitude = ll.get(0).latitude;
				double newLongitude = ll.get(0).longitude;

				String schema = "geo:";
				String schemaPosition = schema + newLatitude + "," + newLongitude;
				// Only the query part is encoded, so the parentheses and comma in the label
				// survive inside the URI.
				String encodedAddressString = Uri.encode(newLatitude
						+ "," + newLongitude + "(Meeting Location)");
				String geoAddress = "?q=" + encodedAddressString	+ "&z=16";

				final Uri intent_uri = Uri.parse(schemaPosition
						+ geoAddress);

				activity.runSecure(new Runnable() { 
					public void run() { 
						Intent mapCall = new Intent(Intent.ACTION_VIEW, intent_uri);
						activity.startActivity(mapCall);
					}
				});

			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onLongClick() {
		// Lets the layout engine show the hide and dismiss buttons for this tile.
		layoutEngine.renderHideDismissButtons(this);
	}

	@Override
	public boolean isSecure() {
		Log.d("Test", "isSecure");
		return false;
	}

	/**
	 * Clears the shared list at once, so readers see no events until the download publishes new
	 * rows; the thread-pool executor lets this task run alongside other AsyncTasks.
	 */
	@Override
	public void loadWidgetInfo() {
		Log.d("Test", "loadWidgetInfo");
		Log.d(TAG, "Loading Widget Info ... ");
		if (pulled_events != null) {
			pulled_events.clear();
		}

		// Resets the selection before the download so the expanded view always has a day to read.
		selectedDay = new CalendarDay(); 

		CalendarWidget.DownloadCalendarEvents task = new CalendarWidget.DownloadCalendarEvents(this); 
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public int getNumberContextMenuOptions() {
		Log.d("Test", "getNumberContextMenuOptions");
		return contextMenuOptions;
	}

	@Override
	public void setDefaultAppTheme() {
		Log.d("Test", "setDefaultAppTheme");
		// Tints the tile strip's background in place with SRC_ATOP and sets alpha 96 of 255.
		Drawable background = widget_view.findViewById(R.id.widget_strip).getBackground();
		background.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_ATOP);
		background.setAlpha(96);

	}

	public void setNumberContextMenuOptions(int numberContextMenuOptions) {
		Log.d("Test", "setNumberContextMenuOptions");
		this.contextMenuOptions = numberContextMenuOptions;
	}

	/**
	 * 1 opens the map for the stored location, 2 opens the ride app, 0 expands the widget through
	 * runSecure only when the current layout index is 2; any other value is only logged.
	 */
	@Override
	public void onContextItemSelected(int position) {
		Log.d("Test", "onContextItemSelected");

		Amplitude.getInstance().logEvent("expandContextInterstitial");

		if (position == 1) {
			getLatLong(location);
		} else if (position == 2) {
			openUber();
		} else {
			Log.d("LayoutEngine", "expandContentInterstitial - " + position);
			if (position == 0) {
				Log.d("LayoutEngine", "++ calling onExpand ++");
				activity.runSecure(new Runnable() { 
					public void run() { 
						if(activity.getCurrentLayoutIndex() == 2) { 
							onExpand();
						} 
					}
				});
			}
		}
	}

	@Override
	public void changeAppTheme(int theme) {
		Log.d("Test", "changeAppTheme");
		Drawable background = widget_view.findViewById(R.id.widget_strip).getBackground();
		// Theme 0 keeps the strip translucent at alpha 96; any other theme makes it opaque.
		if (theme == 0) {
			background.setAlpha(96);
		} else {
			background.setAlpha(255);
		}
	}

	@Override
	public void changeWidgetBackgroundColor(int color) {
		Log.d("Test", "changeWidgetBackgroundColor");
		Drawable background = widget_view.findViewById(R.id.widget_strip).getBackground();
		// SRC_ATOP recolors the strip while keeping its shape and alpha.
		background.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

	}

	@Override
	public void setDefaultBackgroundColor() {
		Log.d("Test", "setDefaultBackgroundColor");
		Drawable background = widget_view.findViewById(R.id.widget_strip).getBackground();
		background.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_ATOP);

	}

	@Override
	public View getContextMenuOption(int position) {
		Log.d("Test", "getContextMenuOption");
		ImageView option_image = new ImageView(activity);
		if (position == 0) {
			option_image = null;
		} else if (position == 1) {
			option_image.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_map));
		} else {
			try {
				option_image.setImageDrawable(activity.getPackageManager().getApplicationIcon("com.ubercab"));
			} catch (Exception e) {
				option_image.setImageDrawable(activity.getResources().getDrawable(R.drawable.uber_launcher));
			}
		}

		return option_image;
	}

}
