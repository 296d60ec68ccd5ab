/*
 * Sends form parameters as a UTF-8, URL-encoded body with the given method. It reuses
 * ConnectService's thread, timeouts and result reporting by overriding only send.
 */
package com.jaldera.ellipsis.util.network;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * 在子线程中以 method 提交表单参数，结果交给 handler：what 1 且 obj 为返回的字符串，失败为 what 0
 */
public class HttpConnect extends ConnectService {

	private List<NameValuePair> mPairs;
	private String mMethod;

	public HttpConnect(Context context, String url, List<NameValuePair> pairs, String method, Handler handler) {
		super(context, url, handler);
		mPairs = pairs;
		mMethod = method;
	}

	@Override
	protected void send(HttpURLConnection conn) throws IOException {
		// The method and output mode must be set before getOutputStream, which starts the request;
		// run reads the response afterwards. Example: pairs a=1 and b="x y" are written as
		// "a=1&b=x+y".
		conn.setRequestMethod(mMethod);
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream os = conn.getOutputStream();
		os.write(URLEncodedUtils.format(mPairs, "UTF-8").getBytes("UTF-8"));
		os.close();
	}
}
