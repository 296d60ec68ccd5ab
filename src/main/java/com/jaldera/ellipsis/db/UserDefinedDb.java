/*
 * Tracks user-chosen apps in tb_user_defined, one row per package name, with a use count, a
 * traffic total, a date and a _state flag (0 removed, 1 in use). Rows are never deleted here:
 * addSoftware inserts or reactivates, removeSoftware only sets _state to 0, and
 * cleanDataByPackageName zeroes the counters. Each recording method first checks with
 * PackNameISExit, then reads the current values with querySoftware, then writes the new value with
 * an update. None of the reads or counter updates look at _state, so removed apps still appear and
 * still accumulate.
 */
package com.jaldera.ellipsis.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jalvilin.storage.db.DBOpenHelper;
import com.jalvilin.entity.UserDefinedSoftware;
import com.jalvilin.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class UserDefinedDb{
    private SQLiteDatabase dbR;
    private SQLiteDatabase dbW;

    private static final String TABLE_NAME = "tb_user_defined";
	
    public static final String _ID = "_id";

    //应用名
    public static final String _APPNAME ="_appName";
    //包名
    public static final String _NAME = "_packName";
    //使用次数
    public static final String _TIMES = "_useTimes";
	//流量
    public static final String _QUANTITY = "_quantity";
    //日期
    public static final String _DATE= "_date";
    //状态 {0:为以移除,1:在使用中}
    public static final String _STATE= "_state";

    public UserDefinedDb(Context context){
        dbR = DBOpenHelper.getInstance(context).getWritableDatabase();
        dbW = DBOpenHelper.getInstance(context).getReadableDatabase();
    }
	
    public List<UserDefinedSoftware> GetAllSoftware(){
        List<UserDefinedSoftware> userDefinedSoftwares = new ArrayList<UserDefinedSoftware>();
        // _STATE is not selected, so the list holds removed and in-use apps alike, with no way to
        // tell them apart.
        Cursor cursor = dbR.query(TABLE_NAME,
                new String[] { _APPNAME, _NAME, _TIMES, _QUANTITY, _DATE}, null, null, null, null, null);
        while(cursor.moveToNext()){
            UserDefinedSoftware userDefinedSoftware = new UserDefinedSoftware();
            userDefinedSoftware.setAppName(cursor.getString(0));
            userDefinedSoftware.setPackName(cursor.getString(1));
            Log.i("tag", "cursor.getString(1)");
            userDefinedSoftware.setUseTimes(cursor.getInt(2));
            userDefinedSoftware.setFlowNum(cursor.getLong(3));
            userDefinedSoftware.setDate(cursor.getString(4));
            userDefinedSoftwares.add(userDefinedSoftware);
        }
        cursor.close();
        return userDefinedSoftwares;
    }
    public UserDefinedSoftware querySoftware(String packName){
        UserDefinedSoftware userDefinedSoftware = null;
        Cursor cursor = dbR.query(TABLE_NAME,
                new String[] { _APPNAME, _NAME, _TIMES, _QUANTITY, _DATE}, "_packName=?", new String[]{packName}, null, null, null);
        // Only the first matching row is read; a package with no row gives null, so callers must
        // check before use.
        if(cursor.moveToNext()){
            userDefinedSoftware = new UserDefinedSoftware();
            userDefinedSoftware.setAppName(cursor.getString(0));
            userDefinedSoftware.setPackName(cursor.getString(1));
            userDefinedSoftware.setUseTimes(cursor.getInt(2));
            userDefinedSoftware.setFlowNum(cursor.getLong(3));
            userDefinedSoftware.setDate(cursor.getString(4));
            cursor.close();
        } else {
            userDefinedSoftware = null;
            cursor.close();
        }
        return userDefinedSoftware;
    }

    public int addSoftware(UserDefinedSoftware software){
        int result = 0;
        // A new package starts with zero uses, zero traffic and state 1. For a known package only
        // _state is set back to 1, so its earlier counts, name and date survive a remove and
        // re-add.
        if (!PackNameISExit(software.getPackName())) {
            //不存在，创建新行
            ContentValues cv = new ContentValues();
            cv.put(_APPNAME, software.getAppName());
            cv.put(_NAME, software.getPackName());
            cv.put(_TIMES,0);
            cv.put(_QUANTITY, 0);
            cv.put(_DATE, software.getDate());
            cv.put(_STATE,1);
            // In this branch result is the new row id (or -1 on failure); in the other branch it
            // is the number of updated rows.
            result = (int)dbW.insert(TABLE_NAME, null, cv);
            Log.i("tag", result + "");
        } else {
            //行已存在，修改状态为正在使用中
            ContentValues cv = new ContentValues();
            cv.put(_STATE,1);
            result = dbW.update(TABLE_NAME, cv,
                    "_packName=?", new String[]{software.getPackName()});
            Log.i("tag", "保存成功2");
        }
        Log.i("tag", "result=" + result);
        return result;
    }
    /**移除数据**/
    public void removeSoftware(String packName){
        //修改状态为已移除
        ContentValues cv = new ContentValues();
        // Soft removal: the row and its counters stay, so a later addSoftware for the same package
        // resumes from the old totals.
        cv.put(_STATE,0);
        int result = dbW.update(TABLE_NAME, cv,
                "_packName=?", new String[]{packName});
        Log.i("tag", "result=" + result);
    }
    /**记录使用次数**/
    public void recordTimes(String packageName) {
        // Unknown packages are ignored without notice. For a known package with 4 uses, the row
        // becomes 5 uses and its date is set to DateUtil.getCurrentTime().
        if (PackNameISExit(packageName)) {
            UserDefinedSoftware software = querySoftware(packageName);
            ContentValues cv = new ContentValues();
            cv.put(_TIMES, software.getUseTimes() + 1);
            cv.put(_DATE, DateUtil.getCurrentTime());
            int result = dbW.update(TABLE_NAME, cv, "_packName=?", new String[]{packageName});
            Log.i("tag", "保存成功1=" + result);
        }
    }

    /**记录使用流量**/
    public void recordFlow(String packageName, double mFlow) {
        // Adds mFlow to the stored traffic total; the existence check just before means
        // querySoftware finds the row it reads from.
        if (PackNameISExit(packageName)) {
            UserDefinedSoftware software = querySoftware(packageName);
            ContentValues cv = new ContentValues();
            cv.put(_QUANTITY, software.getFlowNum() + mFlow);
            int result = dbW.update(TABLE_NAME, cv, "_packName=?", new String[]{packageName});
            Log.i("tag", "保存成功1=" + result);
        }
    }
    
    /**判断应用是否存在**/
    public boolean PackNameISExit(String PackName) {
		// Matches on package name only, whatever the _state, so a removed app still counts as
		// existing.
		boolean result = false;
	    Cursor cursor = dbR.query(TABLE_NAME, new String[] { _NAME },
				"_packName=?", new String[] { PackName }, null, null, null);
	    if(cursor.moveToNext()){
	        result = true;
	        cursor.close();
	    }else {
            result = false;
            cursor.close();
        }
		return result;
	}
    /**记录使用流量**/
    public void saveTraffic(String packageName, long traffic) {
        // Same accumulation as recordFlow but with a long amount: 1000 stored plus 250 gives 1250.
        if (PackNameISExit(packageName)) {
            UserDefinedSoftware software = querySoftware(packageName);
            ContentValues cv = new ContentValues();
            cv.put(_QUANTITY, software.getFlowNum() + traffic);
            int result = dbW.update(TABLE_NAME, cv, "_packName=?", new String[]{packageName});
            Log.i("tag", "保存成功1=" + result);
        }
    }
    public void cleanDataByPackageName(String packageName) {
        if (PackNameISExit(packageName)) {
            ContentValues cv = new ContentValues();
            cv.put(_QUANTITY, 0);
            cv.put(_TIMES, 0);
            // Only the use count and traffic total are reset; the app name, date and state keep
            // their values.
            int result = dbW.update(TABLE_NAME, cv, "_packName=?", new String[]{
                    packageName});
            Log.i("tag", "cleanDataByPackageName" + result);
        }
    }
}
