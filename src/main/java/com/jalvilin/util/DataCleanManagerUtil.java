/*
 * Deletes every database the context lists, by name, one at a time through deleteDatabase.
 */
package com.jalvilin.util;

import android.content.Context;

/**
 * 清除应用的缓存数据
 */
public class DataCleanManagerUtil {

	/**
	 * 删除应用的全部数据库（/data/data/包名/databases 下的文件）
	 */
	public static void cleanDatabases(Context context) {
		for (String name : context.databaseList()) {
			context.deleteDatabase(name);
		}
	}
}
