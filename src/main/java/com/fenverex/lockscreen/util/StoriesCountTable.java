/*
 * Records which story subjects have been read in stories_read, one row per subject.
 * updateStoriesReadCount runs on a background thread under a class-wide lock, and checks whether
 * any row holds the escaped subject. It inserts a row dated today only if none does. That check
 * ignores the date, so a subject read again on a later day adds nothing until purgeOldRecords
 * removes its row after seven days. getCount(Date) therefore gives the number of subjects first
 * recorded on a given day.
 */
package com.fenverex.lockscreen.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class StoriesCountTable {
	
	//database strings
	public int id;
	public String subject;
	public Date date;
	public int count;
	private int valueCount;
	
	SQLiteOpenHelper mDatabase;

	
	public StoriesCountTable(SQLiteOpenHelper database) {
		this.mDatabase = database;
		valueCount =0;

	}
	final String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
	}
	/**
	 * The subject is escaped the same way as on insert, so lookups match stored values. Keep the
	 * two escapes paired. With no match it returns 0.
	 */
	public synchronized int getCount(String subject) {
		        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		        String queryString = "SELECT * FROM " +AnalyticsDbHelper.TRACK_STORES_READ_COUNT+ " WHERE subject" + " = ?;";
		        SQLiteDatabase db = mDatabase.getReadableDatabase();
		        String[] selectionArgs = {DatabaseUtils.sqlEscapeString(subject)};
		        // Reset before the query so a miss returns 0. The value is the number of matching
		        // rows, not the count column.
		        valueCount = 0;
		        Cursor cursor = db.rawQuery(queryString, selectionArgs);
		        if (cursor != null) {
		            if (cursor.getCount() > 0) {
		                cursor.moveToFirst();
		                valueCount = cursor.getCount();
		            }
		            cursor.close();
		        }
			return valueCount;
		
	}
	
	public int getCount(Date date) {
		   int dayCount = 0;
		   String dbFormatDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
	        SQLiteDatabase db = mDatabase.getReadableDatabase();
	        // Exact text match on the yyyy-MM-dd date written by getDateTime; the result is the
	        // number of rows for that day.
	        Cursor cursor = db.rawQuery("SELECT * FROM " +AnalyticsDbHelper.TRACK_STORES_READ_COUNT+ "  WHERE date" + " = '" + dbFormatDate + "'", null);
	        if (cursor != null && cursor.getCount() > 0) {
	                dayCount = cursor.getCount();
	        }
	        if (cursor != null) {
	                cursor.close();
	        }
	        return dayCount;
	}

	public void purgeOldRecords() {
  		 SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
         SQLiteDatabase db = mDatabase.getReadableDatabase();
         Calendar cal = Calendar.getInstance();
         cal.add(Calendar.DATE, -7);
         
         // The cutoff is seven days back with a strict "<", so rows dated on the cutoff day are
         // kept.
         db.delete(AnalyticsDbHelper.TRACK_STORES_READ_COUNT, AnalyticsDbHelper.UNLOCK_EVENTS_DATE+" < ?", new String[]{dateFormat.format(cal.getTime())});
	}
	public void updateStoriesReadCount(final String subject) {
		
		if(subject==null||subject.length()==0) {
			return;
		}
		Thread t = new Thread() {
			public void run() {
				try {
					synchronized (StoriesCountTable.class) {
					if(getCount(subject) == 0)
					{
						SQLiteDatabase db = mDatabase.getWritableDatabase();
						ContentValues values = new ContentValues();
						values.put(AnalyticsDbHelper.UNLOCK_STORIES_TABLE_DATE,getDateTime());
						values.put("subject",DatabaseUtils.sqlEscapeString(subject));
						// The count column is written as 0; the readers here use row counts
						// instead.
						values.put(AnalyticsDbHelper.UNLOCK_STORIES_TABLE_COUNT,0);
						db.insert(AnalyticsDbHelper.TRACK_STORES_READ_COUNT, null, values);
					}
					}
				} catch(Exception ex) {
					
				}
			}
		};
		t.start();
	}
}
