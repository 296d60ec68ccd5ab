/*
 * Holds a one-time traffic reading per package in tb_trafficBegin: recordTraffic stores or
 * refreshes it, and queryTraffic or queryAll hand it back and then delete what they read. A
 * reading can therefore be consumed only once, and a second queryTraffic for the same package
 * returns null until recordTraffic runs again. Readings are stored as strings and parsed with
 * Long.valueOf when read.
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
 * tb_trafficBegin数据库类
 *
 */
public class TrafficBeginDb {
	private static final String TABLE_NAME = "tb_trafficBegin";
	//数据库字段
	public static final String _ID = "_id";
	public static final String _NAME = "_packName";
	public static final String _QUANTITY = "_quantity";
	public static final String _APPID = "_appId";
	
	/**
	 * Unlike in the sibling classes, these handles are public, so outside code can run statements
	 * on them directly.
	 */
	public SQLiteDatabase dbW, dbR;
	
	public TrafficBeginDb(Context context){
		dbW = DBOpenHelper.getInstance(context).getWritableDatabase();
		dbR = DBOpenHelper.getInstance(context).getReadableDatabase();
	}
	

	
	
	/**
	 * 保存记录流量
	 * @return
	 */
	public int recordTraffic(String packName,String Traffic,int appId){
		int result = 0;
		
		// Existence is checked by package name, but the else branch updates by _appId, so it
		// changes the rows that carry that appId.
		if(!PackNameISExit(packName)){
			ContentValues cv = new ContentValues();
			cv.put(_NAME, packName);
			cv.put(_QUANTITY, Traffic);
			cv.put(_APPID, appId);
			result = (int)dbW.insert(TABLE_NAME, null, cv);	
			Log.i("tag", result+"");
		}else{
			ContentValues cv = new ContentValues();
			cv.put(_QUANTITY, Traffic);
			// update returns the number of rows changed, while the insert branch returns the new
			// row id; either one is passed back as result.
			result = dbW.update(TABLE_NAME, cv, _APPID + "=?", new String[]{appId+""});
		}
		Log.i("tag", "result="+result);
		return result;
	}
	
	/**
	 * 读取当前会话后的流量记录
	 * @return
	 */
	public TrafficApp queryTraffic(String packName){
		TrafficApp trafficApp = null;
		String[] columns = new String[]{_NAME, _QUANTITY, _APPID};
		String selection = _NAME +"=?";
		String[] selectionArgs = new String[]{packName};
		Cursor cursor = dbR.query(TABLE_NAME, columns, selection, selectionArgs, null, null, null);
		// With several rows, the last one read is returned; with none, trafficApp stays null.
		while(cursor.moveToNext()){
			trafficApp = new TrafficApp();
			trafficApp.setPackName(cursor.getString(0));
			trafficApp.setTrafficNum(Long.valueOf(cursor.getString(1)));
			trafficApp.setAppId(cursor.getInt(2));
		}
		cursor.close();
		// The delete runs after the cursor is closed and whether or not a row was found.
		dbW.delete(TABLE_NAME, "_packName=?", new String[]{packName});//查询后删除
		return trafficApp;
		
	}
	
	/**
	 * 查询所有的APP列表
	 */
	public List<TrafficApp> queryAll(){
		List<TrafficApp> lists = new ArrayList<TrafficApp>();
		String[] columns = new String[]{_NAME, _QUANTITY, _APPID};
		Cursor cursor = dbR.query(TABLE_NAME, columns, null, null, null, null, null);
		while(cursor.moveToNext()){
			TrafficApp trafficApp = new TrafficApp();
			trafficApp.setPackName(cursor.getString(0));
			trafficApp.setTrafficNum(Long.valueOf(cursor.getString(1)));
			trafficApp.setAppId(cursor.getInt(2));
			lists.add(trafficApp);
		}
		cursor.close();
		dbW.delete(TABLE_NAME, null, null);
		return lists;
	}
	
	/**
	 * 判断是否存在该包名
	 * @param PackName
	 * @return
	 */
	public boolean PackNameISExit(String PackName){
		String[] columns = new String[]{_NAME, _QUANTITY,_APPID};
		String selection = _NAME +"=?";
		String[] selectionArgs = new String[]{ PackName};
		Cursor cursor = dbR.query(TABLE_NAME, columns, selection, selectionArgs, null, null, null);
		boolean exist = cursor.moveToNext();
		cursor.close();
		return exist;
		
	}
}
