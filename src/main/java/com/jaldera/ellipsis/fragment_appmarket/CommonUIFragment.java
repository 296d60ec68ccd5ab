/*
 * Fragment that fetches one app list and shows it in a ListView. It reads the URL from its
 * arguments under GameUIFragment.ARGUMENTS_NAME and keeps the loading view visible until the reply
 * comes. The ConnectService callback parses the reply into AppInfo with Gson, adds its items to
 * appMarketItems, then posts to handler. handler either fills the list through addView or only
 * hides the loading view.
 */
package com.jaldera.ellipsis.fragment_appmarket;


import com.jalvilin.ui.fragment.appmarket.GameUIFragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvilin.R;
import com.google.gson.Gson;
import com.jaldera.ellipsis.adapter.AppMarketAdapter;
import com.jalvilin.entity.AppInfo;
import com.jalvilin.entity.AppMarketItem;
import com.jaldera.ellipsis.util.network.ConnectService;

import java.util.ArrayList;
import java.util.List;

public class CommonUIFragment extends Fragment {
	private ImageView ad_image;
	private TextView app_name;
	private TextView app_info;
	private Button mDownload;
	private AppInfo appInfo;
	private LinearLayout loading;
	private List<AppMarketItem> appMarketItems = new ArrayList<AppMarketItem>();
	private AppMarketAdapter appMarketAdapter;
	ListView mlistview;
	View mrootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mrootView = inflater.inflate(R.layout.item_app_list, container, false);
		// Cleared so that a recreated view does not append to items from an earlier response.
		appMarketItems.clear();
		// Arguments must be set by whoever creates the fragment; with no bundle this call throws
		// NullPointerException. A null path sends no request, and the loading view stays visible.
		String path = (String) getArguments().getSerializable(
				GameUIFragment.ARGUMENTS_NAME);
		inintview(mrootView);
		if (path != null) {
			getResource(path);
		}
		return mrootView;
	}

	private void inintview(View mrootView) {
		mlistview = (ListView) mrootView.findViewById(R.id.app_list);
		loading = (LinearLayout) mrootView.findViewById(R.id.loading);
		loading.setVisibility(View.VISIBLE);
	}

	private void getResource(String path) {
		new ConnectService(getActivity(), path, new Handler() {
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 1) {
					Gson gson = new Gson();
					String result = (String) msg.obj;
					appInfo = gson.fromJson(result, AppInfo.class);
					// Unlike ChoseUIFragment, an empty or unreadable result gets no message; addView
					// then only hides the loading view.
					if (appInfo != null) {
						appMarketItems.addAll(appInfo.data);
					}
					handler.sendEmptyMessage(1);
				} else {

					handler.sendEmptyMessage(2);

				}
				super.handleMessage(msg);
			}

		}).start();
	}

	/**
	 * what 1 leads to addView; any other value, from a failed request, only hides the loading
	 * view.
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
		if (appMarketItems.size() > 0) {
			// onCreateView does not reset appMarketAdapter, so a recreated view has a new ListView
			// but the old adapter. The else branch attaches the adapter again and gives it the
			// current items through setAllData.
			if (appMarketAdapter == null) {
				appMarketAdapter = new AppMarketAdapter(appMarketItems,
						getActivity());
				mlistview.setAdapter(appMarketAdapter);
			} else {
				mlistview.setAdapter(appMarketAdapter);
				appMarketAdapter.setAllData(appMarketItems);
				appMarketAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

}
