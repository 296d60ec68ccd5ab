/*
 * Lists news items for one category in a pull-to-refresh list, with up to four header items shown
 * as swipeable image pages above it. init inflates the root view that initWidget then searches for
 * the refresh view, the list and the loading view. initWidget also registers the fragment with the
 * network receiver, which lasts until onDestroyView. initData loads the header items, and the
 * refresh callbacks page through the list via getBottomResource, which appends into newLists, the
 * list the adapter was built on. currentPage and loadState tie the gestures, the handlers and
 * onNetChange together.
 */
package com.jaldera.ellipsis.fragment.news;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.google.gson.Gson;
import com.jaldera.ellipsis.activity.MainActivity;
import com.jaldera.ellipsis.activity.NewsActivity;
import com.jaldera.ellipsis.adapter.MYViewPagerAdapter;
import com.jaldera.ellipsis.adapter.NewsListAdapter;
import com.jaldera.ellipsis.app.EllipsisApplication;
import com.jalvilin.receiver.NetBroadcastReceiver;
import com.jaldera.ellipsis.constant.ConstantData;
import com.jaldera.ellipsis.fragment.BaseFragment;
import com.jaldera.ellipsis.model.News;
import com.jaldera.ellipsis.util.network.ConnectService;
import com.jaldera.ellipsis.widget.ImageTitemFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class NewsSportsFragment extends BaseFragment {

	public NewsSportsFragment() {
		super();
	}

	/**
	 * Names the page the next list request asks for: raised before each load-more, reset to 1 on
	 * refresh, lowered again after a failed load-more.
	 */
	private int currentPage = 1;
	/**
	 * Passed as the categoryId query parameter of both the top request and the list requests.
	 */
	private int categoryId = 4;
	/**
	 * Is 0 until the first successful list response and 1 after it, with nothing here resetting
	 * it; it gates the retry in onNetChange.
	 */
	private int loadState = 0;

	private String topPath;
	private String bottomPath;

	private ViewPager viewPager;
	private NewsListAdapter adapter;

	private XRefreshView refreshView;

	private static final String TAG = "NewsMediaFragment";

	private View mView;
	private View header;
	private List<News.NewsItem> headLists;
	private List<News.NewsItem> newLists;
	private ListView listView;
	private LinearLayout loading;
	private Activity mActivity;

	@Override
	public View init(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Stored because initWidget searches this root view, so init must have run first.
		mView = inflater.inflate(R.layout.news_games_fragment, container, false);

		return mView;
	}

	@Override
	public void initWidget() {
		// The receiver keeps this fragment in its listener list, where it can be sent onNetChange,
		// until onDestroyView takes it out.
		NetBroadcastReceiver.mListeners.add(this);
		mActivity = getActivity();

		headLists = new ArrayList<News.NewsItem>();
		newLists = new ArrayList<News.NewsItem>();

		header = LayoutInflater.from(getActivity()).inflate(R.layout.image_turn,
				null);
		refreshView = (XRefreshView) mView
				.findViewById(R.id.refreshable_game_view);
		listView = (ListView) mView.findViewById(R.id.news_list);
		viewPager = (ViewPager) header.findViewById(R.id.image_carousel_scrollview);
		loading = (LinearLayout) mView.findViewById(R.id.loading);

		// Added before getBottomResource can create the adapter, so the header is row 0 and item N
		// of newLists is row N + 1.
		listView.addHeaderView(header);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The carousel header occupies position 0, so row N maps to newLists index N - 1; a
				// tap on the header opens nothing.
				if (position == 0) return;
				News.NewsItem newsItem = newLists.get(position - 1);

				NetworkInfo activeNetInfo = MainActivity.connManager
						.getActiveNetworkInfo();

				// Only a mobile connection records the byte-count baseline; otherwise, including
				// when there is no active network, the article opens without changing
				// ConstantData.flowBegin.
				if (activeNetInfo != null
						&& activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					// 获取本应用的 uid
					try {
						PackageManager pm = getActivity().getPackageManager();
						PackageInfo packageInfo = pm.getPackageInfo(
								"com.jalvilin", 0);
						int uid = packageInfo.applicationInfo.uid;
						// 将手机流量记录
						long rx = TrafficStats.getUidRxBytes(uid);
						long tx = TrafficStats.getUidTxBytes(uid);

						// Total bytes for the uid, received plus sent: 5000 received and 700 sent
						// gives a baseline of 5700.
						long total = (rx + tx);
						Log.i("flowNews", "开始时的流量为" + total);
						ConstantData.flowBegin = total;

					} catch (PackageManager.NameNotFoundException e) {
						// When the package is not found, flowBegin keeps whatever it held before,
						// and the article is opened anyway.
						e.printStackTrace();
					}
				}

				Intent intent = new Intent(mActivity, NewsActivity.class);
				Bundle bundle = new Bundle();
				// NewsActivity gets the item as a Serializable extra named "news".
				bundle.putSerializable("news", newsItem);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		setref();
	}

	@Override
	public void initData() {

		getTopResource();
	}

	@Override
	public void widgetClick(View v) {

	}

	private void setref() {

		refreshView.setPullRefreshEnable(true);
		refreshView.setPullLoadEnable(true);
		refreshView.setAutoRefresh(true);

		refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {

			@Override
			public void onRefresh() {

				// Refresh begins again from page 1 and clears the items, notifying right away so
				// the list empties before the reply; type 1 tells the handler to stop the refresh
				// animation.
				currentPage = 1;
				newLists.clear();
				if (adapter != null) adapter.notifyDataSetChanged();
				getBottomResource(1);
			}

			@Override
			public void onLoadMore() {
				// Raised first so that bottomPath is built with the new page; type 0 tells the
				// handler to stop the load-more animation.
				currentPage++;
				getBottomResource(0);
			}

			@Override
			public void onRelease(float direction) {
				super.onRelease(direction);
			}
		});
	}

	private void getTopResource() {

		// Top items are always requested as page 1 with tab=top, independent of currentPage.
		topPath = "http://m.newsportal.example/1.b.1/news/index?page=1"+ "&tab=top"+"&categoryId="+categoryId;

		Log.i(TAG, topPath);

		// The no-argument Handler uses the looper of the thread that creates it, so the view
		// changes below run on that thread.
		new ConnectService(mActivity, topPath, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only what == 1, with the JSON string in msg.obj, rebuilds the carousel; any
				// other result keeps the current pages.
				if (msg.what == 1) {
					String result = (String) msg.obj;
					Gson gson = new Gson();
					News lists = null;
					lists = gson.fromJson(result, News.class);

					// The previous header items are replaced, not added to.
					headLists = lists.data;
					ArrayList<View> views = new ArrayList<View>();

					for (int i = 0; i < headLists.size(); i++) {

						ImageTitemFrameLayout framelayout = new ImageTitemFrameLayout(
								mActivity);

						framelayout
								.setWidth(mActivity.getWindow().getWindowManager()
										.getDefaultDisplay().getWidth());
						framelayout.setNewsInfo(headLists.get(i));
						Log.i("AdId",
								"AdId=" + headLists.get(i).getAdId() + "");
						views.add(framelayout);
						// The carousel is capped at four pages: five items give four pages, and
						// three items give three.
						if (views.size() == 4) {
							break;
						}
					}

					// Existing pages are cleared before the new adapter takes over.
					viewPager.removeAllViews();
					MYViewPagerAdapter myViewPagerAdapter = new MYViewPagerAdapter();
					myViewPagerAdapter.setViews(views, viewPager);
					viewPager.setAdapter(myViewPagerAdapter);
				}

				super.handleMessage(msg);
			}

		}).start();
	}

	private void getBottomResource(final int type) {

		bottomPath = "http://m.newsportal.example/1.b.1/news/index?page="
				+ currentPage + "&categoryId=" + categoryId;

		Log.i(TAG, bottomPath);

		new ConnectService(mActivity, bottomPath, new Handler() {
			@Override
			public void handleMessage(Message msg) {

				// 0 stops the load-more animation; any other type, 1 from onRefresh, stops the
				// pull-refresh one.
				if (type == 0) {
					refreshView.stopLoadMore();
				} else {
					refreshView.stopRefresh();
				}

				// The loading view goes with any response, failed or not, so that the list can be
				// pulled again.
				loading.setVisibility(View.GONE);
				refreshView.setVisibility(View.VISIBLE);
				if (msg.what == 1) {
					// The first successful response ends the retries in onNetChange.
					loadState = 1;
					String result = (String) msg.obj;

					Gson gson = new Gson();
					News lists = null;
					lists = gson.fromJson(result, News.class);
					// Each page's items go on the end of newLists, which the adapter holds
					// directly, so a notify shows them without a new adapter.
					for (int i = 0; i < lists.data.size(); i++) {
						newLists.add(lists.data.get(i));
					}
					// If the first successful page is empty no adapter is made, and only the
					// header shows until a later page brings items.
					if (lists.data.size() > 0) {
						if (adapter == null) {
							adapter = new NewsListAdapter(
									EllipsisApplication.getContext(), newLists);
							listView.setAdapter(adapter);

						} else {
							adapter.notifyDataSetChanged();
						}
					}

				} else if (currentPage > 1) {
					// A failed load-more leaves its page to the next one.
					currentPage--;
				}

				super.handleMessage(msg);
			}
		}).start();
	}

	@Override
	public void onNetChange() {
		Log.i(TAG, "网络变化");
		if(loadState==0){
		
			Log.i(TAG, "重新获取数据");
			// Until a page has loaded, a network change re-requests currentPage as a load-more,
			// appending its items.
			if(loadState==0){
				// Type 0 makes the handler stop the load-more animation for this retry.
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
