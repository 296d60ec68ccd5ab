/*
 * Stores Wi-Fi network names with their passwords in tb_wifi, looked up and removed by SSID.
 */
package com.jalvilin.storage.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class WifiOperateDb {
	private final static String TABLE_NAME = "tb_wifi";
	private final static String _ID = "_id";
	private final static String _NAME = "_ssid";
	private final static String _PWD = "_password";

	private SQLiteDatabase dbW;
	
	private SQLiteDatabase dbR;

	public WifiOperateDb(Context context) {
		dbR = DBOpenHelper.getInstance(context).getWritableDatabase();
		dbW = DBOpenHelper.getInstance(context).getReadableDatabase();
	}
	
	/**
	 * Returns the still-open cursor with the SSID column first and the password second; the caller
	 * must close it.
	 */
	public Cursor select(String ssid){
	Cursor cursor = dbR.query(TABLE_NAME, new String[]{_NAME,_PWD}, "_ssid=?", new String[]{ssid}, null, null, null);
	return cursor;
	}
	
	/**
	 * No existence check is made here; returns the new row id, or -1 if the insert fails.
	 */
	public long insert(String _ssid,String _password){
		ContentValues cv = new ContentValues();
		cv.put(_NAME, _ssid);
		cv.put(_PWD, _password);
		return  dbW.insert(TABLE_NAME, null, cv);
	}
	
	/**
	 * Removes every row whose SSID matches the argument.
	 */
	public void delete(String _ssid){
		String where = _NAME+ " = ?";
		String[] whereValue ={_ssid};
		dbW.delete(TABLE_NAME, where, whereValue);
	}
}
