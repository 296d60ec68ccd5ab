/*
 * Model of a friend list: data holds Friend entries pairing sender and receiver ids with a
 * relation flag, record and creation times as text, a phone, a real name, and free and given
 * amounts as doubles.
 */
package com.jalvilin.entity;

import java.util.List;

/**
 *         GSON请求子类
 */
public class FriendInfo {

	public List<Friend> data;

	/**
	 * Gson uses the no-arg constructor and fills the fields by name; getters play no part
	 * in parsing.
	 */
	public static class Friend {
		private int senderId;
		private int receiverId;
		public boolean relation;
		private String recordAt;
		/**
		 * createAt has no getter or setter, unlike recordAt, and is reachable only as a public
		 * field.
		 */
		public String createAt;
		public String phone;
		private String trueName;
		public double freeCount;
		public double giveCount;

		public int getSenderId() {
			return senderId;
		}

		public void setSenderId(int senderId) {
			this.senderId = senderId;
		}

		public int getReceiverId() {
			return receiverId;
		}

		public void setReceiverId(int receiverId) {
			this.receiverId = receiverId;
		}

		public boolean getRelation() {
			return relation;
		}

		public void setRelation(boolean relation) {
			this.relation = relation;
		}

		public String getRecordAt() {
			return recordAt;
		}

		public void setRecordAt(String recordAt) {
			this.recordAt = recordAt;
		}

		public String getPhone() {
			return phone;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}

		public String getTrueName() {
			return trueName;
		}

		public void setTrueName(String trueName) {
			this.trueName = trueName;
		}

		public double getFreeCount() {
			return freeCount;
		}

		public void setFreeCount(double freeCount) {
			this.freeCount = freeCount;
		}

		public double getGiveCount() {
			return giveCount;
		}

		public void setGiveCount(double giveCount) {
			this.giveCount = giveCount;
		}

		/**
		 * Kept explicitly because declaring the eight-argument constructor removes Java's implicit
		 * no-argument one.
		 */
		public Friend() {
		}

		/**
		 * Sets every field except createAt, which stays null, in the order sender, receiver,
		 * relation, recordAt, phone, trueName, freeCount, giveCount.
		 */
		public Friend(int senderId, int receiverId, boolean relation, String recordAt, String phone, String trueName, double freeCount, double giveCount) {
			this.senderId = senderId;
			this.receiverId = receiverId;
			this.relation = relation;
			this.recordAt = recordAt;
			this.phone = phone;
			this.trueName = trueName;
			this.freeCount = freeCount;
			this.giveCount = giveCount;
		}
	}


}
