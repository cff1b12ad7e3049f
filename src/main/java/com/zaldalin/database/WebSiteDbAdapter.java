/*
 * Stores the hub's sites in one SQLite table and turns its rows into Site objects. The helper
 * creates the table on first use. open() puts the writable database in mDb, and every insert,
 * update, delete and fetch goes through mDb, so they fail until open() has run. Both fetches share
 * one private query that orders rows by id.
 */
package com.zaldalin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zaldalin.model.Site;

import java.util.ArrayList;

/**
 * Keeps the sites in SQLite. Call open() before the other methods and close() when done.
 */
public class WebSiteDbAdapter {
    private static final String TAG = "WebSiteDbAdapter";
    private static final String DATABASE_NAME = "websites.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_WEBSITE = "website";
    /**
     * Column names of the website table; the enabled fetch selects rows whose is_enabled equals 1.
     */
    public static final String KEY_ID = "_id";
    public static final String KEY_NAME = "name";
    public static final String KEY_URL = "url";
    public static final String KEY_IS_ENABLED = "is_enabled";

    private final DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_WEBSITE + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + KEY_NAME + " TEXT NOT NULL, " + KEY_URL + " TEXT NOT NULL, " + KEY_IS_ENABLED + " INTEGER NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only logs the two versions; the table and its rows are left as they are.
            Log.i(TAG, "onUpgrade " + oldVersion + " -> " + newVersion);
        }
    }

    public WebSiteDbAdapter(Context context) {
        // The application context keeps the helper from holding on to an activity.
        mDbHelper = new DatabaseHelper(context.getApplicationContext());
    }

    public WebSiteDbAdapter open() {
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        // mDb keeps the closed handle, so open() must run again before any further query or
        // change.
        mDbHelper.close();
    }

    private ContentValues values(String name, String url, int isEnabled) {
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, name);
        values.put(KEY_URL, url);
        values.put(KEY_IS_ENABLED, isEnabled);
        return values;
    }

    public long createWebsiteDB(String name, String url, int isEnabled) {
        // Returns the new row's id, or -1 when SQLite refuses the insert, as insert() reports.
        return mDb.insert(TABLE_WEBSITE, null, values(name, url, isEnabled));
    }

    public boolean updateWebsiteDB(int id, String name, String url, int isEnabled) {
        // True when at least one row had this id; a missing id changes nothing and gives false.
        return mDb.update(TABLE_WEBSITE, values(name, url, isEnabled), KEY_ID + " = ?",
                new String[]{String.valueOf(id)}) > 0;
    }

    public boolean deleteWebsiteDBItem(int id) {
        return mDb.delete(TABLE_WEBSITE, KEY_ID + " = ?", new String[]{String.valueOf(id)}) > 0;
    }

    public ArrayList<Site> fetchAllFromWebsiteDB() {
        // A null selection and null arguments read every row, enabled or not.
        return fetch(null, null);
    }

    public ArrayList<Site> fetchAllEnabledFromWebsiteDB() {
        return fetch(KEY_IS_ENABLED + " = ?", new String[]{"1"});
    }

    private ArrayList<Site> fetch(String selection, String[] selectionArgs) {
        ArrayList<Site> sites = new ArrayList<>();
        // Columns are read by index below, so their order here must match the get calls: id, name,
        // url, is_enabled.
        Cursor cursor = mDb.query(TABLE_WEBSITE, new String[]{KEY_ID, KEY_NAME, KEY_URL, KEY_IS_ENABLED},
                selection, selectionArgs, null, null, KEY_ID);
        try {
            while (cursor.moveToNext()) {
                sites.add(new Site(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3)));
            }
        } finally {
            // Closes the cursor even when building a Site throws.
            cursor.close();
        }
        return sites;
    }
}
