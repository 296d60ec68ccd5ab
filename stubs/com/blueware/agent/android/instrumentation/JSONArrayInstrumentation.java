// Stand-in for the blueware instrumentation (not served): hands each call straight on to org.json.
package com.blueware.agent.android.instrumentation;

import org.json.JSONArray;
import org.json.JSONException;

public class JSONArrayInstrumentation {

	public static JSONArray init(String json) throws JSONException {
		return new JSONArray(json);
	}
}
