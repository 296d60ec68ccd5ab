/*
 * Wraps one xUtils DbUtils handle on the ellipsis.db database behind a lazily created singleton.
 * getInstance must run before any other call, because it stores the context and opens the handle
 * that save, dropTable and findAll share. Database errors are logged and swallowed.
 */
package com.jaldera.ellipsis.util;

import android.content.Context;
import android.util.Log;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class DbUtil {
	
	private static Context mContext;

	private static DbUtils db;
	private static String DBName = "ellipsis.db";
	private static DbUtil instance;
	
	/**
	 * Only the first call's context is kept; later contexts are ignored once the instance exists.
	 */
	public static DbUtil getInstance(Context context) {
		if(instance==null){
			instance = new DbUtil(context);
			createDb();
		}
		
		return instance;
	}
	
	
	public DbUtil(Context context) {
		mContext=context;
	}
	
	
	/**
	 * 创建db
	 * @return
	 */
	public static DbUtils createDb() {
		db = DbUtils.create(mContext, DBName);
		return db;
	}

	/**
	 * 保存数据
	 * @param obj 保存的实体 
	 */
	public void save(Object obj){
		try {
			Log.d("DBUTILS", obj.toString());
			db.saveOrUpdate(obj);
		} catch (DbException e) {
			Log.d("DbUtil", e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * 保存数据
	 * @param obj 保存的实体 
	 */
	public void save(Object obj, int id){
		try {
			db.save(obj);
		} catch (DbException e) {
			Log.d("DbUtil", e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除表
	 * @param clazz
	 */
	public <T> void dropTable(Class<T> clazz){
		try {
			db.dropTable(clazz);
		} catch (DbException e) {
			Log.d("DbUtil", e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * 按id倒序查询全部记录
	 * @param clazz 实体类
	 * @return 查询失败时为null
	 */
	public <T> List<T> findAll(Class<T> clazz){
		Selector selector;
		List<T> list = null;
		try {
			// Passing true to orderBy sorts the id column in descending order, so the newest rows
			// come first.
			selector = Selector.from(clazz).orderBy("id", true);
			list = db.findAll(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}
}
