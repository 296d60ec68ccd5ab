/*
 * Gson fills data by matching NewsItem's public field names to the JSON keys. The getters only
 * return those fields and add no logic, so any field can also be read or written directly.
 */
package com.jalvilin.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A page of news/index: the items under "data". NewsItem travels to NewsActivity as the
 * Serializable extra "news".
 */
public class News {

	public List<NewsItem> data;

	public static class NewsItem implements Serializable {
		/**
		 * A fixed version id keeps serialized items readable after compatible field changes,
		 * instead of failing with a mismatched computed id.
		 */
		private static final long serialVersionUID = 1L;

		public int materialId;
		public int categoryId;
		public int adId;
		public String title;
		/** 来源 */
		public String author;
		/** 新闻页面的地址 */
		public String contentFile;
		/** 摘要 */
		public String contentQuick;
		public String publishAt;
		public String categoryName;
		/**
		 * Left null by Gson when the key is absent, so code that counts images must handle null.
		 */
		public List<String> imageFiles;
		public int accessTimes;
		public int freeCount;
		public int giveCount;
		public int voteUp;
		public int voteDown;
		public boolean headline;
		/** Set once the row was clicked, so the shown count rises only once. */
		public boolean click;

		public int getAdId() {
			return adId;
		}

		public String getTitle() {
			return title;
		}

		public String getContentQuick() {
			return contentQuick;
		}

		public String getPublishAt() {
			return publishAt;
		}

		public List<String> getImageFiles() {
			return imageFiles;
		}

		public int getAccessTimes() {
			return accessTimes;
		}
	}
}
