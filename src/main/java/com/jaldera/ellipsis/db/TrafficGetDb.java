/*
 * Reads rows of tb_trafficGet into TrafficGet objects, either every row or only those with a given
 * _type. Both queries use one readable handle, taken from DBOpenHelper.getInstance when the object
 * is built. Both also select columns in the fixed order type, package name, quantity, time, and
 * the cursor indexes 0 to 3 depend on that order.
 */
package com.jaldera.ellipsis.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvilin.entity.TrafficGet;
import com.jalvilin.storage.db.DBOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class TrafficGetDb {
    private SQLiteDatabase dbR;

    private static final String TABLE_NAME = "tb_trafficGet";

    public static final String _ID = "_id";

    //包名
    public static final String _NAME = "_packName";
    //时间
    public static final String _TIME = "_time";
    //流量
    public static final String _QUANTITY = "_quantity";
    //类型
    public static final String _TYPE = "_type";

    public TrafficGetDb(Context context) {
        dbR = DBOpenHelper.getInstance(context).getReadableDatabase();
    }

    public List<TrafficGet> getAll() {
        List<TrafficGet> getsList = new ArrayList<TrafficGet>();
        Cursor cursor = dbR.query(TABLE_NAME, new String[]{_TYPE,_NAME,_QUANTITY,_TIME}, null, null,
                null, null, null);
        while (cursor.moveToNext()) {
            TrafficGet get = new TrafficGet();
            get.setType(cursor.getInt(0));
            get.setPackName(cursor.getString(1));
            // Quantity is read as text and parsed with Integer.valueOf, so the stored value must
            // be a decimal integer string within int range.
            get.setQuantity(Integer.valueOf(cursor.getString(2)));
            get.setTime(cursor.getString(3));
            getsList.add(get);
        }
        cursor.close();
        return getsList;
    }
    public List<TrafficGet> getAllByType(int type) {
        List<TrafficGet> getsList = new ArrayList<TrafficGet>();
        // The int type becomes the selection argument as text, for example 2 becomes "2"; a type
        // with no rows gives an empty list, not null.
        Cursor cursor = dbR.query(TABLE_NAME, new String[]{_TYPE,_NAME,_QUANTITY,_TIME},"_type=?", new String[] { type + "" }, null, null, null);
        while (cursor.moveToNext()) {
            TrafficGet get = new TrafficGet();
            get.setType(cursor.getInt(0));
            get.setPackName(cursor.getString(1));
            get.setQuantity(Integer.valueOf(cursor.getString(2)));
            get.setTime(cursor.getString(3));
            getsList.add(get);
        }
        cursor.close();
        return getsList;
    }
}
