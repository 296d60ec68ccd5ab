/*
 * Shows one user-chosen app as an icon-and-name tile and, on a tap, starts a traffic-tracking flow
 * for it. setAppUserDefined must run before any tap, because onClick reads the stored package
 * name. For an installed app, a tap counts the click in UserDefinedDb and starts TrafficService
 * with appId 8. startAd then runs recordTraffic, which saves each tracked app's bytes used since
 * its stored baseline and, on mobile data, stores a new baseline for the tapped app. AdActivity
 * then opens with type 1. An app that is no longer installed only gets a toast.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvilin.R;
import com.jaldera.ellipsis.activity.AdActivity;
import com.jalvilin.ui.activity.UserAppActivity;
import com.jaldera.ellipsis.db.TrafficAppDb;
import com.jaldera.ellipsis.db.TrafficBeginDb;
import com.jaldera.ellipsis.db.UserDefinedDb;
import com.jaldera.ellipsis.downloadtext.util.ToastUtil;
import com.jalvilin.entity.TrafficApp;
import com.jaldera.ellipsis.service.TrafficService;

import java.util.List;

public class AppItemDefined extends RelativeLayout implements
		View.OnClickListener {

	/**
	 * Set by setAppUserDefined; supplies the icon, the name and the package that onClick and
	 * recordTraffic use.
	 */
	private UserAppActivity.AppInstall appInstall;

	private Context mContext;

	
	private ConnectivityManager connManager;
	private RelativeLayout framelayout;
	private LinearLayout whole;

	private ImageView icon;
	private TextView name;
	
	public void setAppUserDefined(UserAppActivity.AppInstall appInstall){
		this.appInstall=appInstall;
		icon.setImageDrawable(this.appInstall.appIcon);
		name.setText(this.appInstall.appName);
	}

	public AppItemDefined(Context context) {
		super(context);
		this.mContext = context;

		init();

	}
	
	/**
	 * Changes only the inner frame's width and keeps the height from the layout; its params are
	 * cast to RelativeLayout's LayoutParams, so any other params type throws ClassCastException.
	 */
	public void setWidth(int width){
		LayoutParams laParams = (LayoutParams) framelayout.getLayoutParams();
		laParams.width=width;
		framelayout.setLayoutParams(laParams);
	}

	private View mView;

	private void init() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		// With a root given, the layout is attached to this view and the returned view is this
		// view, so the lookups below search the inflated children.
		mView = inflater.inflate(R.layout.free_app_item, this);

		// Kept for recordTraffic, which reads the active network on each tap.
		connManager = (ConnectivityManager) mContext
				.getSystemService(mContext.CONNECTIVITY_SERVICE);
		whole = (LinearLayout) mView.findViewById(R.id.free_app_normal_module);
		icon = (ImageView) mView.findViewById(R.id.free_app_img);
		name = (TextView) mView.findViewById(R.id.free_app_name);
		framelayout = (RelativeLayout) mView.findViewById(R.id.free_app_framelayout);
		// Only this inner module gets the listener, so onClick's switch handles just its id.
		whole.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.free_app_normal_module:
			if(isAppInstalled(appInstall.packageName)){
				//记录一下这次点击
				UserDefinedDb db=new UserDefinedDb(mContext);
				db.recordTimes(appInstall.packageName);
				
				 // The service receives appId 8, the same id recordTraffic stores with the tapped
				 // app's baseline; here it starts before startAd, so it starts before the traffic
				 // pass runs.
				 Intent intent = new Intent(mContext, TrafficService.class);
		         Bundle bundle = new Bundle();
		         bundle.putString("packageName", appInstall.packageName);
		         bundle.putInt("appId",8);
		         intent.putExtras(bundle);
		         mContext.startService(intent);
				startAd(appInstall.packageName);
		         
				
			}else{
				ToastUtil.showShortToast(mContext,
						"该软件已被您卸载");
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
	public void startAd(String packageName) {
		// 先记录初始流量
		recordTraffic(packageName);
		// FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an Activity; type 1
		// is sent here, and AppItemFrameLayout sends 0.
		Intent intent = new Intent(mContext, AdActivity.class);
		
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		Bundle bundle = new Bundle();
		bundle.putString("packageName", packageName);
		bundle.putInt("type", 1);
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}

	public void recordTraffic(String packName) {

		// With no active network, neither the deltas nor the baseline are recorded.
		NetworkInfo mNetworkInfo = connManager.getActiveNetworkInfo();

		if (mNetworkInfo != null) {
			try {
				TrafficBeginDb db = new TrafficBeginDb(mContext);
				List<TrafficApp> apps = db.queryAll();
				// A listed package no longer installed is passed over; any other exception ends the
				// loop for the remaining apps. The baseline step below still runs.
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
					// Example: a stored baseline of 1000 bytes, with 1500 received and 700 sent
					// now, gives 2200 - 1000 = 1200. That amount is saved to TrafficAppDb under
					// the row's appId and to UserDefinedDb.
					long nowTraffic = total
							- apps.get(i).getTrafficNum();
					Log.i("Traffic", nowTraffic + "");
					if (nowTraffic > 0) {

						// 保存流量并统计用过的流量数
						Log.i("Traffic", "保存" + PackName + nowTraffic);
						TrafficAppDb trafficAppDb = new TrafficAppDb(mContext);
						trafficAppDb.saveTraffic(PackName, nowTraffic, appId);
						
						UserDefinedDb appDb=new UserDefinedDb(mContext);
						appDb.saveTraffic(PackName, nowTraffic);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Only a mobile connection stores the tapped app's current rx+tx total as its baseline
			// under id 8; if this lookup fails, the failure is logged and no baseline is written.
			if (mNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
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
					db.recordTraffic(packName, total + "", 8);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	 
}
