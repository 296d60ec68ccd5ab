/*
 * Stores and reads ad campaign rows (ad id, image file and click URL) in tb_campagins, using
 * readable and writable handles from the shared com.jalvilin DBOpenHelper. addCampagins first asks
 * PackNameISExit, so this class inserts a given ad id at most once. findCampagins and
 * getAllCampagins map cursor rows into the nested CampaginsHistory holder.
 */
package com.jaldera.ellipsis.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jalvilin.storage.db.DBOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class CampaginsDb {
	private static final String TABLE_NAME = "tb_campagins";
	//数据库字段
	public static final String _ID = "_id";
	public static final String _ADID = "_adId";
	public static final String _IMAGE = "_imageFile";
	public static final String _URL = "_clickUrl";
	
	/**
	 * Both handles are fetched once in the constructor and reused by every method; queries use dbR
	 * and the insert uses dbW.
	 */
	private SQLiteDatabase dbW, dbR;
	
	public CampaginsDb(Context context){
		dbW = DBOpenHelper.getInstance(context).getWritableDatabase();
		dbR = DBOpenHelper.getInstance(context).getReadableDatabase();
	}
	
	/**
	 * 查询所有的广告配置信息
	 */
	public List<CampaginsHistory> getAllCampagins(){
		List<CampaginsHistory> lists = new ArrayList<CampaginsHistory>();
		String[] columns = new String[]{_ID, _ADID, _IMAGE, _URL};
		Cursor cursor = dbR.query(TABLE_NAME, columns, null, null, null, null, null);
		// Cursor indexes follow the columns array: 0 is _id, 1 is _adId, 2 is _imageFile and 3 is
		// _clickUrl.
		while(cursor.moveToNext()){
			CampaginsHistory campagins = new CampaginsHistory();
			campagins.id = cursor.getInt(0);
			campagins.adId = cursor.getInt(1);
			campagins.imageFile = cursor.getString(2);
			campagins.clickUrl = cursor.getString(3);
			lists.add(campagins);
		}
		cursor.close();
		return lists;
	}
	
	/**
	 * 保存广告配置信息
	 * @param campaign
	 */
	public void addCampagins(CampaginsHistory campaign){
		// An ad id that is already stored makes this a no-op, so a later call with a new image or
		// URL for that id does not replace the stored row.
		if(!PackNameISExit(campaign.adId)){
			ContentValues cv = new ContentValues();
			cv.put(_ADID, campaign.adId);
			cv.put(_IMAGE, campaign.imageFile);
			cv.put(_URL, campaign.clickUrl);
			// SQLiteDatabase.insert returns the new row id, or -1 if the insert fails; the value
			// is only logged.
			int result = (int)dbW.insert(TABLE_NAME, null, cv);
			Log.i("tag", "保存成功1="+result);
		}
		
	}
	/**
	 * 判断是否存在该广告id
	 * @param adid
	 * @return
	 */
	public boolean PackNameISExit(int adid){
		boolean result = false;
		String[] columns = new String[]{ _ADID, _IMAGE, _URL};
		String selection = _ADID +"=?";
		String[] selectionArgs = new String[]{ adid+""};
		Cursor cursor = dbR.query(TABLE_NAME, columns, selection, selectionArgs, null, null, null);
		if(cursor.moveToNext()){
			result = true;
		}else{
			cursor.close();
		}
		return result;
	}
	
	/**
	 * 查询广告配置
	 * @param adId
	 * @return
	 */
	public CampaginsHistory findCampagins(int adId){
		// With no matching row the caller still gets a non-null object with adId 0 and null
		// strings. _id is not among the queried columns, so id stays 0 even on a match.
		CampaginsHistory campagins = new CampaginsHistory();
		String[] columns = new String[]{ _ADID, _IMAGE, _URL};
		String selection = _ADID +"=?";
		String[] selectionArgs = new String[]{ adId+""};
		Cursor cursor = dbR.query(TABLE_NAME, columns, selection, selectionArgs, null, null, null);
		if(cursor.moveToFirst()){
			campagins.adId = cursor.getInt(0);
			campagins.imageFile = cursor.getString(1);
			campagins.clickUrl = cursor.getString(2);
		}
		cursor.close();
		return campagins; 
		
	}
	
	//类：历史链接对象
	public static class CampaginsHistory{
		public int id;
		public int adId;
		public String imageFile;
		public String clickUrl;
	}
}
