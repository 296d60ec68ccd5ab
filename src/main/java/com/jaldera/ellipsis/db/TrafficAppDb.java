/*
 * Keeps a running total of traffic per package name in tb_trafficApp. saveTraffic uses
 * PackNameExist to choose between adding to the total read by getTrafficApp and inserting a first
 * row, and getAllTrafficApp lists every package. The total is written as a long but read back as a
 * string and parsed with Long.valueOf, so each stored value must parse as a long.
 */
package com.jaldera.ellipsis.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jalvilin.entity.TrafficApp;
import com.jalvilin.storage.db.DBOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * tb_trafficApp数据库类
 *
 */
public class TrafficAppDb {
	private static final String TABLE_NAME = "tb_trafficApp";
	//数据库字段
	public static final String _ID = "_id";
	public static final String _NAME = "_packName";
	public static final String _QUANTITY = "_quantity";
	public static final String _APPID = "_appId";
	
	private SQLiteDatabase dbW, dbR;
	
	public TrafficAppDb(Context context){
		dbW = DBOpenHelper.getInstance(context).getWritableDatabase();
		dbR = DBOpenHelper.getInstance(context).getReadableDatabase();
	}
	
	/**
	 * 保存流量
	 * @return
	 */
	public int saveTraffic(String PackName, long trafficNum,int appId){
		// Returns the number of rows changed on update, or the new row id on insert (-1 on
		// failure).
		int result = 0;
		if(PackNameExist(PackName)){
			TrafficApp trafficApp = getTrafficApp(PackName);
			ContentValues cv = new ContentValues();
			cv.put(_NAME, PackName);
			// Example: a stored 1000 plus a trafficNum of 500 writes 1500, and the appId is
			// overwritten with the one passed in.
			cv.put(_QUANTITY, trafficApp.getTrafficNum() + trafficNum);
			cv.put(_APPID, appId);
			Log.i("tag", "该APP共计用了多少流量"+(trafficApp.getTrafficNum() + trafficNum));
			// The update matches by package name, so every row of that package gets the same new
			// total.
			result = dbW.update(TABLE_NAME, cv, _NAME + "=?", new String[]{PackName});
			Log.i("tag", "保存成功");
		}else{
			ContentValues cv = new ContentValues();
			cv.put(_NAME, PackName);
			cv.put(_QUANTITY, trafficNum);
			cv.put(_APPID, appId);
			result = (int)dbW.insert(TABLE_NAME, null, cv);
			Log.i("tag", "保存成功2");
		}
		return result;
	}
	/**
	 * 查询所有的APP列表
	 */
	public List<TrafficApp> getAllTrafficApp(){
		List<TrafficApp> lists = new ArrayList<TrafficApp>();
		String[] columns = new String[]{_NAME, _QUANTITY, _APPID};
		Cursor cursor = dbR.query(TABLE_NAME, columns, null, null, null, null, null);
		while(cursor.moveToNext()){
			TrafficApp trafficApp = new TrafficApp();
			trafficApp.setPackName(cursor.getString(0));
			// _quantity is parsed with Long.valueOf. A null throws NumberFormatException.
			trafficApp.setTrafficNum(Long.valueOf(cursor.getString(1)));
			trafficApp.setAppId(cursor.getInt(2));
			lists.add(trafficApp);
		}
		cursor.close();
		return lists;
	}
	
	/**
	 * 查询该packagename是否有流量存储的记录
	 * @param PackName
	 * @return
	 */
	public TrafficApp getTrafficApp(String PackName){
		String[] columns = new String[]{_NAME, _QUANTITY, _APPID};
		String selection = _NAME +"=?";
		String[] selectionArgs = new String[]{PackName};
		Cursor cursor = dbR.query(TABLE_NAME, columns, selection, selectionArgs, null, null, null);
		TrafficApp trafficApp = new TrafficApp();
		// The last matching row wins; with no match, a fresh TrafficApp is returned carrying
		// whatever defaults that class sets.
		while(cursor.moveToNext()){
			trafficApp.setPackName(cursor.getString(0));
			trafficApp.setTrafficNum(Long.valueOf(cursor.getString(1)));
			trafficApp.setAppId(cursor.getInt(2));
			
		}
		cursor.close();
		return trafficApp;
	}
	
	/**
	 * 判断是否存在该包名
	 * @param PackName
	 * @return
	 */
	public boolean PackNameExist(String PackName){
		boolean result = false;
		String[] columns = new String[]{_NAME, _QUANTITY};
		String selection = _NAME +"=?";
		String[] selectionArgs = new String[]{ PackName};
		Cursor cursor = dbR.query(TABLE_NAME, columns, selection, selectionArgs, null, null, null);
		// Any matching row makes the result true; the loop only drains the cursor.
		while(cursor.moveToNext()){
			result = true;
		}
		cursor.close();
		return result;
		
	}
	/**
	 * 删除所有记录
	 */
	public void deleteAll(){
		// The where 1=1 clause matches every row, which empties the table.
		dbW.execSQL("Delete from "+ TABLE_NAME + " where 1=1");
	}
	
	public void deleteAppUse(int appId){
		// Removes every row whose _appId equals the given id.
		dbW.execSQL("Delete from "+ TABLE_NAME + " where " + _APPID + "=" +appId);
	}
}
