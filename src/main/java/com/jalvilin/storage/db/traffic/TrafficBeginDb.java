/*
 * Stores one quantity per package in tb_trafficBegin, keeping the quantity as the text it is
 * given. recordTraffic calls PackNameISExit and then inserts a new row or overwrites the existing
 * one for that package. update rewrites only the quantity of a row that already exists.
 * queryTraffic and queryAll parse the stored text back into numbers. The handles opened in the
 * constructor serve every method until close().
 */
package com.jalvilin.storage.db.traffic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.blueware.agent.android.instrumentation.SQLiteInstrumentation;
import com.jalvilin.entity.TrafficApp;
import com.jalvilin.storage.db.DBOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class TrafficBeginDb {
	private static final String TABLE_NAME = "tb_trafficBegin";
	private static final String _APPNAME = "_appName";
	private static final String _PACKNAME = "_packName";
	private static final String _QUANTITY = "_quantity";
	private static final String _APPID = "_appId";

	private SQLiteDatabase dbW, dbR;

	public TrafficBeginDb(Context context) {
		dbW = DBOpenHelper.getInstance(context).getWritableDatabase();
		dbR = DBOpenHelper.getInstance(context).getReadableDatabase();
	}

	/**
	 * Writes all four columns whether the row is new or existing, so an earlier app name or id for
	 * the package is replaced.
	 */
	public void recordTraffic(String AppName, String PackName, String Traffic,
			int AppId) {
		ContentValues cv = new ContentValues();
		cv.put(_APPNAME, AppName);
		cv.put(_PACKNAME, PackName);
		cv.put(_QUANTITY, Traffic);
		cv.put(_APPID, AppId);
		// Inserts only when no row has this package; otherwise every row that matches the package
		// name gets the new values.
		if (!PackNameISExit(PackName)) {
			if(!(dbW instanceof SQLiteDatabase)){
				dbW.insert(TABLE_NAME, null, cv);
			}else{
				SQLiteInstrumentation.insert(dbW, TABLE_NAME, null, cv);
			}
		} else {
			if(!(dbW instanceof SQLiteDatabase)){
				dbW.update(TABLE_NAME, cv, _PACKNAME + "=?",
						new String[] { PackName });
			}else{
				SQLiteInstrumentation.update(dbW, TABLE_NAME, cv, _PACKNAME + "=?",
						new String[] { PackName });
			}
		}
	}

	/**
	 * Changes only the quantity, and if the package has no row nothing is inserted and the call
	 * has no effect.
	 */
	public void update(String PackName, String Traffic) {
		if (PackNameISExit(PackName)) {
			ContentValues cv = new ContentValues();
			cv.put(_QUANTITY, Traffic);
			if(!(dbW instanceof SQLiteDatabase)){
				dbW.update(TABLE_NAME, cv, _PACKNAME + "=?",
						new String[] { PackName });
			}else{
				SQLiteInstrumentation.update(dbW, TABLE_NAME, cv, _PACKNAME + "=?",
						new String[] { PackName });
			}
		}
	}

	public TrafficApp queryTraffic(String PackName) {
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
		// Stays null when no row matches, so callers must check for null; when several rows match,
		// the last row's values win.
		TrafficApp trafficApp = null;
		while (cursor.moveToNext()) {
			trafficApp = new TrafficApp();
			trafficApp.appName = cursor.getString(0);
			trafficApp.packName = cursor.getString(1);
			// Long.valueOf parses the stored text, so a non-numeric or NULL quantity throws
			// NumberFormatException.
			trafficApp.trafficNum = Long.valueOf(cursor.getString(2));
			trafficApp.appId = cursor.getInt(3);
		}
		if (cursor != null) {
			cursor.close();
		}
		return trafficApp;
	}

	public List<TrafficApp> queryAll() {
		Cursor cursor;
		List<TrafficApp> lists = new ArrayList<TrafficApp>();
		if(!(dbR instanceof SQLiteDatabase)){
			cursor = dbR.query(TABLE_NAME, new String[] { _APPNAME, _PACKNAME,
					_QUANTITY, _APPID }, null, null, null, null, null);
		}else{
			cursor = SQLiteInstrumentation.query(dbR, TABLE_NAME, new String[] { _APPNAME, _PACKNAME,
					_QUANTITY, _APPID }, null, null, null, null, null);
		}
		TrafficApp app;
		// Fields are read by position, in projection order: app name, package, quantity, id.
		while (cursor.moveToNext()) {
			app = new TrafficApp();
			app.appName = cursor.getString(0);
			app.packName = cursor.getString(1);
			app.trafficNum = Long.valueOf(cursor.getString(2));
			app.appId = cursor.getInt(3);
			lists.add(app);
		}
		if (cursor != null) {
			cursor.close();
		}
		return lists;
	}

	/**
	 * Checks whether a row for the given package name already exists.
	 */
	public boolean PackNameISExit(String PackName) {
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
		// Only the first row is checked, and the cursor is closed on both paths before returning.
		if (cursor.moveToNext()) {
			cursor.close();
			return true;
		}
		cursor.close();
		return false;
	}

	public void deleteByPackName(String PackName) {
		int result;
		if(!(dbW instanceof SQLiteDatabase)){
			result = dbW.delete(TABLE_NAME, _PACKNAME + "=?",
					new String[] { PackName });
		}else{
			result = SQLiteInstrumentation.delete(dbW, TABLE_NAME, _PACKNAME + "=?",
					new String[] { PackName });
		}
		// Logs the number of rows removed, which is zero when the package had no row.
		Log.i("result", result + "");
	}

	/**
	 * After the log call, a null where clause removes every row of the table.
	 */
	public void delelteAll() {
		Log.i("clean", "\u6e05\u9664\u4e86\u4e0a\u4e00\u6b21\u7684\u8bb0\u5f55");
		if(!(dbW instanceof SQLiteDatabase)){
			dbW.delete(TABLE_NAME, null, null);
		}else{
			SQLiteInstrumentation.delete(dbW, TABLE_NAME, null, null);
		}
	}

	/**
	 * Closes both handles, so any later call on this object would use closed databases.
	 */
	public void close() {
		dbR.close();
		dbW.close();
	}

}
