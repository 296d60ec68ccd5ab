package com.jalvilin.ui.fragment.news;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.andview.refreshview.XRefreshView;
import com.jalvilin.R;
import com.jalvilin.app.JalvilinApplication;
import com.jalvilin.constant.Data;
import com.jalvilin.entity.News;
import com.jalvilin.receiver.NetBroadcastReceiver;
import com.jalvilin.ui.activity.MainActivity;
import com.jalvilin.ui.activity.NewsActivity;
import com.jalvilin.ui.adapter.MYViewPagerAdapter;
import com.jalvilin.ui.adapter.NewsListAdapter;
import com.jalvilin.ui.fragment.BaseFragment;
import com.jalvilin.ui.widget.ImageTitemFrameLayout;
import com.jalvilin.util.network.OkHttpClientManager;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * List fragment for category 2 news: a ViewPager carousel in the list header, plus a paged list
 * that pull-to-refresh resets and load-more extends.
 */
public class NewsGamesFragment extends BaseFragment {

	private static final String TAG = "NewsMediaFragment";
	private View mView;
	private ListView listView;
	private XRefreshView refreshView;
	private int currentPage = 1;
	private int loadState = 0;

	private String topPath;
	private String bottomPath;
	private List<News.NewsItem> headLists;
	private List<News.NewsItem> newLists;
	private ViewPager viewPager;
	private View header;
	private LinearLayout loading;
	private NewsListAdapter adapter;
	private int categoryId = 2;
	private Activity mActivity;

	@Override
	public View init(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.news_games_fragment, container, false);
		return mView;

	}

	@Override
	public void initWidget() {

		// Registers this fragment for onNetChange callbacks. mView must already be set by init,
		// because the lookups below read it.
		NetBroadcastReceiver.mListeners.add(this);
		mActivity = getActivity();
		headLists = new ArrayList<News.NewsItem>();
		newLists = new ArrayList<News.NewsItem>();
		header = LayoutInflater.from(getActivity()).inflate(
				R.layout.image_turn, null);
		refreshView = (XRefreshView) mView
				.findViewById(R.id.refreshable_game_view);
		listView = (ListView) mView.findViewById(R.id.news_list);
		viewPager = (ViewPager) header
				.findViewById(R.id.image_carousel_scrollview); // 滚动控件

		loading = (LinearLayout) mView.findViewById(R.id.loading);

		// The header takes list position 0, so each list position is one above its index in
		// newLists.
		listView.addHeaderView(header);
		// item 点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// the list header occupies position 0; a tap on it opens nothing
				if (position == 0) return;
				News.NewsItem item = newLists.get(position - 1);

				ConnectivityManager connManager = MainActivity.connManager;
				NetworkInfo netInfo = connManager.getActiveNetworkInfo();
				// On Wi-Fi, or with no active network, Data.flowBegin is left unchanged.
				if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {// 如果是手机网络
					PackageManager pm = getActivity().getPackageManager();
					PackageInfo packInfo;
					try {
						packInfo = pm.getPackageInfo("com.jalvilin", 0);
						int uid = packInfo.applicationInfo.uid;

						// Received plus sent bytes for that package's uid. For example, 1200 + 300
						// gives 1500, which is stored as the starting value.
						long flow = TrafficStats.getUidRxBytes(uid)
								+ TrafficStats.getUidTxBytes(uid);// 开始时的流量
						Log.i("flowNews", "开始时的流量为" + flow);
						Data.flowBegin = flow;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}

				Intent newsIntent = new Intent(mActivity, NewsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("news", item);
				newsIntent.putExtras(bundle);
				startActivity(newsIntent);
			}
		});
		setref();

	}

	@Override
	public void initData() {
		// Only the carousel is fetched here. List pages arrive through the refresh listener set in
		// setref.
		getTopResource();

	}

	@Override
	public void widgetClick(View view) {

	}

	private void setref() {

		refreshView.setPullRefreshEnable(true);
		refreshView.setPullLoadEnable(true);
		refreshView.setAutoRefresh(true);
		refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {

			@Override
			public void onRelease(float direction) {
				super.onRelease(direction);
			}

			@Override
			public void onRefresh() {

				// The page resets to 1 and old items are cleared before the request, so the
				// response replaces the list instead of adding to it.
				currentPage = 1;
				newLists.clear();
				if (adapter != null) adapter.notifyDataSetChanged();
				getBottomResource(1);
			}

			@Override
			public void onLoadMore() {
				// The page advances before the request, so the URL asks for the next page, for
				// example 2 after page 1.
				currentPage++;
				getBottomResource(0);
			}

		});
	}

	private void getTopResource() {
		topPath = "http://m.newsportal.example/1.b.1/news/index"
				+ "?page=1&tab=top&categoryId=" + categoryId;
		Log.i(TAG, topPath);
		OkHttpClientManager.getAsyn(topPath,
				new OkHttpClientManager.ResultCallback<String>() {

					@Override
					public void onError(Request request, Exception e) {
						e.printStackTrace();
					}

					@Override
					public void onResponse(String urlResponse, int response) {
						// A failing answer leaves the carousel as it was.
						if (response != 1) return;

						Gson gson = new Gson();
						News lists = gson.fromJson(urlResponse, News.class);

						headLists = lists.data;
						ArrayList<View> listTitleViews = new ArrayList<View>();// 标题集合

						for (int i = 0; i < headLists.size(); i++) {
							ImageTitemFrameLayout itemTitle = new ImageTitemFrameLayout(
									mActivity);

							itemTitle.setWidth(mActivity.getWindow()
									.getWindowManager().getDefaultDisplay()
									.getWidth());

							itemTitle.setNewsInfo(headLists.get(i));
							Log.i("AdId", "AdId="+headLists.get(i).adId);
							listTitleViews.add(itemTitle);//标题view添加，添加 自定义view

							// The carousel holds at most four items. With ten results only the
							// first four become pages; with none, the pager gets an empty adapter.
							if (listTitleViews.size() == 4) {
								break;
							}
						}

						// Old pages are dropped before the new adapter is set, so a repeated
						// response does not stack views.
						viewPager.removeAllViews();
						MYViewPagerAdapter adapter = new MYViewPagerAdapter();
						adapter.setViews(listTitleViews, viewPager);

						viewPager.setAdapter(adapter);
					}
				});
	}

	/**
	 * A type of 0 ends a load-more and any other value ends a refresh. currentPage must be set
	 * before the call because the URL reads it.
	 */
	private void getBottomResource(final int type) {
		bottomPath = "http://m.newsportal.example/1.b.1/news/index"
				+ "?page=" + currentPage + "&categoryId=" + categoryId;
		Log.i(TAG, bottomPath);

		OkHttpClientManager.getAsyn(bottomPath,
				new OkHttpClientManager.ResultCallback<String>() {

					@Override
					public void onError(Request request, Exception e) {
						e.printStackTrace();
						// The indicator and the loading view end as after an answer, so that the user can
						// pull again, and a failed load-more leaves its page to the next one.
						refreshView.stopRefresh();
						refreshView.stopLoadMore();
						loading.setVisibility(View.GONE);
						if (currentPage > 1) currentPage--;
					}

					@Override
					public void onResponse(String urlResponse, int rs) {

						// The indicator is stopped before parsing, so it ends even if the parsing
						// below throws.
						if (type == 0) {
							refreshView.stopLoadMore();
						} else {
							refreshView.stopRefresh();
						}
						// The loading view gives way to the list with any answer. A failing answer adds
						// nothing (after a pull-down, which cleared the list, it stays empty), and a failed
						// load-more leaves its page to the next one.
						loading.setVisibility(View.GONE);
						refreshView.setVisibility(View.VISIBLE);
						if (rs != 1) {
							if (currentPage > 1) currentPage--;
							return;
						}
						loadState = 1;

						Gson gson = new Gson();
						News lists = gson.fromJson(urlResponse, News.class);

						for (int i = 0; i < lists.data.size(); i++) {
							newLists.add(lists.data.get(i));
						}

						if (lists.data.size() > 0) {
							// The adapter is built once, on the first non-empty page, around
							// newLists itself. Later pages append to that same list and only need
							// a notify.
							if (adapter == null) {
								adapter = new NewsListAdapter(
										JalvilinApplication.getContext(),
										newLists);
								listView.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}
						}
					}
				});
	}

	@Override
	public void onNetChange() {
		Log.i(TAG, "网络变化");
		// Until a page has loaded, reloads currentPage, appends its items and finishes as a
		// load-more.
		if (loadState == 0) {
			Log.i(TAG, "重新获取数据");
			if (loadState == 0) {
				getBottomResource(0);
			}

		}
	}

	@Override
	public void onDestroyView() {
		// The list that onNetChange reloads is gone, so the fragment stops listening.
		NetBroadcastReceiver.mListeners.remove(this);
		super.onDestroyView();
	}
}
