/*
 * Keeps daily usage tallies in a SQLite file, Tracker.db, at schema version 2, and gives callers
 * one entry point for recording and reading them. onCreate builds five tables. Each public method
 * wraps this instance in a per-table helper object, so all of them share one database connection.
 * Readers turn calendar days into "yyyy-MM-dd" strings, the format written to every date column,
 * and return HashMaps whose values are counts held as strings. The weekly readers key those maps
 * by "MM-dd" for today and the six days before. Writers forward a single event and return at once,
 * and purgeRecords trims old rows.
 */
package com.fenverex.lockscreen.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class AnalyticsDbHelper extends SQLiteOpenHelper{

	//database strings
    public static final String DATABASE_NAME = "Tracker.db";
    /**
     * Table name used by every ClicksSavedTable query and by CREATE_CLICKS_SAVED_COUNT.
     */
    public static final String CLICKS_SAVED_TABLE = "clicks_saved";
    
	//table and colomn names
    public static final String TRACK_UNLOCK_EVENTS = "unlock_events";
    public static final String UNLOCK_EVENTS_TABLE_ID = "id";
    public static final String UNLOCK_EVENTS_DATE = "date";
    public static final String UNLOCK_EVENTS_COUNT = "count";
    
    public static final String IS_OPENED = "is_opened";
    
	//table and colomn names
    public static final String TRACK_INCOMING_MESSAGES = "incoming_messages";
    public static final String UNLOCK_INCOMING_MESSAGES_TABLE_ID = "id";
    public static final String UNLOCK_INCOMING_MESSAGES_DATE = "date";
    public static final String UNLOCK_INCOMING_MESSAGES_COUNT = "count";

	//table and colomn names
    public static final String TRACK_STORES_READ_COUNT = "stories_read";
    public static final String UNLOCK_STORIES_TABLE_TABLE_ID = "id";
    public static final String UNLOCK_STORIES_TABLE_DATE = "date";
    public static final String UNLOCK_STORIES_TABLE_COUNT = "count";

    //table and colomn names
    public static final String TRACK_NOTIFICATIONS_COUNT = "notifications";
    public static final String NOTIFICATIONS_TABLE_ID = "id";
    public static final String NOTIFICATIONS_TABLE_DATE = "date";
    public static final String NOTIFICATIONS_TABLE_COUNT = "count";
    public static final String NOTIFICATIONS_TABLE_SENDER = "app_name";
    /**
     * Holds the posted time the caller passes in; NotificationsTable pairs it with the sender to
     * keep one row per notification.
     */
    public static final String DATE_POSTED="posted_time";
    	

	   	
    //create strings
	public static final String CREATE_UNLOCK_EVENTS_TABLE = "CREATE TABLE IF NOT EXISTS " + TRACK_UNLOCK_EVENTS + "("+ UNLOCK_EVENTS_TABLE_ID + " INTEGER PRIMARY KEY, "
    		+ UNLOCK_EVENTS_DATE + " datetime, "+ UNLOCK_EVENTS_COUNT + " INTEGER)";

	public static final String CREATE_INCOMING_MESSAGES_TABLE = "CREATE TABLE IF NOT EXISTS " + TRACK_INCOMING_MESSAGES + "("+ UNLOCK_INCOMING_MESSAGES_TABLE_ID + " INTEGER PRIMARY KEY, "
    		+ UNLOCK_INCOMING_MESSAGES_DATE + " DATETIME, "+ UNLOCK_INCOMING_MESSAGES_COUNT + " INTEGER)";

	/**
	 * Columns land in the order id, subject, date, count, so count sits at cursor index 3.
	 */
	public static final String CREATE_STORIES_READ_COUNT = "CREATE TABLE IF NOT EXISTS " + TRACK_STORES_READ_COUNT + "("+ UNLOCK_STORIES_TABLE_TABLE_ID + " INTEGER PRIMARY KEY, "
    		+ "subject STRING, "+ UNLOCK_STORIES_TABLE_DATE + " datetime, " + UNLOCK_STORIES_TABLE_COUNT + " INTEGER)";

	/**
	 * Column order is id, sender, opened, posted_time, date, count. NotificationsTable reads the
	 * sender by cursor index 1, so reordering these columns changes its results.
	 */
	public static final String CREATE_NOTIFICATIONS_TABLE = "CREATE TABLE IF NOT EXISTS " + TRACK_NOTIFICATIONS_COUNT + "("+ NOTIFICATIONS_TABLE_ID + " INTEGER PRIMARY KEY, " 
			+ "sender STRING,  opened BOOLEAN,  " + DATE_POSTED + " STRING, " + NOTIFICATIONS_TABLE_DATE + " datetime, "
			+ NOTIFICATIONS_TABLE_COUNT + " INTEGER)";
	
	/**
	 * Same layout as the stories table; ClicksSavedTable reads count at cursor index 3.
	 */
	public static final String CREATE_CLICKS_SAVED_COUNT = "CREATE TABLE IF NOT EXISTS " + CLICKS_SAVED_TABLE + "(id INTEGER PRIMARY KEY, "
    		+ "subject STRING, date datetime, count INTEGER)";



	
		/**
		 * Field initializers run after the SQLiteOpenHelper constructor returns, so passing this
		 * here hands over a built helper. Only updateUnlockEventCount uses this shared instance;
		 * the other methods build a fresh one on each call.
		 */
		private UnlockEventsTable table = new UnlockEventsTable(this);


    public AnalyticsDbHelper(Context activityContext) {
        // Raising this version number makes SQLiteOpenHelper call onUpgrade the next time an
        // existing file is opened.
        super(activityContext, DATABASE_NAME, null, 2);
    }
    /**
     * Runs once, when the file is first created. Every statement uses IF NOT EXISTS, so onUpgrade
     * can call it again without failing on tables that already exist.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //CREATE SQLITE TABLE
        db.execSQL(CREATE_UNLOCK_EVENTS_TABLE);
        db.execSQL(CREATE_INCOMING_MESSAGES_TABLE);
        db.execSQL(CREATE_STORIES_READ_COUNT);
        db.execSQL(CREATE_NOTIFICATIONS_TABLE);
        db.execSQL(CREATE_CLICKS_SAVED_COUNT);
        
    }
    
    /**
     * Walks i from 0 to 6, today back to six days ago, so the map holds up to seven "MM-dd" keys.
     * A day whose date fails to parse is skipped, and its key is then absent.
     */
    public HashMap getUnlockEventsCount() {
    	
    	//get count of Unlock Events
    	DateFormat dbFormat = new SimpleDateFormat("yyyy-MM-dd");
		DateFormat displayFormat = new SimpleDateFormat("MM-dd");
		HashMap countData = new HashMap();

		for(int i=0; i<7;i++) {
			
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, -i);
			String date = dbFormat.format(cal.getTime());
			String displayDate = displayFormat.format(cal.getTime());
			
			try {
				UnlockEventsTable unlockEvents = new UnlockEventsTable(this);
				// Formatting and then parsing with the same pattern yields midnight of that day,
				// which drops the time of day before the lookup.
				int count = unlockEvents.getCount(dbFormat.parse(date));
				
				countData.put(displayDate, String.valueOf(count));
				
			} catch (ParseException e) {
			}
		}
	
		return countData;
	};
	
	public void updateUnlockEventCount() {
		table.updateCount(0);
	}
	
	public void getIncomingMessageCount() {
		IncomingMessagesTable table = new IncomingMessagesTable(this);
	};
	
	/**
	 * IncomingMessagesTable.updateCount writes on its own thread, so the row may not exist yet
	 * when this returns.
	 */
	public void updateIncomingMessageCount() {
		IncomingMessagesTable table = new IncomingMessagesTable(this);
		table.updateCount(0);
	}

    
	/**
	 * Covers today only. The map links each sender that MessagingWidget.toListen contains to its
	 * count as a string. Any exception, whether from parsing or from the query, yields null, so
	 * callers must check for it.
	 */
	public HashMap getMessagesCount() {
		SimpleDateFormat dbFormat = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat displayFormat = new SimpleDateFormat("MM-dd");
		Calendar cal = Calendar.getInstance();
		HashMap notifications = new HashMap();
		String date = dbFormat.format(cal.getTime());
		date = dbFormat.format(cal.getTime());
		
		try {
			NotificationsTable notificationsTable = new NotificationsTable(this);
			return notificationsTable.getMessagesCount(dbFormat.parse(date));
		}
		catch(Exception ex) {
			return null;
		}		
	}
	
    /**
     * For each day the value is the number of stories_read rows dated that day, because
     * StoriesCountTable.getCount(Date) returns a row count.
     */
    public HashMap getStoriesCount() {
    	
    	//get count of Stories Count
    	SimpleDateFormat dbFormat = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat displayFormat = new SimpleDateFormat("MM-dd");
		HashMap countData = new HashMap();
		
		for(int i=0; i<7;i++) {
			
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, -i);
			String date = dbFormat.format(cal.getTime());
			String displayDate = displayFormat.format(cal.getTime());
			
			
			try {
				StoriesCountTable unlockEvents = new StoriesCountTable(this);
				
				int count = unlockEvents.getCount(dbFormat.parse(date));
				
				countData.put(displayDate, String.valueOf(count));
				
			} catch (ParseException e) {
			}
		}
	
		return countData;
    } 
    
    /**
     * Today's counterpart of getMessagesCount, for senders outside MessagingWidget.toListen; it
     * also returns null on any exception.
     */
    public HashMap getAppsNotificationsCount() {
    	SimpleDateFormat dbFormat = new SimpleDateFormat("yyyy-MM-dd");
		
		Calendar cal = Calendar.getInstance();
		
		HashMap notifications = new HashMap();
		
		String date = dbFormat.format(cal.getTime());
		
		try {
			NotificationsTable notificationsTable = new NotificationsTable(this);
			return notificationsTable.getAppsCount(dbFormat.parse(date));
		}
		catch(Exception ex) {
			return null;
		}		
	}
    
	/**
	 * For each day the value is the number of distinct unlisted senders, because
	 * NotificationsTable.getCount(Date) returns the size of its map. For example, three rows from
	 * two such apps give "2".
	 */
	public HashMap getNoficationsCount() {
    	
    	//get count of Notifications
    	DateFormat dbFormat = new SimpleDateFormat("yyyy-MM-dd");
		DateFormat displayFormat = new SimpleDateFormat("MM-dd");
		HashMap countData = new HashMap();
		
		for(int i=0; i<7;i++) {
			
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, -i);
			String date = dbFormat.format(cal.getTime());
			String displayDate = displayFormat.format(cal.getTime());
			
			
			try {
				NotificationsTable notifications = new NotificationsTable(this);
				
				int count = notifications.getCount(dbFormat.parse(date));
				
				countData.put(displayDate, String.valueOf(count));
				
			} catch (ParseException e) {
			}
		}
	
		return countData;
    }
    
    /**
     * For each day the value is the count column of that day's first clicks_saved row, or "0" when
     * the day has none.
     */
    public HashMap getClicksSavedCount() {
    	
    	DateFormat dbFormat = new SimpleDateFormat("yyyy-MM-dd");
		DateFormat displayFormat = new SimpleDateFormat("MM-dd");
		HashMap countData = new HashMap();
		
		for(int i=0; i<7;i++) {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, -i);
			String date = dbFormat.format(cal.getTime());
			String displayDate = displayFormat.format(cal.getTime());
			
			try {
				ClicksSavedTable clicksSaved = new ClicksSavedTable(this);
				int count = clicksSaved.getCount(dbFormat.parse(date));
				countData.put(displayDate, String.valueOf(count));
				
			} catch (ParseException e) {
			}
		}
	
		return countData;
    }

	/**
	 * The table object drops a null or empty subject before any thread starts; any other subject
	 * is handled on a background thread.
	 */
	public void updateStoriesTableCount(String subject) {
		StoriesCountTable subjectTable = new StoriesCountTable(this);
		subjectTable.updateStoriesReadCount(subject);
	}
    public void updateNotificationsTable(String sourceApp, String datePosted) {
    	NotificationsTable notificationsTable = new NotificationsTable(this);
    	notificationsTable.updateCount(sourceApp, datePosted);
	}

	public void updateClicksSaved(String subject) {
		ClicksSavedTable clickSavedTable = new ClicksSavedTable(this);
		clickSavedTable.updatedSavedCount(subject);
	}
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
         // Only re-runs onCreate. Because of IF NOT EXISTS, tables already present keep their old
         // columns and rows, and only absent tables are added.
         onCreate(db);
    }


	/**
	 * The purges of ClicksSavedTable, NotificationsTable and StoriesCountTable run on the calling
	 * thread. Each deletes rows whose date string sorts before the day seven days back; yyyy-MM-dd
	 * text sorts in calendar order, so the string compare acts as a date compare.
	 * incoming_messages is not purged here.
	 */
	public void purgeRecords() {
		ClicksSavedTable clickSavedTable = new ClicksSavedTable(this);
     	UnlockEventsTable unlockEventsTable = new UnlockEventsTable(this);
     	NotificationsTable notificationsTable = new NotificationsTable(this);
     	StoriesCountTable storiesCountTable = new StoriesCountTable(this);
		
     	unlockEventsTable.purgeOldRecords();
     	clickSavedTable.purgeOldRecords();
     	notificationsTable.purgeOldRecords();
     	storiesCountTable.purgeOldRecords();
	}

}
