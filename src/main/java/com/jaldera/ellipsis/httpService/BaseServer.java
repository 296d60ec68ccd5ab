/*
 * Turns a subclass's public fields into HTTP parameters and sends them via HttpData to a fixed
 * base address plus the path from getUrl. Fields are read by reflection when get or post runs, so
 * a subclass must set them beforehand.
 */
package com.jaldera.ellipsis.httpService;

import com.jaldera.ellipsis.httpService.http.HttpCallBack;
import com.jaldera.ellipsis.httpService.http.HttpData;
import com.jaldera.ellipsis.httpService.http.HttpParams;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;

public abstract class BaseServer {

	/**
	 * 根据子类成员得到HTTP请求参数
	 */
	public HttpParams getParams() {
		HttpParams params = new HttpParams();
		// getFields returns only public fields, inherited ones included, so private or
		// package-private fields never become parameters.
		Field[] fields = getClass().getFields(); // 子类成员变量

		for (Field field : fields) {
			try {

				// Matches on the type's string form; a primitive int field prints as "int", falls
				// through both branches and is skipped.
				if (field.getGenericType().toString()
						.equals("class java.lang.String")
						|| field.getGenericType().toString()
								.equals("class java.lang.Integer")) {
					if (null != field.get(this)) {
						try {
							params.addQueryStringParameter(field.getName(),
									URLEncoder.encode(
											String.valueOf(field.get(this)),
											"UTF-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				} else if (field.getGenericType().toString()
						.equals("class java.io.File")) {
					// A file is attached as a body parameter only when it exists on disk.
					if (((File) field.get(this)).exists()) {
						params.addBodyParameter(field.getName(),
								(File) field.get(this));
					}
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}

		return params;
	}

	abstract String getUrl();

	protected void get(HttpCallBack callBack) {
		HttpParams params = getParams();
		HttpData.get("https://m.service.example/1.b.1" + getUrl(), params, callBack);
	}

	protected void post(HttpCallBack callBack) {
		HttpParams params = getParams();
		HttpData.post("https://m.service.example/1.b.1" + getUrl(), params, callBack);
	}

}
