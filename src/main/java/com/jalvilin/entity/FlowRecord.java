/*
 * Model of a list of flow records, each with a subject, a boolean state, a given amount as a
 * double, an ad id and a record time as text.
 */
package com.jalvilin.entity;

import java.util.List;

public class FlowRecord {
	public  List<FlowInfo> data;

	public   static  class FlowInfo {
		public String getSubject() {
			return subject;
		}

		public void setSubject(String subject) {
			this.subject = subject;
		}

		public String subject;
		public boolean state;
		public double giveCount;
		/**
		 * adId alone is private and reached through getAdId and setAdId; the other fields are
		 * public and have accessors as well.
		 */
		private int adId;

		public int getAdId() {
			return adId;
		}

		public void setAdId(int adId) {
			this.adId = adId;
		}

		public String recordAt;


		public double getGiveCount() {
			return giveCount;
		}

		public void setGiveCount(double giveCount) {
			this.giveCount = giveCount;
		}

		public boolean getState() {
			return this.state;
		}

		public void setState(boolean state) {
			this.state = state;
		}
		public String getRecordAt() {
			return this.recordAt;
		}

		public void setRecordAt(String recordAt) {
			this.recordAt = recordAt;
		}
	}
}
