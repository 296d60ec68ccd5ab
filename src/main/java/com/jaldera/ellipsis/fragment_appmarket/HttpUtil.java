/*
 * Sends GET and POST requests through xUtils HttpUtils with a 20-second timeout and passes each
 * request event on to the caller's RequestCallBack. Each send stores its URL, params, callback and
 * dialog settings in instance fields, so retryRequest can send the last POST again. A GET sets the
 * stored params to null, so a retry after a GET sends nothing. getInstance hands out one shared
 * instance, so a send from any caller replaces the request stored by the one before. Two helpers
 * build JSON request bodies, one from an object through Gson and one from a ready string.
 */
package com.jaldera.ellipsis.fragment_appmarket;

import android.content.DialogInterface;
import android.util.Log;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.Serializable;
import java.nio.charset.UnsupportedCharsetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpUtil {
	/**
	 * 20,000 ms, given to every HttpUtils this class creates.
	 */
	private int connTimeout = 1000 * 20;
	private static final String TAG = "HTTP_STRING";
	private static HttpUtil instance;

	/** 不需要拦截的错误代码 **/
	private static final int NO_HANDLE[] = { 500 };
	/** http client **/
	private DefaultHttpClient client;

	/**
	 * 
	 * @return HttpUtil
	 */
	public static HttpUtil getInstance() {
		// Created on the first call and returned on every later call, so all callers share the
		// stored request fields.
		if (instance == null) {
			instance = new HttpUtil();
		}
		return instance;
	}

	/**
	 * Each map entry becomes one body parameter, and the request goes through sendPOST with no
	 * dismiss listener. mapparams must not be null because entrySet is called on it directly.
	 */
	public void tosendPOST(Map<String, String> mapparams, String url,
			final RequestCallBack<String> callBack, final boolean isShowDialog,
			String showMessage) {
		RequestParams params = new RequestParams();
		// 把Map中的参数逐个作为body参数加入
		Set<java.util.Map.Entry<String, String>> set = mapparams.entrySet();
		Iterator<java.util.Map.Entry<String, String>> it = set.iterator();
		while (it.hasNext()) {
			java.util.Map.Entry<String, String> entry = it.next();
			params.addBodyParameter(entry.getKey(), entry.getValue());
		}
		Log.d("参数",params.toString());
		sendPOST(url, params, callBack, isShowDialog, showMessage, null);
	}

	/**
	 * Shorthand for sendGET with the default loading text and no dismiss listener.
	 */
	public void sendGET(String url, final RequestCallBack<String> callBack,
			final boolean isShowDialog) {
		sendGET(url, callBack, isShowDialog, "正在加载...", null);
	}

	/**
	 * 发送POST请求，并记录本次请求的参数以便重试
	 * 
	 * @param url
	 * @param params
	 * @param callBack
	 *            http请求回调，失败时先回调onFailure
	 * @param isShowDialog
	 *            是否显示等待框（仅记录）
	 * @param showMessage
	 *            等待框内容（仅记录）
	 */
	public void sendPOST(String url, RequestParams params,
			final RequestCallBack<String> callBack, final boolean isShowDialog,
			final String showMessage, final DialogInterface.OnDismissListener mDismissListener) {
		// Stores this request so retryRequest can send it again. Every later send, GET included,
		// overwrites these fields.
		mCallBack = callBack;
		mIsShowDialog = isShowDialog;
		this.mDismissListener = mDismissListener;
		mShowMessage = showMessage;
		mUrl = url;
		mParams = params;
		// Each request gets a new HttpUtils with the 20-second timeout.
		final HttpUtils http = new HttpUtils(connTimeout);
		client = (DefaultHttpClient) http.getHttpClient();
		// The wrapper passes each event to the caller's callback only if that callback is
		// non-null, then lets the base class run.
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						if (callBack != null) {
							callBack.onStart();
						}
						super.onStart();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						if (callBack != null) {
							callBack.onLoading(total, current, isUploading);
						}
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						// The caller's onFailure always runs first. NO_HANDLE only stops the steps
						// after it, so a 500 still reaches the caller here, as in sendGET.
						Log.d(TAG + "状态码", exception.getExceptionCode() + "");
						
						if (callBack != null) {
							callBack.onFailure(exception, msg);
						}
						for (int noHanleCode : NO_HANDLE) {
							if (exception.getExceptionCode() == noHanleCode) {
								return;
							}
						}
						Map<String, Serializable> map = new HashMap<String, Serializable>();
						map.put("code", exception.getExceptionCode());
						
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						DefaultHttpClient httpClient = (DefaultHttpClient) http
								.getHttpClient();
						if (callBack != null) {
							callBack.onSuccess(response);
						}
					}
				});
	}

	/** 上次请求的参数 **/
	private String mUrl;
	private RequestParams mParams;
	private boolean mIsShowDialog;
	private DialogInterface.OnDismissListener mDismissListener;
	private String mShowMessage;
	private RequestCallBack<String> mCallBack;

	/**
	 * 发送GET请求，失败时先回调onFailure
	 * 
	 * @param url
	 * @param callBack
	 *            http请求回调
	 * @param isShowDialog
	 *            是否显示等待框（仅记录）
	 * @param showMessage
	 *            等待框内容（仅记录）
	 */
	public void sendGET(String url, final RequestCallBack<String> callBack,
			final boolean isShowDialog, final String showMessage,
			final DialogInterface.OnDismissListener mDismissListener) {
		// Overwrites the request stored by any earlier send.
		mCallBack = callBack;
		mIsShowDialog = isShowDialog;
		this.mDismissListener = mDismissListener;
		mShowMessage = showMessage;
		mUrl = url;
		// Null params make retryRequest skip a GET, because it only resends when params are
		// present.
		mParams = null;
		HttpUtils http = new HttpUtils(connTimeout);
		// This call takes no params, so any query has to be part of url.
		http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						if (callBack != null) {
							callBack.onStart();
						}
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						if (callBack != null) {
							callBack.onLoading(total, current, isUploading);
						}
					}
					@Override
					public void onFailure(HttpException exception, String msg) {
						Log.d(TAG + "http状态码", exception.getExceptionCode() + "");
						// The caller's onFailure always runs first, as in sendPOST; NO_HANDLE only
						// stops the steps after it.
						if (callBack != null) {
							callBack.onFailure(exception, msg);
						}
						for (int noHanleCode : NO_HANDLE) {
							if (exception.getExceptionCode() == noHanleCode) {
								return;
							}
						}
						
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						// The raw body is logged before the caller sees it.
						Log.d(TAG + "JSON", response.result);
						if (callBack != null) {
							callBack.onSuccess(response);
						}
					}
				});
	}

	/**
	 * 需要发送JSON格式请求时调用 rp.setContentType("application/json");
	 * rp.setBodyEntity(new StringEntity(s, "UTF-8"));
	 * 
	 * @param object
	 * @return RequestParams
	 */
	public RequestParams getJSONRequestParams(Object object) {
		// Returns null if the entity cannot be built, so callers must check before sending. UTF-8
		// is supported on every JVM; the catch covers a charset the entity rejects.
		RequestParams rp = new RequestParams("UTF-8");
		try {
			Gson gson = new Gson();
			// Gson uses the object's field names and leaves out null fields by default. For
			// example, an object with int id = 3 and a null String name becomes {"id":3}.
			String s = gson.toJson(object);
			Log.d("请求json", gson.toJson(object));
			// The JSON text becomes a UTF-8 string entity, and the content type is then marked as
			// application/json.
			rp.setBodyEntity(new StringEntity(s, "UTF-8"));
			rp.setContentType("application/json");
		} catch (UnsupportedCharsetException e) {
			e.printStackTrace();
			Log.d("参数错误", "RequestParams");

			rp = null;
		}
		return rp;
	}

	/**
	 * 需要发送JSON格式请求时调用 rp.setContentType("application/json");
	 * rp.setBodyEntity(new StringEntity(s, "UTF-8"));
	 * 
	 * @param s
	 * @return RequestParams
	 */
	public RequestParams getJSONRequestParams(String s) {
		// The string is sent exactly as given, with no check that it is valid JSON. Like the
		// Object overload, this returns null when the entity cannot be built.
		RequestParams rp = new RequestParams("UTF-8");
		try {
			rp.setBodyEntity(new StringEntity(s, "UTF-8"));
			rp.setContentType("application/json");
		} catch (UnsupportedCharsetException e) {
			e.printStackTrace();
			Log.d("参数错误", "RequestParams");

			rp = null;
		}
		return rp;
	}

	/**
	 * 用上次POST请求的参数和回调重新发送请求
	 */
	public void retryRequest() {
		// Resends only when the stored request was a POST. Before any request, or after a GET,
		// mParams is null and nothing is sent. The stored callback receives all events again.
		if (mParams != null) {
			sendPOST(mUrl, mParams, mCallBack, mIsShowDialog, mShowMessage,
					mDismissListener);
		}
	}
}
