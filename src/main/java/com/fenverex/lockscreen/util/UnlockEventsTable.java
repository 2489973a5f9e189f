package com.fenverex.lockscreen.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates are stored as yyyy-MM-dd text. Zero-padded fields make string comparison match calendar
 * order.
 */
public class UnlockEventsTable {

	/*
	 * Database helper class that keeps a per-day count of unlock events
	 * in the unlock_events table.
	 */

    private SQLiteOpenHelper mDatabase;
    public Date date;
    public int count;
    public int id;
    private int valCount;

    public UnlockEventsTable(SQLiteOpenHelper db)
    { 
        mDatabase = db;
        valCount =0;

    }

    private String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }


    /**
     * Reads column index 2 of the first matching row, so the count must be the table's third
     * column. It returns 0 when no row exists for that day.
     */
    public int getCount(Date tempDate) {

        String sqlGet =  "SELECT * FROM unlock_events " + " WHERE date = ?";

        // Getting Database in READ mode
        SQLiteDatabase db = mDatabase.getReadableDatabase(); 

        Cursor c = db.rawQuery(sqlGet, new String[] {
                new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(tempDate)});

        // Check if the count for this date exists and return it
        valCount = 0;
        if (c != null && c.getCount() > 0) { 
            c.moveToFirst();
            valCount = c.getInt(2);
        }
        if (c != null) {
            c.close();
        }
        return valCount;
    }

    /**
     * Cutoff is seven days before now. Rows dated on the cutoff day are kept, and anything earlier
     * is deleted by string comparison.
     */
    public void purgeOldRecords() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        SQLiteDatabase db = mDatabase.getReadableDatabase(); 
        Calendar tempCalendar = Calendar.getInstance();
        tempCalendar.add(Calendar.DATE, -7);		
        Date dateMinus7Days = tempCalendar.getTime();

        // Delete all records which are older than 7 days
        db.delete("unlock_events", "date < ?", new String[] {dateFormat.format(dateMinus7Days)});		
    } 


    /**
     * Adds one unlock to today's row. A row with a positive count is updated in place. Otherwise a
     * new row with count 1 is inserted.
     */
    public void updateCount(int count) {
        // Getting Database in Write mode
        SQLiteDatabase db = mDatabase.getWritableDatabase();

        ContentValues values = new ContentValues();
        // The day key is taken at call time, so unlocks just after midnight count toward the new
        // day.
        values.put("date", getDateTime()); 

        int tempCount = getCount(new Date()); // Get the count for today


        if (tempCount > 0) {
            values.put("count", tempCount+1);
            db.update("unlock_events", values, "date = ?", new String[] {getDateTime()});
        } else {
            values.put("count", tempCount+1);
            db.insert("unlock_events", null, values); 
        }
    }
}
