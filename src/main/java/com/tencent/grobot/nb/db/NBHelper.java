/*
 * Process-wide helper for the grobot_nb.db file at version 1, with NBDataTabel as its only table.
 */
package com.tencent.grobot.nb.db;

import android.content.Context;

import com.tencent.grobot.db.SqliteHelper;

/**
 * The database of the messages the page stores.
 */
public class NBHelper extends SqliteHelper {
    private static final String DB_NAME = "grobot_nb.db";
    private static NBHelper instance;

    private NBHelper(Context context) {
        super(context, DB_NAME, 1, new NBDataTabel());
    }

    public static synchronized NBHelper get(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the shared instance holds no Activity
            // alive.
            instance = new NBHelper(context.getApplicationContext());
        }
        return instance;
    }
}
