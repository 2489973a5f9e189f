/*
 * Maps RowItem objects to and from rows of one SQLite table whose name and schema come from the
 * supplied RowItemOpenHelper. A caller calls open() to get the writable database, then
 * createRowItem, deleteRowItem, clear or getAllRowItems, and finally close(). The database field
 * stays null until open() runs. Writing copies each field into ContentValues, reducing the
 * assigned topic to its name and the topics list to one comma-joined string. Reading queries with
 * the allColumns projection and rebuilds each RowItem by column position in cursorToRowItem.
 */
package com.fenverex.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenverex.delvvapp.RowItem;
import com.fenverex.delvvapp.Topic;

import java.util.ArrayList;
import java.util.List;

/**
 * Used to get, set, and remove rows from the database
 *
 */
public class RowItemDataSource {

	// Database fields
	private SQLiteDatabase database;

	/**
	 * Supplies both the table name and the writable database, and is the object that close() shuts
	 * down.
	 */
	private RowItemOpenHelper dbHelper;

	/**
	 * Projection used by getAllRowItems. cursorToRowItem reads by index, so in this order index 0
	 * is id and index 42 is topics. This order differs from the column order in the CREATE TABLE
	 * statement, and only this array's order matters for reads. Adding or moving an entry here
	 * shifts every later index used there.
	 */
	private String[] allColumns = { RowItemOpenHelper.COLUMN_ID, RowItemOpenHelper.COLUMN_TYPE, RowItemOpenHelper.COLUMN_CATEGORY,
			RowItemOpenHelper.COLUMN_KEYWORDS, RowItemOpenHelper.COLUMN_DESCRIPTION, RowItemOpenHelper.COLUMN_TOPIC, RowItemOpenHelper.COLUMN_NAME,
			RowItemOpenHelper.COLUMN_ORIG_NAME, RowItemOpenHelper.COLUMN_COMMENT, RowItemOpenHelper.COLUMN_ITEM_URL, RowItemOpenHelper.COLUMN_CACHED_IMAGE_URL,
			RowItemOpenHelper.COLUMN_IMAGE_CONTENT_BASE64, RowItemOpenHelper.COLUMN_IMAGE_HEIGHT, RowItemOpenHelper.COLUMN_IMAGE_WIDTH, RowItemOpenHelper.COLUMN_IMAGE_URL,
			RowItemOpenHelper.COLUMN_LAST_UPDATED, RowItemOpenHelper.COLUMN_FIRST_INDEXED,
			RowItemOpenHelper.COLUMN_START_TIME, RowItemOpenHelper.COLUMN_ADDR,
			RowItemOpenHelper.COLUMN_REFERENCE, RowItemOpenHelper.COLUMN_PHONE, RowItemOpenHelper.COLUMN_SIZE, RowItemOpenHelper.COLUMN_PRICE,  RowItemOpenHelper.COLUMN_LONGITUDE, 
			RowItemOpenHelper.COLUMN_LATITUDE, RowItemOpenHelper.COLUMN_NUM_RATINGS, RowItemOpenHelper.COLUMN_LIKESTATE, RowItemOpenHelper.COLUMN_NUMLIKES, RowItemOpenHelper.COLUMN_NUMSHARES,
			RowItemOpenHelper.COLUMN_COLLECTION_ID, RowItemOpenHelper.COLUMN_COLLECTION_NAME, RowItemOpenHelper.COLUMN_NUM_DOWNLOADS, RowItemOpenHelper.COLUMN_SCREENSHOT1,
			RowItemOpenHelper.COLUMN_SCREENSHOT2, RowItemOpenHelper.COLUMN_SCREENSHOT3, RowItemOpenHelper.COLUMN_SCREENSHOT4, RowItemOpenHelper.COLUMN_RATING,
			RowItemOpenHelper.COLUMN_PUBLISHER,	RowItemOpenHelper.COLUMN_DURATION, RowItemOpenHelper.COLUMN_REASON_CODE, RowItemOpenHelper.COLUMN_REASON_EXTRA_INT, RowItemOpenHelper.COLUMN_REASON_EXTRA_STRING, RowItemOpenHelper.COLUMN_TOPICS };

	/**
	 * Constructor
	 * 
	 * @param context
	 *            context of the DB
	 * @param dbHelper
	 *            needed to access the DB
	 */
	public RowItemDataSource(Context context, RowItemOpenHelper dbHelper) {
		// The context argument is not kept, and no database is opened until open() is called.
		this.dbHelper = dbHelper;
	}
	
	/**
	 * Opens the DB to access
	 */
	public void open() {
		// Must run before any insert, delete or query, since those methods use this field
		// directly.
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * Closes the DB
	 */
	public void close() {
		// Closes through the helper, which closes the database it handed out, so open() must be
		// called again before further use.
		dbHelper.close();
	}

	/**
	 * Create the row item in the DB
	 * @param rowItem to be added
	 */
	public RowItem createRowItem(RowItem rowItem) {
		ContentValues values = new ContentValues();
		values.put(RowItemOpenHelper.COLUMN_ID, rowItem.id);
		values.put(RowItemOpenHelper.COLUMN_TYPE, rowItem.type);
		values.put(RowItemOpenHelper.COLUMN_CATEGORY, rowItem.category);
		values.put(RowItemOpenHelper.COLUMN_DESCRIPTION, rowItem.description);
		
		// A null keyword list is stored as an empty string; otherwise the list's toString() text
		// is stored as it is.
		if(rowItem.keywords !=null)
			values.put(RowItemOpenHelper.COLUMN_KEYWORDS, rowItem.keywords.toString());
		else
			values.put(RowItemOpenHelper.COLUMN_KEYWORDS, "");
		
		/* convert the topics list to comma separated **/
		String topicList = "";
		// Builds the comma-joined topics string: for example, ["music", "art"] becomes
		// "music,art". The firstItem flag keeps a comma from leading the string. A topic that
		// itself contains a comma comes back as two entries when read.
		if (rowItem.topics != null) {
			boolean firstItem = true;
			for (String s : (List<String>) rowItem.topics) {
				if (!firstItem) {
					topicList += ",";
				}
				firstItem = false;
				topicList += s;
			}
		}
		
		// Only the topic's name is stored, and cursorToRowItem rebuilds a Topic that holds just
		// this name.
		if(rowItem.assigned_topic!=null)
			values.put(RowItemOpenHelper.COLUMN_TOPIC, rowItem.assigned_topic.name);
		else
			values.put(RowItemOpenHelper.COLUMN_TOPIC, "");
		
		values.put(RowItemOpenHelper.COLUMN_NAME, rowItem.name);
		values.put(RowItemOpenHelper.COLUMN_ORIG_NAME, rowItem.orig_name);
		values.put(RowItemOpenHelper.COLUMN_COMMENT, rowItem.comment);
		values.put(RowItemOpenHelper.COLUMN_ITEM_URL, rowItem.item_url);
		values.put(RowItemOpenHelper.COLUMN_CACHED_IMAGE_URL, rowItem.cached_image_url);
		values.put(RowItemOpenHelper.COLUMN_IMAGE_CONTENT_BASE64, rowItem.image_content_base64);
		values.put(RowItemOpenHelper.COLUMN_IMAGE_HEIGHT, rowItem.image_height);
		values.put(RowItemOpenHelper.COLUMN_IMAGE_WIDTH, rowItem.image_width);
		values.put(RowItemOpenHelper.COLUMN_IMAGE_URL, rowItem.image_url);
		values.put(RowItemOpenHelper.COLUMN_LAST_UPDATED, rowItem.last_updated);
		values.put(RowItemOpenHelper.COLUMN_FIRST_INDEXED, rowItem.first_indexed);
		values.put(RowItemOpenHelper.COLUMN_START_TIME, rowItem.start_time);
		values.put(RowItemOpenHelper.COLUMN_ADDR, rowItem.addr);
		values.put(RowItemOpenHelper.COLUMN_REFERENCE, rowItem.reference);
		values.put(RowItemOpenHelper.COLUMN_PHONE, rowItem.phone);
		values.put(RowItemOpenHelper.COLUMN_SIZE, rowItem.size);
		values.put(RowItemOpenHelper.COLUMN_PRICE, rowItem.price);
		values.put(RowItemOpenHelper.COLUMN_LONGITUDE, rowItem.longitude);
		values.put(RowItemOpenHelper.COLUMN_LATITUDE, rowItem.latitude);
		values.put(RowItemOpenHelper.COLUMN_NUM_RATINGS, rowItem.num_ratings);
		values.put(RowItemOpenHelper.COLUMN_LIKESTATE, rowItem.likeState);
		values.put(RowItemOpenHelper.COLUMN_NUMLIKES, rowItem.numlikes);
		values.put(RowItemOpenHelper.COLUMN_NUMSHARES, rowItem.numshares);

		values.put(RowItemOpenHelper.COLUMN_COLLECTION_ID, rowItem.collection_id);
		values.put(RowItemOpenHelper.COLUMN_COLLECTION_NAME, rowItem.collection_name);
		values.put(RowItemOpenHelper.COLUMN_NUM_DOWNLOADS, rowItem.num_downloads);
		values.put(RowItemOpenHelper.COLUMN_SCREENSHOT1, rowItem.screenshot1);
		values.put(RowItemOpenHelper.COLUMN_SCREENSHOT2, rowItem.screenshot2);
		values.put(RowItemOpenHelper.COLUMN_SCREENSHOT3, rowItem.screenshot3);
		values.put(RowItemOpenHelper.COLUMN_SCREENSHOT4, rowItem.screenshot4);
		values.put(RowItemOpenHelper.COLUMN_RATING, rowItem.rating);
		values.put(RowItemOpenHelper.COLUMN_PUBLISHER, rowItem.publisher);		
		values.put(RowItemOpenHelper.COLUMN_DURATION, rowItem.duration);
		values.put(RowItemOpenHelper.COLUMN_REASON_CODE, rowItem.reason_code);		
		values.put(RowItemOpenHelper.COLUMN_REASON_EXTRA_INT, rowItem.reason_extra_int);
		values.put(RowItemOpenHelper.COLUMN_REASON_EXTRA_STRING, rowItem.reason_extra_string);
		
		// topicList is already empty when topics is null, so both branches store an empty string
		// in that case.
		if(rowItem.topics!=null)
			values.put(RowItemOpenHelper.COLUMN_TOPICS, topicList);
		else
			values.put(RowItemOpenHelper.COLUMN_TOPICS, "");
		
		// The row id returned by insert is ignored. The id column has no key constraint in the
		// schema, so inserting an item whose id already exists adds a second row.
		database.insert(dbHelper.getTableName(), null,
				values);
		// Returns the same object that was passed in, not one read back from the table.
		return rowItem;
	}

	/**
	 * Delete the row item from the DB
	 * @param rowItem to be removed
	 */
	public void deleteRowItem(RowItem rowItem) {
		
		// Every row whose id equals this value is removed. The id is bound as a query parameter
		// rather than concatenated into the SQL.
		String id = rowItem.id;
		System.out.println("Comment deleted with id: " + id);
		database.delete(dbHelper.getTableName(), RowItemOpenHelper.COLUMN_ID
				+ " = ?", new String[] { id });
	}
	
	/**
	 * Remove all items from the Database
	 */
	public void clear() {
		try{
			// A null where clause deletes every row. Any exception, including one from calling
			// this before open(), is caught and ignored, so a failure leaves the table unchanged
			// without notice.
			database.delete(this.dbHelper.getTableName(),  null,null);
		}catch(Exception e){}
	}

	/**
	 * Get all the row items in the DB
	 * @return the row items
	 */
	public List getAllRowItems() {
		List rowItems = new ArrayList();

		// With no selection or ordering, rows come back in whatever order SQLite returns them.
		Cursor cursor = database.query(dbHelper.getTableName(),
				allColumns, null, null, null, null, null);

		// On an empty table moveToFirst fails and isAfterLast is already true, so the loop is
		// skipped and an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			RowItem rowItem = cursorToRowItem(cursor);
			rowItems.add(rowItem);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return rowItems;
	}
	/**
	 * Gets a row item given cursor
	 * @param cursor
	 * @return the row item
	 */
	private RowItem cursorToRowItem(Cursor cursor) {
		RowItem rowItem = new RowItem();
		rowItem.id =  cursor.getString(0);
		rowItem.type = cursor.getString(1);
		rowItem.category =   cursor.getString(2);
		// Column 3 (keywords) is not read, so each item gets a new empty keyword list.
		rowItem.keywords =  new ArrayList();
		rowItem.description = cursor.getString(4);	
		// A fresh Topic is built for each row even when the stored name is an empty string.
		rowItem.assigned_topic = new Topic();
		rowItem.assigned_topic.name= cursor.getString(5);
		rowItem.name = cursor.getString(6);
		rowItem.orig_name = cursor.getString(7);
		rowItem.comment = cursor.getString(8);
		rowItem.item_url = cursor.getString(9);	
		rowItem.cached_image_url = cursor.getString(10);
		rowItem.image_content_base64 = cursor.getString(11);
		rowItem.image_height = cursor.getInt(12);
		rowItem.image_width = cursor.getInt(13);
		rowItem.image_url = cursor.getString(14);	
		rowItem.last_updated = cursor.getString(15);
		rowItem.first_indexed = cursor.getString(16);
		rowItem.start_time = cursor.getString(17);	
		rowItem.addr = cursor.getString(18);
		rowItem.reference = cursor.getString(19);
		rowItem.phone = cursor.getString(20);
		rowItem.size = cursor.getString(21);
		rowItem.price = cursor.getString(22);
		rowItem.longitude = cursor.getFloat(23);	
		rowItem.latitude = cursor.getFloat(24);
		
		rowItem.num_ratings =  cursor.getInt(25);;
		rowItem.likeState =  cursor.getInt(26);;
		rowItem.numlikes = cursor.getInt(27);	
		rowItem.numshares = cursor.getInt(28);

		rowItem.collection_id = cursor.getInt(29);
		rowItem.collection_name = cursor.getString(30);	
		rowItem.num_downloads = cursor.getString(31);	
		rowItem.screenshot1 =   cursor.getString(32);
		rowItem.screenshot2 =   cursor.getString(33);
		rowItem.screenshot3 =   cursor.getString(34);
		rowItem.screenshot4 =   cursor.getString(35);
		rowItem.rating =   cursor.getFloat(36);
		rowItem.publisher = cursor.getString(37);
		rowItem.duration = cursor.getString(38);
		
		rowItem.reason_code = cursor.getString(39);	
		rowItem.reason_extra_int = cursor.getInt(40);
		rowItem.reason_extra_string = cursor.getString(41);
		
		/* topics are stored comma separated **/
		rowItem.topics = new ArrayList<String>();		
		// Splits the stored string back into a list: for example, "music,art" gives ["music",
		// "art"]. An empty stored string gives a list holding one empty string, because
		// String.split returns the whole input when no comma is present.
		String[] val = cursor.getString(42).split(",");
		for(int gh=0;gh<val.length;gh++){
			rowItem.topics.add(val[gh]);
		}		
		
	
		return rowItem;
	}

}
