/*
 * Shows one news entry with a title, lead image, relative publish time and view count, and opens
 * NewsActivity when tapped. setNewsItem must run before any tap, because the click handler reads
 * item. The first tap on an instance raises the shown count by one. On mobile data every tap also
 * stores the app's traffic byte total in ConstantData.flowBegin before the detail screen starts.
 */
package com.jaldera.ellipsis.widget;

import android.annotation.SuppressLint;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvilin.R;
import com.jaldera.ellipsis.activity.MainActivity;
import com.jaldera.ellipsis.activity.NewsActivity;
import com.jaldera.ellipsis.constant.ConstantData;
import com.jaldera.ellipsis.model.News;
import com.jaldera.ellipsis.util.CacheUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *
 * 新闻映射到View的Item
 */
public class NewsItemLinearLayout extends LinearLayout{

	private Context mContext;
	private View mView;
	private LinearLayout layout;
	private TextView titleTv;
	private ImageView imageView;
	private TextView dateTv;
	private TextView timesTv;
	private News.NewsItem item;
	/**
	 * Set by the first tap, so the displayed count goes up by one only once per view instance.
	 */
	private boolean click = false;
	
	public NewsItemLinearLayout(Context context) {
		super(context);
		this.mContext = context;
		init();
	}

	
	private void init() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 获取资源View
		mView = inflater.inflate(R.layout.free_news_item, this);
		layout = (LinearLayout) mView.findViewById(R.id.free_news_item);
		titleTv = (TextView) mView.findViewById(R.id.free_news_title);
		imageView = (ImageView) mView.findViewById(R.id.free_news_image);
		dateTv = (TextView) mView.findViewById(R.id.free_news_date);
		timesTv = (TextView) mView.findViewById(R.id.free_news_time);
		layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!click){
					// The addition happens before the string join, so a count of 12 shows as 13.
					// The item's stored count is left as it was.
					timesTv.setText(item.getAccessTimes()+1+"人看过");
					click = true;
				}
				// The byte snapshot is skipped when there is no active network or the network is
				// not mobile. A failed package lookup is only printed, and the screen still opens.
				NetworkInfo netWorkInfo = MainActivity.connManager.getActiveNetworkInfo();
				if(netWorkInfo!=null&&netWorkInfo.getType()==ConnectivityManager.TYPE_MOBILE){
					try {
						PackageInfo info = mContext.getPackageManager().getPackageInfo("com.jalvilin",0);
						int uid = info.applicationInfo.uid;
						long rx = TrafficStats.getUidRxBytes(uid);
						long tx = TrafficStats.getUidTxBytes(uid);
						long flow = (rx+tx);
						Log.i("flowNews", "开始时的流量为"+flow);
						ConstantData.flowBegin = flow;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}
				Intent intent =new Intent(mContext,NewsActivity.class); 
				Bundle bundle = new Bundle();
				bundle.putSerializable("news", item);
				intent.putExtras(bundle);
				mContext.startActivity(intent); 			
			}
		});
	}
	
	/**
	 * Requires at least one image file, because get(0) on an empty list throws here without being
	 * caught. A null publishAt throws inside calculateTime.
	 */
	public void setNewsItem(News.NewsItem item){
		this.item = item;
		titleTv.setText(item.getTitle());
		CacheUtil.imageLoader(item.getImageFiles().get(0),imageView);
		dateTv.setText(calculateTime(item.getPublishAt()));
		timesTv.setText(item.getAccessTimes()+"人看过");
	}
	@SuppressLint("SimpleDateFormat")
	private String calculateTime(String createAt){
		if(!createAt.equals("")){
			SimpleDateFormat df  =   new   SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
			String currentTime = df.format(new Date());
			try {
				Date nowDate = df.parse(currentTime);
				Date beginDate = df.parse(createAt);
				long millionSeconds = nowDate.getTime()-beginDate.getTime();
				long days = millionSeconds/(1000*3600*24);
				if(days>0){
					return days+"天前";
				}
				// days is 0 whenever this line runs, so hours is the total number of whole hours.
				// A publish time in the future makes every value negative and ends in the just-now
				// text.
				long hours = millionSeconds/(1000*3600)-24*days;
				if(hours>0){
					return hours+"小时前";
				}
				long min = millionSeconds/(1000*60)-24*days*60-hours*60;
				if(min>0){
					return min+"分钟前";
				}else {
					return "刚刚";
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return "";	
	}
}
