/*
 * Static helpers over private SharedPreferences files chosen by name, opened through the
 * application context on each call. Reads return an empty string or 0 for missing keys. Every save
 * uses commit, so the caller blocks until the write finishes, and booleans can be saved but have
 * no getter here.
 */
package com.jalvilin.storage.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalvilin.app.JalvilinApplication;

/**
 * SharedPreferences 读写，file 为文件名
 */
public class SavePreferences {

	private static SharedPreferences get(String file) {
		// Needs JalvilinApplication.onCreate to have run, since getContext reads its static
		// instance.
		return JalvilinApplication.getContext().getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	public static String getString(String key, String file) {
		return get(file).getString(key, "");
	}

	public static int getInt(String key, String file) {
		return get(file).getInt(key, 0);
	}

	public static void save(String key, String value, String file) {
		get(file).edit().putString(key, value).commit();
	}

	public static void save(String key, int value, String file) {
		get(file).edit().putInt(key, value).commit();
	}

	public static void save(String key, boolean value, String file) {
		get(file).edit().putBoolean(key, value).commit();
	}
}
