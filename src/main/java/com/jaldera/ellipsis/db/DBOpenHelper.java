package com.jaldera.ellipsis.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The older schema of ellipsis.db (version 1). The db classes in this package open the file
 * through com.jalvilin.storage.db.DBOpenHelper (version 6), whose schema holds these tables.
 */
public class DBOpenHelper extends SQLiteOpenHelper {
	private static DBOpenHelper mInstance = null;
	
	/**
	 * Creates one shared helper on first use. It is synchronized so that concurrent first calls do
	 * not build two.
	 */
	public synchronized static DBOpenHelper getInstance(Context context) {
        if (mInstance == null)
        {
            mInstance = new DBOpenHelper(context);
        }
        return mInstance;
    }
	//构造
	public DBOpenHelper(Context context) {
		// Schema version 1. onUpgrade is empty, so raising this number leaves existing tables as
		// they are.
		super(context, "ellipsis.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The key (path, packname, id) gives one row per download thread of a file. The id value
		// comes from DownInfo.getThid().
		db.execSQL("CREATE TABLE tb_downInfo(packname VARCHAR," +
				"path VARCHAR(1024), done INTEGER,id INTEGER, " +				
				"PRIMARY KEY(path, packname,id))");
		
		db.execSQL("CREATE TABLE tb_wifi(_id INTEGER primary key autoincrement, " +
				"_ssid VARCHAR, _password VARCHAR)");
		
		db.execSQL("CREATE TABLE tb_trafficInfo(_id INTEGER primary key autoincrement, " +
				"_time VARCHAR, _quantity VARCHAR)");
		
		db.execSQL("CREATE TABLE tb_trafficApp(_id INTEGER primary key autoincrement, " +
				"_packName VARCHAR, _quantity VARCHAR,_appId INTEGER)");
		db.execSQL("CREATE TABLE tb_trafficBegin(_id INTEGER primary key autoincrement, " +
				"_packName VARCHAR, _quantity VARCHAR,_appId INTEGER)");
		//临时
		db.execSQL("CREATE TABLE tb_trafficGet(_id INTEGER primary key autoincrement, " +
				"_type INTEGER, _packName VARCHAR, _quantity VARCHAR,_time VARCHAR)");
		//使用频率表
		db.execSQL("CREATE TABLE tb_record(_id INTEGER primary key autoincrement, " +
				"_adid VARCHAR,_record INTEGER ,_type VARCHAR)");
		
		//cpa流量奖励记录表
		db.execSQL("CREATE TABLE tb_traffic_down(_id INTEGER primary key autoincrement, " +
				"_adid VARCHAR,_give INTEGER ,_free VARCHAR,_packname VARCHAR)");
		
		//创建自定义应用表
		db.execSQL("CREATE TABLE tb_user_defined(_id INTEGER primary key autoincrement," +
				"_appName VARCHAR,_packName VARCHAR,_useTimes INTEGER ," +
				"_quantity DOUBLE,_date VARCHAR,_state INTEGER)");
		
		//配置表
		db.execSQL("CREATE TABLE tb_campagins(_id INTEGER primary key autoincrement, " +
				"_adId INTEGER,_imageFile VARCHAR,_clickUrl VARCHAR)");
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		
	}

}
