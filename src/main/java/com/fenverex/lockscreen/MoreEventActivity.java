package com.fenverex.lockscreen;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Instances;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * All the calendar events of one day. CalendarWidget's expanded view lists seven at most; its
 * "more" link opens this screen with the day's millis in the long extra "date - time". The
 * events are those starting on that day (the expanded view's rule), all-day ones first, then by
 * start. A tap opens an event in the calendar app.
 */
public class MoreEventActivity extends AppCompatActivity {

	public static final String EXTRA_DATE = "date - time";

	static final String[] PROJECTION = {
		Instances.EVENT_ID,		// 0
		Instances.TITLE,		// 1
		Instances.BEGIN,		// 2
		Instances.END,			// 3
		Instances.ALL_DAY		// 4
	};
	private static final int EVENT_ID = 0;
	private static final int TITLE = 1;
	private static final int BEGIN = 2;
	private static final int END = 3;
	private static final int ALL_DAY = 4;

	/** One entry per row: {event id, begin, end}. */
	final List<long[]> events = new ArrayList<long[]>();
	final List<String> rows = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_event);

		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(getIntent().getLongExtra(EXTRA_DATE, System.currentTimeMillis()));

		String weekday = getResources().getStringArray(R.array.days_of_week)[day.get(Calendar.DAY_OF_WEEK) - 1];
		((TextView) findViewById(R.id.more_events_day)).setText(weekday + ", " + new SimpleDateFormat("MMMM d").format(day.getTime()));

		loadEvents(day);

		ListView list = (ListView) findViewById(R.id.more_events_list);
		list.setEmptyView(findViewById(R.id.more_events_empty));
		list.setAdapter(new ArrayAdapter<String>(this, R.layout.more_event_item, rows));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				long[] event = events.get(position);
				Intent open = new Intent(Intent.ACTION_VIEW, ContentUris.withAppendedId(Events.CONTENT_URI, event[0]));
				open.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, event[1]);
				open.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, event[2]);
				startActivity(open);
			}
		});
	}

	/**
	 * Reads the instances whose START_DAY is the Julian day of the local date of day. All-day
	 * instances are kept in UTC days, so the queried range reaches a day past each side.
	 */
	void loadEvents(Calendar day) {
		Calendar start = (Calendar) day.clone();
		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		long dayStart = start.getTimeInMillis();
		long julianDay = (dayStart + TimeZone.getDefault().getOffset(dayStart)) / Util.MILLISECONDS_PER_DAY + Util.JULIAN_DATE_OFFSET;

		Uri.Builder range = Instances.CONTENT_URI.buildUpon();
		ContentUris.appendId(range, dayStart - Util.MILLISECONDS_PER_DAY);
		ContentUris.appendId(range, dayStart + 2 * Util.MILLISECONDS_PER_DAY);

		ContentResolver cr = getContentResolver();
		Cursor cursor = cr.query(range.build(), PROJECTION, Instances.START_DAY + " = ?",
				new String[]{String.valueOf(julianDay)}, Instances.ALL_DAY + " DESC, " + Instances.BEGIN + " ASC");
		if (cursor == null) {
			return;
		}
		SimpleDateFormat formatter = new SimpleDateFormat("h:mm a");
		String allDay = getString(R.string.calendar_all_day);
		try {
			while (cursor.moveToNext()) {
				events.add(new long[]{cursor.getLong(EVENT_ID), cursor.getLong(BEGIN), cursor.getLong(END)});
				String when = cursor.getInt(ALL_DAY) == 1 ? allDay : formatter.format(new Date(cursor.getLong(BEGIN)));
				rows.add(when + " - " + cursor.getString(TITLE));
			}
		} finally {
			cursor.close();
		}
	}
}
