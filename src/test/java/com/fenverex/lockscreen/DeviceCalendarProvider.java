package com.fenverex.lockscreen;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;

import org.robolectric.Robolectric;

import java.util.TimeZone;

/**
 * The device's part: the calendar provider (authority com.android.calendar), which Robolectric
 * lacks. It keeps the events inserted into Events.CONTENT_URI, one instance each, and answers
 * Events and Instances/when/begin/end queries as the device's provider does: instances overlapping
 * the range, startDay a Julian day (local for timed events, UTC for all-day ones).
 */
public class DeviceCalendarProvider extends ContentProvider {
    private SQLiteDatabase db;

    public static void register() {
        Robolectric.setupContentProvider(DeviceCalendarProvider.class, CalendarContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, event_id INTEGER, calendar_id INTEGER DEFAULT 1,"
                + " title TEXT, description TEXT, eventLocation TEXT, calendar_displayName TEXT DEFAULT 'Personal',"
                + " allDay INTEGER DEFAULT 0, eventStatus INTEGER DEFAULT 1, dtstart INTEGER, dtend INTEGER,"
                + " begin INTEGER, end INTEGER, startDay INTEGER, endDay INTEGER)");
        return true;
    }

    private static long julianDay(long millis, boolean allDay) {
        long offset = allDay ? 0 : TimeZone.getDefault().getOffset(millis);
        return Math.floorDiv(millis + offset, 86400000L) + 2440588L;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        boolean allDay = values.getAsInteger(CalendarContract.Events.ALL_DAY) == 1;
        long start = values.getAsLong(CalendarContract.Events.DTSTART);
        long end = values.getAsLong(CalendarContract.Events.DTEND);
        row.put("begin", start);
        row.put("end", end);
        row.put("startDay", julianDay(start, allDay));
        row.put("endDay", julianDay(end - 1, allDay));
        long id = db.insert("events", null, row);
        db.execSQL("UPDATE events SET event_id = _id WHERE _id = ?", new Object[]{id});
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        if (uri.getPathSegments().get(0).equals("instances")) {
            long begin = Long.parseLong(uri.getPathSegments().get(2));
            long end = Long.parseLong(uri.getPathSegments().get(3));
            String range = "begin <= " + end + " AND end >= " + begin;
            selection = selection == null ? range : "(" + selection + ") AND " + range;
        }
        return db.query("events", projection, selection, args, null, null, sort);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
