/*
 * Gson parses the app list reply into the code and the data items.
 */
package com.jalvilin.entity;

import java.util.List;

/**
 * 
 * GSON请求子类：应用列表接口的返回
 */
public class AppInfo {
	public int code;
	public List<AppMarketItem> data;
}
