/*
 * Keeps a running traffic total per package in tb_trafficApp. saveTraffic first asks PackNameExist
 * whether the package has a row. If it does, saveTraffic reads the old total through getTrafficApp
 * and writes back the sum; if not, it inserts a new row with the given amount. The reads parse the
 * stored quantity from text into a long. The write and read handles opened in the constructor are
 * shared by all methods until close().
 */
package com.jalvilin.storage.db.traffic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.blueware.agent.android.instrumentation.SQLiteInstrumentation;
import com.jalvilin.entity.TrafficApp;
import com.jalvilin.storage.db.DBOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class TrafficAppDb {
	private static final String TABLE_NAME = "tb_trafficApp";
	private static final String _APPNAME = "_appName";
	private static final String _PACKNAME = "_packName";
	private static final String _QUANTITY = "_quantity";
	private static final String _APPID = "_appId";

	private SQLiteDatabase dbW, dbR;

	public TrafficAppDb(Context context) {
		dbW = DBOpenHelper.getInstance(context).getWritableDatabase();
		dbR = DBOpenHelper.getInstance(context).getReadableDatabase();
	}

	/**
	 * Returns the number of rows changed when the package already exists, or the new row id cast
	 * to int when a row is inserted; Android's insert gives -1 on failure.
	 */
	public int saveTraffic(String AppName, String PackName, long trafficNum,
			int AppId) {
		int result = -1;
		if (PackNameExist(PackName)) {
			TrafficApp trafficApp = getTrafficApp(PackName);
			ContentValues cv = new ContentValues();
			cv.put(_APPNAME, AppName);
			cv.put(_PACKNAME, PackName);
			// Adds the new amount to the stored total, so an existing 500 plus a trafficNum of 200
			// writes 700; the app name and id are overwritten with the values passed in.
			cv.put(_QUANTITY, trafficApp.trafficNum + trafficNum);
			cv.put(_APPID, AppId);
			if(!(dbW instanceof SQLiteDatabase)){
				result = dbW.update(TABLE_NAME, cv, _PACKNAME + "=?",
						new String[] { PackName });
			}else{
				result = SQLiteInstrumentation.update(dbW, TABLE_NAME, cv, _PACKNAME + "=?",
						new String[] { PackName });
			}
		} else {
			ContentValues cv = new ContentValues();
			cv.put(_APPNAME, AppName);
			cv.put(_PACKNAME, PackName);
			cv.put(_QUANTITY, trafficNum);
			cv.put(_APPID, AppId);
			if(!(dbW instanceof SQLiteDatabase)){
				result = (int) dbW.insert(TABLE_NAME, null, cv);
			}else{
				result = (int) SQLiteInstrumentation.insert(dbW, TABLE_NAME, null, cv);
			}
		}
		return result;
	}

	public List<TrafficApp> getAllTrafficApp() {
		Cursor cursor;
		List<TrafficApp> lists = new ArrayList<TrafficApp>();
		if(!(dbR instanceof SQLiteDatabase)){
			cursor = dbR.query(TABLE_NAME, new String[] { _APPNAME, _PACKNAME,
					_QUANTITY, _APPID }, null, null, null, null, null);
		}else{
			cursor = SQLiteInstrumentation.query(dbR, TABLE_NAME, new String[] { _APPNAME, _PACKNAME,
					_QUANTITY, _APPID }, null, null, null, null, null);
		}
		TrafficApp trafficApp;
		while (cursor.moveToNext()) {
			trafficApp = new TrafficApp();
			trafficApp.appName = cursor.getString(0);
			trafficApp.packName = cursor.getString(1);
			// The quantity is read as text and parsed, so a non-numeric or NULL value makes
			// Long.valueOf throw NumberFormatException.
			trafficApp.trafficNum = Long.valueOf(cursor.getString(2))
					.longValue();
			trafficApp.appId = cursor.getInt(3);
			lists.add(trafficApp);
		}
		cursor.close();
		return lists;
	}

	public TrafficApp getTrafficApp(String PackName) {
		Cursor cursor;
		if(!(dbR instanceof SQLiteDatabase)){
			cursor = dbR.query(TABLE_NAME, new String[] { _APPNAME, _PACKNAME,
					_QUANTITY, _APPID }, _PACKNAME + "=?",
					new String[] { PackName }, null, null, null);
		}else{
			cursor = SQLiteInstrumentation.query(dbR, TABLE_NAME, new String[] { _APPNAME, _PACKNAME,
					_QUANTITY, _APPID }, _PACKNAME + "=?",
					new String[] { PackName }, null, null, null);
		}
		// When no row matches, the loop never runs and this object's fields are not set here; when
		// several rows match, the object keeps the values of the last row.
		TrafficApp trafficApp = new TrafficApp();
		while (cursor.moveToNext()) {
			trafficApp.appName = cursor.getString(0);
			trafficApp.packName = cursor.getString(1);
			trafficApp.trafficNum = Long.valueOf(cursor.getString(2))
					.longValue();
			trafficApp.appId = cursor.getInt(3);
		}
		if (cursor != null) {
			cursor.close();
		}
		return trafficApp;
	}

	public boolean PackNameExist(String PackName) {
		boolean result = false;
		Cursor cursor;
		if(!(dbR instanceof SQLiteDatabase)){
			cursor = dbR.query(TABLE_NAME, new String[] { _APPNAME, _PACKNAME,
					_QUANTITY }, _PACKNAME + "=?", new String[] { PackName },
					null, null, null);
		}else{
			cursor = SQLiteInstrumentation.query(dbR, TABLE_NAME, new String[] { _APPNAME, _PACKNAME,
					_QUANTITY }, _PACKNAME + "=?", new String[] { PackName },
					null, null, null);
		}
		// The loop walks every match but only records that at least one exists.
		while (cursor.moveToNext()) {
			result = true;
		}
		if (cursor != null) {
			cursor.close();
		}
		return result;
	}

	public void deleteAll() {
		// The condition 1=1 matches every row, so the whole table is emptied.
		String sql = "Delete from " + TABLE_NAME + " where 1=1";
		if(!(dbW instanceof SQLiteDatabase)){
			dbW.execSQL(sql);
		}else{
			SQLiteInstrumentation.execSQL(dbW, sql);
		}
	}

	public void deleteAppUse(int _appId) {
		// The id is an int joined straight into the SQL, so no quoting is needed; every row with
		// that id is removed.
		String sql = "Delete from " + TABLE_NAME + " where " + _APPID + "="
				+ _appId;
		if(!(dbW instanceof SQLiteDatabase)){
			dbW.execSQL(sql);
		}else{
			SQLiteInstrumentation.execSQL(dbW, sql);
		}
	}

	/**
	 * Closes both handles, so call it only once this object is no longer needed.
	 */
	public void close() {
		dbR.close();
		dbW.close();
	}
}
