/*
 * Model of the personal-info response: data holds one Personal with login name, phone, creator
 * flag, real name, avatar path, weixin, share count and level.
 */
package com.jalvilin.entity;

import java.io.Serializable;

/**
 * 
 * 
 * (个人信息返回类)
 */
public class PersonalInfo {

	public Personal data;

	/**
	 * Static and Serializable, so a Personal can be serialized alone; PersonalInfo itself is not
	 * Serializable.
	 */
	public static class Personal implements Serializable {
		/**
		 * loginName is public with no accessors; shareCount is public yet has both; the rest are
		 * private.
		 */
		public String loginName;
		private String phone;
		private boolean creator;
		private String trueName;
		private String avatarFile;
		private String weixin;
		public int shareCount;
		private int level;

		public String getPhone() {
			return phone;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}

		public boolean isCreator() {
			return creator;
		}

		public void setCreator(boolean creator) {
			this.creator = creator;
		}

		public String getTrueName() {
			return trueName;
		}

		public void setTrueName(String trueName) {
			this.trueName = trueName;
		}

		public String getAvatarFile() {
			return avatarFile;
		}

		public void setAvatarFile(String avatarFile) {
			this.avatarFile = avatarFile;
		}

		public String getWeixin() {
			return weixin;
		}

		public void setWeixin(String weixin) {
			this.weixin = weixin;
		}

		public int getShareCount() {
			return shareCount;
		}

		public void setShareCount(int shareCount) {
			this.shareCount = shareCount;
		}

		public int getLevel() {
			return level;
		}

		public void setLevel(int level) {
			this.level = level;
		}
	}

}
