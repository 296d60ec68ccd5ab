// Stand-in for the galribex ad SDK (not served): one native ad row as an adapter fills it, for the
// host's ad view (not in this app) to show.
package com.galribex.natives;

import com.galribex.util.obj.b;

public class NativeAdInfo {

	private b ration;
	/** The ad network's own object that produced this ad. */
	private Object origin;
	private String id;
	private String adLogoFlag;
	private String adIconFlag;
	private String title;
	private String description;
	private String imageUrl;
	private int imageWidth;
	private int imageHeight;
	private String iconUrl;
	private int iconWidth;
	private int iconHeight;

	public void setRation(b ration) {
		this.ration = ration;
	}

	public void setOrigin(Object origin) {
		this.origin = origin;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setAdLogoFlag(String adLogoFlag) {
		this.adLogoFlag = adLogoFlag;
	}

	public void setAdIconFlag(String adIconFlag) {
		this.adIconFlag = adIconFlag;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public int getIconWidth() {
		return iconWidth;
	}

	public void setIconWidth(int iconWidth) {
		this.iconWidth = iconWidth;
	}

	public int getIconHeight() {
		return iconHeight;
	}

	public void setIconHeight(int iconHeight) {
		this.iconHeight = iconHeight;
	}
}
