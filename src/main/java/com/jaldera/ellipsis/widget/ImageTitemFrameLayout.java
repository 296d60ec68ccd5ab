/*
 * Shows one news headline as an image with a title, and opens NewsActivity with the stored item
 * when the headline container is tapped. setNewsInfo must run before any tap, because the click
 * handler passes the stored item on. On a mobile data connection the tap first stores the app's
 * traffic byte count in the shared ConstantData.flowBegin, using the static
 * MainActivity.connManager.
 */
package com.jaldera.ellipsis.widget;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvilin.R;
import com.jaldera.ellipsis.activity.MainActivity;
import com.jaldera.ellipsis.activity.NewsActivity;
import com.jaldera.ellipsis.constant.ConstantData;
import com.jaldera.ellipsis.model.News;
import com.jaldera.ellipsis.util.CacheUtil;

/**
 * 
 * 新闻映射到View的Item
 */
public class ImageTitemFrameLayout extends FrameLayout implements
		View.OnClickListener {

	private Context mContext;
	private View mView;
	private FrameLayout news_headlines;
	private ImageView image_carousel_image;
	private TextView news_headlines_content;

	private int currentPage = 0;

	private int adId;
	private int firstDownX;
	private News.NewsItem item;
	private int voteUp;
	private int voteDown;

	/**
	 * The title is set before the image loads, so a failing load still leaves the title shown. One
	 * such failure is an empty image list, where get(0) throws. Any exception is only printed.
	 */
	public void setNewsInfo(News.NewsItem item) {
		this.item = item;
		this.news_headlines_content.setText(item.getTitle());

		try {
			CacheUtil.imageLoader(item.getImageFiles().get(0),
					image_carousel_image);
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	public void setImage(String imgUrl) {

		try {
			CacheUtil.imageLoader(imgUrl, image_carousel_image);
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Stores the id in adId without calling super.setId, so the view's own id, and with it
	 * getId(), stays unchanged.
	 */
	@Override
	public void setId(int id) {

		this.adId = id;
	}

	public void setWidth(int width) {
		// LayoutParams resolves to FrameLayout.LayoutParams here. Setting the params back makes
		// the new width take effect in the next layout pass.
		LayoutParams laParams = (LayoutParams) news_headlines.getLayoutParams();
		laParams.width = width;
		news_headlines.setLayoutParams(laParams);
	}

	public ImageTitemFrameLayout(Context context) {
		super(context);
		this.mContext = context;

		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 获取资源View
		mView = inflater.inflate(R.layout.image_t_item, this);
		news_headlines = (FrameLayout) mView
				.findViewById(R.id.news_headlines_item);
		image_carousel_image = (ImageView) mView
				.findViewById(R.id.image_carousel_image);
		news_headlines_content = (TextView) mView
				.findViewById(R.id.news_headlines_content);

		news_headlines.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.news_headlines_item:

			// MainActivity.connManager must already be set before this read. With no active
			// network, or any network type other than mobile, the byte snapshot is skipped.
			NetworkInfo netWorkInfo = MainActivity.connManager
					.getActiveNetworkInfo();
			if (netWorkInfo != null
					&& netWorkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				try {
					PackageInfo info = mContext.getPackageManager()
							.getPackageInfo("com.jalvilin", 0);
					int uid = info.applicationInfo.uid;
					// TrafficStats counts bytes per uid since boot, so received plus sent gives
					// the app's running total at the moment of the tap.
					long rx = TrafficStats.getUidRxBytes(uid);
					long tx = TrafficStats.getUidTxBytes(uid);
					long flow = (rx + tx);
					Log.i("flowNews", "开始时的流量为" + flow);
					ConstantData.flowBegin = flow;
				} catch (PackageManager.NameNotFoundException e) {
					// If the package lookup fails, the error is only printed, flowBegin keeps its
					// old value, and the detail screen still opens.
					e.printStackTrace();
				}
			}
			Intent intent = new Intent(mContext, NewsActivity.class);
			Bundle bundle = new Bundle();
			// The item travels as a Serializable extra under the key "news", so the receiving
			// screen must read it with that key.
			bundle.putSerializable("news", item);
			intent.putExtras(bundle);
			mContext.startActivity(intent);

			break;

		}

	}

}
