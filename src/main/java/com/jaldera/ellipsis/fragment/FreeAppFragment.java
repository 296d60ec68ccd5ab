/*
 * Shows recommended free apps in a horizontal strip. onCreateView inflates the view, init resets
 * state and registers for network-change events, and getResource requests the first page of up to
 * 20 recommendations. The first answer is parsed with Gson into appInfo, merged with locally
 * stored records and sorted in chekRecord, then split by addView into installed and not-installed
 * apps and drawn. While nothing has loaded, each network change requests again; the registration
 * is removed in onDestroyView.
 */
package com.jaldera.ellipsis.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.jalvilin.R;
import com.google.gson.Gson;
import com.jalvilin.ui.activity.FlowSongActivity;
import com.jalvilin.receiver.NetBroadcastReceiver;
import com.jaldera.ellipsis.db.RecordAppDb;
import com.jalvilin.entity.AppInfo;
import com.jalvilin.entity.AppMarketItem;
import com.jalvilin.entity.Record;
import com.jaldera.ellipsis.util.network.ConnectService;
import com.jaldera.ellipsis.widget.AppItemFrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FreeAppFragment extends Fragment implements View.OnClickListener,
		NetBroadcastReceiver.netEventHandler {

	private static final String TAG = "FreeAppFragment";

	private Activity mActivity;
	private View mView;
	private String path = "http://m.service.example/1.b.1/apps/recommend";
	private LinearLayout more;
	private LinearLayout free_app_loading;
	private HorizontalScrollView mScrollView;
	private LinearLayout rootLinearLayout;

	private int page = 1;
	private int limit = 20;

	/**
	 * 0 until a recommendation answer has been shown, then 1; checked by getResource's handler and
	 * by onNetChange.
	 */
	private int loadState = 0;

	private AppInfo appInfo;

	private List<AppMarketItem> installList;
	private List<AppMarketItem> unInstallList;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.free_app_fragment, container, false);
		init();
		getResource();
		return mView;
	}

	@SuppressLint("HandlerLeak")
	private void getResource() {
		// With page 1 and limit 20 this gives
		// "...recommend?categoryId=2&trigger=use&at=free&page=1&limit=20".
		String url = path + "?categoryId=2&trigger=use&at=free&page=" + page
				+ "&limit=" + limit;
		Log.i(TAG, url);

		new ConnectService(getActivity(), url, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A second answer for this view (a network change asked again while the first was
				// pending) adds nothing, nor does one that comes after the fragment has left.
				if (msg.what == 1 && loadState == 0 && isAdded()) {
					String info = (String) msg.obj;
					Log.i(TAG, info);
					loadState = 1;
					Gson gson = new Gson();
					appInfo = gson.fromJson(info, AppInfo.class);
					chekRecord();
					addView();
					free_app_loading.setVisibility(View.GONE);
					mScrollView.setVisibility(View.VISIBLE);
				}
				super.handleMessage(msg);
			}
		}).start();
	}
	/**
	 * Copies each stored record onto the item with the same ad id (stored ids are strings, parsed
	 * to int), then orders items by record, highest first, through rhs.compareTo(lhs).
	 */
	private void chekRecord(){
		List<Record> records = new RecordAppDb(mActivity).getRecord(2);
		for(Record record:records){
			for(AppMarketItem item:appInfo.data){
				if(Integer.parseInt(record.getAdid()) == item.adId){
					item.setRecord(record.getRecord());
				}
			}
		}
		Collections.sort(appInfo.data, new Comparator<AppMarketItem>() {
			@Override
			public int compare(AppMarketItem lhs, AppMarketItem rhs) {
				return rhs.getRecord().compareTo(lhs.getRecord());
			}
		});
	}
	/**
	 * Runs on every onCreateView, so a recreated view starts with loadState 0 and empty lists and
	 * can load again.
	 */
	private void init() {
		this.mActivity = getActivity();
		loadState = 0;
		installList = new ArrayList<AppMarketItem>();
		unInstallList = new ArrayList<AppMarketItem>();
		// Registered here and removed in onDestroyView, so network changes reach this fragment
		// only while its view exists.
		NetBroadcastReceiver.mListeners.add(this);
		mScrollView = (HorizontalScrollView) mView
				.findViewById(R.id.free_app_content);
		rootLinearLayout = (LinearLayout) mView
				.findViewById(R.id.free_app_scrollview);
		free_app_loading = (LinearLayout) mView
				.findViewById(R.id.free_app_loading);
		more = (LinearLayout) mView.findViewById(R.id.free_app_more);
		more.setOnClickListener(this);
	}

	/**
	 * Installed apps are drawn first, then the rest, each group in the sorted order of
	 * appInfo.data.
	 */
	private void addView() {
		for (int i = 0; i < appInfo.data.size(); i++) {
			if (isAppInstalled(appInfo.data.get(i).packageName)) {
				// At most 10 installed apps are kept; on meeting an eleventh the loop stops
				// altogether, so no later entry, installed or not, is drawn.
				if (installList.size() < 10) {
					installList.add(appInfo.data.get(i));
				} else {
					break;
				}
			} else {
				unInstallList.add(appInfo.data.get(i));
			}
		}

		for (int i = 0; i < installList.size(); i++) {
			AppItemFrameLayout apps = new AppItemFrameLayout(mActivity);
			// Each item is a sixth of the display width, e.g. 120 px on a 720 px wide screen.
			apps.setWidth(mActivity.getWindow().getWindowManager()
					.getDefaultDisplay().getWidth() / 6);
			apps.setAppMarketItem(installList.get(i));
			rootLinearLayout.addView(apps);
		}

		for (int i = 0; i < unInstallList.size(); i++) {
			AppItemFrameLayout apps = new AppItemFrameLayout(mActivity);
			apps.setWidth(mActivity.getWindow().getWindowManager()
					.getDefaultDisplay().getWidth() / 6);
			apps.setAppMarketItem(unInstallList.get(i));
			rootLinearLayout.addView(apps);
		}
	}

	private boolean isAppInstalled(String packageName) {
		boolean exist = false;
		PackageInfo pi = null;
		// A package that isn't installed throws NameNotFoundException, which is caught, so the
		// method returns false.
		try {
			pi = getActivity().getPackageManager().getPackageInfo(packageName,
					0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (pi != null)
			exist = true;
		return exist;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.free_app_more:
			// Opens the full app category list with the same trigger and at values as the
			// recommendation query.
			Intent freeApp = new Intent(getActivity(), FlowSongActivity.class);
			freeApp.putExtra("path",
					"http://m.service.example/1.b.1/categories/app?parentId=2");
			freeApp.putExtra("trigger", "use");
			freeApp.putExtra("at", "free");
			freeApp.putExtra("title", "软件");
			getActivity().startActivity(freeApp);
			break;

		}	
	}

	@Override
	public void onNetChange() {
		// Retries only while nothing has loaded; once a list is shown, later network changes do
		// nothing.
		if (loadState == 0) {
			getResource();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		NetBroadcastReceiver.mListeners.remove(this);
	}
}
