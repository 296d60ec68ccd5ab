/*
 * Counts how often each ad id is recorded in tb_record, with a type stored beside each id.
 * saveRecord checks AdidExist, reads the old count through getRecord(String) and writes it back
 * plus one, or inserts a new row starting at one. getRecord(int) then gives the ten highest counts
 * of a type.
 */
package com.jalvilin.storage.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jalvilin.entity.Record;

import java.util.ArrayList;
import java.util.List;

public class RecordAppDb {
	private final static String TABLE_NAME = "tb_record";
	public final static String _ADID = "_adid";
	public final static String _RECORD = "_record";
	public final static String _ID="_id";
	public final static String _TYPE="_type";
	private SQLiteDatabase dbW;
	private SQLiteDatabase dbR;

	public RecordAppDb(Context context) {
		dbW = DBOpenHelper.getInstance(context).getWritableDatabase();
		dbR = DBOpenHelper.getInstance(context).getReadableDatabase();
	}

	/**
	 * Returns the number of rows updated for a known id, or the new row id cast to int for a new
	 * one, which is -1 if the insert fails. The type is written only on insert, so a later call
	 * with another type keeps the first.
	 */
	public int saveRecord(String adid,String type) {
		int nIndex=0;
		Log.i("tag", "开始保记录"+adid);
		if (AdidExist(adid)) {

			Record record= getRecord(adid);
			ContentValues cv = new ContentValues();
			cv.put(_ADID, adid);
			cv.put(_RECORD, record.record+1);
			nIndex=dbW.update(TABLE_NAME, cv, _ADID + "=?",
					new String[] { adid });
			Log.i("tag", "保存成功1");
		} else {

			ContentValues cv = new ContentValues();
			cv.put(_ADID, adid);
			cv.put(_RECORD, 1);
			cv.put(_TYPE, type);
			nIndex=(int)dbW.insert(TABLE_NAME, null, cv);
			Log.i("tag", "保存成功2");
		}
		return nIndex;
	}
	
	public List<Record> getRecord(int type) {

		List<Record> lists = new ArrayList<Record>();

		// The type is bound as text, for example 3 becomes "3". Rows come sorted by count, highest
		// first, with at most 10 returned, and the type field is not filled in the results.
		Cursor cursor = dbR.query(TABLE_NAME,
				new String[] { _ADID, _RECORD,_TYPE }, _TYPE + "=?", new String[] { type+""},
				null, null, _RECORD+" desc ","10");

		while (cursor.moveToNext()) {
			Record record = new Record();
			record.adid = cursor.getString(0);
			record.record = cursor.getInt(1);
		
			lists.add(record);
		}
		cursor.close();
		
		return lists;

	}

	/**
	 * When no row matches, a fresh Record with default fields comes back rather than null; when
	 * several match, the last row read wins.
	 */
	public Record getRecord(String adid) {
		Cursor cursor = dbR.query(TABLE_NAME, new String[] { _ADID, _RECORD,_TYPE },
				_ADID + "=?", new String[] { adid }, null, null, null);
		Record record=new Record();
		while (cursor.moveToNext()) {
			record.adid = cursor.getString(0);
			record.record = cursor.getInt(1);
			record.type=cursor.getInt(2);
		}
		cursor.close();

		return record;

	}
	
	public boolean AdidExist(String adid) {
		boolean exist=false;
		Cursor cursor = dbR.query(TABLE_NAME, new String[] {_ADID, _RECORD },
				_ADID + "=?", new String[] { adid }, null, null, null);
		while (cursor.moveToNext()) {
			exist=true;
		}
		cursor.close();
		return exist;
	}
	public void deleteAll(){
		dbW.execSQL("Delete from tb_record where 1=1");
	}
	
	public void deleteAppUse(String adid){
	String sql="Delete from tb_record where _adid=?";
		dbW.execSQL(sql, new Object[] { adid });
	}
	
	
	

}
