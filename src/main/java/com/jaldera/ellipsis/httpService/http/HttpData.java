/*
 * get and post both go through send. send builds a new xUtils HttpUtils with the 20-second timeout
 * and adapts its RequestCallBack<String> to HttpCallBack. onStart is forwarded, onSuccess passes
 * only the response body string, and onFailure passes the exception and message unchanged.
 */
package com.jaldera.ellipsis.httpService.http;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 用 xUtils 发送请求：返回的字符串交给 HttpCallBack.onSuccess，失败交给 onFailure
 */
public class HttpData {

	/** 连接超时 20 秒 */
	private static final int CONN_TIMEOUT = 1000 * 20;

	public static void get(String url, HttpParams params, HttpCallBack callBack) {
		send(HttpRequest.HttpMethod.GET, url, params, callBack);
	}

	public static void post(String url, HttpParams params, HttpCallBack callBack) {
		send(HttpRequest.HttpMethod.POST, url, params, callBack);
	}

	private static void send(HttpRequest.HttpMethod method, String url, HttpParams params,
			final HttpCallBack callBack) {
		// A new HttpUtils for each call means no client settings carry over between requests.
		new HttpUtils(CONN_TIMEOUT).send(method, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				callBack.onStart();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Only the body reaches the caller; the status code and headers in responseInfo
				// are dropped.
				callBack.onSuccess(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				callBack.onFailure(error, msg);
			}
		});
	}
}
