/*
 * Describes one table to SqliteHelper: its name, version and create statement, plus the hooks and
 * alter statements that SqliteHelper's onUpgrade runs for each table in the order before hook,
 * alter statements, after hook.
 */
package com.tencent.grobot.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * A table of a SqliteHelper database: how it is created and how it moves to a newer version.
 */
public interface IBaseTable {
    String tableName();

    int tableVersion();

    String createTableSQL();

    SqliteHelper getHelper();

    void beforeTableAlter(int targetVersion, int oldVersion, SQLiteDatabase db);

    void afterTableAlter(int targetVersion, int oldVersion, SQLiteDatabase db);

    /** Statements that bring the table from oldVersion to targetVersion; null when none. */
    String[] getAlterSQL(int targetVersion, int oldVersion);
}
