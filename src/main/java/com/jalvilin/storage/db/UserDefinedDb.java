/*
 * Tracks a user-chosen list of apps in tb_user_defined, keeping per package a use count, a running
 * traffic amount, a date and an enabled state. Rows are never deleted here: removeSoftware sets
 * the state to 0, and addSoftware either inserts a new enabled row or sets an existing one back to
 * 1. Each counter method first checks PackNameISExit, then reads the current row through
 * querySoftware and writes back the new value. A package with no row is left unchanged.
 */
package com.jalvilin.storage.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvilin.entity.UserDefinedSoftware;
import com.jalvilin.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class UserDefinedDb {
	private final static String TABLE_NAME = "tb_user_defined";
	private final static String _ID = "_id";
	private final static String _APPNAME = "_appName";
	private final static String _NAME = "_packName";
	private final static String _TIMES = "_useTimes";
	private final static String _QUANTITY = "_quantity";
	private final static String _DATE = "_date";
	private final static String _STATE = "_state";

	private SQLiteDatabase dbW;
	private SQLiteDatabase dbR;

	public UserDefinedDb(Context context) {
		dbR = DBOpenHelper.getInstance(context).getWritableDatabase();
		dbW = DBOpenHelper.getInstance(context).getReadableDatabase();
	}

	/**
	 * Returns every row, disabled ones included, since the query has no state filter.
	 */
	public List<UserDefinedSoftware> GetAllSoftware() {
		List<UserDefinedSoftware> lists = new ArrayList<UserDefinedSoftware>();

		Cursor cursor = dbR.query(TABLE_NAME, new String[] { _APPNAME, _NAME,
				_TIMES, _QUANTITY, _DATE },null, null, null,
				null, null);

		while (cursor.moveToNext()) {
			UserDefinedSoftware userDefinedSoftware = new UserDefinedSoftware();
			userDefinedSoftware.appName = cursor.getString(0);
			userDefinedSoftware.packName = cursor.getString(1);
			userDefinedSoftware.useTimes = cursor.getInt(2);
			userDefinedSoftware.flowNum = cursor.getLong(3);
			userDefinedSoftware.date = cursor.getString(4);

			lists.add(userDefinedSoftware);
		}
		cursor.close();
		return lists;

	}

	/**
	 * Returns null when the package has no row; otherwise the first matching row is mapped.
	 */
	public UserDefinedSoftware querySoftware(String packName) {

		Cursor cursor = dbR.query(TABLE_NAME, new String[] { _APPNAME, _NAME,
				_TIMES, _QUANTITY, _DATE }, _NAME + "=?",
				new String[] { packName }, null, null, null);

		UserDefinedSoftware userDefinedSoftware;
		if (cursor.moveToNext()) {
			userDefinedSoftware = new UserDefinedSoftware();
			userDefinedSoftware.appName = cursor.getString(0);
			userDefinedSoftware.packName = cursor.getString(1);
			userDefinedSoftware.useTimes = cursor.getInt(2);
			userDefinedSoftware.flowNum = cursor.getLong(3);
			userDefinedSoftware.date = cursor.getString(4);
		} else {
			userDefinedSoftware = null;
		}
		if (cursor != null) {
			cursor.close();
		}
		return userDefinedSoftware;

	}

	/**
	 * Returns the new row id, or -1 if the insert fails, for a new package, or the count of rows
	 * updated for an existing one. Re-adding keeps the old counts and date and changes only the
	 * state.
	 */
	public int addSoftware(UserDefinedSoftware userDefinedSoftware) {
		int addId=0;
		if (!PackNameISExit(userDefinedSoftware.packName)) {
			ContentValues cv = new ContentValues();
			cv.put(_APPNAME, userDefinedSoftware.appName);
			cv.put(_NAME, userDefinedSoftware.packName);
			// New rows start with zero uses, zero traffic and state 1, meaning enabled.
			cv.put(_TIMES, 0);
			cv.put(_QUANTITY, 0);
			cv.put(_DATE, userDefinedSoftware.date);
			cv.put(_STATE, 1);
			addId = (int) dbW.insert(TABLE_NAME, null, cv);
		} else {
			ContentValues cv = new ContentValues();
			cv.put(_STATE, 1);
			addId = dbW.update(TABLE_NAME, cv, _NAME
					+ "=?", new String[] { userDefinedSoftware.packName });

		}
		
		return addId;
	}

	/**
	 * Disables rather than deletes, so the counters survive and addSoftware can re-enable the row
	 * later.
	 */
	public void removeSoftware(String packName) {
		ContentValues cv = new ContentValues();
		cv.put(_STATE,0);
		 dbW.update(TABLE_NAME, cv, _NAME
				+ "=?", new String[] { packName });


	}

	/**
	 * Adds one to the stored use count and stamps the date with DateUtil.getCurrentTime(); for
	 * example, a stored count of 4 becomes 5.
	 */
	public void recordTimes(String packName) {
		if (PackNameISExit(packName)) {

			UserDefinedSoftware user = querySoftware(packName);

			ContentValues cv = new ContentValues();
			cv.put(_TIMES, user.useTimes + 1);
			cv.put(_DATE, DateUtil.getCurrentTime());
			dbW.update(TABLE_NAME, cv, _NAME + "=?", new String[] { packName });
		}

	}

	public void recordFlow(String packName, double flowNum) {
		if (PackNameISExit(packName)) {
			UserDefinedSoftware user = querySoftware(packName);
			ContentValues cv = new ContentValues();
			// The stored long plus the double argument is written as a double, for example 100 +
			// 2.5 stores 102.5.
			cv.put(_QUANTITY, user.flowNum + flowNum);

			dbW.update(TABLE_NAME, cv, _NAME + "=?",
					new String[] { packName });
		}

	}

	/**
	 * Matches a package whatever its state, so a disabled row still counts as existing for the
	 * counter methods.
	 */
	public boolean PackNameISExit(String PackName) {

		Cursor cursor = dbR.query(TABLE_NAME, new String[] { _NAME }, _NAME
				+ "=?", new String[] { PackName }, null, null, null);
		if (cursor.moveToNext()) {
			if (cursor != null) {
				cursor.close();
			}
			return true;

		} else {
			if (cursor != null) {
				cursor.close();
			}
			return false;
		}

	}
	
	public boolean PacKNameIsEnabled(String PackName){
		
		Cursor cursor = dbR.query(TABLE_NAME, new String[] {
				_NAME}, _NAME + "=?and "+_STATE+"=?", new String[] { PackName,"1" }, null, null, null);
		if(cursor.moveToNext()){
			if(cursor!=null){
				cursor.close();
			}
			return true;
			
		}else{
			if(cursor!=null){
			cursor.close();
			}
			return false;
		}
	
	}
	
	/**
	 * Same read-then-add as recordFlow but with a whole-number amount, for example 100 + 20 stores
	 * 120.
	 */
	public void saveTraffic(String packName,long Flow){
		if (PackNameISExit(packName)) {
			UserDefinedSoftware user = querySoftware(packName);
			ContentValues cv = new ContentValues();
			cv.put(_QUANTITY, user.flowNum + Flow);

			dbW.update(TABLE_NAME, cv, _NAME + "=?",
					new String[] { packName });
		}
	}
	
	/**
	 * Zeroes the use count and the traffic but keeps the state, name and date of the row.
	 */
	public void cleanDataByPackageName(String packageName){
		if(PackNameISExit(packageName)){
			ContentValues cv = new ContentValues();
			cv.put(_QUANTITY, 0);
			cv.put(_TIMES, 0);
			dbW.update(TABLE_NAME, cv, _NAME + "=?",
					new String[] { packageName });
		}
	}

}
