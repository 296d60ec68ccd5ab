/*
 * Shows one market app as a tile whose image is loaded from the item's icon file and whose name is
 * split over two lines when long. setAppMarketItem must run before a tap, because onClick and
 * recordTraffic read the stored item. For an installed app, a tap first runs startApp, which
 * settles traffic deltas since the stored baselines, stores a new baseline on mobile data and
 * opens AdActivity. Only after that does TrafficService start, and its intent is kept for
 * stopService1. A tap on an app that is not installed hands the item to AppDetailActivity.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvilin.R;
import com.jaldera.ellipsis.activity.AdActivity;
import com.jalvilin.ui.activity.AppDetailActivity;
import com.jaldera.ellipsis.db.TrafficAppDb;
import com.jaldera.ellipsis.db.TrafficBeginDb;
import com.jalvilin.entity.AppMarketItem;
import com.jalvilin.entity.TrafficApp;
import com.jaldera.ellipsis.service.TrafficService;
import com.jaldera.ellipsis.util.CacheUtil;
import com.jalvilin.util.SystemUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tile for a market app. If the app is installed, a click opens AdActivity and TrafficService;
 * otherwise it opens AppDetailActivity.
 */
public class AppItemFrameLayout extends FrameLayout implements
		View.OnClickListener {

	private AppMarketItem appMarketItem;

	private Context mContext;

	/**
	 * Holds the TrafficService intent from the last tap on an installed app, so stopService1 stops
	 * that same service; it stays null until such a tap.
	 */
	private Intent intent;
	
	private ConnectivityManager connManager;
	private RelativeLayout free_app_framelayout;
	private LinearLayout free_app_normal_module;

	private ImageView free_app_img;
	private TextView free_app_name;

	public void setAppMarketItem(AppMarketItem appMarketItem) {
		this.appMarketItem = appMarketItem;
		CacheUtil.imageLoader(this.appMarketItem.use.iconFile,
				free_app_img);
		setName(this.appMarketItem.appName);
	}
	
	/**
	 * Names longer than six characters are cut at length/2: "abcdefg" (7) becomes "abc" over
	 * "defg". A null name throws NullPointerException on length().
	 */
	public void setName(String Name){
		int length=Name.length();
		if(length>6){
			 String head, tail;
			head=Name.substring(0,length/2);
			tail=Name.substring(length/2,length);
			Name=head+"\n"+tail;
		}
		free_app_name.setText(Name);
	}

	/**
	 * Changes only the inner frame's width; its params must be FrameLayout.LayoutParams or the
	 * cast throws.
	 */
	public void setWidth(int width) {
		FrameLayout.LayoutParams laParams = (LayoutParams) free_app_framelayout
				.getLayoutParams();
		laParams.width = width;
		free_app_framelayout.setLayoutParams(laParams);
	}

	public AppItemFrameLayout(Context context) {
		super(context);
		this.mContext = context;

		init();

	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		// The layout is attached to this view, so the plain findViewById calls below find its
		// children.
		inflater.inflate(R.layout.free_app_item, this);

		connManager = (ConnectivityManager) mContext
				.getSystemService(mContext.CONNECTIVITY_SERVICE);
		free_app_normal_module = (LinearLayout) findViewById(R.id.free_app_normal_module);
		free_app_img = (ImageView) findViewById(R.id.free_app_img);
		free_app_name = (TextView) findViewById(R.id.free_app_name);
		free_app_framelayout = (RelativeLayout) findViewById(R.id.free_app_framelayout);
		free_app_normal_module.setOnClickListener(this);
	}
	/**
	 * Stops the service only when packName matches this tile's package; TextUtils.equals treats
	 * two nulls as equal and a single null as different.
	 */
	public void stopService1(String packName){
		if(TextUtils.equals(packName, appMarketItem.packageName)){
			mContext.stopService(intent);
		}
	}
	@SuppressLint("ShowToast")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.free_app_normal_module:
			if(isAppInstalled(appMarketItem.packageName)){
				Toast.makeText(mContext, "安装了", Toast.LENGTH_SHORT).show();
				// startApp runs first, so the deltas and the new baseline are recorded before
				// TrafficService receives the package.
				startApp(appMarketItem.packageName);
		         this.intent = new Intent(mContext, TrafficService.class);
		         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		         Bundle bundle = new Bundle();
		         bundle.putString("packageName", appMarketItem.packageName);
		         // appId comes from the item's ad id, as does the baseline in recordTraffic.
		         bundle.putInt("appId", appMarketItem.use.adId);
		         intent.putExtras(bundle);
		         mContext.startService(intent);

			}else{
				// 均用Serializable传递
				Map<String, Serializable> data = new HashMap<String, Serializable>();
				data.put("appMarketItem", appMarketItem);
				data.put("title", "");
				SystemUtil.startActivity(AppDetailActivity.class, data,
						mContext);
			}

			break;
		}
	}

	/**
	 * Returns false only when the package manager throws NameNotFoundException for pkgName.
	 */
	private boolean isAppInstalled(String pkgName) {
		boolean result = true;

		PackageInfo packageInfo = null;
		try {
			packageInfo = mContext.getPackageManager().getPackageInfo(
					pkgName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			packageInfo = null;
			e.printStackTrace();
		}
		if (packageInfo == null) {
			result = false;
		}
		return result;
	}

	/**
	 * 开始转到广告页
	 */
	public void startApp(String packageName) {
		// 先记录初始流量
		recordTraffic(packageName);
		Intent intent = new Intent(mContext, AdActivity.class);
		
		// FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context; type 0 is sent here,
		// and AppItemDefined sends 1.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		Bundle bundle = new Bundle();
		bundle.putString("packageName", packageName);
		bundle.putInt("type", 0);
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}

	/**
	 * Same two passes as in AppItemDefined, except deltas are saved only to TrafficAppDb. Zero or
	 * negative deltas are skipped. An app no longer installed is passed over, any other exception
	 * ends the first loop, and only a mobile connection stores the new baseline.
	 */
	public void recordTraffic(String packName) {

		// With no active network, neither pass runs.
		NetworkInfo mNetworkInfo = connManager.getActiveNetworkInfo();

		if (mNetworkInfo != null) {
			try {
				TrafficBeginDb db = new TrafficBeginDb(mContext);
				List<TrafficApp> apps = db.queryAll();
				for (int i = 0; i < apps.size(); i++) {

					String PackName = apps.get(i).getPackName();
					int appId = apps.get(i).getAppId();
					PackageInfo packageInfo;
					try {
						packageInfo = mContext.getPackageManager()
								.getPackageInfo(apps.get(i).getPackName(), 0);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
						continue;
					}
					// 获取指定应用程序的uid
					int uid = packageInfo.applicationInfo.uid;
					long rx = TrafficStats.getUidRxBytes(uid);
					long tx = TrafficStats.getUidTxBytes(uid);
					long total = rx + tx;
					// Example: a baseline of 5000 bytes, with 4000 received and 3000 sent now,
					// gives 7000 - 5000 = 2000 bytes, saved under the row's appId.
					long nowTraffic = total
							- apps.get(i).getTrafficNum();
					Log.i("Traffic", nowTraffic + "");
					if (nowTraffic > 0) {
						// 保存流量并统计用过的流量数
						Log.i("Traffic", "保存" + PackName + nowTraffic);
						TrafficAppDb appDb = new TrafficAppDb(mContext);
						appDb.saveTraffic(PackName, nowTraffic, appId);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (mNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				// If getPackageInfo fails for the tapped package, the catch logs it and no
				// baseline is stored.
				try {
					PackageInfo packageInfo = mContext.getPackageManager()
							.getPackageInfo(packName, 0);
					// 获取指定应用程序的uid
					int uid = packageInfo.applicationInfo.uid;
					long rx = TrafficStats.getUidRxBytes(uid);
					long tx = TrafficStats.getUidTxBytes(uid);
					long total = rx + tx;
					Log.i("Traffic", "total=" + total);
					TrafficBeginDb db = new TrafficBeginDb(mContext);
					db.recordTraffic(packName, total + "", appMarketItem.use.adId);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	 
}
