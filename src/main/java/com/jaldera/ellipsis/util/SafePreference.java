/*
 * Reads and writes single strings in the "UserInfo" preference store by passing each key straight
 * to SavePreferences, so the store name is fixed for every caller.
 */
package com.jaldera.ellipsis.util;

import android.content.Context;

import com.jalvilin.storage.preferences.SavePreferences;

/**
 * 旧版的用户信息读写，与 SavePreferences 的 "UserInfo" 相同
 */
public class SafePreference {

	public static String getString(Context context, String key) {
		return SavePreferences.getString(key, "UserInfo");
	}

	public static void save(Context context, String key, String value) {
		SavePreferences.save(key, value, "UserInfo");
	}
}
