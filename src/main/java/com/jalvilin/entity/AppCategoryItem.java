/*
 * One app category: its id, name, parent id and sort position.
 */
package com.jalvilin.entity;

/**
 * 
 * GSON请求子类
 */
public class AppCategoryItem {
	public int categoryId;
	public String categoryName;
	public int parentId;
	public int sort;
}
