/*
 * Tallies incoming messages per day in incoming_messages. getCount runs its query on a worker
 * thread, joins that thread, and hands the result back through the valCount field. updateCount, on
 * its own thread, reads today's value and inserts a new row holding that value plus one.
 */
package com.fenverex.lockscreen.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class IncomingMessagesTable {
	
	//database strings
	public int id;
	public Date date;
	public int count;
	
	SQLiteOpenHelper mDatabase;
	/**
	 * Written by the worker thread in getCount and read after the join. It keeps its last value
	 * when no row matches.
	 */
	int valCount =0;
	
	public IncomingMessagesTable(SQLiteOpenHelper database) {
		this.mDatabase = database;
	}
	final String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
	}

	public int getCount(final Date date) {
		Thread t = new Thread() {
			public void run() {
				try {
					String dbFormatDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
					SQLiteDatabase db = mDatabase.getReadableDatabase();
					java.lang.String queryString = "SELECT * FROM incoming_messages" + "  WHERE date = '" + dbFormatDate + "'";
					Cursor cursor = db.rawQuery(queryString, null);
					if (cursor != null && cursor.getCount() >0 ) {
						cursor.moveToFirst();
						// Index 2 is count in the id, date, count column order; only the first row
						// of the day is read.
						valCount = cursor.getInt(2);
					}
					if (cursor != null) {
						cursor.close();
					}
				} catch(Exception ex) {
					
				}
				
			}
		};
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			// Restores the interrupt flag and returns whatever valCount holds at that moment.
			Thread.currentThread().interrupt();
		}
		return valCount;

	}
	
	public void updateCount(int classification) {
		Thread t = new Thread() {
			public void run() {
				try {
					int count = getCount(new Date());
					SQLiteDatabase db = mDatabase.getWritableDatabase();
					ContentValues values = new ContentValues();
					values.put("date", getDateTime());
					values.put("count",count+ 1);
					db.insert(AnalyticsDbHelper.TRACK_INCOMING_MESSAGES, null, values);
				} catch(Exception ex) {
					
				}
			}
		};
		t.start();
	}

}
