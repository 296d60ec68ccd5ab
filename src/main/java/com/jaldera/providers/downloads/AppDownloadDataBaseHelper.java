/*
 * Opens the single SQLite database behind AppDownLoadDAO, creating the app_downloads table and
 * rebuilding it on upgrade; getInstance hands out one shared instance per process.
 */
package com.jaldera.providers.downloads;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.blueware.agent.android.instrumentation.SQLiteInstrumentation;

public class AppDownloadDataBaseHelper extends SQLiteOpenHelper{
	
	/**应用下载表名*/
    public static final String APP_DOWNLOADS = "app_downloads";
    
    private static final String DBNAME = "market_download_db";
    
    private static final int VERSION = 2;
    
    /**
     * Created lazily and guarded by the synchronized getInstance.
     */
    private static AppDownloadDataBaseHelper databaseHelper;

    private AppDownloadDataBaseHelper(Context context) {
        super(context, DBNAME, null, VERSION);
    }
    
    /**获取数据实例*/
    public synchronized static AppDownloadDataBaseHelper getInstance(Context context){
		if(databaseHelper == null){
			databaseHelper = new AppDownloadDataBaseHelper(context);
		}
		return databaseHelper;
	}

    @Override
    public void onCreate(SQLiteDatabase db) {
    	// The UNIQUE constraints on download_id and appid are what let insertOrUpdate replace
    	// rows, and will_install starts at 0, so new rows count as waiting to install.
    	String sql = "CREATE TABLE if not exists "+ APP_DOWNLOADS +"(_id INTEGER PRIMARY KEY AUTOINCREMENT, download_id INTEGER UNIQUE, appid INTEGER UNIQUE, version_code INTEGER, package TEXT, will_install INTEGER DEFAULT 0, app_name TEXT, give_count TEXT, free_count TEXT, type TEXT, icon_url TEXT);";
    	if(!(db instanceof SQLiteDatabase)) db.execSQL(sql); else SQLiteInstrumentation.execSQL(db,sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	// Upgrading from version 1 drops the table and all its rows; from any other old version
    	// only the create-if-absent statement runs.
    	if(oldVersion == 1){
    		String sql = "DROP TABLE IF EXISTS "+ APP_DOWNLOADS +";";
    		if(!(db instanceof SQLiteDatabase)) db.execSQL(sql); else SQLiteInstrumentation.execSQL(db,sql);
    	}
        onCreate(db);
    }

}
