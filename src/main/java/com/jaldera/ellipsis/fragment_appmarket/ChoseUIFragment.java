/*
 * Fragment that shows app-market items page by page in a ListView, under a header banner of two
 * images. The banner moves forward every 5 seconds, and dots mark the image on show. onCreateView
 * resets the paging state, builds the views, starts the banner cycle and requests page 1. A
 * load-more gesture raises page and calls getResource. The ConnectService callback parses the
 * reply into AppInfo with Gson, adds its items, then posts to handler, which refreshes the list or
 * only hides the loading view.
 */
package com.jaldera.ellipsis.fragment_appmarket;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.jalvilin.R;
import com.google.gson.Gson;
import com.jaldera.ellipsis.adapter.AppMarketAdapter;
import com.jalvilin.entity.AppInfo;
import com.jalvilin.entity.AppMarketItem;
import com.jaldera.ellipsis.util.network.ConnectService;
import com.jalvilin.ui.view.pager.DecoratorViewPager;
import com.jalvilin.ui.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChoseUIFragment extends Fragment {
	/**
	 * Its length, 2, sets the number of dots and the modulus that maps a banner position to a dot.
	 */
	int[] list = { R.drawable.gam_image1, R.drawable.gam_image2 };

	private DecoratorViewPager mViewPager;

	private LinearLayout mDotLayout;

	private ViewPagerAdapter mViewPagerAdapter;

	private ImageView ad_image;
	private TextView app_name;
	private TextView app_info;
	private Button mDownload;
	private AppInfo appInfo;
	private LinearLayout loading;
	private List<AppMarketItem> appMarketItems = new ArrayList<AppMarketItem>();
	private AppMarketAdapter appMarketAdapter;

	private XRefreshView refreshView;
	private View header;
	private ListView mlistview;
	/**
	 * Page number sent with each request, starting at 1. Load-more raises it and a failed request
	 * lowers it again.
	 */
	private int page = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mrootView = inflater.inflate(R.layout.item_app_chose, container,
				false);
		// A recreated view starts again from the first page, with an adapter of its own.
		appMarketItems.clear();
		appMarketAdapter = null;
		page = 1;

		initview(mrootView);
		initData();
		setListener();
		getResource();
		return mrootView;
	}

	private void initview(View mrootView) {
		header = LayoutInflater.from(getActivity()).inflate(
				R.layout.pageview_head, null);
		mViewPager = (DecoratorViewPager) header.findViewById(R.id.vp_home);
		mDotLayout = (LinearLayout) header.findViewById(R.id.dot_layout);
		// The header is not yet attached to the list at this point, so this grandparent is looked
		// up within the inflated header layout alone.
		mViewPager.setNestedpParent((ViewGroup) mViewPager.getParent()
				.getParent());

		loading = (LinearLayout) mrootView.findViewById(R.id.loading);
		refreshView = (XRefreshView) mrootView.findViewById(R.id.custom_view);
		mlistview = (ListView) mrootView.findViewById(R.id.list);
		// The banner header sits above the loaded items as the list's first row.
		mlistview.addHeaderView(header);

		setrefresh();
	}

	private void setrefresh() {
		// Only pull-up load-more is active. Pull-down refresh is off, and onRefresh does nothing
		// but stop its indicator after 2 seconds.
		refreshView.setPullRefreshEnable(false);
		refreshView.setPullLoadEnable(true);
		refreshView.setAutoRefresh(false);
		refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
			@Override
			public void onRefresh() {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshView.stopRefresh();
					}
				}, 2000);
			}

			@Override
			public void onLoadMore() {
				// Page is raised before the request, because getResource reads it to build the
				// URL; for example, page 2 requests ...limit=15&page=2.
				page = page + 1;
				getResource();
			}

			@Override
			public void onRelease(float direction) {
				super.onRelease(direction);
			}
		});

	}

	/**
	 * The base URL already holds a query string, so getResource appends the page with '&'.
	 */
	String path = "http://m.appmarket.example/1.b.1/apps/special?limit=15";

	private void getResource() {
		// The load-more indicator ends as soon as a request is sent, not when its reply arrives.
		refreshView.stopLoadMore();

		// This callback treats what 1 as success, with the response text as a String in msg.obj,
		// and any other value as a failure.
		new ConnectService(getActivity(), path + "&page=" + page, new Handler() {
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 1) {
					Gson gson = new Gson();
					String result = (String) msg.obj;
					appInfo = gson.fromJson(result, AppInfo.class);
					// An empty or unreadable page shows a toast and leaves the list unchanged.
					if (appInfo == null || appInfo.data.size() <= 0) {
						Toast.makeText(getActivity(), "暂无更多!",
								Toast.LENGTH_SHORT).show();
						// Unlike a failure, an empty page leaves page raised, so a later load-more
						// asks for the page after it.
						handler.sendEmptyMessage(2);
					} else {
						// Pages accumulate in appMarketItems until the view is recreated.
						appMarketItems.addAll(appInfo.data);
						handler.sendEmptyMessage(1);
					}

				} else {
					// The failed page is asked again by the next load-more.
					page = page - 1;
					handler.sendEmptyMessage(2);

				}
				super.handleMessage(msg);
			}

		}).start();
	}

	/**
	 * what 1 means items were added and the list needs refreshing; any other value only hides the
	 * loading view.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				addView();
			} else {
				loading.setVisibility(View.GONE);
			}
		}
	};

	private void addView() {
		loading.setVisibility(View.GONE);
		// Nothing is attached until the first non-empty page arrives.
		if (appMarketItems.size() > 0) {

			// The first non-empty page builds the adapter from appMarketItems; later pages only
			// notify it and pass no new data.
			if (appMarketAdapter == null) {
				appMarketAdapter = new AppMarketAdapter(appMarketItems,
						getActivity());
				mlistview.setAdapter(appMarketAdapter);
			} else {
				appMarketAdapter.notifyDataSetChanged();

			}
		}
	}

	private void initData() {
		initDots();
		mViewPagerAdapter = new ViewPagerAdapter(list, getActivity());
		mViewPager.setAdapter(mViewPagerAdapter);
		// Starts on a position near the middle of the int range, aligned to a multiple of
		// list.length so the first dot is lit. With two images, 1073741823 - 1073741823 % 2 =
		// 1073741822.
		mViewPager.setCurrentItem(Integer.MAX_VALUE / 2 - (Integer.MAX_VALUE / 2) % list.length);
		// Each message schedules the next, so this one send starts a 5-second cycle that runs
		// until onDestroyView; a second call would run two cycles.
		mMyHandler.sendEmptyMessageDelayed(0, 5000);
		// setListener runs after initData, so the jump above fires no onPageSelected, and the
		// first dot is set here instead.
		updateIntroAndDot();
	}

	/**
	 * what 0 is the only message it uses; removing it in onDestroyView ends the cycle.
	 */
	private Handler mMyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 使ViewPager滑动到下一个item
			mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
			// 再次发消息，在handler中做到每五秒切换一次ViewPager中的item
			mMyHandler.sendEmptyMessageDelayed(0, 5000);
		}
	};

	private void initDots() {
		for (int i = 0; i < list.length; i++) {
			// Each dot is 8 by 8 pixels, because LayoutParams take raw pixels, with 5 pixels
			// between dots. updateIntroAndDot switches a dot's look through setEnabled.
			View view = new View(getActivity());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(8,
					8);

			if (i != 0) {
				params.leftMargin = 5;
			}
			view.setLayoutParams(params);
			view.setBackgroundResource(R.drawable.selector_dot);
			mDotLayout.addView(view);
		}
	}

	private void setListener() {
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				Log.e("Activity", "position: " + position);
				updateIntroAndDot();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * 修改小圆点游标位置
	 */
	private void updateIntroAndDot() {
		// For example, position 1073741823 % 2 = 1 enables only the second dot.
		int currentPage = mViewPager.getCurrentItem() % list.length;

		for (int i = 0; i < mDotLayout.getChildCount(); i++) {
			mDotLayout.getChildAt(i).setEnabled(i == currentPage);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Ends the banner's cycle with its view; the next view starts its own.
		mMyHandler.removeMessages(0);
	}

}
