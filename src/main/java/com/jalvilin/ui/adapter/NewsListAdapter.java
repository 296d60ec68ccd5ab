/*
 * Supplies a news list in which each row's layout depends on how many images the item has, with a
 * banner ad added to some rows. getView fills in the title, a relative publish time and the view
 * count. It also sets a click handler that logs the click, raises the shown count once per item,
 * stores a mobile-traffic baseline in Data.flowBegin and opens NewsActivity with the item. The
 * adapter keeps the caller's list by reference, so the caller's later changes show once the
 * adapter is notified.
 */
package com.jalvilin.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvilin.R;
import com.jalvilin.app.JalvilinApplication;
import com.jalvilin.constant.Data;
import com.jalvilin.constant.Havior;
import com.jalvilin.constant.Tab;
import com.jalvilin.entity.AdInfo;
import com.jalvilin.entity.News;
import com.jalvilin.ui.activity.MainActivity;
import com.jalvilin.ui.activity.NewsActivity;
import com.jalvilin.util.CacheUtil;
import com.jalvilin.util.CommonUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.youmi.android.normal.banner.BannerManager;
import net.youmi.android.normal.banner.BannerViewListener;

public class NewsListAdapter extends BaseAdapter{
	private Context mContext;
	private List<News.NewsItem> mList;
	private List<AdInfo.Ad> mAds;
	private static final String TAG = 
			"NewsListAdapter";
	
	public NewsListAdapter(Context context, List<News.NewsItem> list){
		mContext = context;
		mList = new ArrayList<News.NewsItem>();
		mList = list;
	}
	public NewsListAdapter(Context context, List<News.NewsItem> list, List<AdInfo.Ad> ads){
		mContext = context;
		mList = new ArrayList<News.NewsItem>();
		mList = list;
		mAds = new ArrayList<AdInfo.Ad>();
		mAds = ads;
	}
	

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint({ "InflateParams", "WrongViewCast" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row. Items with three or more images use the three-image layout
		// and load the first three images, items with one or two use the single-image layout with
		// the first image, and items with none use the text-only layout.
		View view = null;
		if(mList.get(position).imageFiles.size() == 0){
			view = LayoutInflater.from(mContext).inflate(R.layout.news_no_image, null);
		}
		else if(mList.get(position).imageFiles.size() >= 3){
			view = LayoutInflater.from(mContext).inflate(R.layout.news_stree_image, null);
			ImageView image1 = (ImageView) view.findViewById(R.id.news_stree_image1);
			ImageView image2 = (ImageView) view.findViewById(R.id.news_stree_image2);
			ImageView image3 = (ImageView) view.findViewById(R.id.news_stree_image3);
			CacheUtil.imageLoader(mList.get(position).imageFiles.get(0), image1);
			CacheUtil.imageLoader(mList.get(position).imageFiles.get(1), image2);
			CacheUtil.imageLoader(mList.get(position).imageFiles.get(2), image3);
		}
		else {
			view = LayoutInflater.from(mContext).inflate(R.layout.free_news_item, null);
			ImageView image = (ImageView) view.findViewById(R.id.free_news_image);
			CacheUtil.imageLoader(mList.get(position).imageFiles.get(0), image);
		}
		// Banners go into rows 3, 6, 9 and so on, never row 0. The ll_banner lookup and addView
		// happen only when the banner view is non-null.
		if((position % 3 == 0) && position != 0){	
			// 实例化广告条
			  		View bannerView = BannerManager.getInstance(mContext).getBannerView(new BannerViewListener() {
	
			  			@Override
			  			public void onRequestSuccess() {
			  				Log.d(TAG, "请求广告条成功");
				  		}
					
			  			@Override
			  			public void onSwitchBanner() {
			  				Log.d(TAG, "广告条切换");
			  			}
					
			  			@Override
			  			public void onRequestFailed() {
			  				Log.d(TAG, "请求广告条失败");
			  			}
				  		});
			  		
			  	// 将广告条加入到布局中
			  		LinearLayout layout = (LinearLayout) view.findViewById(R.id.ll_banner);
			  		if(bannerView != null){
			  			layout.addView(bannerView);
			  		}  
	    }
		
		// These ids are looked up in whichever layout was inflated, so all three row layouts must
		// define content, news_title, news_date and news_times.
		final LinearLayout content = (LinearLayout) view.findViewById(R.id.content);
		final TextView title = (TextView) view.findViewById(R.id.news_title);
		final TextView date = (TextView) view.findViewById(R.id.news_date);
		final TextView times = (TextView) view.findViewById(R.id.news_times);
		title.setText(mList.get(position).title);
		date.setText(calculateTime(mList.get(position).publishAt));
		times.setText(mList.get(position).accessTimes + "人看过");

		content.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v){
				CommonUtil.recordUserHavior(Tab.HOME_NEWS.getId(),
						Havior.CLICK.getId(), mList.get(position).adId,
						JalvilinApplication.getContext());
				// The click flag is kept on the item, so the count shown rises by one only on the
				// first click of that item; later clicks, even on a re-created row, add nothing
				// more.
				if(!mList.get(position).click){
					times.setText((mList.get(position).accessTimes + 1) + "人看过");
					mList.get(position).click = true;
				}
				title.setTextColor(Color.parseColor("#999999"));
				// On a mobile connection, the app's total received plus sent bytes so far are
				// stored in Data.flowBegin as the starting point for measuring the traffic the
				// article uses; on any other connection, or with none, the stored value is left as
				// it was.
				NetworkInfo netInfo = MainActivity.connManager.getActiveNetworkInfo();
				if(netInfo != null){
					if(netInfo.getType() == ConnectivityManager.TYPE_MOBILE){
						try {
							int uid = mContext.getPackageManager()
									.getPackageInfo("com.jalvilin", 0).applicationInfo.uid;
							long receiveFlow = TrafficStats.getUidRxBytes(uid);
							long sendFlow = TrafficStats.getUidTxBytes(uid);

							long totalByte = receiveFlow + sendFlow;
							Log.i("flowNews", "开始时的流量为" + totalByte);
							Data.flowBegin = totalByte;
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
					}
					
				}
				
				Intent intent = new Intent(mContext, NewsActivity.class);
				// An activity can only be started from a Context that is not an Activity when
				// FLAG_ACTIVITY_NEW_TASK is set.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Bundle bundle = new Bundle();
				bundle.putSerializable("news", mList.get(position));
				intent.putExtras(bundle);
				mContext.startActivity(intent);
		}
    });
		return view;
	}
	
	@SuppressLint("SimpleDateFormat") 
	private String calculateTime(String createAt){
		if(!createAt.equals("")){
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //设置日期格式  
	   		// Formatting the current time and parsing it back with the same pattern drops the
	   		// milliseconds, so both dates are compared at second precision.
	   		String dateString = format.format(new Date());
	   		Date dateNow;
	   		Date dateBef;
			try {
				dateNow = format.parse(dateString);
				dateBef = format.parse(createAt);  
				long l=dateNow.getTime()-dateBef.getTime();  
		       
		     	long day=l/(24*60*60*1000);  
		        long hour=(l/(60*60*1000)-day*24);  
		        long min=((l/(60*1000))-day*24*60-hour*60);  
		        if(day > 0){
		        	return day + "天前";
		        }
		        else if(hour > 0){
		        	return hour + "小时前";
		        }
		        else if(min > 0){
		        	return min + "分钟前";
		        }
		        else {
		        	return "刚刚";
		        }
			} catch (ParseException e) { 
				e.printStackTrace();
			}				
		}
		else {
			return "";
		}
		return "";
		
	}

}
