/*
 * Persists per-thread download progress in tb_downInfo, one row per package name, file path and
 * thread id, each holding that thread's done value. insert, update and query address a single
 * thread row, and delete removes every thread row for a package and path. deleteAll removes a
 * path's rows once the summed progress reaches the file length, and queryUndone lists the paths
 * still recorded. The database is opened through this class's own DBOpenHelper instance rather
 * than through getInstance.
 */
package com.jaldera.ellipsis.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jalvilin.entity.DownInfo;
import com.jalvilin.storage.db.DBOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DownDb {
	private DBOpenHelper helper;
	
	public DownDb(Context context){
		helper = new DBOpenHelper(context);
	}
	 
	public void insert(DownInfo info){
		SQLiteDatabase db = helper.getWritableDatabase();				
		db.execSQL("INSERT INTO tb_downInfo(packname, path, done,id) VALUES(?, ?, ?,?)"
				, new Object[]{info.getPackName(), info.getPath(), info.getDone(),info.getThid()});
		
	}
	
	public void delete(String packName, String path){
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("DELETE FROM tb_downInfo WHERE packname=? AND path=? ", new Object[]{packName, path});
	}
	
	public void update(DownInfo info){
		SQLiteDatabase db = helper.getWritableDatabase();
		// All three keys must match, so an update for a row that was never inserted changes
		// nothing.
		db.execSQL("UPDATE tb_downInfo SET done=? WHERE packname=? AND path=? AND id=?", 
				new Object[]{info.getDone(), info.getPackName(), info.getPath(),info.getThid()});
		
	}
	
	/**
	 * Returns the progress of thread id. Returns null when no row matches.
	 */
	public DownInfo query(String packName, String path, int id){
		SQLiteDatabase db = helper.getReadableDatabase();
		Log.i("tag", packName + "+" + path);
		Cursor c = db.rawQuery("SELECT packname,path, done,id FROM tb_downInfo WHERE packname=? AND path=? AND id=?", new String[]{packName, path, id + ""});
		DownInfo info = null;
		if(c.moveToNext()){
			info = new DownInfo(c.getString(0), c.getString(1), c.getInt(2),c.getInt(3));
			c.close();
		}
		return  info;				
	}
	//各线程进度之和等于文件长度时，删除该路径的全部记录
	public void deleteAll(String path,int len){
		SQLiteDatabase db = helper.getWritableDatabase();
		// Example: threads with done values of 100, 200 and 300 sum to 600, so a len of 600
		// deletes all three rows, and any other total leaves them in place.
		Cursor c = db.rawQuery("SELECT SUM(done) FROM tb_downInfo WHERE path=?", new String[]{path});
		if(c.moveToNext()){
			int result = c.getInt(0);
			if(result==len){
				db.execSQL("DELETE FROM tb_downInfo WHERE path=? ", new Object[]{path});
				Log.i("tag", "下载 完成，删除记录");
			}
		}
	}
	
	
	/**
	 * 查询路径地址不重复得为下载完的进度记录。
	 * @return
	 */
	public List<String> queryUndone(){
		SQLiteDatabase db = helper.getWritableDatabase();
		// DISTINCT applies to the pair, so one path recorded under two package names appears twice
		// in the list; only the path of each pair is kept.
		Cursor c = db.rawQuery("SELECT DISTINCT packname,path FROM tb_downInfo", null);
		List<String> pathList = new ArrayList<String>();
		while(c.moveToNext()){
			pathList.add(c.getString(1));
		}
		c.close();
		return pathList;
	}	
}
