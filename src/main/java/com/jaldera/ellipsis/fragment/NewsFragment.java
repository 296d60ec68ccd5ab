/*
 * Shows a news screen with a row of six category tabs above a content area. Tapping a tab recolors
 * the tab labels and shows that category's child fragment in news_contents. Each child fragment is
 * created only when first needed, then kept added and merely hidden while another tab is shown.
 * init must run before initWidget, because initWidget reads mView and setDefaultFragment uses fm.
 * categoryId and mContent together track the selected tab and the visible child. getSource
 * separately fetches a category list into lists.
 */
package com.jaldera.ellipsis.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvilin.R;
import com.jalvilin.receiver.NetBroadcastReceiver;
import com.jalvilin.ui.fragment.news.NewsEntertainmentFragment;
import com.jaldera.ellipsis.fragment.news.NewsGamesFragment;
import com.jaldera.ellipsis.fragment.news.NewsHotsFragment;
import com.jaldera.ellipsis.fragment.news.NewsSeekFragment;
import com.jaldera.ellipsis.fragment.news.NewsSocietyFragment;
import com.jaldera.ellipsis.fragment.news.NewsSportsFragment;
import com.jaldera.ellipsis.model.NewsTypeItem;
import com.jaldera.ellipsis.util.network.ConnectService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <b>新闻Fragment</b>
 */
@SuppressLint("NewApi")
public class NewsFragment extends BaseFragment {
	private HorizontalScrollView horizontalScrollView;
	private static final String TAG = "NewsFragment";
	private FragmentManager fm;
	private View mView;
	private Fragment mContent;
	private LinearLayout hots;
	private LinearLayout games;
	private LinearLayout entertainments;
	private LinearLayout seeks;
	private LinearLayout finances;
	private LinearLayout sports;
	private List<TextView> textViews;
	private TextView hotsTv;
	private TextView gamesTv;
	private TextView entertainmentsTv;
	private TextView seeksTv;
	private TextView financesTv;
	private TextView sportsTv;
	private NewsHotsFragment hotsFragment;
	private NewsGamesFragment gamesFragment;
	private NewsEntertainmentFragment entertainmentFragment;
	private NewsSeekFragment seekFragment;
	private NewsSportsFragment sportsFragment;
	private NewsSocietyFragment financeFragment;
	private List<NewsTypeItem> lists;
	private String path = "http://m.app.example/1.b.1/categories/news";
	private TextView loadTv;
	private LinearLayout loadingLayout;
	/**
	 * Set to 1 when a successful response arrives in getSource; the shown code never reads it
	 * back.
	 */
	private int LoadStatic = 0;
	/**
	 * Tab positions run from 1 to 6: hots, games, entertainments, seeks, sports, finances. The
	 * starting value 1 matches the hots fragment that setDefaultFragment shows first.
	 */
	public int categoryId = 1;

	/**
	 * ConnectService reports back through this Handler. what == 1 means success, and obj then
	 * holds the JSON text. Any other what calls getSource again, so a failing request is retried
	 * with no count limit here.
	 */
	private void getSource() {
		new ConnectService(getActivity(), path, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					try {
						LoadStatic = 1;
						String json = (String) msg.obj;
						Log.i(TAG, "json=" + json);
						JSONObject json_obj = new JSONObject(json);
						// getString returns the "data" array as JSON text, which the next line
						// parses again as a JSONArray.
						json = json_obj.getString("data");
						JSONArray jsonArray = new JSONArray(json);
						// lists is replaced on every successful response. If a JSONException is
						// thrown partway through, the items added before it stay in the new list.
						lists = new ArrayList<NewsTypeItem>();
						Log.i(TAG, "数据的大小" + jsonArray.length());
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject tempJson = (JSONObject) jsonArray.get(i);
							NewsTypeItem item = new NewsTypeItem();
							item.setCategoryId(tempJson.getInt("categoryId"));
							item.setName(tempJson.getString("categoryName"));
							item.setImgUrl(tempJson.getString("iconFile"));
							item.setSort(tempJson.getInt("sort"));
							lists.add(item);
							Log.i(TAG, "添加了一个");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					getSource();
				}
				super.handleMessage(msg);
			}
		}).start();
	}

	@Override
	public View init(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the caller attaches the returned view itself.
		mView = inflater.inflate(R.layout.news_fragment, container, false);
		// The child manager nests the category fragments inside this fragment's lifecycle.
		fm = getChildFragmentManager();
		return mView;
	}

	@Override
	public void onNetChange() {

	}

	@Override
	public void initWidget() {
		// Registers this fragment for network change callbacks; its onNetChange does nothing.
		NetBroadcastReceiver.mListeners.add(this);
		{

			textViews = new ArrayList<TextView>();
			horizontalScrollView = (HorizontalScrollView) mView.findViewById(R.id.news_horizontal_scrollview);
			hots = (LinearLayout) mView.findViewById(R.id.news_top_hots);
			games = (LinearLayout) mView.findViewById(R.id.news_top_games);
			entertainments = (LinearLayout) mView.findViewById(R.id.news_top_entertainments);
			seeks = (LinearLayout) mView.findViewById(R.id.news_top_seeks);
			sports = (LinearLayout) mView.findViewById(R.id.news_top_sports);
			finances = (LinearLayout) mView.findViewById(R.id.news_top_finances);
			hotsTv = (TextView) mView.findViewById(R.id.news_top_hot_name);
			gamesTv = (TextView) mView.findViewById(R.id.news_top_games_name);
			entertainmentsTv = (TextView) mView.findViewById(R.id.news_top_entertainments_name);
			seeksTv = (TextView) mView.findViewById(R.id.news_top_seeks_name);
			sportsTv = (TextView) mView.findViewById(R.id.news_top_sports_name);
			financesTv = (TextView) mView.findViewById(R.id.news_top_finances_name);
			// The order added here sets the position mapping: index i belongs to tab position i +
			// 1 in changeTextColor. Keep it in step with the categoryId values set in widgetClick.
			textViews.add(hotsTv);
			textViews.add(gamesTv);
			textViews.add(entertainmentsTv);
			textViews.add(seeksTv);
			textViews.add(sportsTv);
			textViews.add(financesTv);
			hots.setOnClickListener(this);
			games.setOnClickListener(this);
			entertainments.setOnClickListener(this);
			seeks.setOnClickListener(this);
			sports.setOnClickListener(this);
			finances.setOnClickListener(this);
			if (hotsFragment == null)
				hotsFragment = new NewsHotsFragment();
			setDefaultFragment();
		}

	}

	private void setDefaultFragment() {
		FragmentTransaction transaction = fm.beginTransaction();
		// mContent starts as a new placeholder so the hide call has a target. Because it is new,
		// the check below always passes. hotsFragment is added on the first call, or only shown if
		// it is already added.
		mContent = new Fragment();
		if (mContent != hotsFragment) {
			if (!hotsFragment.isAdded()) {
				transaction.hide(mContent).add(R.id.news_contents, hotsFragment).commit();
			} else {
				transaction.hide(mContent).show(hotsFragment).commit();
			}
			mContent = hotsFragment;
		}
	}

	/**
	 * Hides the current child and then adds or shows the target, so each category fragment keeps
	 * its state between switches. Selecting the fragment that is already shown does nothing.
	 */
	public void switchContent(Fragment to) {
		if (mContent != to) {
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.setCustomAnimations(
			// 第一次进来的动画
					R.anim.slide_in_right, R.anim.slide_out_left);
			if (!to.isAdded()) {
				transaction.hide(mContent).add(R.id.news_contents, to).commit();
			} else {
				transaction.hide(mContent).show(to).commit();
			}
			mContent = to;
		}
	}

	private void changeTextColor(int position) {
		for (int i = 0; i < textViews.size(); i++) {
			// Position is 1-based. For example, position 3 turns index 2 (entertainmentsTv) red
			// and every other label dark gray. A position outside 1 to 6 turns all labels gray and
			// switches nothing.
			if (position - 1 == i)
				textViews.get(i).setTextColor(Color.parseColor("#E71A19"));
			else
				textViews.get(i).setTextColor(Color.parseColor("#333333"));
		}
		// Each case creates its fragment on first use, so later switches reuse the same instance
		// through switchContent.
		switch (position) {
		case 1:
			if (hotsFragment == null)
				hotsFragment = new NewsHotsFragment();
			Log.i(TAG, "1");
			switchContent(hotsFragment);
			break;
		case 2:
			if (gamesFragment == null)
				gamesFragment = new NewsGamesFragment();
			Log.i(TAG, "2");
			switchContent(gamesFragment);
			break;

		case 3:
			if (entertainmentFragment == null)
				entertainmentFragment = new NewsEntertainmentFragment();
			switchContent(entertainmentFragment);
			break;
		case 4:
			if (seekFragment == null)
				seekFragment = new NewsSeekFragment();
			switchContent(seekFragment);
			break;
		case 5:
			if (sportsFragment == null)
				sportsFragment = new NewsSportsFragment();
			switchContent(sportsFragment);
			break;
		case 6:
			if (financeFragment == null)
				financeFragment = new NewsSocietyFragment();
			switchContent(financeFragment);
			break;
		}
	}

	@Override
	public void initData() {
	}

	@Override
	public void widgetClick(View v) {
		// 设置点击事件，之类则是点击切换要加载的新闻类型
		switch (v.getId()) {
		case R.id.news_top_hots:
			if (categoryId != 1) {
				categoryId = 1;
				changeTextColor(categoryId);
			}
			break;
		case R.id.news_top_finances:
			if (categoryId != 6) {
				categoryId = 6;
				changeTextColor(categoryId);
			}
			break;
		case R.id.news_top_games:
			if (categoryId != 2) {
				categoryId = 2;
				changeTextColor(categoryId);
			}
			break;
		case R.id.news_top_entertainments:
			if (categoryId != 3) {
				categoryId = 3;
				changeTextColor(categoryId);
			}
			break;
		case R.id.news_top_sports:
			if (categoryId != 5) {
				categoryId = 5;
				changeTextColor(categoryId);
			}
			break;
		case R.id.news_top_seeks:
			if (categoryId != 4) {
				categoryId = 4;
				changeTextColor(categoryId);
			}
			break;
		}
	}
}
