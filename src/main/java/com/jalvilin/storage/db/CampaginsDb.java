package com.jalvilin.storage.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.blueware.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class CampaginsDb {

	private SQLiteDatabase dbW;
	private SQLiteDatabase dbR;
	private static final String TABLE_NAME="tb_campagins";
	
	private static final String _ID="_id";
	private static final String _ADID="_adId";
	private static final String _IMAGE="_imageFile";
	private static final String _URL="_clickUrl";
	
	
	public CampaginsDb(Context context) {
		dbW = DBOpenHelper.getInstance(context).getWritableDatabase();
		dbR = DBOpenHelper.getInstance(context).getReadableDatabase();
	}

	public List<CampaginsHistory> getAllCampagins() {
		List<CampaginsHistory> lists = new ArrayList<CampaginsHistory>();
		
		Cursor cursor = SQLiteInstrumentation.query(dbR, TABLE_NAME, new String[] { _ID,_ADID,_IMAGE,_URL }, null, null, null, null, null);
		while (cursor.moveToNext()) {
			CampaginsHistory campagins=new CampaginsHistory();
			campagins.id=cursor.getInt(0);
			campagins.adId=cursor.getInt(1);
			campagins.imageFile=cursor.getString(2);
			campagins.clickUrl=cursor.getString(3);
			lists.add(campagins);
		}
		if (cursor != null)
			cursor.close();
		return lists;
	}

	public void addCampagins(CampaginsHistory campagins) {

		if (PackNameISExit(campagins.adId)){

			ContentValues cv = new ContentValues();
			cv.put(_ADID, campagins.adId);
			cv.put(_IMAGE, campagins.imageFile);
			cv.put(_URL, campagins.clickUrl);
			
			int result = SQLiteInstrumentation.update(dbW,TABLE_NAME, cv, _ADID+"=?",new String[] { campagins.adId + "" });
			Log.i("tag", "更新成功1=" + result);
			
			
		} else {

			ContentValues cv = new ContentValues();
			cv.put(_ADID, campagins.adId);
			cv.put(_IMAGE, campagins.imageFile);
			cv.put(_URL, campagins.clickUrl);
			
			int result = (int)SQLiteInstrumentation.insert(dbW,TABLE_NAME, null, cv);
			Log.i("tag", "保存成功1=" + result);

		}

	}

	public boolean PackNameISExit(int adId) {
		Cursor cursor = SQLiteInstrumentation.query(dbR,TABLE_NAME, new String[] { _ADID,_IMAGE,_URL}, _ADID+"=?",new String[] { adId + "" }, null, null, null);
		while (cursor.moveToNext()) {
			cursor.close();
			return true;
		}
		/** 记得把cursor关闭*/
		if (cursor != null){
			cursor.close();
		}
		return false;
	}

	/**查询某条数据*/
	public CampaginsHistory findCampagins(int adId) {
		CampaginsHistory campagins=new CampaginsHistory();
		Cursor cursor = SQLiteInstrumentation.query(dbR,TABLE_NAME, new String[] { _ADID,_IMAGE,_URL}, _ADID+"=?",new String[] { adId + "" }, null, null, null);
		if (cursor.moveToFirst()) {
			campagins.adId=cursor.getInt(0);
			campagins.imageFile=cursor.getString(1);
			campagins.clickUrl=cursor.getString(2);
		}
		/** 记得把cursor关闭*/
		if (cursor != null){
			cursor.close();
		}
		return campagins;
	}
	
	
	

	public static class CampaginsHistory {
		public int id;
		public int adId;
		public String imageFile;
		public String clickUrl;
	}
	
	
}
