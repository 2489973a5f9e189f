/*
 * Stores a daily "clicks saved" total in clicks_saved through the shared SQLiteOpenHelper.
 * updatedSavedCount runs on a background thread under a class-wide lock: it reads today's total
 * with getCount(Date) and adds 3. It inserts a first row for the day, or rewrites the day's rows
 * if any exist. getCount(Date) reports the count column of the day's first row, and
 * purgeOldRecords drops rows older than seven days.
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

public class ClicksSavedTable {
	
	//database strings
	public int id;
	public String subject;
	public Date date;
	public int count;
	/**
	 * Holds the result of getCount(String). It is reset to 0 before each query, so a miss returns
	 * 0.
	 */
	private int valueCount;
	
	SQLiteOpenHelper mDatabase;

	
	public ClicksSavedTable(SQLiteOpenHelper database) {
		this.mDatabase = database;
		valueCount =0;

	}
	/**
	 * Today as "yyyy-MM-dd" in the default locale, the text written to the date column and matched
	 * against it.
	 */
	final String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
	}
	/**
	 * Returns the count of the first row for the subject, or 0 with no match or on an exception.
	 */
	public int getCount(String subject) {
		 try {
		        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		        String queryString = "SELECT * FROM " +AnalyticsDbHelper.CLICKS_SAVED_TABLE+ " WHERE subject" + " = ?;";
		        SQLiteDatabase db = mDatabase.getReadableDatabase();
		        // sqlEscapeString wraps the subject in single quotes, and updatedSavedCount stores
		        // the same escaped form. The two calls must stay alike for lookups to match.
		        String[] selectionArgs = {DatabaseUtils.sqlEscapeString(subject)};
		        valueCount = 0;
		        Cursor cursor = db.rawQuery(queryString, selectionArgs);
		        if (cursor != null) {
		            if (cursor.getCount() > 0) {
		                cursor.moveToFirst();
		                // Index 3 is count in the id, subject, date, count column order.
		                valueCount = cursor.getInt(3);
		            }
		            cursor.close();
		        }
			} catch (Exception e) {
				return 0;
			}
			return valueCount;
		
	}
	
	public int getCount(Date date) {
		   int dayCount = 0;
		   String dbFormatDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
	        SQLiteDatabase db = mDatabase.getReadableDatabase();
	        // Matches the date as exact text, which works because writes use the same pattern
	        // through getDateTime.
	        Cursor cursor = db.rawQuery("SELECT * FROM " +AnalyticsDbHelper.CLICKS_SAVED_TABLE+ "  WHERE date" + " = '" + dbFormatDate + "'", null);
	        if(cursor!= null) {
	        	cursor.moveToFirst();
	        }
	        if (cursor != null && cursor.getCount() > 0) {
	            if (0 < cursor.getCount()) {
	                dayCount = cursor.getInt(3);
	            }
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
         // The cutoff is seven days back; with a strict "<", rows dated on the cutoff day itself
         // are kept.
         cal.add(Calendar.DATE, -7);
         
         db.delete(AnalyticsDbHelper.CLICKS_SAVED_TABLE, AnalyticsDbHelper.UNLOCK_EVENTS_DATE+" < ?", new String[]{dateFormat.format(cal.getTime())});
	}
	public void updatedSavedCount(final String subject) {
		
		if(subject==null||subject.length()==0) {
			return;
		}
		Thread t = new Thread() {
			public void run() {
				// Locking on the class serializes the read-then-write across all instances, so two
				// concurrent updates cannot both read 0 and insert two rows for the same day.
				synchronized (ClicksSavedTable.class) {
				   int count = 0;
		            try {
		                count = getCount(new Date());
		                
		                ContentValues values = new ContentValues();
		                values.put(AnalyticsDbHelper.UNLOCK_EVENTS_DATE, getDateTime());
		                values.put("subject", DatabaseUtils.sqlEscapeString(subject));
		                // Example: a day stored at 6 becomes 9; a day with no row yet gets a new
		                // row holding 3.
		                values.put(AnalyticsDbHelper.UNLOCK_EVENTS_COUNT, count + 3);
		                if (count == 0) {
		                    SQLiteDatabase db = mDatabase.getWritableDatabase();
		                    db.insert(AnalyticsDbHelper.CLICKS_SAVED_TABLE, null, values);
		                } else {
		                    SQLiteDatabase db = mDatabase.getWritableDatabase();

		                    // The date filter matches every row dated today. Exceptions inside are
		                    // dropped without logging.
		                    db.update(AnalyticsDbHelper.CLICKS_SAVED_TABLE,
		                            values, AnalyticsDbHelper.UNLOCK_EVENTS_DATE + "=?", new String[]{getDateTime()});
		                }
		            } catch (Exception e) {
		            }
				}
			}
		};
		t.start();
	}
}
