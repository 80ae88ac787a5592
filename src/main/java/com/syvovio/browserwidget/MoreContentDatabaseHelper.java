/*
 * Keeps the shown cards in one SQLite table behind a single shared helper, and query returns them
 * sorted by _id, so later inserts come after earlier ones. onCreate only creates the table and
 * sets a flag. SQLiteOpenHelper runs onCreate inside the first getReadableDatabase or
 * getWritableDatabase call, so the default cards are inserted later, when isFirstCreate is called
 * after the database has been opened.
 */
package com.syvovio.browserwidget;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The shown cards, one row each (_id, name, layout), in the order they are shown.
 */
public class MoreContentDatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "more_content.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE = "content";
	/**
	 * Built from the application context, so the singleton does not hold an activity.
	 */
	private static MoreContentDatabaseHelper instance;
	/**
	 * Set only by onCreate, which runs when the database file is first created.
	 */
	private boolean firstCreate = false;

	private MoreContentDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static synchronized MoreContentDatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new MoreContentDatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, layout TEXT)");
		firstCreate = true;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public Cursor query() {
		// Ordering by _id gives insertion order; with AUTOINCREMENT, a deleted and re-added card
		// gets a new, higher _id and moves to the end.
		return getReadableDatabase().query(TABLE, null, null, null, null, null, "_id");
	}

	public void insert(String name, String layout) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("layout", layout);
		getWritableDatabase().insert(TABLE, null, values);
	}

	public void delete(String name) {
		// Removes every row with this name, so any duplicates go together.
		getWritableDatabase().delete(TABLE, "name=?", new String[] { name });
	}

	public void deleteAll() {
		getWritableDatabase().delete(TABLE, null, null);
	}

	/**
	 * On the database's first creation, fills in the default cards once.
	 */
	public void isFirstCreate() {
		// Returns at once unless onCreate ran since the last call, so the defaults go in at most
		// once per creation; the database must already have been opened, for example by query, or
		// the flag is still false.
		if (!firstCreate) {
			return;
		}
		firstCreate = false;
		insert(StringHelper.SHOPPING, null);
		insert(StringHelper.VIDEONOVEL, null);
		insert(StringHelper.NEWS_NAVI, null);
		insert(StringHelper.NEWS1, null);
		insert(StringHelper.NEWS2, null);
		insert(StringHelper.BIANJIECHAXUN, null);
	}
}
