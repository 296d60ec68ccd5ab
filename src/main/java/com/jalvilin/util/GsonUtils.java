/*
 * Parses a JSON string into the given class using a fresh Gson through GsonInstrumentation; the
 * result is typed as Object, so callers must cast it.
 */
package com.jalvilin.util;

import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.google.gson.Gson;

/**
 * Json解析转换对象
 */

public class GsonUtils {
	
	public static <T> Object toObject(String object, Class<T> objectClass) {
		Gson gson = new Gson();
		return GsonInstrumentation.fromJson(gson, object, objectClass);
	}

}
