package com.jaldera.ellipsis.util.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.jaldera.ellipsis.util.StreamTool;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * 在子线程中以 method 提交表单参数，结果交给 handler：what 1 且 obj 为返回的字符串，失败为 what 0
 */
public class HttpConnect extends Thread {

	private Context mContext;
	private String mUrl;
	private List<NameValuePair> mPairs;
	private String mMethod;
	private Handler mHandler;

	public HttpConnect(Context context, String url, List<NameValuePair> pairs, String method, Handler handler) {
		mContext = context;
		mUrl = url;
		mPairs = pairs;
		mMethod = method;
		mHandler = handler;
	}

	@Override
	public void run() {
		Message msg = Message.obtain();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
			conn.setConnectTimeout(25000);
			conn.setReadTimeout(25000);
			conn.setRequestMethod(mMethod);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream os = conn.getOutputStream();
			os.write(URLEncodedUtils.format(mPairs, "UTF-8").getBytes("UTF-8"));
			os.close();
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
		mHandler.sendMessage(msg);
	}
}
