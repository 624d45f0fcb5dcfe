/*
 * Opens the downloads.db SQLite file, which holds one table, download, and returns its rows as
 * DownloadsCursor objects. getInstance keeps one shared helper built on the application context.
 * getDownloads and getDownload run raw queries through the cursor factory and move to the first
 * row before returning; the caller owns the returned cursor. onCreate creates the table, and
 * onUpgrade only logs.
 */
package com.jalteria.StHelens;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DownloadHelper extends SQLiteOpenHelper{

    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "downloads.db";
    private static DownloadHelper mInstance;

    private static final String DOWNLOADS_TABLE_CREATE =
            "CREATE TABLE download (bibleref VARCHAR, downloaddate TIMESTAMP, downloadstatus INTEGER, expectedsize INTEGER, id INTEGER, mp3filename VARCHAR, playcount INTEGER, playstatus INTEGER, recorddate VARCHAR, speaker VARCHAR, title VARCHAR, type INTEGER);";



    public  DownloadHelper(Context context) {
         super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static DownloadHelper getInstance(Context context) {

        // Use the application context, which will ensure that you
        // don't accidentally leak an Activity's context.
        if (mInstance == null) {
            mInstance = new DownloadHelper(context.getApplicationContext());
        }
        return mInstance;
    }
    public DownloadsCursor getDownloads() {

        SQLiteDatabase db =  this.getReadableDatabase();
        DownloadsCursor cursor;
        String query =  "SELECT * FROM download";
        cursor = (DownloadsCursor) db.rawQueryWithFactory(new DownloadsCursor.Factory(), query, null, null);
        // moveToFirst returns false on an empty result, so callers should check getCount before
        // reading columns.
        cursor.moveToFirst();
        return cursor;
    }
    public DownloadsCursor getDownload(Integer id) {

        SQLiteDatabase db =  this.getReadableDatabase();
        DownloadsCursor cursor;
        // %d writes the id as digits, so id 7 gives id = '7'. SQLite converts that text to a
        // number when comparing it with the INTEGER column.
        String query =  String.format("SELECT * FROM download where id = '%d'", id);
        cursor = (DownloadsCursor) db.rawQueryWithFactory(new DownloadsCursor.Factory(), query, null, null);
        cursor.moveToFirst();
        return cursor;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        Log.v("db", "onCreate");
        try {
            // The catch only logs, so a failed CREATE leaves the database without the table.
            db.execSQL(DOWNLOADS_TABLE_CREATE);
        } catch (SQLException e) {
            Log.v("db", e.toString());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Nothing changes on upgrade, so a version bump leaves the existing table as it is.
        Log.v("db", "onUpgrade");
    }


}
