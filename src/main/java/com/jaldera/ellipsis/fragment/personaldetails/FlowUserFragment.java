/*
 * Shows traffic use as two summary rows and a paged history list below them. One summary row is
 * for the adId=2 tab and the other for the adId=8 tab. Every onResume fires all three requests.
 * Each reply handler fills its own views and reveals its row or list, independently of the others.
 * page and limit are shared by the paging buttons and getAppUseInfo. On page 1 the summary rows
 * show and the list requests 3 items; on later pages the summaries are hidden and the list
 * requests 5.
 */
package com.jaldera.ellipsis.fragment.personaldetails;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvilin.R;
import com.google.gson.Gson;
import com.jaldera.ellipsis.adapter.TrafficUseListAdapter;
import com.jaldera.ellipsis.constant.ConstantData;
import com.jaldera.ellipsis.fragment.BaseFragment;
import com.jalvilin.entity.TrafficUseInfo;
import com.jaldera.ellipsis.util.CacheUtil;
import com.jaldera.ellipsis.util.network.ConnectService;

import org.json.JSONException;
import org.json.JSONObject;

public class FlowUserFragment extends BaseFragment {
	private static final String TAG = "FlowUserFragment";
	private ImageView appIcon;
	private ImageView userDefinedIcon;
	private TextView appName;
	private TextView userDefinedName;
	private ProgressBar appBar;
	private ProgressBar userDefinedBar;
	private TextView appNumberTv;
	private TextView userDefinedNumberIv;
	private View mView;
	private ListView useListView;
	private TextView previousPage;
	private TextView nextPage;
	private RelativeLayout userDefined;
	private RelativeLayout useNews;
	/**
	 * 1-based. The next button has no upper bound, and the previous button stops at 1.
	 */
	private int page = 1;
	private TrafficUseInfo useInfo;
	/**
	 * Set to 3 on page 1, leaving room for the summary rows, and to 5 on later pages.
	 */
	private int limit = 3;
	private LinearLayout loading;
	private TextView textHint;
	
	@Override
	public View init(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.flow_use_fragment, container, false);
		return mView;
	}

	@Override
	public void initWidget() {
		appIcon = (ImageView) mView.findViewById(R.id.flow_use_news_icon);
		userDefinedIcon = (ImageView) mView.findViewById(R.id.flow_user_defined_icon);
		appName = (TextView) mView.findViewById(R.id.flow_use_news_name);
		userDefinedName = (TextView) mView.findViewById(R.id.flow_user_defined_name);
		appBar = (ProgressBar) mView.findViewById(R.id.flow_use_news_progress);
		userDefinedBar = (ProgressBar) mView.findViewById(R.id.flow_user_defined_progress);
		appNumberTv = (TextView) mView.findViewById(R.id.flow_use_news_number);
		userDefinedNumberIv = (TextView) mView.findViewById(R.id.flow_user_defined_number);
		useListView = (ListView) mView.findViewById(R.id.flow_use_listview);
		previousPage = (TextView) mView.findViewById(R.id.previous_page);
		nextPage = (TextView) mView.findViewById(R.id.next_page);
		userDefined = (RelativeLayout) mView.findViewById(R.id.flow_user_defined);
		useNews = (RelativeLayout) mView.findViewById(R.id.flow_use_news);
		loading = (LinearLayout) mView.findViewById(R.id.loading);
		textHint = (TextView) mView.findViewById(R.id.text_hint);
		// The loading view shows and both summary rows stay hidden until their replies arrive.
		loading.setVisibility(View.VISIBLE);
		userDefined.setVisibility(View.GONE);
		useNews.setVisibility(View.GONE);
		previousPage.setOnClickListener(this);
		nextPage.setOnClickListener(this);
	}

	@Override
	public void initData() {

	}

	/**
	 * 新闻APP的流量使用信息
	 */
	@SuppressLint("HandlerLeak")
	private void getNewsUseInfo() {
		String path = "http://m.flowapp.example/1.b.1/traffic/cost?tab=day&adId=2";
		Log.i(TAG, "path" + path);
		new ConnectService(getActivity(), path, 1, new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					String result = (String) msg.obj;
					Log.i(TAG, "result=" + result);
					try {
						JSONObject jsonObject = new JSONObject(result);
						// The nested data object is read as text and then parsed again to reach
						// its iconFile, tabName and freeCount fields.
						result = jsonObject.getString("data");
						jsonObject = new JSONObject(result);
						CacheUtil.imageLoader(jsonObject.getString("iconFile"), appIcon);
						appName.setText(jsonObject.getString("tabName"));
						appNumberTv.setText(jsonObject.getInt("freeCount")+"M");
						// The percentage is freeCount divided by ConstantData.totalFreeCount,
						// times 100; the int cast drops any fraction.
						int progress = (int) (jsonObject.getInt("freeCount")/ConstantData.totalFreeCount*100.0);
						appBar.setProgress(progress);
						useNews.setVisibility(View.VISIBLE);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;

				default:
					break;
				}
			}
		}).start();
	}

	/**
	 * 用户自定义APP的流量使用信息
	 */
	@SuppressLint("HandlerLeak")
	private void getAppUserDefinedInfo() {
		// Mirrors getNewsUseInfo with adId 8, and fills the user-defined row instead.
		String path = "http://m.flowapp.example/1.b.1/traffic/cost?tab=day&adId=8";
		Log.i(TAG, "path" + path);
		new ConnectService(getActivity(), path, 1, new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					String result = (String) msg.obj;
					Log.i(TAG, "result1=" + result);
					try {
						JSONObject jsonObject = new JSONObject(result);
						result = jsonObject.getString("data");
						jsonObject = new JSONObject(result);
						CacheUtil.imageLoader(jsonObject.getString("iconFile"), userDefinedIcon);
						userDefinedName.setText(jsonObject.getString("tabName"));
						userDefinedNumberIv.setText(jsonObject.getInt("freeCount")+"M");
						int progress = (int) (jsonObject.getInt("freeCount")/ConstantData.totalFreeCount*100.0);
						userDefinedBar.setProgress(progress);
						userDefined.setVisibility(View.VISIBLE);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;

				default:
					break;
				}
			}
		}).start();
	}

	/**
	 * 所有应用的流量使用信息
	 */
	@SuppressLint("HandlerLeak")
	private void getAppUseInfo() {
		// For example, page 1 requests "...history?tab=day&page=1&limit=3", and page 2 requests
		// "...page=2&limit=5".
		String path = "http://m.flowapp.example/1.b.1/traffic/history?tab=day&page=" + page
				+ "&limit=" + limit;
		Log.i(TAG, "path1=" + path);
		new ConnectService(getActivity(), path, 1, new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					String result = (String) msg.obj;
					Log.i(TAG, result);
					Gson gson = new Gson();
					useInfo = gson.fromJson(result, TrafficUseInfo.class);
					TrafficUseListAdapter adapter = new TrafficUseListAdapter(
							getActivity(), useInfo.data);
					useListView.setAdapter(adapter);
					// The loading view is hidden on every successful reply, whether or not the
					// page has rows.
					loading.setVisibility(View.GONE);
					textHint.setVisibility(View.GONE);
					useListView.setVisibility(View.VISIBLE);
					// The empty hint appears only past page 1; an empty first page shows an empty
					// list.
					if (useInfo.data.size() == 0 && page != 1) {
						textHint.setVisibility(View.VISIBLE);
						useListView.setVisibility(View.GONE);
					}
					// Runs after setAdapter because the height is computed from the adapter's
					// rows.
					fixListViewHeight(useListView);
					break;

				default:
					break;
				}
			}
		}).start();
	}
	
    /**
     * listview里面的listview嵌套滚动不全，改变里面listview的高度。
     */
    public void fixListViewHeight(ListView listView) {  
          
        // 如果没有设置数据适配器，则ListView没有子项，返回。  
        ListAdapter listAdapter = listView.getAdapter();  
        if (listAdapter == null) {  
            return;  
        }  
        int totalHeight = 0;  
        for (int index = 0, len = listAdapter.getCount(); index < len; index++) {  
            // Passing null as convertView makes the adapter create a fresh view for each row just
            // for measuring.
            View listViewItem = listAdapter.getView(index, null, listView);  
            // 计算出view的宽高  
            listViewItem.measure(0, 0);  
            // 计算所有的ListView的宽高  
            totalHeight += listViewItem.getMeasuredHeight();  
        }  
        // The final height is the sum of the row heights plus one divider between each pair of
        // rows; for example, 3 rows of 60 px with 1 px dividers give 182.
        ViewGroup.LayoutParams params = listView.getLayoutParams();  
        // listView.getDividerHeight()获取子项间分隔符占用的高度  
        // params.height最后得到整个ListView完整显示需要的高度  
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));  
        listView.setLayoutParams(params);  
    }  

	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.previous_page:
			if (page == 1) {
				Toast.makeText(getActivity(), "已经是第一页了", Toast.LENGTH_SHORT).show();
				break;
			}
			// Going back to page 1 re-requests the two summary rows and the list with limit 3. The
			// summary rows become visible again when their replies arrive. A later page keeps
			// limit 5 and loads only the list.
			page--;
			userDefined.setVisibility(View.GONE);
			useNews.setVisibility(View.GONE);
			if (page == 1) {
				loading.setVisibility(View.VISIBLE);
				limit = 3;
				getNewsUseInfo();
				getAppUserDefinedInfo();
			}
			getAppUseInfo();
			break;
		case R.id.next_page:
			
			// Leaving page 1 hides the summary rows, which appear only on the first page.
			if (page == 1) {
				userDefined.setVisibility(View.GONE);
				useNews.setVisibility(View.GONE);
			}
			loading.setVisibility(View.VISIBLE);
			useListView.setVisibility(View.GONE);
			// There is no upper bound; an empty later page is handled in getAppUseInfo by showing
			// the hint.
			page++;
			limit = 5;
			getAppUseInfo();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		// Every resume re-requests both summaries and the current page. The summary replies reveal
		// their rows even when page is above 1.
		super.onResume();
		Log.i(TAG, "onResume");
		getNewsUseInfo();
		getAppUserDefinedInfo();
		getAppUseInfo();
	}

	@Override
	public void onNetChange() {
		
	}
}
