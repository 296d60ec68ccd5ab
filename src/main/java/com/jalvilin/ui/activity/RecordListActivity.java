/*
 * Loads one kind of traffic record into a list, page by page. Subclasses give the title, the
 * record kind, an adapter built over the shared items list and the parser for one reply.
 * initWidget requests the first page, and onScroll requests each later page when the last row
 * comes into view. The loading flag allows at most one request in flight, and the more flag stops
 * requests after a short page.
 */
package com.jalvilin.ui.activity;

import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvilin.R;
import com.jalvilin.util.network.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * 流量记录列表（免流量记录、赠送记录）：record/index 的一种记录，一页一页加载，滑到底部时加载下一页
 */
public abstract class RecordListActivity<T> extends BaseActivity implements AbsListView.OnScrollListener {

	/**
	 * Page size sent to the server; a reply shorter than this ends the paging.
	 */
	private static final int LIMIT = 10;
	private ImageView back;
	private ListView listView;
	private TextView hint;
	/**
	 * The adapter receives this same list object, so rows appear once items is appended to and the
	 * adapter is notified.
	 */
	private List<T> items = new ArrayList<T>();
	private BaseAdapter adapter;
	/**
	 * Number of pages loaded so far; the next request asks for page + 1, so the first request asks
	 * for page 1.
	 */
	private int page;
	/**
	 * loading is true while a request is out; more turns false after a reply shorter than LIMIT.
	 */
	private boolean loading, more = true;

	/** 标题 */
	protected abstract String title();

	/** record/index 的记录种类 */
	protected abstract String type();

	protected abstract BaseAdapter adapter(List<T> items);

	/** 一页返回的记录 */
	protected abstract List<T> parse(String response);

	@Override
	public void initWidget() {
		setContentView(R.layout.activity_record_list);
		back = (ImageView) findViewById(R.id.record_back);
		listView = (ListView) findViewById(R.id.record_list);
		hint = (TextView) findViewById(R.id.record_hint);
		((TextView) findViewById(R.id.record_title)).setText(title());
		adapter = adapter(items);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		back.setOnClickListener(this);
		getRecord();
	}

	private void getRecord() {
		// Set before sending, so scroll events that fire in the meantime do not request the same
		// page again.
		loading = true;
		String path = "http://m.service.example/1.b.1/record/index?type=" + type() + "&page=" + (page + 1) + "&limit=" + LIMIT;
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
					List<T> data = parse(response);
					// page advances only on success, so after an error the same page is requested
					// on the next scroll to the bottom.
					page++;
					// Example: 10 items keep more true and the next scroll asks for another page,
					// while 7 items end the paging. A final page of exactly 10 costs one extra
					// request that returns nothing.
					more = data.size() == LIMIT;
					items.addAll(data);
					adapter.notifyDataSetChanged();
					hint.setText("暂无" + title());
					// The hint shows only while no page has produced any item.
					hint.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
				}
			}
		});
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// totalItemCount > 0 keeps an empty list, whose visible and total counts are both 0, from
		// requesting again; the first page comes from initWidget instead.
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
