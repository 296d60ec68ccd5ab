/*
 * Creates and migrates the local SQLite database "ellipsis.db" at schema version 6. On a fresh
 * install, onCreate builds every table directly in its latest shape. On an existing database at an
 * older version, onUpgrade applies only the branch matching that old version. Callers either share
 * one helper through getInstance or construct their own, and both routes open the same file.
 */
package com.jalvilin.storage.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {
	
	/**
	 * Lazily created shared helper; the synchronized getInstance keeps two threads from each
	 * building one.
	 */
	private static DBOpenHelper mInstance = null;
	
	/**
	 * The first caller's Context is kept for the life of the process, and contexts passed in later
	 * are ignored.
	 */
	public static synchronized DBOpenHelper getInstance(Context context){
		if(mInstance == null){
    		mInstance = new DBOpenHelper(context);
    	}
		return mInstance;
	}
	
    public DBOpenHelper(Context context) {
		// Raising this version number is what makes SQLiteOpenHelper call onUpgrade on existing
		// databases; the null factory means default cursors.
		super(context, "ellipsis.db", null, 6);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Builds the full version-6 schema in one pass, so a new install needs no upgrade steps.
		this.oldCreateTableAction(db);

	}

	@Override
	/**
	 * 处理数据库升级
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Exactly one branch below runs, picked from oldVersion alone, and newVersion is not read;
		// for example, oldVersion 3 adds the five tb_traffic_down columns and leaves tb_havior
		// unchanged.
		int upVersion = oldVersion;

		if (2 == upVersion || 1 == upVersion) {
			db.execSQL("CREATE TABLE tb_open(_id INTEGER primary key autoincrement, _appId INTEGER,_appName VARCHAR,_packName VARCHAR)");
			db.execSQL("CREATE TABLE tb_recent(_id INTEGER primary key autoincrement, _appId INTEGER,_appName VARCHAR,_packName VARCHAR,_at VARCHAR)");
			db.execSQL("alter table tb_trafficBegin add _appName VARCHAR");
			db.execSQL("alter table tb_trafficApp add _appName VARCHAR");
			db.execSQL("alter table tb_traffic_down add _install INTEGER");
			db.execSQL("alter table tb_traffic_down add _open INTEGER");
			db.execSQL("alter table tb_traffic_down add _openat VARCHAR");
			db.execSQL("alter table tb_traffic_down add _activate INTEGER");
			db.execSQL("alter table tb_traffic_down add _times INTEGER");
			
		}else if(4 == upVersion || 3 == upVersion){
			db.execSQL("alter table tb_traffic_down add _install INTEGER");
			db.execSQL("alter table tb_traffic_down add _open INTEGER");
			db.execSQL("alter table tb_traffic_down add _openat VARCHAR");
			db.execSQL("alter table tb_traffic_down add _activate INTEGER");
			db.execSQL("alter table tb_traffic_down add _times INTEGER");
		}else if(5 == upVersion){
			// SQLite cannot change a column's type: the table is built again with _haviorId VARCHAR
			db.execSQL("alter table tb_havior rename to tb_havior_old");
			db.execSQL("CREATE TABLE tb_havior(_id INTEGER primary key autoincrement, _tabId VARCHAR,_haviorId VARCHAR,_adId INTEGER,_at VARCHAR,_where VARCHAR)");
			// Existing _id values are copied as they are, so the autoincrement key carries on past
			// them.
			db.execSQL("insert into tb_havior select _id,_tabId,_haviorId,_adId,_at,_where from tb_havior_old");
			db.execSQL("drop table tb_havior_old");
		}
		
		
		
	}

	private void oldCreateTableAction(SQLiteDatabase db) {
		// This table has no autoincrement id: the composite key (path, packname, id) allows one
		// row per part id of the same download.
		db.execSQL("CREATE TABLE tb_downInfo(packname VARCHAR,path VARCHAR(1024), done INTEGER,id INTEGER, PRIMARY KEY(path, packname,id))");
		db.execSQL("CREATE TABLE tb_wifi(_id INTEGER primary key autoincrement, _ssid VARCHAR, _password VARCHAR)");
		db.execSQL("CREATE TABLE tb_trafficInfo(_id INTEGER primary key autoincrement, _time VARCHAR, _quantity VARCHAR)");
		db.execSQL("CREATE TABLE tb_trafficApp(_id INTEGER primary key autoincrement, _appName VARCHAR,_packName VARCHAR, _quantity VARCHAR,_appId INTEGER)");
		db.execSQL("CREATE TABLE tb_trafficBegin(_id INTEGER primary key autoincrement, _appName VARCHAR,_packName VARCHAR, _quantity VARCHAR,_appId INTEGER)");
		db.execSQL("CREATE TABLE tb_trafficGet(_id INTEGER primary key autoincrement, _type INTEGER, _packName VARCHAR, _quantity VARCHAR,_time VARCHAR)");
		db.execSQL("CREATE TABLE tb_record(_id INTEGER primary key autoincrement, _adid VARCHAR,_record INTEGER ,_type VARCHAR)");
		db.execSQL("CREATE TABLE tb_traffic_down(_id INTEGER primary key autoincrement, _adid VARCHAR,_give INTEGER ,_free VARCHAR,_packname VARCHAR,_install INTEGER,_open INTEGER,_openat VARCHAR,_activate INTEGER,_times INTEGER)");
		db.execSQL("CREATE TABLE tb_user_defined(_id INTEGER primary key autoincrement,_appName VARCHAR,_packName VARCHAR,_useTimes INTEGER ,_quantity DOUBLE,_date VARCHAR,_state INTEGER)");
		db.execSQL("CREATE TABLE tb_campagins(_id INTEGER primary key autoincrement, _adId INTEGER,_imageFile VARCHAR,_clickUrl VARCHAR)");
		db.execSQL("CREATE TABLE tb_havior(_id INTEGER primary key autoincrement, _tabId VARCHAR,_haviorId VARCHAR,_adId INTEGER,_at VARCHAR,_where VARCHAR)");
		db.execSQL("CREATE TABLE tb_open(_id INTEGER primary key autoincrement, _appId INTEGER,_appName VARCHAR,_packName VARCHAR)");
		db.execSQL("CREATE TABLE tb_recent(_id INTEGER primary key autoincrement, _appId INTEGER,_appName VARCHAR,_packName VARCHAR,_at VARCHAR)");
	}

}
