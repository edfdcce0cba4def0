/*
 * Keeps a local play history in SQLite. onCreate makes the playhistory table plus a groupinfo
 * table seeded with ids 0 and 1, and onUpgrade drops and recreates both, so a version change wipes
 * saved history. insertPlay adds a row only when no row has the same vId. selectPlayAll trims the
 * table to the newest 40 rows by row id and then returns the newest 20. Each insertPlay closes the
 * database it opened, while the query methods return cursors on a still-open database.
 */
package com.online.player.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库
 */
public class ZDDatabaseNew extends SQLiteOpenHelper {

    private static final String DB_NAME = "newdb";
    /**
     * Changing this number triggers onUpgrade, which discards both tables and their rows.
     */
    private static final int DB_VERSION = 20120331;
    private static final String TABLE_NAME = "playhistory";
    private static final String TABLE_NAME_GROUP = "groupinfo";
    
    /**
     * insertPlay returns these or a new row id: RESULT_REDO when the vId is already stored,
     * RESULT_ERROR when the lookup cursor is null; db.insert's own -1 on failure equals
     * RESULT_ERROR.
     */
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_ERROR = -1;
    public static final int RESULT_REDO = -2;
    
    public ZDDatabaseNew(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both insertPlay methods write vFlag as 4; only the nine-argument one fills vIconPath.
        String sql = "CREATE TABLE " + TABLE_NAME + " (id INTEGER PRIMARY KEY, "
                + "vId int(10), " + "vIcon BINARY, " + "vName varcher(80), "
                + "vRealName varcher(80), " + "vSize int(20), " + "vTime int(10), "
                + "vLong varcher(20)," + "vInfo text, " + "vFlag int(1), " + "vIconPath varcher(80))";
        // create table
        db.execSQL(sql);

        sql = "CREATE TABLE " + TABLE_NAME_GROUP + " (id int(11) primary key)";
        db.execSQL(sql);

        // The same ContentValues is reused, and re-putting "id" replaces 0 with 1 for the second
        // row.
        ContentValues mContentValues = new ContentValues();
        mContentValues.put("id", 0);
        db.insert(TABLE_NAME_GROUP, null, mContentValues);

        mContentValues.put("id", 1);
        db.insert(TABLE_NAME_GROUP, null, mContentValues);
    }

    public Cursor getGroup() {
        SQLiteDatabase mdb = this.getReadableDatabase();
        // Aliasing id as _id gives the cursor the column name CursorAdapter requires.
        String sql = "SELECT id as _id FROM " + TABLE_NAME_GROUP;
        return mdb.rawQuery(sql, null);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // drop table
        String sql = "drop table if exists " + TABLE_NAME;
        db.execSQL(sql);

        sql = "drop table if exists " + TABLE_NAME_GROUP;
        db.execSQL(sql);

        onCreate(db);
    }

    /**
     * Skips the insert when a row with this vId exists, so replaying an item keeps its first row
     * and timestamp; otherwise returns the new row id from db.insert.
     */
    public long insertPlay(int vId, byte[] vIcon, String vName,
            String vRealName, long vSize, long vTime, String vLong, String vInfo) {
        long result;
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "SELECT vId FROM " + TABLE_NAME + " WHERE vId = " + vId;
        Cursor cur = db.rawQuery(sql, null);
        if (null == cur) {
            result = RESULT_ERROR;
        } else {
            if (cur.getCount() > 0) {
                result = RESULT_REDO;
            } else {
                ContentValues values = new ContentValues();
                values.put("vIcon", vIcon);
                values.put("vId", vId);
                values.put("vName", vName);
                values.put("vRealName", vRealName);
                values.put("vSize", vSize);
                values.put("vTime", vTime);
                values.put("vLong", vLong);
                values.put("vInfo", vInfo);
                values.put("vFlag", 4);

                result = db.insert(TABLE_NAME, null, values);
            }
            cur.close();
            db.close();
        }
        return result;
    }
    
    /**
     * Same as the eight-argument insertPlay, but also stores vIconPath; MediaPlayHelper.insertPlay
     * uses this one.
     */
    public long insertPlay(int vId, byte[] vIcon, String vName,
            String vRealName, long vSize, long vTime, String vLong, String vInfo, String vIconPath) {
        long result;
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "SELECT vId FROM " + TABLE_NAME + " WHERE vId = " + vId;
        Cursor cur = db.rawQuery(sql, null);
        if (null == cur) {
            result = RESULT_ERROR;
        } else {
            if (cur.getCount() > 0) {
                result = RESULT_REDO;
            } else {
                ContentValues values = new ContentValues();
                values.put("vIcon", vIcon);
                values.put("vId", vId);
                values.put("vName", vName);
                values.put("vRealName", vRealName);
                values.put("vSize", vSize);
                values.put("vTime", vTime);
                values.put("vLong", vLong);
                values.put("vInfo", vInfo);
                values.put("vFlag", 4);
                values.put("vIconPath", vIconPath);

                result = db.insert(TABLE_NAME, null, values);
            }
            cur.close();
            db.close();
        }
        return result;
    }
    
    public Cursor selectPlayAll()
    {
        final int LIMIT_NUM = 40;
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = " SELECT id FROM " + TABLE_NAME + " ORDER BY id DESC";
        
        Cursor cur = db.rawQuery(sql, null);
        // keep only the newest LIMIT_NUM entries
        if (null != cur && cur.moveToFirst()) {
            // Example: with 45 rows sorted newest first, the cursor moves to position 39, the 40th
            // newest row; every row with a smaller id is deleted, leaving 40. With 40 or fewer
            // rows, nothing is deleted.
            int num = cur.getCount();
            if (num > LIMIT_NUM) {
                cur.moveToPosition(LIMIT_NUM - 1);
                int id = cur.getInt(cur.getColumnIndex("id"));
                sql = "DELETE FROM "+TABLE_NAME+" WHERE id < " + id;
                db.execSQL(sql);
            }
        }
        if (cur != null) {
            cur.close();
        }
        
        // The trimmed table is then read again, capped at the newest 20; the returned cursor must
        // be closed by the caller.
        sql = "SELECT id as _id, vId, vIcon, vName, vRealName, vLong, vInfo, vIconPath"
                + " FROM " + TABLE_NAME + " ORDER BY id DESC LIMIT 20";
        
        return db.rawQuery(sql, null);
    }

    /**
     * Clears play history only; the groupinfo rows are left as they are.
     */
    public void removePlayAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "delete from " + TABLE_NAME;
        db.execSQL(sql);
    }
    
    public void removePlay(int vId) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes by vId, not by the row id.
        String sql = "delete from " + TABLE_NAME + " WHERE vId = " + vId;
        db.execSQL(sql);
    }
}
