/*
 * Keeps one row per package in tb_recent, holding the app name, app id and a last-use time, so
 * recently used apps can be listed newest first. recordTraffic asks PackNameISExit whether the
 * package already has a row. A new package is inserted, and a known one only has its time moved
 * forward. deleteByPackName and delelteAll remove rows, and both handles come from the shared
 * DBOpenHelper instance.
 */
package com.jalvilin.storage.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jalvilin.entity.TrafficApp;

import java.util.ArrayList;
import java.util.List;

public class RecentDb {
	private final static String TABLE_NAME = "tb_recent";
	private final static String _APPNAME = "_appName";
	private final static String _PACKNAME = "_packName";
	private final static String _APPID = "_appId";
	private final static String _AT = "_at";

	private SQLiteDatabase dbW;
	private SQLiteDatabase dbR;

	public RecentDb(Context context) {
		dbW = DBOpenHelper.getInstance(context).getWritableDatabase();
		dbR = DBOpenHelper.getInstance(context).getReadableDatabase();
	}

	/**
	 * Insert-or-update keyed on the package: a new package gets all four columns, while a known
	 * one keeps its stored name and id and only has its time replaced.
	 */
	public void recordTraffic(String appName, String packName, int appId, String at) {

		if (!PackNameISExit(packName)) {

			ContentValues cv = new ContentValues();
			cv.put(_APPNAME, appName);
			cv.put(_PACKNAME, packName);
			cv.put(_APPID, appId);
			cv.put(_AT, at);
			dbW.insert(TABLE_NAME, null, cv);
		} else {
			ContentValues cv = new ContentValues();
			cv.put(_AT, at);
	
			dbW.update(TABLE_NAME, cv, _PACKNAME
					+ "=?", new String[] {  packName });
		}

	}

	public List<TrafficApp> queryAll() {
		List<TrafficApp> lists = new ArrayList<TrafficApp>();

		// Columns are read by position from select *, so index 1 must be the app id, 2 the name, 3
		// the package and 4 the time; each stored time must parse as a long or Long.valueOf
		// throws.
		Cursor cursor = dbR.rawQuery("select * from "+TABLE_NAME+" order by "+_AT+" DESC ", null);
		while (cursor.moveToNext()) {
			TrafficApp trafficApp = new TrafficApp();
			trafficApp.appName = cursor.getString(2);
			trafficApp.packName = cursor.getString(3);
			trafficApp.appId = cursor.getInt(1);
			trafficApp.at = Long.valueOf(cursor.getString(4));
			lists.add(trafficApp);
		}
		if(cursor!=null){
			cursor.close();
		}
		return lists;
	}

	
	public boolean PackNameISExit(String PackName) {

		Cursor cursor = dbR.query(TABLE_NAME, new String[] { _APPNAME,
				_PACKNAME, _APPID, _AT }, _PACKNAME + "=?", new String[] { PackName }, null, null,
				null);
		boolean isExit=false;
		if(cursor.moveToNext()){
			isExit=true;
		}
		if(cursor!=null){
			cursor.close();
		}
		return isExit;
	}
	
	public void deleteByPackName(String PackName) {
		
		// The existence check before the delete means an unknown package costs one query and no
		// write.
		if(PackNameISExit(PackName)){
		
			dbW.delete(TABLE_NAME,_PACKNAME
					+ "=?", new String[] {  PackName });
		}
	}
	
	public void delelteAll(){
		Log.i("clean","清除了上一次的记录");
		dbW.delete(TABLE_NAME,null,null);
	}

	public void close() {
		dbR.close();
		dbW.close(); 
	}

}
