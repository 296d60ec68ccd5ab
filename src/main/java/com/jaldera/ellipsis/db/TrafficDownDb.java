/*
 * Records traffic rewards per ad id in tb_traffic_down, each row holding the given amount, the
 * free amount and a package name as strings. saveTrafficDown calls AdidExist and then either
 * overwrites all four fields of the matching rows or inserts a row for an unseen ad id.
 * getTrafficDowns lists all rows, getTrafficDown reads one ad id, and the delete methods clear one
 * id or the whole table.
 */
package com.jaldera.ellipsis.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jalvilin.entity.TrafficDown;
import com.jalvilin.storage.db.DBOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class TrafficDownDb {
	private static final String TABLE_NAME = "tb_traffic_down";
	//数据库字段
	public static final String _ID = "_id";
	public static final String _ADID = "_adid";
	public static final String _GIVE = "_give";
	public static final String _FREE = "_free";
	public static final String _PACKNAME = "_packName";
	
	private SQLiteDatabase dbW, dbR;
	
	public TrafficDownDb(Context context){
		dbW = DBOpenHelper.getInstance(context).getWritableDatabase();
		dbR = DBOpenHelper.getInstance(context).getReadableDatabase();
	}
	
	/**
	 * 保存流量奖励记录
	 * @return
	 */
	public int saveTrafficDown(String adid,String give,String free,String packname){
		// Returns the number of rows changed when updating, or the new row id when inserting (-1
		// on failure).
		int result = 0;
		Log.i("tag", "开始保记录"+ adid);
		if(AdidExist(adid)){
			ContentValues cv = new ContentValues();
			cv.put(_PACKNAME, packname);
			cv.put(_ADID, adid);
			cv.put(_GIVE, give);
			cv.put(_FREE, free);
			// The update replaces every written column, including the package name, with the new
			// arguments.
			result = dbW.update(TABLE_NAME, cv, _ADID + "=?", new String[]{adid});
			Log.i("tag", "保存成功1");
		}else{
			ContentValues cv = new ContentValues();
			cv.put(_PACKNAME, packname);
			cv.put(_ADID, adid);
			cv.put(_GIVE, give);
			cv.put(_FREE, free);
			result = (int)dbW.insert(TABLE_NAME, null, cv);
			Log.i("tag", "保存成功2");
		}
		return result;
	}
	
	/**
	 * 查询所有的流量奖励记录
	 */
	public List<TrafficDown> getTrafficDowns(){
		List<TrafficDown> lists = new ArrayList<TrafficDown>();
		String[] columns = new String[]{_ADID, _GIVE, _FREE, _PACKNAME};
		// This overload takes a trailing limit argument; null means no limit, so every row is
		// returned.
		Cursor cursor = dbR.query(TABLE_NAME, columns, null, null, null, null, null, null);
		while(cursor.moveToNext()){
			TrafficDown trafficDown = new TrafficDown();
			trafficDown.setAdid(cursor.getString(0));;
			trafficDown.setGive(cursor.getString(1));
			trafficDown.setFree(cursor.getString(2));
			trafficDown.setPackname(cursor.getString(3));
			lists.add(trafficDown);
		}
		cursor.close();
		return lists;
	}
	
	/**
	 * 根据广告ID查询流量奖励记录
	 * @param adid
	 * @return
	 */
	public TrafficDown getTrafficDown(String adid){
		String[] columns = new String[]{_ADID, _GIVE,_FREE,_PACKNAME};
		String selection = _ADID +"=?";
		String[] selectionArgs = new String[]{adid};
		Cursor cursor = dbR.query(TABLE_NAME, columns, selection, selectionArgs, null, null, null);
		TrafficDown trafficDown = new TrafficDown();
		// The last matching row wins; with no match, the returned TrafficDown holds only the
		// values its constructor leaves.
		while(cursor.moveToNext()){
			trafficDown.setAdid(cursor.getString(0));;
			trafficDown.setGive(cursor.getString(1));
			trafficDown.setFree(cursor.getString(2));
			trafficDown.setPackname(cursor.getString(3));
		}
		cursor.close();
		return trafficDown;
	}
	
	/**
	 * 判断是否存在广告id
	 * @param adid
	 * @return
	 */
	public boolean AdidExist(String adid){
		boolean result = false;
		String[] columns = new String[]{_ADID};
		String selection = _ADID +"=?";
		String[] selectionArgs = new String[]{ adid};
		Cursor cursor = dbR.query(TABLE_NAME, columns, selection, selectionArgs, null, null, null);
		// The loop only drains the cursor; one matching row is enough for true.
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
		// where 1=1 matches every row, so the table is emptied.
		dbW.execSQL("Delete from "+ TABLE_NAME + " where 1=1");
	}
	
	public void deleteAppUse(String adid){
		dbW.execSQL("Delete from "+ TABLE_NAME + " where " + _ADID + "=?", new Object[]{adid});
	}
}
