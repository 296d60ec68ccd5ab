/*
 * Performs one HTTP request on its own thread and reports the result to a Handler. A 2xx answer
 * sends what 1 with the body decoded as UTF-8, and any other code or any exception sends what 0.
 * Subclasses change the request only through send, which runs after the timeouts are set and
 * before the response code is read.
 */
package com.jaldera.ellipsis.util.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.jaldera.ellipsis.util.StreamTool;
import com.jalvilin.util.StringUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在子线程中 GET 请求 url，结果交给 handler：what 1 且 obj 为返回的字符串，失败为 what 0
 */
public class ConnectService extends Thread {

	private Context mContext;
	private String mUrl;
	private Handler mHandler;

	public ConnectService(Context context, String url, Handler handler) {
		mContext = context;
		mUrl = url;
		mHandler = handler;
	}

	/**
	 * token 为 1 时在 url 上加上用户的 accesstoken
	 */
	public ConnectService(Context context, String url, int token, Handler handler) {
		// Only token 1 rewrites the URL through StringUtil.dealPath with the context; any other
		// value keeps the URL as given.
		this(context, token == 1 ? StringUtil.dealPath(url, context) : url, handler);
	}

	@Override
	public void run() {
		Message msg = Message.obtain();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
			conn.setConnectTimeout(25000);
			conn.setReadTimeout(25000);
			send(conn);
			// Integer division groups codes by their hundreds, so 200 through 299 count as
			// success, while 304 gives 3 and is reported as a failure.
			if (conn.getResponseCode() / 100 == 2) {
				msg.what = 1;
				msg.obj = new String(StreamTool.read(conn.getInputStream()), "UTF-8");
			} else {
				msg.what = 0;
			}
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = 0;
		}
		// Exactly one message is sent per run, after either the success path or the failure path.
		mHandler.sendMessage(msg);
	}

	/** What the request sends before its answer is read: nothing for a GET. */
	protected void send(HttpURLConnection conn) throws IOException {
	}
}
