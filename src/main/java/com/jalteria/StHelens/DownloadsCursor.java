/*
 * SQLiteCursor subclass with typed getters for columns of the download table. Each getter looks up
 * the column index by name on every call and throws IllegalArgumentException if the column is
 * absent. The nested Factory lets rawQueryWithFactory build this type, which DownloadHelper then
 * casts to.
 */
package com.jalteria.StHelens;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

public class DownloadsCursor extends SQLiteCursor {
    public DownloadsCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
        super(db, driver, editTable, query);
    }

    public String getColTitle() {
        return getString(getColumnIndexOrThrow("title"));
    }
    public Integer getColID() {
        return getInt(getColumnIndexOrThrow("id"));
    }
    public Integer getColPlayStatus() {
        return getInt(getColumnIndexOrThrow("playstatus"));
    }
    public String getColBibleRef() {
        return getString(getColumnIndexOrThrow("bibleref"));
    }
    public String getColRecordDate() {
        return getString(getColumnIndexOrThrow("recorddate"));
    }
    public String getColSpeaker() {
        return getString(getColumnIndexOrThrow("speaker"));
    }
    /**
     * Must be passed to rawQueryWithFactory, since a cursor from a plain query is not a
     * DownloadsCursor and the cast in DownloadHelper would fail.
     */
    static class Factory implements SQLiteDatabase.CursorFactory {

        @Override
        public Cursor newCursor(
                SQLiteDatabase db,
                SQLiteCursorDriver driver,
                String editTable,
                SQLiteQuery query) {
            return new DownloadsCursor(db, driver,editTable,query);
        }
    }
}
