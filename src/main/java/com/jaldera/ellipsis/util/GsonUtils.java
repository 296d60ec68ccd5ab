package com.jaldera.ellipsis.util;

import com.google.gson.Gson;

public class GsonUtils {
	
	/**
	 * json字符串 转换成对象 
	 * @param object
	 * @param objectClass
	 */
	public static <T> Object toObject(String object,Class<T> objectClass) {
		Gson gson = new Gson();
		return gson.fromJson(object, objectClass);
	}
}
