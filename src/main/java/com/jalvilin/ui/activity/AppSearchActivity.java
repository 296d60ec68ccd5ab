/*
 * Searches the app market. A button press or any editor action trims the input, ignores it when
 * empty, URL-encodes it as UTF-8 and appends it to the fixed query, which asks for the first 15
 * results. On a status of 1, Gson parses the reply, the shared item list is refilled in place and
 * the empty hint is toggled; the adapter is made once and afterwards only notified.
 */
package com.jalvilin.ui.activity;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvilin.R;
import com.jalvilin.entity.AppInfo;
import com.jalvilin.entity.AppMarketItem;
import com.jalvilin.ui.adapter.AppMarketAdapter;
import com.jalvilin.util.network.OkHttpClientManager;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用搜索：按输入的关键字在应用市场中搜索，结果以市场列表显示
 */
public class AppSearchActivity extends BaseActivity {

	/**
	 * Ends with keyword= so the encoded words can be appended directly; every search asks for page
	 * 1 only.
	 */
	private String path = "http://m.appstore.example/1.b.1/apps/index?limit=15&page=1&keyword=";
	private EditText input;
	private TextView empty;
	private ListView list;
	private AppMarketAdapter adapter;
	/**
	 * The adapter keeps this same list, so it is cleared and refilled rather than replaced, and
	 * notifyDataSetChanged then shows the new contents.
	 */
	private List<AppMarketItem> appMarketItems = new ArrayList<AppMarketItem>();

	@Override
	public void initWidget() {
		setContentView(R.layout.activity_app_search);
		ImageView back = (ImageView) findViewById(R.id.back);
		Button search = (Button) findViewById(R.id.search_btn);
		input = (EditText) findViewById(R.id.search_input);
		empty = (TextView) findViewById(R.id.search_empty);
		list = (ListView) findViewById(R.id.search_list);
		back.setOnClickListener(this);
		search.setOnClickListener(this);
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning true consumes every editor action, so any action from the keyboard
				// starts a search.
				search();
				return true;
			}
		});
	}

	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.search_btn:
			search();
			break;
		default:
			break;
		}
	}

	private void search() {
		String words = input.getText().toString().trim();
		if (words.length() == 0) {
			return;
		}
		try {
			// Encoding turns spaces and non-ASCII text into escapes; for example, "a b" becomes
			// "a+b".
			words = URLEncoder.encode(words, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		OkHttpClientManager.getAsyn(path + words, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				e.printStackTrace();
			}

			@Override
			public void onResponse(String response, int status) {
				if (status == 1) {
					AppInfo appInfo = new Gson().fromJson(response, AppInfo.class);
					appMarketItems.clear();
					appMarketItems.addAll(appInfo.data);
					empty.setVisibility(appMarketItems.isEmpty() ? View.VISIBLE : View.GONE);
					if (adapter == null) {
						adapter = new AppMarketAdapter(appMarketItems, AppSearchActivity.this);
						list.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
	}
}
