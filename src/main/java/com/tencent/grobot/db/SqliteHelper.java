/*
 * Opens one SQLite file through the platform open helper and drives its tables. Creation runs each
 * table's create statement. An upgrade visits the tables in constructor order and runs the before
 * hook, the alter statements, then the after hook for each one.
 */
package com.tencent.grobot.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A database made of IBaseTables. It creates them, and on an upgrade runs each table's alter
 * statements between its before and after hooks.
 */
public abstract class SqliteHelper extends SQLiteOpenHelper {
    private final IBaseTable[] tables;

    protected SqliteHelper(Context context, String name, int version, IBaseTable... tables) {
        super(context, name, null, version);
        this.tables = tables;
    }

    /**
     * Each call makes a new wrapper around the helper's open writable database, which is created
     * or upgraded on first use.
     */
    public SQLiteDatabaseWrapper getWritableDatabaseWrapper() {
        return new SQLiteDatabaseWrapper(getWritableDatabase());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (IBaseTable table : tables) {
            db.execSQL(table.createTableSQL());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (IBaseTable table : tables) {
            table.beforeTableAlter(newVersion, oldVersion, db);
            String[] statements = table.getAlterSQL(newVersion, oldVersion);
            // A null array means the table has nothing to alter for this step, so it only gets its
            // two hooks.
            for (int i = 0; statements != null && i < statements.length; i++) {
                db.execSQL(statements[i]);
            }
            table.afterTableAlter(newVersion, oldVersion, db);
        }
    }
}
