// Stand-in for the blueware instrumentation (not served): hands each call straight on to Gson.
package com.blueware.agent.android.instrumentation;

import com.google.gson.Gson;

public class GsonInstrumentation {

	public static String toJson(Gson gson, Object src) {
		return gson.toJson(src);
	}

	public static <T> T fromJson(Gson gson, String json, Class<T> classOfT) {
		return gson.fromJson(json, classOfT);
	}
}
