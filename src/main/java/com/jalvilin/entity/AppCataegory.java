/*
 * Wraps the list of AppCategoryItem entries held in its data field.
 */
package com.jalvilin.entity;

import java.util.List;

/**
 * 
 * 
 * 用于管理App的类型
 */
public class AppCataegory {
	public List<AppCategoryItem> data;
}
