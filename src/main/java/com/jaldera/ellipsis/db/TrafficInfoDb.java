/*
 * Keeps one running traffic total per time key in tb_trafficInfo. saveTraffic first asks
 * QueryTimeIsExist whether a row for the key exists. If it does, it reads the current total
 * through QueryTraffic and writes back the sum; otherwise it inserts a new row. Reads go through a
 * readable handle and writes through a writable one, both from DBOpenHelper.getInstance.
 */
package com.jaldera.ellipsis.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jalvilin.entity.TrafficInfo;
import com.jalvilin.storage.db.DBOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class TrafficInfoDb {
    private SQLiteDatabase dbR;
    private SQLiteDatabase dbW;

    private static final String TABLE_NAME = "tb_trafficInfo";

    public static final String _ID = "_id";

    //时间
    public static final String _TIME = "_time";
    //流量
    public static final String _QUANTITY = "_quantity";

    public TrafficInfoDb(Context context) {
        dbW = DBOpenHelper.getInstance(context).getWritableDatabase();
        dbR = DBOpenHelper.getInstance(context).getReadableDatabase();
    }

    //保存手机流量包
    public int saveTraffic(String time, long quantity) {
        Log.i("tag", "当天开始保存该次的流量" + quantity);
        ContentValues cv = new ContentValues();
        cv.put(_TIME, time);
        int result = 0;
        if (QueryTimeIsExist(time)) {
            // Adds to the stored total rather than replacing it: with 300 stored for key t and a
            // quantity of 200, the row is updated to 500.
            cv.put(_QUANTITY, QueryTraffic(time).getQuantity() + quantity);
            Log.i("tag", "该APP共计用了多少流量" + (QueryTraffic(time).getQuantity() + quantity));
            // The returned result differs by branch: here it is the number of rows updated, while
            // the insert branch returns the new row id, or -1 on failure.
            result = dbW.update(TABLE_NAME, cv,
                    "_time=?", new String[]{time});
            Log.i("tag", "保存成功1");
        } else {
            cv.put(_QUANTITY, quantity);
            result = (int) dbW.insert(TABLE_NAME, null, cv);
            Log.i("tag", "保存成功2");
        }
        Log.i("tag", "result=" + result);
        return result;
    }

    public List<TrafficInfo> QueryAll() {
        List<TrafficInfo> trafficInfos = new ArrayList<TrafficInfo>();
        Cursor cursor = dbR.query(TABLE_NAME, new String[]{_TIME, _QUANTITY}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            TrafficInfo trafficInfo = new TrafficInfo();
            trafficInfo.setTime(cursor.getString(0));
            // Quantity is parsed from text with Long.valueOf, so the column must hold a decimal
            // integer string.
            trafficInfo.setQuantity(Long.valueOf(cursor.getString(1)));
            trafficInfos.add(trafficInfo);
        }
        cursor.close();
        return trafficInfos;
    }

    public boolean QueryTimeIsExist(String time) {
        boolean result = false;
        Cursor cursor = dbR.query(TABLE_NAME, new String[]{_TIME, _QUANTITY}, "_time=?", new String[]{time}, null, null, null);
        // Any matching row makes the result true.
        while (cursor.moveToNext()) {
            result = true;
        }
        cursor.close();
        return result;
    }

    public TrafficInfo QueryTraffic(String time) {
        TrafficInfo trafficInfo = new TrafficInfo();
        Cursor cursor = dbR.query(TABLE_NAME, new String[]{_TIME, _QUANTITY}, "_time=?", new String[]{time}, null, null, null);
        // If several rows share the key, the last one read wins. With no match, the result is the
        // freshly constructed TrafficInfo with nothing set, never null.
        while (cursor.moveToNext()) {
            trafficInfo.setTime(cursor.getString(0));
            trafficInfo.setQuantity(Long.valueOf(cursor.getString(1)));
        }
        cursor.close();
        return trafficInfo;
    }

}
