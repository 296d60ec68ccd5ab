/*
 * Shows a paged news list with pull-up-to-load and a flow progress bar. initWidget finds the views
 * and installs a touch listener that stretches a footer while the list is pulled past its end,
 * then asks for the next page on release; initData requests the first page. getNewsResource
 * fetches currentPage. On success it sets loadState to 1, hides the loading footer and hands the
 * parsed News to addView, which appends one widget per item. Refresh returns to page 1 with an
 * emptied list, and onNetChange repeats the request while loadState is 0.
 */
package com.jalvilin.ui.fragment;


import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalvilin.R;
import com.google.gson.Gson;
import com.jalvilin.receiver.NetBroadcastReceiver;
import com.jaldera.ellipsis.model.News;
import com.jaldera.ellipsis.util.network.ConnectService;
import com.jaldera.ellipsis.widget.NewsItemLinearLayout;
import com.jaldera.ellipsis.widget.NewsNoImage;
import com.jaldera.ellipsis.widget.NewsStreeImage;

public class HomeFragment extends BaseFragment {
	/** The remaining traffic, which NetworkUtil.getTrafficResult sets. */
	public static ProgressBar progressBar;
	private View mView;
	private LinearLayout more;
	private LinearLayout free_news_loading;
	private News news;
	private LinearLayout newsContent;
	private Activity mActivity;
	private int loadState = 0;
	private ScrollView scrollView;
	private View buttom;
	private TextView pullLoadTv;
	private LinearLayout load;
	private int currentPage = 1;
	private int limit = 8;
	@Override
	public View init(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.home_fragment, container, false);
		mActivity = getActivity();
		return mView;
	}

	@Override
	public void initWidget() {
		NetBroadcastReceiver.mListeners.add(this);
		// Each call replaces the shared static bar with this view's bar.
		progressBar = (ProgressBar) mView.findViewById(R.id.home_flow_progress);
		scrollView = (ScrollView) mView.findViewById(R.id.home_scrollview);
		buttom = mView.findViewById(R.id.home_buttom);
		pullLoadTv = (TextView) mView.findViewById(R.id.home_pull_load_text);
		load = (LinearLayout) mView.findViewById(R.id.home_up_load_linearlayout);
		more = (LinearLayout) mView.findViewById(R.id.news_more);
		free_news_loading = (LinearLayout) mView
				.findViewById(R.id.free_news_loading);
		newsContent = (LinearLayout) mView.findViewById(R.id.free_news_content);
		more.setOnClickListener(this);
		// Pull up at the bottom of the list to load the next page
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			// True from the first move at the list's bottom until release, so only a pull that
			// reached the end loads more.
			boolean moveState = false;
			
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					if (moveState) {
						Log.i("HomeFragment", "松开");
						android.widget.LinearLayout.LayoutParams lp = 
								(android.widget.LinearLayout.LayoutParams) buttom
								.getLayoutParams();
						// Collapses the footer to zero height and swaps the pull text for the
						// loading panel before asking for the next page.
						lp.height = 0;
						buttom.setLayoutParams(lp);
						buttom.invalidate();
						load.setVisibility(View.VISIBLE);
						pullLoadTv.setVisibility(View.GONE);
						// The page is advanced and loadState is reset, so if this fetch fails,
						// onNetChange retries the new page.
						currentPage ++ ;
						loadState = 0;
						getNewsResource();
						moveState = false;
						
					}
					break;
				case MotionEvent.ACTION_MOVE:
					ScrollView sView = (ScrollView) v;
					View child = sView.getChildAt(0);
					// The bottom is reached when the content's measured height is at most the
					// scroll offset plus the visible height, for example 2000 <= 1400 + 600.
					if (child.getMeasuredHeight() <= sView.getScrollY()
							+ sView.getHeight()) {
						if (!moveState) {
							moveState = true;
							moveViewWithFinger(buttom, event.getRawY());
							pullLoadTv.setText(R.string.pull_load_text1);
						} else {
							moveViewWithFinger(buttom, event.getRawY());
						}
					}
					break;
				default:
					break;
				}
				// Returning false leaves the event to the ScrollView, so normal scrolling keeps
				// working.
				return false;
			}
			private void moveViewWithFinger(View view, float rawY) {
				android.widget.LinearLayout.LayoutParams lp = 
				(android.widget.LinearLayout.LayoutParams) view
						.getLayoutParams();
				// The footer height follows the raw screen Y, capped at 50: a touch at 30 gives
				// 30, a touch at 400 gives 50.
				lp.height = (int) (rawY > 50 ? 50 : rawY);
				view.setLayoutParams(lp);
				view.invalidate();
			}

		});
	}

	@SuppressLint("HandlerLeak")
	private void getNewsResource() {
		String path = "http://m.appservice.example/1.b.1/news/index?tab=headline&page="
				+ currentPage + "&limit=" + limit;
		ConnectService conn = new ConnectService(mActivity, path, new Handler() {
			public void handleMessage(Message msg) {
				// Any other reply leaves loadState and the loading panel as they are, so
				// onNetChange can retry the same page.
				if (msg.what == 1) {
					loadState = 1;
					load.setVisibility(View.GONE);
					pullLoadTv.setVisibility(View.VISIBLE);
					String result = (String) msg.obj;
					Gson gson = new Gson();
					news = gson.fromJson(result, News.class);
					addView();

				}
				super.handleMessage(msg);
			};
		});
		conn.start();
	}

	private void addView() {
		NetBroadcastReceiver.mListeners.add(this);
		free_news_loading.setVisibility(View.GONE);
		newsContent.setVisibility(View.VISIBLE);
		// Resets the footer text that a pull replaced with pull_load_text1.
		pullLoadTv.setText(R.string.pull_load_text);
		for (int i = 0; i < news.data.size(); i++) {
			News.NewsItem newsItem = news.data.get(i);
			// The widget depends on the image count: three or more gives NewsStreeImage, one or
			// two gives NewsItemLinearLayout, none gives NewsNoImage.
			if (newsItem.getImageFiles().size() >= 3) {
				NewsStreeImage newItemStreeImage = new NewsStreeImage(mActivity);
				newItemStreeImage.setNewsItem(newsItem);
				newsContent.addView(newItemStreeImage);
			} else if (newsItem.getImageFiles().size() >= 1) {
				NewsItemLinearLayout layout = new NewsItemLinearLayout(
						mActivity);
				layout.setNewsItem(newsItem);
				newsContent.addView(layout);
			} else {
				NewsNoImage newsNoImage = new NewsNoImage(mActivity);
				newsNoImage.setNewsItem(newsItem);
				newsContent.addView(newsNoImage);
			}
		}
		// The parsed page is dropped once its widgets are added.
		news = null;
		newsContent.invalidate();

	}

	@Override
	public void initData() {
		getNewsResource();
	}

	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.news_more:
			Refresh();
			break;

		default:
			break;
		}
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.i("HomeFragment", "onDestroyView");
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("HomeFragment", "onDestroy");
	}
	@Override
	public void onNetChange() {
		if(loadState == 0){
			getNewsResource();
		}
	}
	public void Refresh() {
		currentPage = 1;
		// Shows the loading panel again and hides the list until page 1 arrives; addView reverses
		// both.
		free_news_loading.setVisibility(View.VISIBLE);
		newsContent.setVisibility(View.GONE);
		load.setVisibility(View.GONE);
		// Old items are removed before the request, so page 1 is appended to an empty list.
		newsContent.removeAllViews();
		getNewsResource();
	}
}
