/*
 * Model of per-app traffic use: data lists AppUseInfo entries with free and given amounts as
 * doubles, app name and icon path.
 */
package com.jalvilin.entity;

import java.util.List;

public class TrafficUseInfo {
	public List<AppUseInfo> data;

	public static class AppUseInfo {
		public double freeCount;
		private double giveCount;
		public String appName;
		public String iconFile;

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

		public String getAppName() {
			return appName;
		}

		public void setAppName(String appName) {
			this.appName = appName;
		}

		public String getIconFile() {
			return iconFile;
		}

		public void setIconFile(String iconFile) {
			this.iconFile = iconFile;
		}

		/**
		 * Builds an entry in code from freeCount, giveCount, appName and iconFile, in that order.
		 */
		public AppUseInfo(double freeCount, double giveCount, String appName, String iconFile) {
			this.freeCount = freeCount;
			this.giveCount = giveCount;
			this.appName = appName;
			this.iconFile = iconFile;
		}

		/**
		 * Needed explicitly since declaring the four-argument constructor removes the implicit
		 * no-argument one.
		 */
		public AppUseInfo() {
		}
	}
}
