/*
 * Lazily created singleton around an xUtils DbUtils database file, with save, insert, drop-table
 * and ordered find-all helpers that log DbException and swallow it. Call getInstance before any
 * instance method, because createDb opens the static db using the context that the constructor
 * stored. Calling the constructor directly only replaces mContext and does not open the database.
 */
package com.jalvilin.util;

import android.content.Context;
import android.util.Log;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class DbUtil {
	private static Context mContext;	
	private static DbUtil instance = null;
	/**
	 * Static and shared by all instances; it stays null until getInstance runs for the first time.
	 */
	private static DbUtils db = null;
	private static String DBName="ellipsis.db";
	
	public static DbUtil getInstance(Context context) {
		// There is no synchronization, so the check and creation assume calls from one thread.
		if (instance == null) {
			instance = new DbUtil(context);
			createDb();
		}
		return instance;
	}
	 
	public DbUtil(Context context) {
		mContext = context;
	}
	
	public static DbUtils createDb(){
		db = DbUtils.create(mContext,DBName);		
		return db;
	}
	
	public void save(Object obj){
		try {
			Log.d("DBUTILS", obj.toString());
			// saveOrUpdate, unlike save below, can update an existing row instead of adding one.
			db.saveOrUpdate(obj);
		} catch (DbException e) {
			Log.d("DbUtil", e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * The id argument is not used.
	 */
	public void save(Object obj,int id){
		try {			
			db.save(obj);
		} catch (DbException e) {
			Log.d("DbUtil", e.getMessage());
			e.printStackTrace();
		}
	}
	
	public <T> void dropTable(Class<T> obj){
		try {			
			db.dropTable(obj);
		} catch (DbException e) {
			Log.d("DbUtil", e.getMessage());
			e.printStackTrace();
		}
	}
	
	public <T>List<T> findAll(Class<T>cls ){
		List<T> list = null;
		try {
			// The true flag orders rows by the id column descending; on DbException the method
			// returns null instead of a list.
			Selector se = Selector.from(cls).orderBy("id", true);
			list = db.findAll(se);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}	
}
