/*
 * Base listener whose start, success and failure hooks do nothing, so a subclass overrides only
 * the events it needs.
 */
package com.jaldera.ellipsis.httpService.http;

import com.lidroid.xutils.exception.HttpException;

public class HttpCallBack {
	/** 请求开始时调用 */
	public void onStart() {
	}

	/**
	 * 请求成功时调用
	 */
	public void onSuccess(Object t) {
	}

	/**
	 * 请求失败时调用
	 * 
	 */
	public void onFailure(HttpException e, String strMsg) {
	}
}
