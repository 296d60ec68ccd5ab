/*
 * Shows one text-only news entry with a title, relative publish time and view count, and opens
 * NewsActivity when its container is tapped. setNewsItem must be called before any tap, because
 * onClick reads item. The first tap on an instance raises the shown count by one. On mobile data
 * each tap also stores the app's traffic byte total in ConstantData.flowBegin before the screen
 * starts.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvilin.R;
import com.jaldera.ellipsis.activity.MainActivity;
import com.jaldera.ellipsis.activity.NewsActivity;
import com.jaldera.ellipsis.constant.ConstantData;
import com.jaldera.ellipsis.model.News;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *
 * 新闻映射到View的Item
 */
public class NewsNoImage extends LinearLayout implements
		View.OnClickListener {

	private Context mContext;
	private View mView;
	private LinearLayout news_noimage_linearlayout;
	// 新闻标题
    private TextView news_noimage_title;

    private TextView date;
    
    private TextView times;

    private News.NewsItem item;
    
    /**
     * Ensures the displayed count is raised only on the first tap of this instance.
     */
    private boolean click = false;

	public NewsNoImage(Context context) {
		super(context);
		this.mContext = context;

		init();
	}

	/**
	 * A null title source or a null publishAt would throw here. No image is needed for this
	 * layout.
	 */
	public void setNewsItem(News.NewsItem item){
		this.item = item;
		news_noimage_title.setText(item.getTitle());
		date.setText(calculateTime(item.getPublishAt()));
		times.setText(item.getAccessTimes()+"人看过");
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
				long hours = millionSeconds/(1000*3600)-24*days;
				if(hours>0){
					return hours+"小时前";
				}
				// days and hours are both 0 whenever this line runs, so min is the total number of
				// whole minutes elapsed.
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
	private void init() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 获取资源View
		mView = inflater.inflate(R.layout.news_no_image, this);
		news_noimage_linearlayout = (LinearLayout) mView.findViewById(R.id.news_noimage_linearlayout);
		news_noimage_title = (TextView) mView.findViewById(R.id.news_noimage_title);
		date = (TextView) mView.findViewById(R.id.news_date);
		times = (TextView) mView.findViewById(R.id.news_times);
		// Taps on the container reach onClick, which matches them by the container's id.
		news_noimage_linearlayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		
		case R.id.news_noimage_linearlayout:
			if(!click){
				// The count is added before the string is joined, so a stored 7 shows as 8. The
				// item's own value stays at 7.
				times.setText(item.getAccessTimes()+1+"人看过");
				click = true;
			}
			// On mobile data, the bytes received plus sent under the app's uid are saved as the
			// baseline. Otherwise this step is skipped. A failed lookup is printed and the detail
			// screen still opens.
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
			// The item is passed as a Serializable extra under the key "news".
			bundle.putSerializable("news", item);
			intent.putExtras(bundle);
			mContext.startActivity(intent); 
			break;

		
		}

	}

}
