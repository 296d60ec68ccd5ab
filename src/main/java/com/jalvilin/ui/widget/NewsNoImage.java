/*
 * A text-only news row showing a title, a relative publish time and a view count, with a divider
 * that setAd makes visible. A tap raises the shown count once and greys the title. On a mobile
 * network it also records the app's byte total in Data.flowBegin, then opens NewsActivity with the
 * item under the key news.
 */
package com.jalvilin.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvilin.R;
import com.jalvilin.constant.Data;
import com.jalvilin.entity.AdInfo;
import com.jalvilin.entity.News;
import com.jalvilin.ui.activity.MainActivity;
import com.jalvilin.ui.activity.NewsActivity;
import com.jalvilin.util.DateUtil;

public class NewsNoImage extends LinearLayout implements View.OnClickListener {
	private Context mContext;

	private News.NewsItem item;

	private AdInfo.Ad mAd;

	private View mView;
	private LinearLayout news_noimage_linearlayout;
	private TextView news_noimage_title;
	private TextView date;
	private TextView times;

	private View lineView;

	/**
	 * Guards the view count so that repeated taps on the same row add one only once.
	 */
	private boolean click = false;

	/**
	 * Must run before a tap, since onClick reads item's accessTimes and passes item on.
	 */
	public void setNewsItem(News.NewsItem item) {
		this.item = item;
		news_noimage_title.setText(item.title);
		date.setText(DateUtil.calculateTime(item.publishAt));
		times.setText(item.accessTimes + "人看过");
	}

	public void setAd(AdInfo.Ad ad) {
		mAd = ad;
		lineView.setVisibility(VISIBLE);
	}

	public NewsNoImage(Context context) {
		super(context);
		mContext = context;
		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mView = inflater.inflate(R.layout.news_no_image, this);
		news_noimage_linearlayout = (LinearLayout) mView
				.findViewById(R.id.news_noimage_linearlayout);
		news_noimage_title = (TextView) mView.findViewById(R.id.news_title);
		date = (TextView) mView.findViewById(R.id.news_date);
		times = (TextView) mView.findViewById(R.id.news_times);
		lineView = findViewById(R.id.line_view);

		news_noimage_linearlayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.news_noimage_linearlayout:
			// The count is redrawn from item.accessTimes + 1 rather than from the shown text, so
			// with accessTimes 41 the row shows 42 however often it is tapped.
			if (!click) {
				times.setText((item.accessTimes + 1) + "人看过");
				click = true;
			}
			// The title stays grey for the life of this view.
			news_noimage_title.setTextColor(Color.parseColor("#999999"));
			NetworkInfo info = MainActivity.connManager.getActiveNetworkInfo();
			// Only mobile connections record the byte mark; on Wi-Fi, or with no active network,
			// the article still opens.
			if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) { // 移动网络通信
				try {
					PackageInfo pi = this.mContext.getPackageManager()
							.getPackageInfo("com.jalvilin", 0);
					int uid = pi.applicationInfo.uid;
					long rxBefore = TrafficStats.getUidRxBytes(uid);
					long txBefore = TrafficStats.getUidTxBytes(uid);
					long flow = rxBefore + txBefore;
					Log.i("flowNews", "开始时的流量为" + flow);
					Data.flowBegin = flow;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}

			Intent intent = new Intent(mContext, NewsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("news", item);
			intent.putExtras(bundle);
			mContext.startActivity(intent);

			break;
		}
	}

}
