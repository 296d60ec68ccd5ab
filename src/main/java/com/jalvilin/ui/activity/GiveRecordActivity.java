package com.jalvilin.ui.activity;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalvilin.R;
import com.jalvilin.entity.CampaginRecord;
import com.jalvilin.ui.adapter.CampaignsGetDetailAdapter;
import com.jalvilin.util.network.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * 赠送记录：参加活动赠送的流量，一页一页加载，滑到底部时加载下一页
 */
public class GiveRecordActivity extends BaseActivity implements AbsListView.OnScrollListener {

	private static final int LIMIT = 10;
	private ImageView back;
	private ListView listView;
	private TextView hint;
	private List<CampaginRecord.CampaginItem> items = new ArrayList<CampaginRecord.CampaginItem>();
	private CampaignsGetDetailAdapter adapter;
	private int page;
	private boolean loading, more = true;

	@Override
	public void initWidget() {
		setContentView(R.layout.activity_record_list);
		back = (ImageView) findViewById(R.id.record_back);
		listView = (ListView) findViewById(R.id.record_list);
		hint = (TextView) findViewById(R.id.record_hint);
		((TextView) findViewById(R.id.record_title)).setText("赠送记录");
		adapter = new CampaignsGetDetailAdapter(this, items);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		back.setOnClickListener(this);
		getRecord();
	}

	private void getRecord() {
		loading = true;
		String path = "http://m.service.example/1.b.1/record/index?type=give&page=" + (page + 1) + "&limit=" + LIMIT;
		OkHttpClientManager.getAsyn(path, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				loading = false;
				e.printStackTrace();
			}

			@Override
			public void onResponse(String response, int code) {
				loading = false;
				if (code == 1) {
					CampaginRecord record = new Gson().fromJson(response, CampaginRecord.class);
					page++;
					more = record.data.size() == LIMIT;
					items.addAll(record.data);
					adapter.notifyDataSetChanged();
					hint.setText("暂无赠送记录");
					hint.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
				}
			}
		});
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (!loading && more && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			getRecord();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.record_back:
			finish();
			break;
		}
	}
}
