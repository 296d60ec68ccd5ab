/*
 * Keeps a table of package names, app names and app ids in tb_open, adding each entry with a plain
 * insert and reading the rows back as TrafficApp objects. Both handles come from DBOpenHelper in
 * the constructor and are shared by every method until close() releases them. recordOpen inserts
 * without checking, so callers can use PackNameISExit to test for a package before recording it.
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

public class OpenDb {
	public static final String _APPNAME = "_appName";
	public static final String _PACKNAME = "_packName";
	public static final String _APPID = "_appId";

	private static final String TABLE_NAME = "tb_open";

	/**
	 * dbW serves inserts and deletes and dbR serves queries; both are public, so other code can
	 * reach the handles directly.
	 */
	public SQLiteDatabase dbW, dbR;

	public OpenDb(Context context) {
		dbW = DBOpenHelper.getInstance(context).getWritableDatabase();
		dbR = DBOpenHelper.getInstance(context).getReadableDatabase();
	}

	public void recordOpen(String PackName, String AppName, int AppId) {
		ContentValues cv = new ContentValues();
		cv.put(_PACKNAME, PackName);
		cv.put(_APPNAME, AppName);
		cv.put(_APPID, AppId);
		// dbW is declared as SQLiteDatabase, so this test is true whenever it is non-null and the
		// insert goes through the SQLiteInstrumentation wrapper; every method here follows the
		// same pattern.
		if(!(dbW instanceof SQLiteDatabase)){
			dbW.insert(TABLE_NAME, null, cv);
		}else{
			SQLiteInstrumentation.insert(dbW, TABLE_NAME, null, cv);
		}
	}

	public List<TrafficApp> queryAll() {
		Cursor cursor;
		List<TrafficApp> lists = new ArrayList<TrafficApp>();
		if(!(dbR instanceof SQLiteDatabase)){
			cursor = dbR.query(TABLE_NAME, new String[] { _PACKNAME, _APPNAME,
					_APPID }, null, null, null, null, null);
		}else{
			cursor = SQLiteInstrumentation.query(dbR, TABLE_NAME, new String[] { _PACKNAME, _APPNAME,
					_APPID }, null, null, null, null, null);
		}
		TrafficApp trafficApp;
		// Columns are read by position, in the order of the projection above: package name, app
		// name, id.
		while (cursor.moveToNext()) {
			trafficApp = new TrafficApp();
			trafficApp.packName = cursor.getString(0);
			trafficApp.appName = cursor.getString(1);
			trafficApp.appId = cursor.getInt(2);
			lists.add(trafficApp);
		}
		if (cursor != null) {
			cursor.close();
		}
		return lists;
	}

	public boolean PackNameISExit(String PackName) {
		boolean result = false;
		Cursor cursor;
		if(!(dbR instanceof SQLiteDatabase)){
			cursor = dbR.query(TABLE_NAME, new String[] { _PACKNAME, _APPNAME,
					_APPID }, _PACKNAME + "=?", new String[] { PackName }, null,
					null, null);
		}else{
			cursor = SQLiteInstrumentation.query(dbR, TABLE_NAME, new String[] { _PACKNAME, _APPNAME,
					_APPID }, _PACKNAME + "=?", new String[] { PackName }, null,
					null, null);
		}
		// Only the first row is looked at; any match for the package name makes the result true.
		if (cursor.moveToNext()) {
			result = true;
		}
		cursor.close();
		return result;
	}

	public void delete(String PackName){
		if(!(dbW instanceof SQLiteDatabase)){
			dbW.delete(TABLE_NAME, _PACKNAME + "=?", new String[] { PackName });
		}else{
			SQLiteInstrumentation.delete(dbW, TABLE_NAME, _PACKNAME + "=?", new String[] { PackName });
		}
	}

	/**
	 * A null where clause removes every row of the table.
	 */
	public void clean() {
		if(!(dbW instanceof SQLiteDatabase)){
			dbW.delete(TABLE_NAME, null, null);
		}else{
			SQLiteInstrumentation.delete(dbW, TABLE_NAME, null, null);
		}
	}

	/**
	 * Call this last, because it closes both handles and later calls on this object would use
	 * closed databases.
	 */
	public void close() {
		dbW.close();
		dbR.close();
	}

}
