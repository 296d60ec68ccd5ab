/*
 * Shows one news category (categoryId 5) as a ListView with a swipeable header of up to four top
 * items, pull-to-refresh and load-more. initWidget registers for network changes, wires the views
 * and the tap handler, then hands setref the refresh callbacks; initData asks only for the
 * carousel. List pages come from getBottomResource, which the refresh callbacks and onNetChange
 * call with the shared currentPage. Answers append to newLists, the same list the adapter shows. A
 * tap opens NewsActivity with the item, after noting the app's byte count when on a mobile
 * network.
 */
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

public class NewsSeekFragment extends BaseFragment {

	/**
	 * Page number put into the list request: set to 1 by a pull-down, raised by load-more, and
	 * lowered again when a page after the first fails.
	 */
	private int currentPage = 1;
	/**
	 * Goes into both request queries, so it picks which category fills the carousel and the list.
	 */
	private int categoryId=5;

	// 上次加载状态 0为底部加载失败
	private int loadState = 0;
	/**
	 * Replaced as a whole by each top answer; only its first four items become carousel pages.
	 */
	private List<News.NewsItem> headLists;
	/**
	 * The same list object is given to NewsListAdapter, so items appended here show after
	 * notifyDataSetChanged; only a pull-down clears it.
	 */
	private List<News.NewsItem> newLists;
	private View header;
	private LinearLayout loading;
	private ViewPager viewPager;
	private String topPath;
	private String bottomPath;
	private Activity mActivity;
	private View mView;
	private NewsListAdapter adapter;
	private XRefreshView refreshView;
	private ListView listView;
	private final static String TAG = "NewsMediaFragment";

	@Override
	public void onNetChange() {
		Log.i(TAG, "网络变化");
		// loadState stays 0 until the first successful list answer sets it to 1, so a network
		// change refetches the current page only while the list has never loaded; type 0 makes
		// that answer stop the load-more indicator.
		if (loadState == 0) {
			Log.i(TAG, "重新获取数据");
			if (loadState==0) {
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

	@Override
	public View init(LayoutInflater inflater, ViewGroup container,
	                 Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.news_games_fragment, container, false);
		return mView;
	}

	@Override
	public void initWidget() {
		// Matched by the removal in onDestroyView, so the fragment hears network changes only
		// while its views exist.
		NetBroadcastReceiver.mListeners.add(this);
		mActivity = getActivity();
		headLists = new ArrayList<News.NewsItem>();
		newLists = new ArrayList<News.NewsItem>();
		header = LayoutInflater.from(getActivity()).inflate(
				R.layout.image_turn, null);
		refreshView=(XRefreshView) mView.findViewById(R.id.refreshable_game_view);
		listView=(ListView) mView.findViewById(R.id.news_list);
		viewPager = (ViewPager) header
				.findViewById(R.id.image_carousel_scrollview);
		loading = (LinearLayout) mView.findViewById(R.id.loading);

        // The header is added before any adapter is set, which is why list positions are shifted
        // by one in the tap handler.
        listView.addHeaderView(header);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The header view sits at list position 0, so a list position maps to its index in
				// newLists by subtracting one; a tap on the header opens nothing.
				if (position == 0) return;
				News.NewsItem newsItem=newLists.get(position-1);
				// 流量统计开始

				NetworkInfo networkInfo=MainActivity.connManager.getActiveNetworkInfo();
				// Only on a mobile network are the received and sent byte counts for the app's uid
				// summed at tap time and stored in Data.flowBegin; on Wi-Fi or with no network the
				// earlier value stays.
				if(networkInfo!=null&&networkInfo.getType()==ConnectivityManager.TYPE_MOBILE){
					try {
						PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo("com.jalvilin",0);
						int uid=packageInfo.applicationInfo.uid;
						long begin_rx = TrafficStats.getUidRxBytes(uid);
						long begin_tx = TrafficStats.getUidTxBytes(uid);
						long total_begin=begin_rx+begin_tx;
						Log.i("flowNews", "开始时的流量为" + total_begin);
						Data.flowBegin=total_begin;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}

				}
				// 流量统计结束
				Intent intent=new Intent(mActivity, NewsActivity.class);
				Bundle bundle=new Bundle();
				// The whole item travels to NewsActivity as a Serializable under the key "news".
				bundle.putSerializable("news",newsItem);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});


		// Needs refreshView, found above, so it must come after the lookups.
		setref();
	}


	@Override
	public void initData() {
		// Only the carousel is fetched here; the list's pages arrive through getBottomResource
		// from the refresh callbacks or onNetChange.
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

				// Starts again at page 1 and empties the list, telling the adapter first so old
				// rows vanish while the request runs; type 1 makes the answer stop the refresh
				// indicator.
				currentPage = 1;
				newLists.clear();
				if (adapter != null) adapter.notifyDataSetChanged();
				getBottomResource(1);
			}

			@Override
			public void onLoadMore() {
				// The page is raised before the request: with page 2 shown, page 3 is asked for,
				// and a failure puts currentPage back to 2.
				currentPage++;
				getBottomResource(0);
			}

			@Override
			public void onRelease(float direction) {
				super.onRelease(direction);
			}


		});
	}



	/**
	 * Always page 1 with the top tab; this answer drives only the carousel, never the list.
	 */
	private void getTopResource() {
		topPath = "http://m.news-portal.example/1.b.1/news/index?page=1&tab=top&categoryId="+categoryId;
		Log.i(TAG, topPath);
		OkHttpClientManager.getAsyn(topPath,
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						e.printStackTrace();
					}

					@Override
					public void onResponse(String result,int type) {
						// A failing answer leaves the carousel as it was.
						if (type != 1) return;
						Gson gson = new Gson();
						News lists = gson.fromJson(result, News.class);
						headLists = lists.data;
						ArrayList<View> views = new ArrayList<View>();
						// Stops once four views exist: seven items give four pages, two items give
						// two.
						for (int i = 0; i < headLists.size(); i++) {
							ImageTitemFrameLayout framelayout = new ImageTitemFrameLayout(
									mActivity);
							framelayout.setWidth(mActivity.getWindow()
									.getWindowManager().getDefaultDisplay()
									.getWidth());
							framelayout.setNewsInfo(headLists.get(i));
							Log.i("AdId", "AdId=" + headLists.get(i).adId);
							views.add(framelayout);
							if (views.size() == 4)
								break;
						}
						// Old pages go before the new adapter is set, so a second answer replaces
						// the carousel rather than adding to it.
						viewPager.removeAllViews();
						MYViewPagerAdapter myViewPagerAdapter = new MYViewPagerAdapter();
						myViewPagerAdapter.setViews(views, viewPager);
						viewPager.setAdapter(myViewPagerAdapter);

					}
				});

	}

	/**
	 * The page comes from currentPage at call time; type only decides which indicator the answer
	 * stops.
	 */
	private void getBottomResource(final int type) {
		bottomPath = "http://m.news-portal.example/1.b.1/news/index?page="
				+ currentPage + "&categoryId=" + categoryId;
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
					public void onResponse(String result,int code) {
						// type picks which indicator to stop: 0 ends load-more, any other value
						// ends pull-to-refresh.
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
						if (code != 1) {
							if (currentPage > 1) currentPage--;
							return;
						}
						// Set on any successful answer, even one with no items, which ends
						// onNetChange reloads.
						loadState = 1;
						Gson gson = new Gson();
						News lists = gson.fromJson(result, News.class);
						// New items follow those already shown, in the answer's order.
						for (int j = 0; j < lists.data.size(); j++) {
							newLists.add(lists.data.get(j));
						}
						// The adapter is made on the first non-empty page over newLists itself;
						// later pages only notify, and an empty answer changes nothing on screen.
						if (lists.data.size() > 0) {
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


}
