// Stand-in for the youmi ad SDK (not served): told how a banner request went.
package net.youmi.android.normal.banner;

public interface BannerViewListener {
	void onRequestSuccess();

	void onSwitchBanner();

	void onRequestFailed();
}
