/*
 * Counts how often each ad id is used in tb_record and groups the counts by a type value.
 * saveRecord checks AdidExist, then either reads the current count with getRecord(String) and
 * writes it back plus one, or inserts a new row with a count of 1. getRecord(int) returns the ten
 * most used ids of one type. The delete methods clear one ad id or the whole table.
 */
package com.jaldera.ellipsis.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jalvilin.storage.db.DBOpenHelper;
import com.jalvilin.entity.Record;

import java.util.ArrayList;
import java.util.List;

public class RecordAppDb {
	private static final String TABLE_NAME = "tb_record";
	//数据库字段
	public static final String _ID = "_id";
	public static final String _ADID = "_adid";
	public static final String _RECORD = "_record";
	public static final String _TYPE = "_type";
	
	private SQLiteDatabase dbW, dbR;
	
	public RecordAppDb(Context context){
		dbW = DBOpenHelper.getInstance(context).getWritableDatabase();
		dbR = DBOpenHelper.getInstance(context).getReadableDatabase();
	}
	
	/**
	 * 保存广告使用记录
	 * @return
	 */
	public int saveRecord(String adid,String type){
		// The result has two meanings: on update it is the number of rows changed, and on insert
		// it is the new row id, or -1 if the insert fails.
		int result = 0;
		Log.i("tag", "开始保记录"+ adid);
		if(AdidExist(adid)){
			Record record = getRecord(adid);
			ContentValues cv = new ContentValues();
			cv.put(_ADID, adid);
			// Example: a stored count of 3 becomes 4. The type is written only on insert, so a
			// later call with a different type keeps the first one.
			cv.put(_RECORD, record.getRecord() + 1);
			result = dbW.update(TABLE_NAME, cv, _ADID + "=?", new String[]{adid});
			Log.i("tag", "保存成功1");
		}else{
			ContentValues cv = new ContentValues();
			cv.put(_ADID, adid);
			cv.put(_RECORD, 1);
			cv.put(_TYPE, type);
			result = (int)dbW.insert(TABLE_NAME, null, cv);
			Log.i("tag", "保存成功2");
		}
		return result;
	}
	/**
	 * 查询该类型使用次数最多的前10条记录
	 * @param type
	 * @return
	 */
	public List<Record> getRecord(int type){
		List<Record> lists = new ArrayList<Record>();
		String[] columns = new String[]{_ADID, _RECORD,_TYPE};
		String selection = _TYPE +"=?";
		String[] selectionArgs = new String[]{type+""};
		// The type is matched as its string form, and the rows are sorted by count in descending
		// order and limited to 10. The type is not copied into the returned records.
		Cursor cursor = dbR.query(TABLE_NAME, columns, selection, selectionArgs, null, null, _RECORD +" desc ", "10");
		while(cursor.moveToNext()){
			Record record = new Record();
			record.setAdid(cursor.getString(0));
			record.setRecord(cursor.getInt(1));
			lists.add(record);
		}
		cursor.close();
		return lists;
	}
	
	/**
	 * 根据广告ID查询记录
	 * @param adid
	 * @return
	 */
	public Record getRecord(String adid){
		String[] columns = new String[]{_ADID, _RECORD,_TYPE};
		String selection = _ADID +"=?";
		String[] selectionArgs = new String[]{adid};
		Cursor cursor = dbR.query(TABLE_NAME, columns, selection, selectionArgs, null, null, null);
		Record record = new Record();
		// If several rows share the ad id, the last one read wins; with none, an empty Record is
		// returned.
		while(cursor.moveToNext()){
			record.setAdid(cursor.getString(0));
			record.setRecord(cursor.getInt(1));
			record.setType(cursor.getInt(2));
		}
		cursor.close();
		return record;
	}
	
	/**
	 * 判断是否存在该id
	 * @param adid
	 * @return
	 */
	public boolean AdidExist(String adid){
		boolean result = false;
		String[] columns = new String[]{_ADID, _RECORD};
		String selection = _ADID +"=?";
		String[] selectionArgs = new String[]{ adid};
		Cursor cursor = dbR.query(TABLE_NAME, columns, selection, selectionArgs, null, null, null);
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
		dbW.execSQL("Delete from "+ TABLE_NAME + " where 1=1");
	}
	
	public void deleteAppUse(String adid){
		dbW.execSQL("Delete from "+ TABLE_NAME + " where " + _ADID + "=?", new Object[]{adid});
	}
}
