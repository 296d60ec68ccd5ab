/*
 * Game screen with two parts. At the top, a banner pager of two images moves forward every 5
 * seconds, with dots marking the image on show. Below it, a strip of category radio buttons with a
 * sliding indicator stays in step with a second ViewPager of ItemFragment pages. onCreateView
 * builds the views, the banner and both listeners, then requests the first-level categories. The
 * reply is parsed into appCategorys, and handler then calls initDot, which sizes the indicator,
 * adds one button per category and attaches TabFragmentPagerAdapter. Swiping a page clicks its
 * button. Checking a button animates the indicator, switches the page and scrolls the strip.
 */
package com.jalvilin.ui.fragment.appmarket;


import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvilin.R;
import com.google.gson.Gson;
import com.jalvilin.entity.AppCataegory;
import com.jalvilin.entity.AppCategoryItem;
import com.jaldera.ellipsis.util.network.ConnectService;
import com.jalvilin.ui.adapter.ViewPagerAdapter;
import com.jaldera.ellipsis.widget.SyncHorizontalScrollView;

import java.util.List;

public class GameUIFragment extends Fragment {
	/**
	 * Key under which each category page receives its list URL; CommonUIFragment reads the same
	 * key.
	 */
	public static final String ARGUMENTS_NAME = "arg";
	/**
	 * Set from the category reply. TabFragmentPagerAdapter reads its data, so it must be non-null
	 * before that adapter is attached, and handler checks for this.
	 */
	public AppCataegory appCategorys;
	private String Categorypath = "http://m.appmarket.example/1.b.1/categories/app?parentId=1";
	/**
	 * Ends with categoryId=, so getItem appends a category's id to form that page's URL.
	 */
	String apppath = "http://m.appmarket.example/1.b.1/apps/index?limit=15&categoryId=";
	private View mView;
	private TextView app_name;
	private TextView app_info;
	private Button mDownload;
	int[] list = { R.drawable.gam_image1, R.drawable.gam_image2 };
	private ImageView ad_image;
	private LinearLayout mDotLayout;
	private ViewPagerAdapter mViewPagerAdapter;
	/**
	 * Holds the category pages, while mViewPager below is the banner.
	 */
	private ViewPager mpViewPager;
	private ViewPager mViewPager;
	private RelativeLayout rl_nav;
	private RadioGroup rg_nav_content;
	private LayoutInflater mInflater;
	private TabFragmentPagerAdapter mAdapter;
	/**
	 * One sixth of the screen width in pixels, set in initDot; each tab button is 15 pixels wider
	 * than this.
	 */
	private int indicatorWidth;
	/**
	 * Left edge of the checked tab, where the next indicator animation starts.
	 */
	private int currentIndicatorLeft = 0;
	private ImageView iv_nav_indicator;
	private ImageView iv_nav_left;
	private SyncHorizontalScrollView mHsv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mrootView = inflater.inflate(R.layout.item_app_game, container,
				false);
		// initview must come first, because every later call uses the views it finds.
		// setListenerProject attaches to rg_nav_content before getCtegory's reply fills the strip.
		initview(mrootView);
		initData();
		setListener();
		setListenerProject();
		getCtegory();
		return mrootView;
	}

	// 得到一级分类数据
	private void getCtegory() {
		new ConnectService(getActivity(), Categorypath, new Handler() {
			public void handleMessage(android.os.Message msg) {
				// what 1 means success, with the response text in msg.obj. The parsed value may
				// still be null, and handler checks for that.
				if (msg.what == 1) {
					Gson gson = new Gson();
					String result = (String) msg.obj;
					appCategorys = gson.fromJson(result,
							AppCataegory.class);
					handler.sendEmptyMessage(1);
				} else {

					handler.sendEmptyMessage(2);

				}
				super.handleMessage(msg);
			}

        }).start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1 && appCategorys != null && getActivity() != null) {
				// Tabs and page adapter are both built from this response; on an error (what 2),
				// an empty reply or once the fragment has left its activity neither is created.
				initDot(appCategorys.data);
			} else {

			}
		}
	};
	private void setListenerProject() {
		mpViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Clicking the button for the selected page checks it, which runs onCheckedChanged
				// below. The count check skips pages that have no button.
				if (rg_nav_content != null
						&& rg_nav_content.getChildCount() > position) {
					((RadioButton) rg_nav_content.getChildAt(position))
							.performClick();
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

		});
		rg_nav_content
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// checkedId works as a child index because initNavigationHSV sets each
						// button's id to its position. When the check is cleared, RadioGroup
						// passes -1, getChildAt returns null, and nothing happens.
						if (rg_nav_content.getChildAt(checkedId) != null) {
							// Moves from the old left edge to the new one over 100 ms. fillAfter
							// keeps the indicator drawn at the end point, so currentIndicatorLeft,
							// not its layout position, tracks where it is.
							TranslateAnimation animation = new TranslateAnimation(
									currentIndicatorLeft,
									((RadioButton) rg_nav_content
											.getChildAt(checkedId)).getLeft(),
									0f, 0f);
							animation.setInterpolator(new LinearInterpolator());
							animation.setDuration(100);
							animation.setFillAfter(true);

							// 执行位移动画
							iv_nav_indicator.startAnimation(animation);
							mpViewPager.setCurrentItem(checkedId); // ViewPager
																	// 跟随一起
							// 记录当前 下标的距最左侧的 距离
							currentIndicatorLeft = ((RadioButton) rg_nav_content
									.getChildAt(checkedId)).getLeft();
							// Tabs 0 and 1 scroll the strip to 0 minus button 0's left edge. Later
							// tabs scroll to their own left edge minus button 0's. With buttons
							// laid edge to edge from 0 on a 1080-pixel screen, each is 180 + 15 =
							// 195 wide, so tab 2 scrolls to 390.
							mHsv.smoothScrollTo((checkedId > 1 ? ((RadioButton) rg_nav_content.getChildAt(checkedId)).getLeft() : 0) - ((RadioButton) rg_nav_content.getChildAt(0)).getLeft(),0);
						}

					}
				});

	}
	
	private void initDot(List<AppCategoryItem> productList) {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// For example, a screen 1080 pixels wide gives 180.
		indicatorWidth = dm.widthPixels / 6;
		ViewGroup.LayoutParams cursor_Params = iv_nav_indicator
				.getLayoutParams();
		cursor_Params.width = indicatorWidth;// 初始化滑动下标的宽
		iv_nav_indicator.setLayoutParams(cursor_Params);
		mHsv.setSomeParam(rl_nav, iv_nav_left, getActivity());
		mInflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// 添加页卡视图
		initNavigationHSV(productList);
		// Built only after the buttons exist and appCategorys is set, since getCount reads
		// appCategorys.data.
		mAdapter = new TabFragmentPagerAdapter(getChildFragmentManager());
		mpViewPager.setAdapter(mAdapter);
	}

	private void initNavigationHSV(List<AppCategoryItem> productList) {
		// Clears buttons from an earlier reply, so that ids stay equal to positions.
		rg_nav_content.removeAllViews();

		for (int i = 0; i < productList.size(); i++) {
			RadioButton rb = (RadioButton) mInflater.inflate(
					R.layout.text_nav_radiogroup_item, null);
			// The id equals the position; onCheckedChanged uses checkedId as both child index and
			// page index.
			rb.setId(i);
			rb.setLayoutParams(new LinearLayout.LayoutParams(indicatorWidth + 15,
					LinearLayout.LayoutParams.MATCH_PARENT));
			rb.setText(productList.get(i).categoryName);
			rg_nav_content.addView(rb);
		}
	}

	private void initData() {
		initDots();
		mViewPagerAdapter = new ViewPagerAdapter(list, getActivity());
		mViewPager.setAdapter(mViewPagerAdapter);
		// Starts on an even position near Integer.MAX_VALUE / 2 (1073741822 with two images), so
		// the first dot is lit.
		mViewPager.setCurrentItem(Integer.MAX_VALUE / 2 - (Integer.MAX_VALUE / 2) % list.length);
		// Self-rescheduling 5-second cycle; this one send keeps it running until onDestroyView.
		mMyHandler.sendEmptyMessageDelayed(0, 5000);
		// setListener runs after initData, so the jump above fires no onPageSelected, and the dot
		// is set here instead.
		updateIntroAndDot();
	}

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

	private void initview(View mrootView) {
		mViewPager = (ViewPager) mrootView.findViewById(R.id.vp_home);
		mDotLayout = (LinearLayout) mrootView.findViewById(R.id.dot_layout);
		rl_nav = (RelativeLayout) mrootView.findViewById(R.id.rl_nav);
		mHsv = (SyncHorizontalScrollView) mrootView.findViewById(R.id.mHsv);
		rg_nav_content = (RadioGroup) mrootView
				.findViewById(R.id.rg_nav_content);
		iv_nav_indicator = (ImageView) mrootView
				.findViewById(R.id.iv_nav_indicator);
		iv_nav_left = (ImageView) mrootView.findViewById(R.id.iv_nav_left);
		mpViewPager = (ViewPager) mrootView.findViewById(R.id.mViewPager);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onDestroyView() {
		// 停止轮播，新的视图在initData里重新开始
		mMyHandler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}
	/**
	 * FragmentPagerAdapter calls getItem only for positions it has not yet created, so a page's
	 * type "1" and URL are fixed when that page is first made.
	 */
	public class TabFragmentPagerAdapter extends FragmentPagerAdapter {
		public TabFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment ft = new ItemFragment();
			Bundle args = new Bundle();
			args.putString("type", "1");
			// For example, a category with id 7 gets ...limit=15&categoryId=7.
			args.putSerializable(ARGUMENTS_NAME, apppath+appCategorys.data.get(position).categoryId);
			ft.setArguments(args);
			return ft;
		}

		@Override
		public int getCount() {
			// Equals the number of tab buttons, since both come from appCategorys.data.
			return appCategorys.data.size();
		}
	}
}
