package com.fenverex.lockscreen;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Date;

/**
 * Local event log (EventLog.db, table events): phone locked, screen on, notifications, app opens,
 * Wi-Fi and location changes. Events recorded between beginTransaction and endTransaction are
 * written together.
 */
public class EventCollector extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "EventLog.db";
    private static EventCollector instance;

    public static synchronized EventCollector getInstance(Context context) {
        if (instance == null)
            instance = new EventCollector(context.getApplicationContext());
        return instance;
    }

    private EventCollector(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE events (id INTEGER PRIMARY KEY, type TEXT, time INTEGER, data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void recordEvent(String type, Date date, String data) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("time", date.getTime());
        values.put("data", data);
        getWritableDatabase().insert("events", null, values);
    }

    public void beginTransaction() {
        getWritableDatabase().beginTransaction();
    }

    public void endTransaction() {
        SQLiteDatabase db = getWritableDatabase();
        db.setTransactionSuccessful();
        db.endTransaction();
    }
}
