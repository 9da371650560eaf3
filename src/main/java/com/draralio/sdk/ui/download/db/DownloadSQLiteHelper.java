/*
 * Stores download records in one SQLite table through a single process-wide helper. Every data
 * method is synchronized on that helper and first calls checkInitDB, which opens or reopens the
 * cached writable database; if that fails, the method does nothing or returns an empty result.
 * insert looks the package up with selectByPackage, then either adds a row or rewrites that
 * package's row through updateValues, so insert keeps rows keyed by package rather than by the id
 * column. Reads copy cursor columns into DBEntity objects, and selectAll returns only rows whose
 * install time falls within the last 24 hours.
 */
package com.draralio.sdk.ui.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class DownloadSQLiteHelper extends SQLiteOpenHelper {

    /**
     * Database file name passed to SQLiteOpenHelper; the download table lives in this one file.
     */
    private static final String name = "downloadDB";
    /**
     * Table name used by every statement below, including the CREATE in onCreate.
     */
    private final String table="downad";

    /**
     * Schema version handed to SQLiteOpenHelper; raising it makes the framework call onUpgrade
     * with the stored and new versions.
     */
    private static int version=1;

    /**
     * Lazily created instance, guarded by the synchronized getInstance.
     */
    private static volatile DownloadSQLiteHelper helper;

    /**
     * Cached writable handle, null until checkInitDB first succeeds and reopened by it after
     * close.
     */
    private volatile SQLiteDatabase db;

    /**
     * Upgrade SQL keyed as "old|new", e.g. going from version 1 to 2 looks up "1|2".
     */
    private HashMap<String,String> upgrades=new HashMap<>();

    /**
     * Private so that instances come only from getInstance.
     */
    private DownloadSQLiteHelper(@Nullable Context context){
        super(context,name,null,version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is INTEGER PRIMARY KEY, so SQLite fills it from the rowid when insert leaves it out.
        String create = "CREATE TABLE IF NOT EXISTS "+table+" ("
                + DownloadDBTable.TABLE_ID.value + " INTEGER PRIMARY KEY,"
                + DownloadDBTable.TABLE_URL.value + " TEXT,"
                + DownloadDBTable.TABLE_APP_NAME.value + " TEXT,"
                + DownloadDBTable.TABLE_PACKAGE.value + " TEXT,"
                + DownloadDBTable.TABLE_STATE.value + " INTEGER,"
                + DownloadDBTable.TABLE_URL_DATA.value + " TREXT,"
                + DownloadDBTable.TABLE_INSTALL_TIME.value + " INTEGER,"
                + DownloadDBTable.TABLE_PATH.value + " TEXT)";
        db.execSQL(create);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Builds the key from both versions; with no matching entry the lookup yields null,
        // isEmpty is true and no SQL runs.
        String sql = upgrades.get(oldVersion + "|" + newVersion);
        if (!TextUtils.isEmpty(sql))
            db.execSQL(sql);
    }

    /**
     * Creates the helper on the first call and returns that same instance afterwards, so only the
     * first caller's context is used.
     */
    public synchronized static DownloadSQLiteHelper getInstance(Context context) {
        if (helper == null)
            helper = new DownloadSQLiteHelper(context);

        return helper;
    }

    @Override
    public synchronized void close() {
        if (db != null && db.isOpen())
            db.close();
    }

    /**
     * Opens the writable database when there is no open cached handle; a failure is printed and
     * reported as false, so callers skip their work instead of throwing.
     */
    public synchronized boolean checkInitDB() {
        try {
            if (db == null || !db.isOpen())
                db = getWritableDatabase();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Upserts by package name: the existing row is looked up first, then either a new row is
     * inserted or that row is overwritten.
     */
    public synchronized void insert(DBEntity dbEntity) {
        if (checkInitDB()) {
            // The lookup result is used only for its package name; an empty name means no row with
            // this package was read.
            DBEntity entry = selectByPackage(dbEntity.getPackageName());
            ContentValues values = new ContentValues();
            values.put(DownloadDBTable.TABLE_APP_NAME.value, dbEntity.getAppName());
            values.put(DownloadDBTable.TABLE_URL.value, dbEntity.getUrl());
            // Install time is the moment of this call rather than a value from the entity, so the
            // update path also refreshes it and restarts the 24-hour window of selectAll.
            values.put(DownloadDBTable.TABLE_INSTALL_TIME.value, System.currentTimeMillis());
            values.put(DownloadDBTable.TABLE_PACKAGE.value, dbEntity.getPackageName());
            values.put(DownloadDBTable.TABLE_STATE.value, dbEntity.getState());
            values.put(DownloadDBTable.TABLE_URL_DATA.value, dbEntity.getUrlData());
            values.put(DownloadDBTable.TABLE_PATH.value,dbEntity.getApkPath());

            // Insert a new row, or update the existing row of the same package
            if (TextUtils.isEmpty(entry.getPackageName())) {
                db.insert(table, null, values);
            } else
                updateValues(values,DownloadDBTable.TABLE_PACKAGE.value);
        }
    }

    /**
     * Returns the first row whose url equals the argument, or an entity with nothing copied into
     * it when there is no match, the database cannot open, or reading fails.
     */
    public synchronized DBEntity selectByUrl(String url) {
        DBEntity dbEntity = new DBEntity();
        if (checkInitDB()) {
            Cursor cursor = null;
            try {
                String[] columns = {DownloadDBTable.TABLE_URL.value, DownloadDBTable.TABLE_APP_NAME.value,
                        DownloadDBTable.TABLE_INSTALL_TIME.value,
                        DownloadDBTable.TABLE_PACKAGE.value, DownloadDBTable.TABLE_STATE.value,
                        DownloadDBTable.TABLE_PATH.value,
                        DownloadDBTable.TABLE_URL_DATA.value};
                cursor = db.query(table, columns, DownloadDBTable.TABLE_URL.value
                                + "=?",
                        new String[]{url},
                        null, null, null);
                int index1 = cursor.getColumnIndex(DownloadDBTable.TABLE_URL_DATA.value);
                int index2 = cursor.getColumnIndex(DownloadDBTable.TABLE_INSTALL_TIME.value);
                cursor.getColumnIndex(DownloadDBTable.TABLE_URL.value);
                int index4 = cursor.getColumnIndex(DownloadDBTable.TABLE_APP_NAME.value);
                int index5 = cursor.getColumnIndex(DownloadDBTable.TABLE_PACKAGE.value);
                int index6 = cursor.getColumnIndex(DownloadDBTable.TABLE_STATE.value);
                int index7 = cursor.getColumnIndex(DownloadDBTable.TABLE_PATH.value);
                // The break limits the loop to one pass, so with duplicate urls only the first row
                // the query returns is used.
                while (cursor.moveToNext()) {
                    // The url comes from the argument, since the matched column holds the same
                    // value.
                    dbEntity.setUrl(url);
                    dbEntity.setUrlData(cursor.getString(index1));
                    dbEntity.setInstallTime(cursor.getLong(index2));
                    dbEntity.setAppName(cursor.getString(index4));
                    dbEntity.setPackageName(cursor.getString(index5));
                    dbEntity.setState(cursor.getInt(index6));
                    dbEntity.setApkPath(cursor.getString(index7));
                    break;
                }
            } catch (Throwable e) {
                // Any error is printed and the entity is returned with whatever fields were set
                // before it.
                e.printStackTrace();
            } finally {
                // Closed in finally so the cursor is released on both success and failure.
                if (cursor != null)
                    cursor.close();
            }

            return dbEntity;
        }
        return dbEntity;
    }

    /**
     * Same lookup as selectByUrl but matched on package name, with the url read from the row;
     * insert relies on it for its insert-or-update choice.
     */
    public synchronized DBEntity selectByPackage(String packageName) {
        DBEntity dbEntity = new DBEntity();
        if (checkInitDB()) {
            Cursor cursor = null;
            try {
                String[] columns = {DownloadDBTable.TABLE_URL.value, DownloadDBTable.TABLE_APP_NAME.value,
                        DownloadDBTable.TABLE_INSTALL_TIME.value,
                        DownloadDBTable.TABLE_PACKAGE.value, DownloadDBTable.TABLE_STATE.value,
                        DownloadDBTable.TABLE_PATH.value,
                        DownloadDBTable.TABLE_URL_DATA.value};

                cursor = db.query(table, columns, DownloadDBTable.TABLE_PACKAGE.value + "=?",
                        new String[]{packageName},
                        null, null, null);
                int index1 = cursor.getColumnIndex(DownloadDBTable.TABLE_URL_DATA.value);
                int index2 = cursor.getColumnIndex(DownloadDBTable.TABLE_INSTALL_TIME.value);
                int index3 = cursor.getColumnIndex(DownloadDBTable.TABLE_URL.value);
                int index4 = cursor.getColumnIndex(DownloadDBTable.TABLE_APP_NAME.value);
                int index5 = cursor.getColumnIndex(DownloadDBTable.TABLE_PACKAGE.value);
                int index6 = cursor.getColumnIndex(DownloadDBTable.TABLE_STATE.value);
                int index7 = cursor.getColumnIndex(DownloadDBTable.TABLE_PATH.value);
                // The break again keeps only the first matching row.
                while (cursor.moveToNext()) {
                    dbEntity.setUrl(cursor.getString(index3));
                    dbEntity.setUrlData(cursor.getString(index1));
                    dbEntity.setInstallTime(cursor.getLong(index2));
                    dbEntity.setAppName(cursor.getString(index4));
                    dbEntity.setPackageName(cursor.getString(index5));
                    dbEntity.setState(cursor.getInt(index6));
                    dbEntity.setApkPath(cursor.getString(index7));
                    break;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }

            return dbEntity;
        }

        return dbEntity;
    }

    /**
     * Returns each row installed within the last 24 hours as a new entity; install time is not
     * selected, so it is not copied into the results.
     */
    public synchronized ArrayList<DBEntity> selectAll() {
        ArrayList<DBEntity> list = new ArrayList<>();
        if (checkInitDB()) {
            Cursor cursor = null;
            try {
                String[] columns = {DownloadDBTable.TABLE_URL.value, DownloadDBTable.TABLE_APP_NAME.value,
                        DownloadDBTable.TABLE_PACKAGE.value, DownloadDBTable.TABLE_STATE.value,
                        DownloadDBTable.TABLE_PATH.value,
                        DownloadDBTable.TABLE_URL_DATA.value};

                // Only rows installed within the last 24 hours
                cursor = db.query(table, columns, DownloadDBTable.TABLE_INSTALL_TIME.value
                                + ">?",
                        new String[]{String.valueOf(System.currentTimeMillis() - 24 * 60 * 60 * 1000L)},
                        null, null, null);
                // The cutoff is now minus 86,400,000 ms; e.g. at now = 100,000,000 rows need
                // installTime > 13,600,000, so a row exactly at the cutoff is left out.
                int index1 = cursor.getColumnIndex(DownloadDBTable.TABLE_URL_DATA.value);
                int index3 = cursor.getColumnIndex(DownloadDBTable.TABLE_URL.value);
                int index4 = cursor.getColumnIndex(DownloadDBTable.TABLE_APP_NAME.value);
                int index5 = cursor.getColumnIndex(DownloadDBTable.TABLE_PACKAGE.value);
                int index6 = cursor.getColumnIndex(DownloadDBTable.TABLE_STATE.value);
                int index7 = cursor.getColumnIndex(DownloadDBTable.TABLE_PATH.value);
                while (cursor.moveToNext()) {
                    DBEntity dbEntity = new DBEntity();
                    dbEntity.setUrlData(cursor.getString(index1));
                    dbEntity.setUrl(cursor.getString(index3));
                    dbEntity.setAppName(cursor.getString(index4));
                    dbEntity.setPackageName(cursor.getString(index5));
                    dbEntity.setState(cursor.getInt(index6));
                    dbEntity.setApkPath(cursor.getString(index7));
                    list.add(dbEntity);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        return list;
    }

    /**
     * Updates rows whose package equals the value stored under key in values; insert passes the
     * package column as key, so the row is matched by the package being written.
     */
    public synchronized void updateValues(ContentValues values, String key) {
        if (checkInitDB()) {
            db.update(table, values, DownloadDBTable.TABLE_PACKAGE.value
                            + "=?",
                    new String[]{values.get(key).
                            toString()});
        }
    }

    /**
     * Rewrites name, state, path and url data of the rows with this package; url and install time
     * keep their stored values.
     */
    public synchronized void update(DBEntity dbEntity) {
        if (checkInitDB()) {
            ContentValues values = new ContentValues();
            values.put(DownloadDBTable.TABLE_APP_NAME.value, dbEntity.getAppName());
            values.put(DownloadDBTable.TABLE_PACKAGE.value, dbEntity.getPackageName());
            values.put(DownloadDBTable.TABLE_STATE.value, dbEntity.getState());
            values.put(DownloadDBTable.TABLE_PATH.value,dbEntity.getApkPath());
            values.put(DownloadDBTable.TABLE_URL_DATA.value, dbEntity.getUrlData());

            db.update(table, values, DownloadDBTable.TABLE_PACKAGE.value
                            + "=?",
                    new String[]{dbEntity.getPackageName()});
        }
    }

    /**
     * Changes only the state column of the rows with this package; when the package has no row,
     * nothing changes.
     */
    public synchronized void updateStateByName(int state, String packageName) {
        if (checkInitDB()) {
            ContentValues values = new ContentValues();
            values.put(DownloadDBTable.TABLE_STATE.value, state);
            db.update(table, values, DownloadDBTable.TABLE_PACKAGE.value + "=?",
                    new String[]{packageName});
        }
    }

    /**
     * Removes every row with this package name; a package with no rows leaves the table unchanged.
     */
    public synchronized void deleteByPackage(String packageName) {
        if (checkInitDB()) {
            ContentValues values = new ContentValues();
            values.put(DownloadDBTable.TABLE_PACKAGE.value, packageName);

            db.delete(table, DownloadDBTable.TABLE_PACKAGE.value
                    + "=?", new String[]{packageName});
        }
    }

}
