/*
 * Makes a blocking OkHttp call on its own thread to the URL from ConstantHttpUrl.tokenData. It
 * parses the body with Gson into Accesstoken and, when the reply's code is 200, stores
 * data.accesstoken under "accesstoken" in "UserInfo". Any failure is only printed, whether from
 * the network, parsing or a null field, and the stored token then stays as it was.
 */
package com.jalvilin.util.network;

import android.content.Context;

import com.google.gson.Gson;
import com.jaldera.ellipsis.constant.ConstantHttpUrl;
import com.jaldera.ellipsis.model.Accesstoken;
import com.jalvilin.storage.preferences.SavePreferences;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

/**
 * 在子线程中获取 accesstoken 并保存到 "UserInfo"
 */
public class GetAccesstoken extends Thread {

	private Context mContext;

	public GetAccesstoken(Context context) {
		mContext = context;
	}

	@Override
	public void run() {
		try {
			Response response = new OkHttpClient().newCall(
					new Request.Builder().url(ConstantHttpUrl.tokenData(mContext)).build()).execute();
			Accesstoken token = new Gson().fromJson(response.body().string(), Accesstoken.class);
			// This code is the JSON field parsed from the reply, not the HTTP status.
			if (token.code == 200) {
				SavePreferences.save("accesstoken", token.data.accesstoken, "UserInfo");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
