/*
 * Serializable record of one market app with file links, counts, votes and two nested records,
 * Download and Use, that share one shape. As inner classes, Download and Use are Serializable too
 * and each holds a reference to its enclosing item.
 */
package com.jalvilin.entity;

import java.io.Serializable;
import java.util.List;

/**
 *         GSON请求子类
 * 
 */
public class AppMarketItem implements Serializable {
	/**
	 * Boxed and starting at 0, so it is non-null unless set to null; with adId it is all toString
	 * prints, for example AppMarketItem [ adId=7, record=0].
	 */
	public Integer record = 0;

	public Integer getRecord() {
		return record;
	}

	public void setRecord(Integer record) {
		this.record = record;
	}

	@Override
	public String toString() {
		return "AppMarketItem [ adId=" + adId + ", record=" + record + "]";
	}

	public int adId;
	public String appDescription;

	/**
	 * APK下载地址
	 */
	public String appFile;
	public String appName;
	public double appSize;
	public List<String> attachNames;
	public String author;
	public int categoryId;

	/**
	 * 标识APP类型的ID数组
	 */
	public String[] categoryIds;

	/**
	 * 标识apk类型的名字
	 */
	public String categoryName;

	/**
	 * apk下载信息映射
	 */
	public Download download;

	/**
	 * 下载次数
	 */
	public int downloadTimes;

	/**
	 * Ints here, while Download and Use keep same-named amounts as doubles; getFreeCount and
	 * getGiveCount return these int fields.
	 */
	public int freeCount;
	public int giveCount;

	/**
	 * 图标下载地址
	 */
	public String iconFile;

	/**
	 * 图片下载地址
	 */
	public List<String> imageFiles;

	public int materialId;
	public String materialName;
	/**
	 * APP包名
	 */
	public String packageName;

	/**
	 * 是否为推荐应用
	 */
	public boolean recommend;

	/**
	 * 是否为特A应用
	 */
	public boolean special;

	/**
	 * 推荐星级
	 */
	public int stars;
	public int trafficCount;
	public int trafficTriggerMapId;
	public String updateAt;

	/**
	 * apk使用信息映射
	 */
	public Use use;

	public String version;

	/**
	 * 赞APK
	 */
	public int voteUp = 0;

	/**
	 * 不赞APK
	 */
	public int voteDown = 0;

	/**
	 * 免费APK
	 */
	public int voteFree = 0;

	public int getFreeCount() {
		return freeCount;
	}

	public int getGiveCount() {
		return giveCount;
	}

	/**
	 * Returns iconFile; no separate image-icon field exists.
	 */
	public String getImageIcon() {
		return iconFile;
	}

	public class Download implements Serializable {
		/**
		 * 广告的ID
		 */
		public int adId;

		/**
		 * 文件的下载
		 */
		public String appFile;

		public double freeCount;
		public double giveCount;

		/**
		 * 图标的下载地址
		 */
		public String iconFile;
	}

	public class Use implements Serializable {
		public int adId;
		public String appFile;
		public double freeCount;
		public double giveCount;
		public String iconFile;
	}
}
