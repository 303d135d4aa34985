/*
 * Stores per-account records, each a timestamp plus a text value, in one SQLite table, and reads
 * them back a page at a time below a timestamp cutoff. Saving inserts one row per model, deleting
 * drops rows older than a cutoff, and reading returns up to one page of the newest rows under a
 * cutoff in oldest-first order. All three data methods reach the database through getHelper and
 * are synchronized on the instance, so calls on one object run one after another.
 */
package com.tencent.grobot.nb.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.grobot.api.system.AppContexts;
import com.tencent.grobot.db.IBaseTable;
import com.tencent.grobot.db.SQLiteDatabaseWrapper;
import com.tencent.grobot.db.SqliteHelper;
import com.tencent.grobot.nb.model.NBStoreModel;

import java.util.ArrayList;
import java.util.List;

public class NBDataTabel implements IBaseTable {
    public static final String TABLE_NAME = "nb_data_table";

    public static final String SQL_CREATE = "CREATE TABLE if not exists " + TABLE_NAME + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "timestamp INTEGER,accountinfo TEXT,data TEXT);";

    /**
     * Adds up whatever wrapper.insert returns for each row, so the result is a row count only if
     * that call yields one per inserted row; an empty list inserts nothing and returns 0.
     */
    public synchronized int saveDatasToDB(String accountinfo, List<NBStoreModel> datas) {
        SQLiteDatabaseWrapper wrapper = getHelper().getWritableDatabaseWrapper();
        int value = 0;
        for (NBStoreModel data : datas) {
            ContentValues cv = new ContentValues();
            cv.put("timestamp", data.timestamp);
            cv.put("accountinfo", accountinfo);
            cv.put("data", data.value);
            value += wrapper.insert(TABLE_NAME, null, cv);
        }
        return value;
    }

    public synchronized int deleteData(String accountinfo, long maxTimestamp) {
        SQLiteDatabaseWrapper wrapper = getHelper().getWritableDatabaseWrapper();
        // The comparison is strict, so rows whose timestamp equals maxTimestamp are kept, and rows
        // of other accounts are never touched.
        return wrapper.delete(TABLE_NAME, "accountinfo=? and timestamp < ?", new String[]{accountinfo, String.valueOf(maxTimestamp)});
    }

    public synchronized ArrayList<NBStoreModel> getDatasFromDB(String accountinfo, long maxtimestamp, int pagesize) {
        ArrayList<NBStoreModel> result = new ArrayList<NBStoreModel>();

        Cursor cursor = null;
        SQLiteDatabaseWrapper wrapper = getHelper().getWritableDatabaseWrapper();
        try {
            // The query picks the newest pagesize rows strictly below maxtimestamp in descending
            // order, and the loop then walks them from last to first, so the list comes out
            // oldest-first. Example: stored timestamps 10, 20, 30, 40 with maxtimestamp 35 and
            // pagesize 2 give 30, 20 from the query and [20, 30] as the result.
            cursor = wrapper.rawQuery("select * from " + TABLE_NAME +
                            " where accountinfo=? and timestamp<? order by timestamp desc limit ?",
                    new String[]{accountinfo, String.valueOf(maxtimestamp), String.valueOf(pagesize)});

            if (cursor != null && cursor.moveToLast()) {
                do {
                    long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                    String data = cursor.getString(cursor.getColumnIndex("data"));
                    NBStoreModel model = new NBStoreModel();
                    model.timestamp = timestamp;
                    model.value = data;
                    result.add(model);
                } while (cursor.moveToPrevious());
            }
        } catch (Exception e) {
            // Any failure is only printed; whatever rows were already read are still returned, so
            // callers see a short or empty list rather than an exception.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (wrapper != null) {
                wrapper.close();
            }
        }
        return result;
    }

    @Override
    public String tableName() {
        return TABLE_NAME;
    }

    @Override
    public int tableVersion() {
        // Version 1 with no alter statements and empty alter hooks means there is no upgrade path
        // beyond the create statement.
        return 1;
    }

    @Override
    public String createTableSQL() {
        return SQL_CREATE;
    }

    @Override
    public SqliteHelper getHelper() {
        // The helper is looked up from the host context on every call rather than held in a field.
        return NBHelper.get(AppContexts.host());
    }

    @Override
    public void beforeTableAlter(int targetVersion, int oldVersion, SQLiteDatabase db) {

    }

    @Override
    public void afterTableAlter(int targetVersion, int oldVersion, SQLiteDatabase db) {

    }

    @Override
    public String[] getAlterSQL(int targetVersion, int oldVersion) {
        return null;
    }

}
