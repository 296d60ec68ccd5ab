/*
 * Adds public setters to the jalvilin News.NewsItem so that FreeNewsUtil can fill an item field by
 * field. Each setter writes the inherited field directly, with no checks, and an instance can be
 * used wherever News.NewsItem is expected.
 */
package com.jaldera.ellipsis.model;

import com.jalvilin.entity.News;

import java.util.List;

/**
 * The older tree's news item: the jalvilin News.NewsItem, with the setters FreeNewsUtil fills it
 * through.
 */
public class NewsItem extends News.NewsItem {
	private static final long serialVersionUID = 1L;

	public void setMaterialId(int materialId) {
		this.materialId = materialId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public void setAdId(int adId) {
		this.adId = adId;
	}

	public void setFreeCount(int freeCount) {
		this.freeCount = freeCount;
	}

	public void setGiveCount(int giveCount) {
		this.giveCount = giveCount;
	}

	public void setVoteUp(int voteUp) {
		this.voteUp = voteUp;
	}

	public void setVoteDown(int voteDown) {
		this.voteDown = voteDown;
	}

	public void setAccessTimes(int accessTimes) {
		this.accessTimes = accessTimes;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setContentFile(String contentFile) {
		this.contentFile = contentFile;
	}

	public void setPublishAt(String publishAt) {
		this.publishAt = publishAt;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	/**
	 * Stores the given list itself, not a copy, so later changes to that list show in the item.
	 */
	public void setImageFiles(List<String> imageFiles) {
		this.imageFiles = imageFiles;
	}

	/**
	 * The flag is written as given; nothing here keeps a single item marked as headline.
	 */
	public void setHeadline(boolean headline) {
		this.headline = headline;
	}
}
