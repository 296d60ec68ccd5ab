/*
 * Records per-part download progress in tb_downInfo, with one row per package, path and part id.
 * insert adds a part and update sets its done value. deleteAll removes all parts of a path once
 * their done values add up to the total size, and queryUndone lists the paths that still have
 * rows. Each instance makes its own DBOpenHelper rather than using the shared one.
 */
package com.jalvilin.storage.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jalvilin.entity.DownInfo;

import java.util.ArrayList;
import java.util.List;

public class DownDb {
	private DBOpenHelper helper;
	
	public DownDb(Context context) {
		helper = new DBOpenHelper(context);
	}
	
	
	/**
	 * 
	 * @param downInfo 下载记录（包路径、apk下载路径、完成度、下载的第几个轨道）
	 */
	public void insert(DownInfo downInfo) {
		SQLiteDatabase db = helper.getWritableDatabase();
		Object[] args = new Object[]{downInfo.packName, downInfo.path, downInfo.done,downInfo.thid};
		// A second insert with the same packname, path and id breaks the composite primary key,
		// and execSQL throws.
		db.execSQL("INSERT INTO tb_downInfo(packname, path, done,id) VALUES(?, ?, ?,?)", args);
	}
	
	
	/**
	 * 
	 * @param packName 包路径
	 * @param dPath apk下载路径
	 */
	public void delete(String packName, String dPath) {
		SQLiteDatabase db = helper.getWritableDatabase();
		Object[] args = new Object[]{packName,dPath};
		
		db.execSQL("DELETE FROM tb_downInfo WHERE packname=? AND path=? ", args);
		
	}

	/**
	 * 
	 * @param downInfo 实体（含完成度）
	 */
	public void update(DownInfo downInfo) {
		SQLiteDatabase db = helper.getWritableDatabase();
		Object[] args = new Object[]{downInfo.done, downInfo.packName,downInfo.path,downInfo.thid};
		
		// All three key columns are matched, so at most one part's progress changes.
		db.execSQL("UPDATE tb_downInfo SET done=? WHERE packname=? AND path=? AND id=?", args);
	}
	
	
	/**
	 * 
	 * @param packName 包路径
	 * @param dPath apk下载路径
	 */
	public DownInfo query(String packName, String dPath) {
		SQLiteDatabase db = helper.getReadableDatabase();
		String[] args = new String[]{packName,dPath};
		// Several parts may share this packname and path; only the first row the cursor yields is
		// returned, or null when none match.
		Cursor cursor = db.rawQuery("SELECT packname,path, done,id FROM tb_downInfo WHERE packname=? AND path=?", args);
		DownInfo downInfo = null;
		if (cursor.moveToNext()) {
			downInfo = new DownInfo(cursor.getString(0),cursor.getString(1),cursor.getInt(2),cursor.getInt(3));
		}
		if (cursor != null) {
			cursor.close();
		}
		return downInfo;
	}

	/**
	 * index apk下载路径,size 总大小
	 */
	public void deleteAll(String index, int size) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Example: parts with done 100, 200 and 300 sum to 600, so a size of 600 deletes every row
		// for that path and a size of 700 keeps them all.
		Cursor cursor = db.rawQuery("SELECT SUM(done) FROM tb_downInfo WHERE path=?", new String[]{index});
		if (cursor.moveToNext()){
			int totalD = cursor.getInt(0);
			
			if (totalD == size){
				db.execSQL("DELETE FROM tb_downInfo WHERE path=? ", new Object[]{index});
				Log.i("tag","下载 完成，删除记录");
			}
		}
		
		if (cursor != null) {
			cursor.close();
		}
	}
	
	/**
	 * 返回所有仍有下载记录的apk下载路径
	 */
	public List<String> queryUndone() {
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT DISTINCT packname,path FROM tb_downInfo", null);
		List<String> pathList= new ArrayList<String>();
		while (cursor.moveToNext()){
			// Only column 1, the path, is kept, so a path stored under two package names appears
			// twice.
			pathList.add(cursor.getString(1));
		}
		cursor.close();
		return pathList;
	}
	
}
