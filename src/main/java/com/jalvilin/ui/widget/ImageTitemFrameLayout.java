/*
 * A headline tile that shows one news item's image and title. setNewsInfo or setImage fill it, and
 * a tap opens NewsActivity with the stored item passed as a serializable extra under the key news.
 * On a mobile connection the tap first sums this app's received and sent bytes from TrafficStats
 * and stores the total in Data.flowBegin before launching.
 */
package com.jalvilin.ui.widget;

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
import com.jalvilin.constant.Data;
import com.jalvilin.entity.News;
import com.jalvilin.ui.activity.MainActivity;
import com.jalvilin.ui.activity.NewsActivity;
import com.jalvilin.util.CacheUtil;

public class ImageTitemFrameLayout extends FrameLayout implements View.OnClickListener {
	private Context mContext;

	private News.NewsItem item;

	private View mView;
	private FrameLayout news_headlines;
	private ImageView image_carousel_image;
	private TextView news_headlines_content;

	public void setNewsInfo(News.NewsItem item) {
		this.item = item;
		news_headlines_content.setText(item.title);
		// An item with no images makes get(0) throw; the exception is caught and printed, so the
		// title set above still shows and the image is left as it was.
		try {
			CacheUtil.imageLoader(item.imageFiles.get(0),image_carousel_image);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setImage(String imgUrl) {
		try {
			CacheUtil.imageLoader(imgUrl,image_carousel_image);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    @Override
    public void setId(int Id){
    	
    }
	
	/**
	 * news_headlines' parent must supply FrameLayout.LayoutParams, or the cast fails.
	 */
	public void setWidth(int Width){
		LayoutParams laParams = (LayoutParams) news_headlines.getLayoutParams();
		laParams.width=Width;
		news_headlines.setLayoutParams(laParams);

	}

	public ImageTitemFrameLayout(Context context) {
		super(context);
		mContext = context;
		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.image_t_item, this);
		news_headlines = (FrameLayout) mView.findViewById(R.id.news_headlines_item);
		image_carousel_image = (ImageView) mView.findViewById(R.id.image_carousel_image);
		news_headlines_content = (TextView) mView.findViewById(R.id.news_headlines_content);
		news_headlines.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.news_headlines_item:
			// MainActivity.connManager is read statically, so it must be set before any tile is
			// tapped.
			NetworkInfo info = MainActivity.connManager.getActiveNetworkInfo();
			if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) { // 移动网络通信
				try {
					// Looks up this app's own package to get its uid; TrafficStats byte counts for
					// that uid cover traffic since boot, so the total is a starting mark and not a
					// per-article figure.
					PackageInfo dotsPi = this.mContext.getPackageManager().getPackageInfo("com.jalvilin", 0);
					int dotsUid = dotsPi.applicationInfo.uid;
					long dotsRxBefore = TrafficStats.getUidRxBytes(dotsUid);
					long dotsTxBefore = TrafficStats.getUidTxBytes(dotsUid);
					long flow = dotsRxBefore + dotsTxBefore;
					Log.i("flowNews", "开始时的流量为" + flow);
					Data.flowBegin = flow;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}

			Intent intentnews_headline = new Intent(mContext,
					NewsActivity.class);
			Bundle bundlenews_headline = new Bundle();
			// setNewsInfo must have run first, or a null item is sent.
			bundlenews_headline.putSerializable("news", item);
			intentnews_headline.putExtras(bundlenews_headline);
			mContext.startActivity(intentnews_headline);
			break;
		}
	}
}
