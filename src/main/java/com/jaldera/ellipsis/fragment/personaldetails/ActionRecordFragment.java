/*
 * Shows the user's activity-participation records as a paged list that can be filtered by campaign
 * category. Once the layout is inflated, the code requests the category list. The reply builds one
 * CampaignTypeItem tab per category, and each tab's touch callback switches the filter and
 * reloads. Both paging buttons and the tab callbacks change the shared page and categoryId fields
 * and then call getFlowRecord. getFlowRecord builds its URL from those fields and limit, and its
 * reply handler swaps the list, the loading view and the empty hint.
 */
package com.jaldera.ellipsis.fragment.personaldetails;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvilin.R;
import com.google.gson.Gson;
import com.jalvilin.Interface.LabelOnTouchInterface;
import com.jaldera.ellipsis.adapter.ActionListAdapter;
import com.jaldera.ellipsis.fragment.BaseFragment;
import com.jalvilin.entity.CompaignCaegoryInfo;
import com.jalvilin.entity.FlowRecord;
import com.jaldera.ellipsis.util.network.ConnectService;
import com.jaldera.ellipsis.widget.CampaignTypeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 参与活动纪录
 */
public class ActionRecordFragment extends BaseFragment {
	private static final String TAG = "ActionRecordFragment";
	private LinearLayout campaginLayout;
	private ListView listView;
	private LinearLayout loading;
	private TextView hint;
	private View mView;
	private FlowRecord info;
	private ActionListAdapter adapter;
	private TextView previousPage;
	private TextView nextPage;
	/**
	 * Pages are 1-based: the previous button refuses to go below 1, and the next button has no
	 * upper bound.
	 */
	private int page;
	private int limit = 5;
	/**
	 * A value of zero or less leaves the category filter out of the request URL; initWidget starts
	 * it at 5.
	 */
	private int categoryId;
	private CompaignCaegoryInfo caegoryInfo;
	/**
	 * Tabs are added in the same order as caegoryInfo.getData(), so index i in the touch callback
	 * refers to the same category in both lists.
	 */
	private List<View> views;
	
	@Override
	public View init(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.action_record_fragment, container, false);
		// The category reply handler adds tabs to views and campaginLayout, so both must already
		// be assigned when that reply is handled.
		getCampaignType();
		return mView;
	}

	@Override
	public void initWidget() {
		views = new ArrayList<View>();
		page = 1;
		categoryId = 5;
		// The request starts before loading, listView and hint are looked up below, and its reply
		// handler uses all three.
		getFlowRecord();
		listView = (ListView) mView.findViewById(R.id.action_listView);
		loading = (LinearLayout) mView.findViewById(R.id.loading);
		campaginLayout = (LinearLayout) mView.findViewById(R.id.campagin_type);
		previousPage = (TextView) mView.findViewById(R.id.previous_page);
		nextPage = (TextView) mView.findViewById(R.id.next_page);
		hint = (TextView) mView.findViewById(R.id.text_hint);
		previousPage.setOnClickListener(this);
		nextPage.setOnClickListener(this);
	}

	/**
	 * 获取活动分类
	 */
	public void getCampaignType() {
		String path = "http://m.flowapp.example/1.b.1/categories/campaign";
		Log.i(TAG, "path=" + path);
		// This handler reacts only when what is 1, and it reads the response body as a String from
		// msg.obj; any other code adds no tabs.
		new ConnectService(getActivity(), path, new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1:
					String result = (String) msg.obj;
					Log.i(TAG, result);
					Gson gson = new Gson();
					caegoryInfo = gson.fromJson(result,CompaignCaegoryInfo.class);
					// One tab is created per category. The tab's index in views matches the
					// category's index in the data list, and the greying loop below relies on
					// that.
					for (int i = 0 ; i < caegoryInfo.getData().size() ; i ++) {
						CompaignCaegoryInfo.DataEntity data = caegoryInfo.getData().get(i);
						CampaignTypeItem item = new CampaignTypeItem(getActivity(), new LabelOnTouchInterface() {
							
							@Override
							public void OnTouch(int id) {
								Log.i(TAG, "id=" + id);
								// Tapping the category that is already selected does nothing and
								// does not reload. A new category opens at its first page.
								if (categoryId != id) {
									categoryId = id;
									page = 1;
									loading.setVisibility(View.VISIBLE);
									listView.setVisibility(View.GONE);
									// Every tab whose category differs from the touched id is
									// greyed; the touched tab's colour is not set here.
									for (int i = 0 ; i < caegoryInfo.getData().size() ; i ++) {
										if (id != caegoryInfo.getData().get(i).getCategoryId()) {
											((CampaignTypeItem) views.get(i)).setTextColor("#999999");
										}
									}
									getFlowRecord();
								}
							}
						});
						views.add(item);
						item.setData(data);
						campaginLayout.addView(item);
					}
					break;

				default:
					break;
				}
				super.handleMessage(msg);
			};
		}).start();
	}

	/**
	 * 获取流量纪录
	 */
	public void getFlowRecord() {
		String path = null;
		// For example, categoryId 5 on page 2 requests
		// "...record/index?categoryId=5&page=2&limit=5".
		if (categoryId > 0) {
			path = "http://m.flowapp.example/1.b.1/record/index?categoryId=" + categoryId
					+ "&page=" + page + "&limit=" + limit;
		} else {
			path = "http://m.flowapp.example/1.b.1/record/index?page=" + page + "&limit="
					+ limit;
		}
		Log.i(TAG, "path=" + path);
		new ConnectService(getActivity(), path, 1, new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				// A failure code 0 hides the loading view and shows a toast, but leaves the list
				// and the hint as they were.
				case 0:
					loading.setVisibility(View.GONE);
					Toast.makeText(getActivity(), "加载数据失败", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					String result = (String) msg.obj;
					Log.i(TAG, result);
					Gson gson = new Gson();
					// Each reply replaces info and builds a new adapter, so the list always shows
					// only the page just loaded.
					info = null;
					info = gson.fromJson(result, FlowRecord.class);
					// A non-empty page shows the list; an empty page, such as one past the last
					// record, hides the list and shows the hint.
					if (info.data.size() > 0) {
						loading.setVisibility(View.GONE);
						hint.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						adapter = new ActionListAdapter(getActivity(),
								info.data);
						listView.setAdapter(adapter);
						listView.invalidate();
						break;
					} else {
						loading.setVisibility(View.GONE);
						hint.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
						break;
					}

				default:
					break;
				}
				super.handleMessage(msg);
			};
		}).start();
	}

	@Override
	public void initData() {

	}

	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.previous_page:
			// On page 1 only a toast is shown and no request is made.
			if (page == 1) {
				Toast.makeText(getActivity(), "目前是第一页", Toast.LENGTH_SHORT).show();
				break;
			}
			page--;
			getFlowRecord();
			break;
		case R.id.next_page:
			// The page is increased without any check, and paging does not show the loading view
			// the way a category switch does.
			page++;
			getFlowRecord();
			break;
		default:
			break;
		}
	}

	@Override
	public void onNetChange() {
		
	}
}
