/*
 * Abstract SQLiteOpenHelper that defines one row-item schema and lets each subclass choose the
 * table through getTableName(). The column-name constants build the CREATE TABLE statement here,
 * and RowItemDataSource uses them to fill ContentValues and project its queries. SQLiteOpenHelper
 * calls onCreate when the database file is first created. It calls onUpgrade when the stored
 * version is lower than DATABASE_VERSION, and that method discards and rebuilds the table.
 */
package com.fenverex.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public abstract class RowItemOpenHelper extends SQLiteOpenHelper {

	/**
	 * Stored as plain TEXT with no primary key or uniqueness, so several rows may share an id.
	 */
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_CATEGORY = "category";
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_KEYWORDS = "keywords";
	public static final String COLUMN_DESCRIPTION = "description";
	/**
	 * Holds the single assigned topic's name, which is separate from COLUMN_TOPICS, the
	 * comma-joined topic list.
	 */
	public static final String COLUMN_TOPIC = "assigned_topic";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_ORIG_NAME = "orig_name";
	public static final String COLUMN_COMMENT = "comment";
	public static final String COLUMN_ITEM_URL = "item_url";
	public static final String COLUMN_CACHED_IMAGE_URL = "cached_image_url";
	/**
	 * Stored as TEXT, so image data is kept in the row as an encoded string rather than a blob.
	 */
	public static final String COLUMN_IMAGE_CONTENT_BASE64 = "image_content_base64";
	public static final String COLUMN_IMAGE_HEIGHT = "image_height";
	public static final String COLUMN_IMAGE_WIDTH = "image_width";
	public static final String COLUMN_IMAGE_URL = "image_url";
	public static final String COLUMN_LAST_UPDATED = "last_updated";
	public static final String COLUMN_FIRST_INDEXED= "first_indexed";
	public static final String COLUMN_START_TIME = "start_time";
	public static final String COLUMN_ADDR = "addr";
	public static final String COLUMN_REFERENCE = "reference";
	public static final String COLUMN_PHONE = "phone";
	public static final String COLUMN_SIZE = "size";
	public static final String COLUMN_PRICE = "price";
	public static final String COLUMN_LONGITUDE = "longitude";	
	public static final String COLUMN_LATITUDE = "latitude";
	
	public static final String COLUMN_NUM_RATINGS = "num_ratings";
	public static final String COLUMN_LIKESTATE = "likeState";
	public static final String COLUMN_NUMLIKES = "numlikes";
	public static final String COLUMN_NUMSHARES = "numshares";
	
	public static final String COLUMN_COLLECTION_ID  = "collection_id";
	public static final String COLUMN_COLLECTION_NAME  = "collection_name";
	public static final String COLUMN_NUM_DOWNLOADS  = "num_downloads";	
	public static final String COLUMN_SCREENSHOT1 = "screenshot1";
	public static final String COLUMN_SCREENSHOT2 = "screenshot2";
	public static final String COLUMN_SCREENSHOT3 = "screenshot3";
	public static final String COLUMN_SCREENSHOT4 = "screenshot4";
	public static final String COLUMN_RATING = "rating";
	public static final String COLUMN_PUBLISHER  = "publisher";	
	public static final String COLUMN_DURATION = "duration";
	public static final String COLUMN_REASON_CODE = "reason_code";	
	public static final String COLUMN_REASON_EXTRA_INT = "reason_extra_int";
	public static final String COLUMN_REASON_EXTRA_STRING = "reason_extra_string";
	
	public static final String COLUMN_TOPICS = "topics";

	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade on the next open of an existing
	 * file, and that call drops all stored rows.
	 */
	static private final int DATABASE_VERSION = 1;

	/**
	 * Built in a field initializer, so getTableName() is called while this superclass is still
	 * being constructed, before subclass fields are assigned. A subclass must therefore return its
	 * table name without relying on its own instance fields. The integer and real column types
	 * match the getInt and getFloat reads in RowItemDataSource.
	 */
	private final String TABLE_CREATE = "CREATE TABLE " + this.getTableName()
			+ " (" + COLUMN_ID + " TEXT, " + COLUMN_TYPE +" TEXT, " + COLUMN_CATEGORY + " TEXT, "
			+ COLUMN_DESCRIPTION + " TEXT, " + COLUMN_KEYWORDS + " TEXT, "
			+ COLUMN_NAME + " TEXT, " + COLUMN_ORIG_NAME + " TEXT, " 
			+ COLUMN_TOPIC + " TEXT, "			
			+ COLUMN_COMMENT + " TEXT, " + COLUMN_ITEM_URL + " TEXT, "
			+ COLUMN_CACHED_IMAGE_URL + " TEXT, "
			+ COLUMN_IMAGE_CONTENT_BASE64 + " TEXT, "
			+ COLUMN_IMAGE_HEIGHT + " integer, "
			+ COLUMN_IMAGE_WIDTH + " integer, "			
			+ COLUMN_IMAGE_URL + " TEXT, "
			+ COLUMN_LAST_UPDATED + " TEXT, "
			+ COLUMN_FIRST_INDEXED + " TEXT, "
			+ COLUMN_START_TIME + " TEXT, "
			+ COLUMN_ADDR + " TEXT, "
			+ COLUMN_REFERENCE + " TEXT, "
			+ COLUMN_PHONE + " TEXT, "
			+ COLUMN_SIZE + " TEXT, "
			+ COLUMN_PRICE + " TEXT, "
			+ COLUMN_LONGITUDE + " real, " + COLUMN_LATITUDE + " real, "
			
			+ COLUMN_NUM_RATINGS + " integer, "
			+ COLUMN_LIKESTATE + " integer, "
			+ COLUMN_NUMLIKES + " integer, "
			+ COLUMN_NUMSHARES + " integer, "
			
			+ COLUMN_COLLECTION_ID + " integer, "
			+ COLUMN_COLLECTION_NAME + " TEXT, "
			+ COLUMN_NUM_DOWNLOADS + " TEXT, "
			+ COLUMN_SCREENSHOT1 + " TEXT, "
			+ COLUMN_SCREENSHOT2 + " TEXT, "
			+ COLUMN_SCREENSHOT3 + " TEXT, "
			+ COLUMN_SCREENSHOT4 + " TEXT, "
			+ COLUMN_RATING + " real, "			
			+ COLUMN_PUBLISHER + " TEXT, "
			+ COLUMN_DURATION + " TEXT, "
			+ COLUMN_REASON_CODE + " TEXT, "
			+ COLUMN_REASON_EXTRA_INT + " integer, "	
			+ COLUMN_REASON_EXTRA_STRING + " TEXT,"	
			
			+ COLUMN_TOPICS  + " TEXT)";

	RowItemOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		// The version argument is not used; DATABASE_VERSION is always passed, so callers cannot
		// change the schema version from outside.
		super(context, name, factory, DATABASE_VERSION);
	}

	/**
	 * Package-private and abstract, so each subclass in this package names its own table and the
	 * same schema can back several tables.
	 */
	abstract String getTableName();

	@Override
	public void onCreate(SQLiteDatabase database) {
		// Runs only when the database file is first created, so a schema change here reaches
		// existing installs only through onUpgrade.
		database.execSQL(TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(RowItemOpenHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		// Drops and recreates the table instead of migrating it, so every cached row is lost on a
		// version change. IF EXISTS keeps the drop from failing when the table was never created.
		db.execSQL("DROP TABLE IF EXISTS " + this.getTableName());
		onCreate(db);
	}

}
