/*
 * Thin pass-through over one SQLiteDatabase that offers only insert, delete, raw query and close,
 * each returning exactly what the platform call returns.
 */
package com.tencent.grobot.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The database calls the tables make.
 */
public class SQLiteDatabaseWrapper {
    private final SQLiteDatabase db;

    public SQLiteDatabaseWrapper(SQLiteDatabase db) {
        this.db = db;
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    /**
     * Closes the underlying SQLiteDatabase itself, not just this wrapper.
     */
    public void close() {
        db.close();
    }
}
