/*
 * Shows a vertical list of news items a page at a time, and lets other code page forward or start
 * over through the static loadingMore and Refresh. getResource builds the request for currentPage.
 * On a successful reply it parses the JSON into News, and addView appends one widget per item.
 * Pages accumulate in the container until Refresh clears it and returns to page 1.
 */
package com.jaldera.ellipsis.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalvilin.R;
import com.google.gson.Gson;
import com.jalvilin.receiver.NetBroadcastReceiver;
import com.jaldera.ellipsis.model.News;
import com.jaldera.ellipsis.util.network.ConnectService;
import com.jaldera.ellipsis.widget.NewsItemLinearLayout;
import com.jaldera.ellipsis.widget.NewsNoImage;
import com.jaldera.ellipsis.widget.NewsStreeImage;

/**
 * The views, page number, load state and handler are static so that the static loadingMore() and
 * Refresh() can reach the views of the most recently created instance.
 */
public class FreeNewsFragment extends Fragment implements View.OnClickListener, NetBroadcastReceiver.netEventHandler {
	private View mView;
	private LinearLayout more;
	private static LinearLayout free_news_loading, newsContent;
	private static  int currentPage = 1;
	private int limit = 8;
	private static Activity mActivity;
	private static String path;
	private static News news;
	/**
	 * Set by loadingMore. Every later reply, success or failure, sends it an empty message with
	 * what 1, so the caller can end its loading state.
	 */
	private static Handler mhandler;
	/**
	 * Static, so a success in any instance stops network-change retries for all of them until init
	 * sets it back to 0.
	 */
	private static int loadState = 0;
    private final static String TAG = "FreeNewsFragment";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.free_news_fragment, container, false);
		getResource();
		init();
		return mView;
	}

	private static void getResource() {
		path = "http://m.appservice.example/1.b.1/news/index?tab=headline&page="
				+ currentPage + "&limit=" + 8;
		Log.i(TAG, path);
		ConnectService conn = new ConnectService(mActivity, path, new Handler() {
			public void handleMessage(Message msg) {
				if (mhandler != null) {
					mhandler.sendEmptyMessage(1);
				}
				// A failed first page keeps loadState at 0, so onNetChange asks for it again.
				if (msg.what == 1) {
					loadState = 1;
					String result = (String) msg.obj;
					Log.i(TAG, "result" +result);
					Gson gson = new Gson();
					news = gson.fromJson(result, News.class);
					addView();

				} else if (currentPage > 1) {
					// A failed loadingMore() leaves its page to the next one.
					currentPage--;
				}
				super.handleMessage(msg);
			};
		});
		conn.start();
	}

	private static void addView() {
		free_news_loading.setVisibility(View.GONE);
		newsContent.setVisibility(View.VISIBLE);
		for (int i = 0; i < news.data.size(); i++) {
			News.NewsItem newsItem = news.data.get(i);
			// The widget depends on the image count: three or more gives NewsStreeImage, one or
			// two gives NewsItemLinearLayout, none gives NewsNoImage; two images, for example,
			// give NewsItemLinearLayout.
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

	private void init() {
		NetBroadcastReceiver.mListeners.add(this);
		loadState = 0;
		mActivity = getActivity();
		more = (LinearLayout) mView.findViewById(R.id.news_more);
		free_news_loading = (LinearLayout) mView
				.findViewById(R.id.free_news_loading);
		newsContent = (LinearLayout) mView.findViewById(R.id.free_news_content);
		more.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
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
		// A fragment that is gone no longer reloads the newest one's views on a network change.
		NetBroadcastReceiver.mListeners.remove(this);
		super.onDestroyView();
	}

	@Override
	public void onNetChange() {
		if(loadState == 0){
			getResource();
		}
		
	}
	/**
	 * currentPage is raised before getResource, so the request asks for the next page. From page 2
	 * it fetches page 3, and a failed reply steps it back to 2.
	 */
	public static void loadingMore(Handler handler) {
		currentPage++;
		getResource();
		// Assigned after the request starts and kept for later replies, including those from
		// Refresh and network retries.
		mhandler = handler;
	}

	public static void Refresh() {
		currentPage = 1;
		// Old items are removed before the request, so page 1 is appended to an empty list.
		newsContent.removeAllViews();
		getResource();
	}

}
