/*
 * Keeps one SQLite database with a single table of media entries (name, path, type, size, parent
 * path) and offers existence checks, inserts, deletes and listing queries over it. getInstance
 * must be called first: it opens the file, deletes and reopens it if opening throws, and drops and
 * recreates the table inside a transaction when the stored version differs from DATABASE_VERSION.
 * The instance, database handle and context are static and shared by every caller. Most methods
 * check the handle for null first and then do nothing or return false or null. Writes and the
 * existence checks synchronize on mLocalLock, but the listing queries do not.
 */
package com.online.player.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.online.player.bean.OnLineMedia;
import com.online.player.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库操作封装类
 * 
 */
public class EstreamDatabase {
	protected static final String LOGTAG = EstreamDatabase.class.getSimpleName();
	public static final String DATABASE_FILE = "EtreamDatabase.db";
	/**
	 * Compared with the version stored in the file on each first open; changing it makes the next
	 * open drop the table and every stored row.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * Index into mTableNames for the media table.
	 */
	private static final int TABLE_LOCAL_MEDIA_ID = 0;

	private static final String ID_COL = "_id";
	private static final String COLUMN_PATH_COL = "path";
	private static final String COLUMN_NAME_COL = "name";
	private static final String COLUMN_SIZE_COL = "size";
	private static final String COLUMN_TYPE_COL = "type";
	private static final String COLUMN_PARENT_PATH_COL="parent_path";

	/**
	 * Only the _id column is fetched, which is all that the moveToFirst existence checks need.
	 */
	private static final String[] ID_PROJECTION = new String[] { ID_COL };

	private static EstreamDatabase mInstance = null;
	private static SQLiteDatabase mDatabase = null;
	/**
	 * Replaced on every getInstance call, although the database is opened only by the first call.
	 */
	private static Context mContext;
	/**
	 * Serializes writes and existence checks across threads.
	 */
	private static final Object mLocalLock = new Object();
	
	/**
	 * Table names, indexed by the TABLE_*_ID constants.
	 */
	public static final String mTableNames[] = {
		"local_media",
		
	};
	
	private EstreamDatabase() {

	}

	/**
	 * Synchronized so two threads cannot both build the instance and open the file.
	 */
	public static synchronized EstreamDatabase getInstance(Context context) {
		mContext = context;
		if (mInstance == null) {
			mInstance = new EstreamDatabase();
			try {
				mDatabase = mContext.openOrCreateDatabase(DATABASE_FILE, Context.MODE_PRIVATE, null);

			} catch (SQLiteException e) {
				// A file that cannot be opened is deleted and created again empty; if the delete
				// fails, mDatabase stays null and the other methods then treat the database as
				// absent.
				if (mContext.deleteDatabase(DATABASE_FILE)){
					mDatabase = mContext.openOrCreateDatabase(DATABASE_FILE, Context.MODE_PRIVATE, null);
				}
				
			}
			
			// A freshly created file reports version 0, which differs from 1, so the table is
			// built on first open.
			if (mDatabase != null && mDatabase.getVersion() != DATABASE_VERSION) {
				mDatabase.beginTransaction();
				try {
					upgradeDatabase();
					mDatabase.setTransactionSuccessful();
				} finally {
					mDatabase.endTransaction();
				}
			}
			if(mDatabase!=null){
				// Turns off SQLiteDatabase's own internal locking, leaving serialization of writes
				// to mLocalLock.
				mDatabase.setLockingEnabled(false);
			}
		}
		return mInstance;
	}

	/**
	 * There is no migration: any version mismatch goes to createTable, which discards the old
	 * rows. The log only fires when oldVersion is non-zero, meaning an existing database rather
	 * than a new file.
	 */
	private static void upgradeDatabase() {
		int oldVersion = mDatabase.getVersion();
		if (oldVersion != 0) {
			Log.i(LOGTAG, "Upgrading database from version " + oldVersion + " to " + DATABASE_VERSION
					+ ", which will destroy old data");
		}
		createTable();
	}

	private static void createTable() {
		// Dropping first lets an older table be replaced instead of making CREATE TABLE fail.
		mDatabase.execSQL("DROP TABLE IF EXISTS " + mTableNames[TABLE_LOCAL_MEDIA_ID]);
		// Runs inside the caller's transaction, so a failed CREATE also rolls back the version
		// change.
		mDatabase.setVersion(DATABASE_VERSION);
		// Every column except _id is TEXT, so size is stored as the formatted string.
		mDatabase.execSQL("CREATE TABLE " + mTableNames[TABLE_LOCAL_MEDIA_ID] + " ("
				+ ID_COL + " INTEGER PRIMARY KEY, "+COLUMN_NAME_COL+" TEXT, " + COLUMN_PATH_COL+" TEXT, "+COLUMN_TYPE_COL+" TEXT, "+COLUMN_SIZE_COL+" TEXT, "+COLUMN_PARENT_PATH_COL +" TEXT );");
		
	}

	/**
	 * Returns true if the table has at least one row; returns false when the database is null or
	 * the query throws IllegalStateException.
	 */
	private boolean hasEntries(int tableId) {
		boolean hasEntries = false;
		if (mDatabase != null) {
			Cursor c = null;
			try {
				c = mDatabase.query(mTableNames[tableId], ID_PROJECTION, null, null, null, null, null);
				hasEntries = c.moveToFirst();
			} catch (IllegalStateException e) {
				Log.e(LOGTAG, "hasEntries", e);
			} finally {
				if (c != null && !c.isClosed()) {
					c.close();
				}
			}
		}
		return hasEntries;
	}

	public boolean hasLocalMedia() {
		synchronized (mLocalLock) {
			return hasEntries(TABLE_LOCAL_MEDIA_ID);
		}
	}

	/**
	 * 判断某一数据是否存在
	 */
	public boolean hasLocalMedia(OnLineMedia eStreamMedia) {
		// Matches by exact path string; a null media or a null database gives false.
		boolean hasEntry = false;
		synchronized (mLocalLock) {
			if (eStreamMedia != null && mDatabase != null) {
				String where = COLUMN_PATH_COL;
				Cursor c = null;
				try {
					where = "(" + where + " == ?)";
					c = mDatabase.query(mTableNames[TABLE_LOCAL_MEDIA_ID], ID_PROJECTION, where,
							new String[] { eStreamMedia.getPath() }, null, null, null);
					hasEntry = c.moveToFirst();
				} catch (IllegalStateException e) {
					Log.e(LOGTAG, "hasCollection", e);
				} finally {
					if (c != null && !c.isClosed()) {
						c.close();
					}
				}
			}
			return hasEntry;
		}
	}

	/**
	 * A null where clause deletes every row but keeps the table.
	 */
	public void clearLocalMedia() {
		if (mDatabase != null) {
			synchronized (mLocalLock) {
				mDatabase.delete(mTableNames[TABLE_LOCAL_MEDIA_ID], null, null);
			}
		}
	}
	
	/**
	 * Returns each distinct parent folder once, and null rather than an empty list when there are
	 * no rows, when the database is null or when any exception occurs.
	 */
	public List<String> getOnLineMediasParent(){
		List<String> eStreamMedias=null;
		if (mDatabase != null) {
			Cursor c = null;
			try {
				String sql="SELECT DISTINCT parent_path FROM "+mTableNames[TABLE_LOCAL_MEDIA_ID];
				c = mDatabase.rawQuery(sql, null);
				if(c.moveToFirst()){
					eStreamMedias=new ArrayList<String>();
					do{
						// The index is looked up by name, which works because the query selects
						// the column parent_path.
						String pathMedia=c.getString(c.getColumnIndex(COLUMN_PARENT_PATH_COL));
						eStreamMedias.add(pathMedia);
					}while(c.moveToNext());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if (c != null && !c.isClosed()) {
					c.close();
				}
			}
		}
		return eStreamMedias;
	}
	
	/**
	 * Returns the entries whose parent_path equals path exactly, i.e. files directly in that
	 * folder; null when none match or on error.
	 */
	public List<OnLineMedia> getOnLineMediasByPath(String path){
		List<OnLineMedia> eStreamMedias=null;
		if (mDatabase != null) {
			Cursor c = null;
			try {
				String sql="select * from " + mTableNames[TABLE_LOCAL_MEDIA_ID] + " where "+ COLUMN_PARENT_PATH_COL+" = ?";
				
				c = mDatabase.rawQuery(sql, new String[] { path });
				if(c.moveToFirst()){
					eStreamMedias=new ArrayList<OnLineMedia>();
					do{
						OnLineMedia eStreamMedia=new OnLineMedia();
						// Columns map one-to-one onto setters; the type column feeds setMineType.
						eStreamMedia.setMineType(c.getString(c.getColumnIndex(COLUMN_TYPE_COL)));
						eStreamMedia.setName(c.getString(c.getColumnIndex(COLUMN_NAME_COL)));
						eStreamMedia.setPath(c.getString(c.getColumnIndex(COLUMN_PATH_COL)));
						eStreamMedia.setSize(c.getString(c.getColumnIndex(COLUMN_SIZE_COL)));
						eStreamMedia.setParentPath(c.getString(c.getColumnIndex(COLUMN_PARENT_PATH_COL)));
						eStreamMedias.add(eStreamMedia);
					}while(c.moveToNext());
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if (c != null && !c.isClosed()) {
					c.close();
				}
			}
		}
		return eStreamMedias;
	}

	/**
	 * 得到EStream表中的项目集合
	 */
	public List<OnLineMedia> getOnLineMedias() {
		// Reads every row into a new list; an empty table gives null, not an empty list.
		List<OnLineMedia> eStreamMedias=null;
		if (mDatabase != null) {
			Cursor c = null;
			try {
				String sql="SELECT * FROM "+mTableNames[TABLE_LOCAL_MEDIA_ID];
				
				c = mDatabase.rawQuery(sql, null);
				if(c.moveToFirst()){
					eStreamMedias=new ArrayList<OnLineMedia>();
					do{
						OnLineMedia eStreamMedia=new OnLineMedia();
						eStreamMedia.setMineType(c.getString(c.getColumnIndex(COLUMN_TYPE_COL)));
						eStreamMedia.setName(c.getString(c.getColumnIndex(COLUMN_NAME_COL)));
						eStreamMedia.setPath(c.getString(c.getColumnIndex(COLUMN_PATH_COL)));
						eStreamMedia.setSize(c.getString(c.getColumnIndex(COLUMN_SIZE_COL)));
						eStreamMedia.setParentPath(c.getString(c.getColumnIndex(COLUMN_PARENT_PATH_COL)));
						eStreamMedias.add(eStreamMedia);
					}while(c.moveToNext());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if (c != null && !c.isClosed()) {
					c.close();
				}
			}
		}
		return eStreamMedias;
	}

	/**
	 * 添加新的元素项目至表
	 * 
	 * @param eStreamMedia
	 */
	public void addEstream(OnLineMedia eStreamMedia) {
		// Path has no uniqueness constraint, so inserting twice creates two rows; MediaScanner
		// checks hasLocalMedia before calling this after the first launch.
		if (eStreamMedia != null) {
			if (mDatabase != null) {
				synchronized (mLocalLock) {
					ContentValues values = new ContentValues();
					values.put(COLUMN_NAME_COL, eStreamMedia.getName());
					values.put(COLUMN_PATH_COL, eStreamMedia.getPath());
					values.put(COLUMN_SIZE_COL, eStreamMedia.getSize());
					values.put(COLUMN_TYPE_COL, eStreamMedia.getMineType());
					values.put(COLUMN_PARENT_PATH_COL, eStreamMedia.getParentPath());
					// SQLiteDatabase.insert reports a failure by returning -1 instead of throwing,
					// and that value is not checked here.
					mDatabase.insert(mTableNames[TABLE_LOCAL_MEDIA_ID], COLUMN_PATH_COL, values);
				}
			}
		}
	}

	/**
	 * 删除一条数据
	 */
	public void deleteEstream(OnLineMedia eStreamMedia) {
		// Removes every row with this path; appending "" turns a null path into the string "null".
		if (eStreamMedia != null && mDatabase != null) {
			synchronized (mLocalLock) {
				String where = "(" + COLUMN_PATH_COL + " == ?)";
				mDatabase.delete(mTableNames[TABLE_LOCAL_MEDIA_ID], where, new String[] { eStreamMedia.getPath() + "" });
			}
		}
	}
	
	/**
	 * 删除所有的缓存
	 */
	public void deleteDB(){
		// An empty where clause adds no WHERE, so every row is removed, as in clearLocalMedia.
		mDatabase.delete(mTableNames[TABLE_LOCAL_MEDIA_ID], "", new String[0]);
	}
}
