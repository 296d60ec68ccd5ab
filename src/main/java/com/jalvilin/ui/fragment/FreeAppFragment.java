/*
 * Shows a grid of up to nine apps under three tabs chosen by catory: 0 new, 1 hot, 2 recent use.
 * getResource fetches the selected tab's list once. Later switches to a tab whose list is
 * non-empty only rebuild the grid from that cached list. Each answer is parsed into AppInfo,
 * replaces its tab's list, is reordered by InstallJudge so installed apps come first, and is shown
 * by setGridView. Grid clicks and the more button read catory to choose the list, the tracking tag
 * and the category screen to open.
 */
package com.jalvilin.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvilin.R;
import com.jalvilin.app.JalvilinApplication;
import com.jalvilin.constant.Havior;
import com.jalvilin.constant.Tab;
import com.jalvilin.entity.AppInfo;
import com.jalvilin.entity.AppMarketItem;
import com.jalvilin.ui.activity.FlowSongActivity;
import com.jalvilin.ui.adapter.GridViewAdapter;
import com.jalvilin.util.CommonUtil;
import com.jalvilin.util.SystemUtil;
import com.jalvilin.util.network.OkHttpClientManager;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

public class FreeAppFragment extends BaseFragment {

	/**
	 * Each flag is set to 1 when its tab's fetch starts. A tab fetches again while its flag is 0
	 * or its list is empty, so an empty answer or a dropped one leads to a new fetch on the next
	 * switch.
	 */
	private int page1State;
	private int page2State;
	private int page3State;
	private int catory; // 0-新应用；1-热应用；2-最近使用
	/**
	 * One cached list per tab. They are filled only by getResource and are read by position in the
	 * grid click handler, so each list must match the adapter shown.
	 */
	private List<AppMarketItem> newApps, hotApps, recentUses;
	private GridView gridView;
	private LinearLayout newGame, hotGame, recentUse, more;
	private LinearLayout loading;
	private TextView newGameTv, hotGameTv, recentUseTv;
	private View newGameLine, hotGameLine, recentUseLine;
	private Activity activity;
	private GridViewAdapter adapter = null;
	private View mView;

	@Override
	public View init(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.free_app_fragment, container, false);
		return mView;
	}

	@Override
	public void initWidget() {
		gridView = (GridView) mView.findViewById(R.id.gridview);
		newGame = (LinearLayout) mView.findViewById(R.id.new_game);
		hotGame = (LinearLayout) mView.findViewById(R.id.hot_game);
		recentUse = (LinearLayout) mView.findViewById(R.id.recent_use);
		newGameTv = (TextView) mView.findViewById(R.id.new_game_tv);
		hotGameTv = (TextView) mView.findViewById(R.id.hot_game_tv);
		recentUseTv = (TextView) mView.findViewById(R.id.recent_use_tv);
		newGameLine = mView.findViewById(R.id.new_game_line);
		hotGameLine = mView.findViewById(R.id.hot_game_line);
		recentUseLine = mView.findViewById(R.id.recent_use_line);
		more = (LinearLayout) mView.findViewById(R.id.more);
		loading = ((LinearLayout) mView.findViewById(R.id.loading));
		newGame.setOnClickListener(this);
		hotGame.setOnClickListener(this);
		recentUse.setOnClickListener(this);
		more.setOnClickListener(this);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				List<AppMarketItem> lists = null;
				String tag = null;
				// The list, and the tag sent with the click, follow the selected tab: 0 uses
				// newApps with HOME_APPS_RECENT, 1 uses hotApps with HOME_APPS_HOT, and anything
				// else uses recentUses with HOME_APPS_POP.
				if (catory == 0) {
					lists = newApps;
					tag = Tab.HOME_APPS_RECENT.getId();

				} else if (catory == 1) {
					lists = hotApps;
					tag = Tab.HOME_APPS_HOT.getId();

				} else {
					lists = recentUses;
					tag = Tab.HOME_APPS_POP.getId();

				}

				int adId = 0;
				// The download adId takes precedence over the use adId. For example, download 0
				// and use 42 record 42, and both 0 record 0.
				if (lists.get(position).download.adId != 0) {
					adId = lists.get(position).download.adId;
				} else if (lists.get(position).use.adId != 0) {
					adId = lists.get(position).use.adId;
				}

				CommonUtil.recordUserHavior(tag, Havior.CLICK.getId(), adId,
						JalvilinApplication.getContext());// 用户交互

				SystemUtil.clickApp(activity, lists.get(position));

			}
		});
	}

	@Override
	public void initData() {

		activity = getActivity();
		// The fragment starts on tab 0, marks it as fetched and requests its list at once. The
		// other tabs load on their first selection.
		catory = 0;
		page1State = page2State = page3State = 0;
		newApps = new ArrayList<AppMarketItem>();
		hotApps = new ArrayList<AppMarketItem>();
		recentUses = new ArrayList<AppMarketItem>();
		page1State = 1;
		getResource();
	}

	@Override
	public void widgetClick(View v) {

		switch (v.getId()) {
		// 新游戏
		case R.id.new_game:
			if (catory != 0) {
				catory = 0;
				// The loading view is shown on every tab switch. setGridView or the chosen tab's code
				// 1 response hides it again.
				loading.setVisibility(View.VISIBLE);
				newGameTv.setTextColor(Color.parseColor("#E71A19"));
				newGameLine.setBackgroundColor(Color.parseColor("#E71A19"));
				newGameLine.setVisibility(View.VISIBLE);
				hotGameTv.setTextColor(Color.parseColor("#666666"));
				hotGameLine.setBackgroundColor(Color.parseColor("#666666"));
				hotGameLine.setVisibility(View.INVISIBLE);
				recentUseTv.setTextColor(Color.parseColor("#666666"));
				recentUseLine.setBackgroundColor(Color.parseColor("#666666"));
				recentUseLine.setVisibility(View.INVISIBLE);
				// A tab whose list is already filled is drawn from the cache without a network
				// call.
				if (page1State == 0 || newApps.size() == 0) {
					page1State = 1;
					getResource();
				} else {

					setGridView(newApps);
				}
			}
			break;

		// 热游戏
		case R.id.hot_game:
			if (catory != 1) {
				catory = 1;
				loading.setVisibility(View.VISIBLE);
				newGameTv.setTextColor(Color.parseColor("#666666"));
				newGameLine.setBackgroundColor(Color.parseColor("#666666"));
				newGameLine.setVisibility(View.INVISIBLE);
				hotGameTv.setTextColor(Color.parseColor("#E71A19"));
				hotGameLine.setBackgroundColor(Color.parseColor("#E71A19"));
				hotGameLine.setVisibility(View.VISIBLE);
				recentUseTv.setTextColor(Color.parseColor("#666666"));
				recentUseLine.setBackgroundColor(Color.parseColor("#666666"));
				recentUseLine.setVisibility(View.INVISIBLE);
				if (page2State == 0 || hotApps.size() == 0) {
					page2State = 1;
					getResource();
				} else {

					setGridView(hotApps);
				}
			}
			break;

		// 常用游戏
		case R.id.recent_use:
			if (catory != 2) {
				catory = 2;
				loading.setVisibility(View.VISIBLE);
				newGameTv.setTextColor(Color.parseColor("#666666"));
				newGameLine.setBackgroundColor(Color.parseColor("#666666"));
				newGameLine.setVisibility(View.INVISIBLE);
				hotGameTv.setTextColor(Color.parseColor("#666666"));
				hotGameLine.setBackgroundColor(Color.parseColor("#666666"));
				hotGameLine.setVisibility(View.INVISIBLE);
				recentUseTv.setTextColor(Color.parseColor("#E71A19"));
				recentUseLine.setBackgroundColor(Color.parseColor("#E71A19"));
				recentUseLine.setVisibility(View.VISIBLE);
				if (page3State == 0 || recentUses.size() == 0) {
					page3State = 1;
					getResource();
				} else {

					setGridView(recentUses);
				}
			}
			break;

		case R.id.more:
			Intent intent = new Intent(activity, FlowSongActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			String at = "free";
			String tag = null;

			// Tabs 0 and 1 open the category screen with parentId=1 titled "游戏" (games). Tab 2
			// opens parentId=2 titled "软件" (software). Both pass trigger "use" and at "free".
			if (catory == 0 || catory == 1) {

				if (catory == 0) {
					tag = Tab.HOME_APPS_RECENT.getId();// 用户交互

				} else {
					tag = Tab.HOME_APPS_HOT.getId();// 用户交互

				}

				intent.putExtra("path",
						"http://m.appvendor.example/1.b.1/categories/app?parentId=1");
				intent.putExtra("trigger", "use");// 触发
				intent.putExtra("at", at);
				intent.putExtra("title", "游戏");
			} else {
				tag = Tab.HOME_APPS_POP.getId();// 用户交互

				intent.putExtra("path",
						"http://m.appvendor.example/1.b.1/categories/app?parentId=2");
				intent.putExtra("trigger", "use");// 触发
				intent.putExtra("at", at);
				intent.putExtra("title", "软件");
			}
			// A more click is recorded with adId -1 under the selected tab's tag.
			CommonUtil.recordUserHavior(tag, Havior.MORE.getId(), -1,
					JalvilinApplication.getContext());// 用户交互
			activity.startActivity(intent);
			break;

		}

	}

	public void getResource() {
		// The tab is captured at request time, so onResponse can tell whether the user has since
		// switched tabs.
		final int requested = catory;
		String path = "";
		// catory is only ever set to 0, 1 or 2 in this class, so one of these paths is always
		// chosen.
		if (catory == 0) {
			path = "http://m.appvendor.example/1.b.1/apps/recent?categoryId=1&page=1&limit=9";
		} else if (catory == 1) {
			path = "http://m.appvendor.example/1.b.1/apps/hot?categoryId=1&page=1&limit=9";
		} else if (catory == 2) {
			path = "http://m.appvendor.example/1.b.1/apps/pop?categoryId=2&page=1&limit=9";
		}
		OkHttpClientManager.getAsyn(path, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				e.printStackTrace();
			}

			@Override
			public void onResponse(String response, int code) {
				Log.i("FreeAppFragment", "code=" + code);
				// An answer for a tab that is no longer selected is dropped; that tab fetches again
				// when it is selected, as its list is still empty.
				if (code == 1 && requested == catory) {
					loading.setVisibility(View.GONE);
					Log.i("FreeAppFragment", response);
					Gson gson = new Gson();
					AppInfo appInfo = gson.fromJson(response, AppInfo.class);
					// The list is chosen by catory when the response arrives. Its items replace
					// what the list held, so a tab fetched twice does not list its apps twice.
					if (catory == 0) {
						newApps.clear();
						for (AppMarketItem ami : appInfo.data) {
							newApps.add(ami);
						}

						InstallJudge(newApps);// 判断应用是否安装，将安装过的排在前面

						setGridView(newApps);
					} else if (catory == 1) {
						hotApps.clear();
						for (AppMarketItem ami : appInfo.data) {
							hotApps.add(ami);
						}
						InstallJudge(hotApps);// 判断应用是否安装，将安装过的排在前面
						setGridView(hotApps);
					} else {
						recentUses.clear();
						for (AppMarketItem ami : appInfo.data) {
							recentUses.add(ami);
						}

						InstallJudge(recentUses);// 判断应用是否安装，将安装过的排在前面
						setGridView(recentUses);
					}
				}
			}
		});
	}

	private void InstallJudge(List<AppMarketItem> lists) {
		// Moves each installed app to the front. Elements before index i shift up by one and later
		// elements keep their index, so every item is still checked once. For example, with B and
		// C installed, [A,B,C] becomes [B,A,C] at i=1 and [C,B,A] at i=2. Installed apps therefore
		// end up first, in reverse order.
		for (int i = 0; i < lists.size(); i++) {

			if (SystemUtil.isAppInstalled(activity, lists.get(i).packageName)) {
				AppMarketItem a = lists.get(i);
				lists.remove(i);
				lists.add(0, a);
			}
		}
	}

	/**
	 * A new adapter is built over the passed list itself on every call, and the loading view is
	 * hidden in every case.
	 */
	private void setGridView(List<AppMarketItem> apps) {
		loading.setVisibility(View.GONE);
		adapter = new GridViewAdapter(apps, activity);
		gridView.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onNetChange() {
	}
}
