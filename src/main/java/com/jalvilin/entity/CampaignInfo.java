/*
 * Model of a campaign list, filled by GsonUtils.toObject in the campaign services: data holds
 * DataEntity records, one per campaign, with ids, texts, links, image paths, traffic amounts and a
 * draw weight. Fields mix public and private access.
 */
package com.jalvilin.entity;

import java.io.Serializable;
import java.util.List;

/**
 *         GSON请求子类
 * 
 */
public class CampaignInfo {

	/**
	 * Starts null and stays so unless set or filled from the response, so check before iterating.
	 */
	public List<DataEntity> data;

	public void setData(List<DataEntity> data) {
		this.data = data;
	}

	public List<DataEntity> getData() {
		return data;
	}

	/**
	 * Static and Serializable, so one entry can be serialized alone even though CampaignInfo
	 * itself is not Serializable.
	 */
	public static class DataEntity implements Serializable {
		public int adId;

		public String campaignDescription;
		public String campaignName;
		public String clickUrl;
		/**
		 * company is private, so other code goes through getCompany and setCompany.
		 */
		private String company;
		/**
		 * 流量总量
		 */
		private int freeCount;

		/**
		 * 流量赠送
		 */
		private int giveCount;

		/**
		 * 图标文件地址
		 */
		public String iconFile;
		/**
		 * 图片文件地址
		 */
		private String imageFile;

		/**
		 * 广告的物料ID
		 */
		private int materialId;

		/**
		 * 分享URL
		 */
		public String shareUrl;

		/**
		 * triggerId is private with both accessors, while weight below has none and is read as a
		 * public field.
		 */
		private int triggerId;

		/**
		 * 抽取时的权重
		 */
		public int weight;

		public void setMaterialId(int materialId) {
			this.materialId = materialId;
		}

		public void setCampaignName(String campaignName) {
			this.campaignName = campaignName;
		}

		public String getShareUrl() {
			return shareUrl;
		}

		public void setShareUrl(String shareUrl) {
			this.shareUrl = shareUrl;
		}

		public String getCampaignDescription() {
			return campaignDescription;
		}

		public int getTriggerId() {
			return triggerId;
		}

		public void setTriggerId(int triggerId) {
			this.triggerId = triggerId;
		}

		public void setCampaignDescription(String campaignDescription) {
			this.campaignDescription = campaignDescription;
		}

		public void setImageFile(String imageFile) {
			this.imageFile = imageFile;
		}

		public void setClickUrl(String clickUrl) {
			this.clickUrl = clickUrl;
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

		public int getMaterialId() {
			return materialId;
		}

		public String getCampaignName() {
			return campaignName;
		}

		public String getImageFile() {
			return imageFile;
		}

		public String getClickUrl() {
			return clickUrl;
		}

		public int getAdId() {
			return adId;
		}

		/**
		 * freeCount and giveCount are ints here; AppMarketItem.Download holds same-named amounts
		 * as doubles.
		 */
		public int getFreeCount() {
			return freeCount;
		}

		public int getGiveCount() {
			return giveCount;
		}

		public String getIconFile() {
			return iconFile;
		}

		public void setIconFile(String iconFile) {
			this.iconFile = iconFile;
		}

		public String getCompany() {
			return company;
		}

		public void setCompany(String company) {
			this.company = company;
		}

	}
}
