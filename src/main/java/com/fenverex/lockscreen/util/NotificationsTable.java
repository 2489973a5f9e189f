/*
 * Records notifications in the notifications table and summarizes them by sender. updateCount runs
 * on a background thread under a class-wide lock, and inserts a row only when the three-argument
 * getCount finds no row with the same sender and posted time. The date-based readers select rows
 * stamped with a given day and tally them by sender, read from cursor index 1. They split senders
 * by whether MessagingWidget.toListen contains them: getMessagesCount keeps listed senders, while
 * getAppsCount and getCount(Date) keep the rest. Map values are counts held as strings.
 */
package com.fenverex.lockscreen.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.fenverex.lockscreen.MessagingWidget;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class NotificationsTable {
	
	//database strings
	public int id;
	public String sender;
	public Date date;
	public boolean isOpened;
	public int count;
	public int openedCount;
	SQLiteOpenHelper mDatabase;
	private int valCount =0;

	
	public NotificationsTable(SQLiteOpenHelper database) {
		this.mDatabase = database;
	}
	final String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
	}

	public void purgeOldRecords() {
		 SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
         SQLiteDatabase db = mDatabase.getReadableDatabase();
         Calendar cal = Calendar.getInstance();
         cal.add(Calendar.DATE, -7);
         // Deletes rows dated before the day seven days back; the returned number of deleted rows
         // is logged.
         int result = db.delete(AnalyticsDbHelper.TRACK_NOTIFICATIONS_COUNT, AnalyticsDbHelper.UNLOCK_EVENTS_DATE+" < ?", new String[]{dateFormat.format(cal.getTime())});
         Log.e("KTK", "Val is "+result);
	}

	/**
	 * Counts rows with this posted_time and sender. With no match it returns 0.
	 */
	public int getCount(Date date, String appName, String date_posted) {
		 SimpleDateFormat databaseTimeStamp = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		 String dbFormatDate = databaseTimeStamp.format(date);

		 int val = 0;
		 SQLiteDatabase db = mDatabase.getReadableDatabase();
		 // The date argument is formatted, but the query filters only on posted_time and sender,
		 // so a matching row from any earlier day still counts.
		 java.lang.String queryString = "SELECT * FROM notifications"+"  WHERE posted_time"+"= ? AND sender"+"= ?";
		 // String.valueOf turns a null argument into the text "null", so a null sender or time is
		 // matched as that literal.
		 Cursor cursor = db.rawQuery(queryString, new String[]{String.valueOf(date_posted), String.valueOf(appName)});
		 if(cursor!=null && cursor.getCount()>0) {
			 val = cursor.getCount();
			 valCount = val;
		 }
		 if (cursor != null) {
			 cursor.close();
		 }
		return val;
	}

	/**
	 * Returns how many distinct senders outside MessagingWidget.toListen have rows on that day,
	 * not how many rows. For example, rows from A, A and B give the map {A:"2", B:"1"} and a
	 * result of 2.
	 */
	public int getCount(Date date) {
		HashMap hm = new HashMap();
		 SimpleDateFormat databaseTimeStamp = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		 String dbFormatDate = databaseTimeStamp.format(date);
		 SQLiteDatabase db = mDatabase.getReadableDatabase();
		 java.lang.String queryString = "SELECT * FROM notifications"+"  WHERE date" + "= '" + dbFormatDate+ "'";
		 Cursor cursor = db.rawQuery(queryString, null);
		 if (cursor != null) {
			 cursor.moveToFirst();
		 }
		 
		 // Runs getCount() times starting from the first row, and calls moveToNext at the end of
		 // each pass.
		 for(int i=0;i<cursor.getCount();i++) {
			 String sender = cursor.getString(1);
			 if(MessagingWidget.toListen.contains(sender) == false)
			 {
				 if(hm.containsKey(sender)){
					 String value = (String) hm.get(sender);
					 // Counts are held as strings, so each increment parses the value, adds one
					 // and writes the string back.
					 int increased = Integer.valueOf(value).intValue()+1;
					 hm.put(sender, String.valueOf(increased));
				 }
				 else
				 {
					 hm.put(sender, String.valueOf(1));
				 }
			 }
			 cursor.moveToNext();
		 }
		 cursor.close();
		return hm.size();
	}
	
	/**
	 * Maps each sender not in MessagingWidget.toListen to its row count for that day, as a string.
	 */
	public HashMap getAppsCount(Date date) {
		HashMap hm = new HashMap();
		 SimpleDateFormat dbFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		 String dbFormatDate = dbFormat.format(date);
		 
		 SQLiteDatabase db = mDatabase.getReadableDatabase();
		 java.lang.String queryString = "SELECT * FROM " +AnalyticsDbHelper.TRACK_NOTIFICATIONS_COUNT+ "  WHERE date" + "= '" + dbFormatDate+ "'";
		 Cursor cursor = db.rawQuery(queryString, null);
		 if (cursor != null) {
			 cursor.moveToFirst();
		 }
		 
		 for(int i=0;i<cursor.getCount();i++) {
			 String sender = cursor.getString(1);
			 if(MessagingWidget.toListen.contains(sender) == false)
			 {
				 if(hm.containsKey(sender)){
					 String value = (String) hm.get(sender);
					 int increased = Integer.valueOf(value).intValue()+1;
					 hm.put(sender, String.valueOf(increased));
				 }
				 else
				 {
					 hm.put(sender, String.valueOf(1));
				 }
			 }
			 cursor.moveToNext();
		 }
		 cursor.close();
		return hm;
		
	}
	/**
	 * Mirror of getAppsCount that keeps only senders MessagingWidget.toListen contains.
	 */
	public HashMap getMessagesCount(Date date) {
		HashMap hm = new HashMap();
		 SimpleDateFormat dbFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		 String dbFormatDate = dbFormat.format(date);
		 
		 SQLiteDatabase db = mDatabase.getReadableDatabase();
		 java.lang.String queryString = "SELECT * FROM " +AnalyticsDbHelper.TRACK_NOTIFICATIONS_COUNT+ "  WHERE date" + "= '" + dbFormatDate+ "'";
		 Cursor cursor = db.rawQuery(queryString, null);
		 if (cursor != null) {
			 cursor.moveToFirst();
		 }
		 
		 for(int i=0;i<cursor.getCount();i++) {
			 String sender = cursor.getString(1);
			 if(MessagingWidget.toListen.contains(sender) == true)
			 {
				 if(hm.containsKey(sender)){
					 String value = (String) hm.get(sender);
					 int increased = Integer.valueOf(value).intValue()+1;
					 hm.put(sender, String.valueOf(increased));
				 }
				 else
				 {
					 hm.put(sender, String.valueOf(1));
				 }
			 }
			 cursor.moveToNext();
		 }
		 cursor.close();
		return hm;
		
	}
	
	public void updateCount(final String sourceApp, final String posted_time) {
		Thread t = new Thread() {
			public void run() {
				// One check and insert at a time: a notification both posted and listed (as when
				// the listener connects) is stored once.
				synchronized (NotificationsTable.class) {
					try {
						// new Date() has no effect on the match here, which uses only the sender
						// and posted time.
						int count = getCount(new Date(), sourceApp, posted_time);
						if(count==0) {
							SQLiteDatabase db = mDatabase.getWritableDatabase();
							ContentValues values = new ContentValues();
							values.put("sender", sourceApp);
							// isOpened always returns false, so every row is stored as unopened.
							values.put("opened", isOpened());
							values.put(AnalyticsDbHelper.DATE_POSTED,posted_time);
							values.put(AnalyticsDbHelper.NOTIFICATIONS_TABLE_DATE, getDateTime());
							// Each row stands for one notification; the count column is always 1.
							values.put(AnalyticsDbHelper.NOTIFICATIONS_TABLE_COUNT,1);
							db.insert(AnalyticsDbHelper.TRACK_NOTIFICATIONS_COUNT, null, values);
						}
					} catch(Exception ex) {
						// A failure is logged, and that notification is not recorded.
						Log.e("NotificationsTable","Failed to increment Notification count");
					}
				}
			}
		};
		t.start();
	}
	public boolean isOpened() {
		return false;
	}
	public void setIsOpened() {
		
	}
	public void setAppName() {
		
	}
	public String getAppName() {
		return null;
	}
}
