/*
 * Stores Wi-Fi SSID and password pairs in tb_wifi, with lookup by SSID, insertion and deletion, on
 * handles from DBOpenHelper.getInstance.
 */
package com.jaldera.ellipsis.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvilin.storage.db.DBOpenHelper;

/*
** Wifi操作
**
*/

public class WifiOperateDb{
    private SQLiteDatabase dbR;
    private SQLiteDatabase dbW;

    private static final String TABLE_NAME = "tb_wifi";
	
    public static final String _ID = "_id";
    public static final String _NAME = "_ssid";
    public static final String _PWD = "_password";

    public WifiOperateDb(Context context){
        dbR = DBOpenHelper.getInstance(context).getWritableDatabase();
        dbW = DBOpenHelper.getInstance(context).getReadableDatabase();
    }

    /**
     * 查询
     * @return Cursor，由调用方关闭
     */
    public Cursor select(String selectName){
        Cursor cursor = dbR.query(TABLE_NAME, new String[] { _NAME, _PWD }, "_ssid=?", new String[] { selectName }, null, null, null);
        return cursor;
    }
    /**
     * 插入一条新的WIFI密码记录
     * @param ssid 
     * @param password
     * @return 返回-1表示插入失败
     */
    public long insert(String ssid, String password){
        ContentValues cv = new ContentValues();
        cv.put(_NAME, ssid);
        cv.put(_PWD, password);
		// Nothing checks for an existing SSID, so saving the same network twice adds a second row
		// and select then returns both.
		long row = dbW.insert(TABLE_NAME, null, cv);
        return row;
    }
    /**
     * 删除一条WIFI密码记录
     * @param ssid
     */
    public void delete(String ssid){
        String where = _NAME + " = ?";
        String[] whereValue = {ssid};
        // Removes every row with this SSID. The count returned by delete is discarded, so callers
        // cannot tell whether anything matched.
        dbW.delete(TABLE_NAME, where, whereValue);
    }
}
