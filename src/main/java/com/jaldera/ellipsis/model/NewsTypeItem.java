/*
 * Adds setters to the jalvilin NewsTypeItem that write its inherited fields directly, so the
 * category, name, image URL and sort order can be set one by one.
 */
package com.jaldera.ellipsis.model;

/**
 * The older tree's news category: the jalvilin one, with the setters the older NewsFragment uses.
 */
public class NewsTypeItem extends com.jalvilin.entity.NewsTypeItem {

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}
}
