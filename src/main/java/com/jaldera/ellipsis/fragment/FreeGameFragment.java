/*
 * Shows a horizontal row of app items fetched from the app service, with items whose package is
 * installed placed first. onCreateView starts the request through ConnectService and then finds
 * the views. The reply handler parses the JSON into an AppInfo, reorders its items by stored usage
 * records in chekRecord, and posts to the field handler, whose addView fills the row and swaps the
 * loading panel for the content. loadState is reset to 0 for each new view and marks whether a
 * reply was accepted; onNetChange repeats the request while it is still 0. The fragment is
 * registered with NetBroadcastReceiver from init until onDestroyView.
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

public class FreeGameFragment extends Fragment implements View.OnClickListener, NetBroadcastReceiver.netEventHandler {

	private View mView;
	private Activity mActivity;
	private HorizontalScrollView free_game_content;
	private LinearLayout free_game_loading,  more;
	private LinearLayout rootLinearLayout;
	private String path;
	private AppInfo appInfo;
	/**
	 * Filled by addView from appInfo.data in sort order: items whose package is installed (at most
	 * ten) and the rest.
	 */
	private List<AppMarketItem> installList,unInstallList;

	// 加载状态 0 失败 1 成功
	private int loadState = 0;
	/**
	 * Page and page size sent in the request query; nothing shown here changes them, so the
	 * request is for page 1 with 12 items.
	 */
	private int page = 1;
	private int limit = 12;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// getResource runs before init, but its reply handler is bound to the main looper, so it
		// cannot run until onCreateView has returned and init has set mActivity, the lists and the
		// views.
		mView = inflater.inflate(R.layout.free_game_fragment, container, false);
		getResource();
		init();
		return mView;
	}

	private void init() {
		mActivity = getActivity();
		loadState = 0;
		installList = new ArrayList<>();
		unInstallList = new ArrayList<>();
		// Registered here and removed in onDestroyView, so network changes only trigger retries
		// while this view exists.
		NetBroadcastReceiver.mListeners.add(this);
		free_game_loading = (LinearLayout) mView.findViewById(R.id.free_game_loading);
		free_game_content = (HorizontalScrollView) mView.findViewById(R.id.free_game_content);
		rootLinearLayout = (LinearLayout) mView.findViewById(R.id.free_game_scrollview);
		more = (LinearLayout)mView.findViewById(R.id.free_game_more);
		more.setOnClickListener(this);
	}

	@SuppressLint("HandlerLeak")
	private void getResource() {
		path = "http://m.appservice.example/1.b.1/apps/recommend?categoryId=1"
				+ "&trigger=use" + "&at=free" + "&page="
				+ page + "&limit=" + limit;
		ConnectService conn = new ConnectService(getActivity(), path,
				new Handler() {

					@Override
					public void handleMessage(Message msg) {
						// Only what == 1 counts as success. Any other reply leaves loadState at 0,
						// so the next network change retries. A second answer for this view (asked
						// while the first was pending) adds nothing, nor does one that comes after
						// the fragment has left.
						if (msg.what == 1 && loadState == 0 && isAdded()) {
							loadState = 1;
							String result = (String) msg.obj;
							Gson gson = new Gson();
							appInfo = gson.fromJson(result, AppInfo.class);
							chekRecord();
							// addView runs in a later main-thread message through handler, after
							// chekRecord has reordered appInfo.data.
							handler.sendEmptyMessage(1);
						}
						super.handleMessage(msg);
					}
				});
		conn.start();
	}
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				addView();
				free_game_loading.setVisibility(View.GONE);
				free_game_content.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		};
	};
	// Apply stored usage records to the items, then sort by record, highest first
	private void chekRecord() {
		// Every stored record is checked against every item, so an ad id that appears in several
		// records ends with the last record's value; getAdid must parse as an int or parseInt
		// throws NumberFormatException.
		RecordAppDb db = new RecordAppDb(mActivity);
		List<Record> records = db.getRecord(1);
		for (Record record : records) {
			for (AppMarketItem newItem : appInfo.data) {
				if (Integer.parseInt(record.getAdid()) == newItem.adId) {
					newItem.setRecord(record.getRecord());
				}
			}
		}

		// Sorts from highest record to lowest; Collections.sort is stable, so items with equal
		// records keep the order the server sent.
		Collections.sort(appInfo.data, new Comparator<AppMarketItem>() {

			@Override
			public int compare(AppMarketItem first, AppMarketItem second) {
				return second.getRecord().compareTo(first.getRecord());
			}
		});
		System.out.println(appInfo.data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.free_game_more:
			// Opens the list screen with a category path, the same trigger and at values that the
			// fetch uses, and a title.
			Intent intent2 = new Intent(getActivity(), FlowSongActivity.class);
			intent2.putExtra("path", "http://m.appservice.example/1.b.1/categories/app?parentId=1");
			intent2.putExtra("trigger", "use");
			intent2.putExtra("at", "free");
			intent2.putExtra("title", "游戏");
			getActivity().startActivity(intent2);
			break;

		default:
			break;
		}
	}
	private void addView(){
		// Once ten installed items are held, the next installed item ends the loop, so no later
		// item of either kind is added.
		for (int i = 0; i < appInfo.data.size(); i++) {
			if (isAppInstalled(appInfo.data.get(i).packageName)) {
				if (installList.size() >= 10) {
					break;
				}
				installList.add(appInfo.data.get(i));
			} else {
				unInstallList.add(appInfo.data.get(i));
			}
		}
		// Installed items go first, then the rest. Each frame is a sixth of the display width, for
		// example 180 px on a 1080 px wide screen.
		for (int i = 0; i < installList.size(); i++) {
			AppItemFrameLayout frameLayout = new AppItemFrameLayout(mActivity);
			frameLayout.setWidth(mActivity.getWindow().getWindowManager()
					.getDefaultDisplay().getWidth()/6);
			frameLayout.setAppMarketItem(installList.get(i));
			rootLinearLayout.addView(frameLayout);
		}

		for (int i = 0; i < unInstallList.size(); i++) {
			AppItemFrameLayout frameLayout = new AppItemFrameLayout(mActivity);
			frameLayout.setWidth(mActivity.getWindow().getWindowManager()
					.getDefaultDisplay().getWidth()/6);
			frameLayout.setAppMarketItem(unInstallList.get(i));
			rootLinearLayout.addView(frameLayout);
		}
	}
	private boolean isAppInstalled(String pkgName) {

		PackageInfo packageInfo;
		try {
			// getPackageInfo throws NameNotFoundException for a package that is not installed, and
			// that case returns false.
			packageInfo = getActivity().getPackageManager().getPackageInfo(
					pkgName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			packageInfo = null;
			e.printStackTrace();
		}
		return packageInfo != null;

	}
	@Override
	public void onNetChange() {
		// Only asks again while no reply has been accepted for this view.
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
