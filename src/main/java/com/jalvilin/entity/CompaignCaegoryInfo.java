/*
 * Model that GetCampaignCategoryService fills from the /categories/campaign response: fileServer
 * plus a list of DataEntity entries, each with category id, name, icon path and sort value. Every
 * field is private, so other code reads and writes through the accessors.
 */
package com.jalvilin.entity;

import java.util.List;

/**
 *         GSON请求子类
 * 各种广告的类型
 */
public class CompaignCaegoryInfo {

	private String fileServer;
	private List<DataEntity> data;

	public void setFileServer(String fileServer) {
		this.fileServer = fileServer;
	}

	public void setData(List<DataEntity> data) {
		this.data = data;
	}

	public String getFileServer() {
		return fileServer;
	}

	public List<DataEntity> getData() {
		return data;
	}

	public static class DataEntity {
		private int categoryId;
		private String categoryName;
		private String iconFile;

		/**
		 * sort is kept as received; nothing here orders data by it.
		 */
		public int getSort() {
			return sort;
		}

		public void setSort(int sort) {
			this.sort = sort;
		}

		private int sort;

		public void setCategoryId(int categoryId) {
			this.categoryId = categoryId;
		}

		public void setCategoryName(String categoryName) {
			this.categoryName = categoryName;
		}

		public void setIconFile(String iconFile) {
			this.iconFile = iconFile;
		}

		public int getCategoryId() {
			return categoryId;
		}

		public String getCategoryName() {
			return categoryName;
		}

		public String getIconFile() {
			return iconFile;
		}
	}

}
