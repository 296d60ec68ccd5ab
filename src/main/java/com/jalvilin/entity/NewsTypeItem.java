/*
 * Plain Gson row whose field names must match the reply's keys.
 */
package com.jalvilin.entity;

/**
 * One news category of categories/news.
 */
public class NewsTypeItem {
	public int categoryId;
	public String name;
	public String imgUrl;
	public int sort;
}
