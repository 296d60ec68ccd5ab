/*
 * Shows one news entry with three images, a title, relative publish time and view count, and opens
 * NewsActivity when its container is tapped. setNewsItem must be called before any tap, because
 * onClick passes item on. The first tap on an instance raises the shown count by one. On a mobile
 * connection every tap also stores the app's cumulative traffic bytes in ConstantData.flowBegin
 * before the detail screen starts.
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
public class NewsStreeImage extends LinearLayout implements
		View.OnClickListener {

	private Context mContext;
	private View mView;
	private LinearLayout news_stree_linearlayout;
	// 新闻标题
    private TextView news_stree_title;
    private TextView date;
    private TextView times;
    //图片
    private ImageView news_stree_image1;
    private ImageView news_stree_image2;
    private ImageView news_stree_image3;

    private News.NewsItem item;
    
    /**
     * Becomes true after the first tap, so later taps leave the raised count as it is.
     */
    private boolean click = false;

	public NewsStreeImage(Context context) {
		super(context);
		this.mContext = context;

		init();
	}

	/**
	 * Requires at least three image files. The images load first, so with fewer files get throws
	 * before the title, date and count are set, and those views keep their previous text.
	 */
	public void setNewsItem(News.NewsItem item){
		this.item = item;
		CacheUtil.imageLoader(item.getImageFiles().get(0),news_stree_image1);
		CacheUtil.imageLoader(item.getImageFiles().get(1),news_stree_image2);
		CacheUtil.imageLoader(item.getImageFiles().get(2),news_stree_image3);
		news_stree_title.setText(item.getTitle());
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
				// This line only runs when days is 0, so subtracting 24*days leaves the total
				// number of whole hours.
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
	private void init() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 获取资源View
		mView = inflater.inflate(R.layout.news_stree_image, this);
		news_stree_linearlayout = (LinearLayout) mView.findViewById(R.id.news_stree_linearlayout);
		news_stree_title = (TextView) mView.findViewById(R.id.news_stree_title);
		news_stree_image1 = (ImageView) mView.findViewById(R.id.news_stree_image1);
		news_stree_image2 = (ImageView) mView.findViewById(R.id.news_stree_image2);
		news_stree_image3 = (ImageView) mView.findViewById(R.id.news_stree_image3);
		date = (TextView) mView.findViewById(R.id.news_date);
		times = (TextView) mView.findViewById(R.id.news_times);
		// The whole container is the tap target, and onClick matches it by the container's id.
		news_stree_linearlayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		
		case R.id.news_stree_linearlayout:
			if(!click){
				// Integer addition comes first, so a stored 20 is shown as 21. The item itself is
				// not changed.
				times.setText(item.getAccessTimes()+1+"人看过");
				click = true;
			}
			NetworkInfo netWorkInfo = MainActivity.connManager.getActiveNetworkInfo();
			// MainActivity.connManager must already be set. A null network, or a network type
			// other than mobile, skips the snapshot.
			if(netWorkInfo!=null&&netWorkInfo.getType()==ConnectivityManager.TYPE_MOBILE){
				try {
					PackageInfo info = mContext.getPackageManager().getPackageInfo("com.jalvilin",0);
					int uid = info.applicationInfo.uid;
					// The uid comes from the package looked up by name. Its received and sent byte
					// counts since boot are summed into one baseline.
					long rx = TrafficStats.getUidRxBytes(uid);
					long tx = TrafficStats.getUidTxBytes(uid);
					long flow = (rx+tx);
					Log.i("flowNews", "开始时的流量为"+flow);
					ConstantData.flowBegin = flow;
				} catch (PackageManager.NameNotFoundException e) {
					// A failed lookup is only printed, flowBegin keeps its old value, and the
					// detail screen still opens.
					e.printStackTrace();
				}
			}
			Intent intent =new Intent(mContext,NewsActivity.class); 
			Bundle bundle = new Bundle();
			// The item is carried as a Serializable extra under the key "news", so the receiver
			// must read that key.
			bundle.putSerializable("news", item);
			intent.putExtras(bundle);
			mContext.startActivity(intent); 
			break;

		
		}

	}

}
