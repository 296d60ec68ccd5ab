/*
 * Friend ranking screen built on the shared record-list layout: initWidget wires the views, sets
 * the title and requests the friend list at once. On a status of 1, Gson parses the reply; a
 * non-empty list hides the hint and gets a FriendListAdapter, while an empty one keeps the hint
 * with an invite prompt. Errors are only logged, so the screen keeps its initial state.
 */
package com.jalvilin.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalvilin.R;
import com.jalvilin.entity.FriendInfo;
import com.jalvilin.ui.adapter.FriendListAdapter;
import com.jalvilin.util.network.OkHttpClientManager;
import com.squareup.okhttp.Request;

/**
 * 好友榜：邀请到的好友按获得的流量排名
 */
public class FriendSituationActivity extends BaseActivity {

	private ImageView back;
	private ListView listView;
	private TextView hint;

	@Override
	public void initWidget() {
		setContentView(R.layout.activity_record_list);
		back = (ImageView) findViewById(R.id.record_back);
		listView = (ListView) findViewById(R.id.record_list);
		hint = (TextView) findViewById(R.id.record_hint);
		((TextView) findViewById(R.id.record_title)).setText("好友榜");
		back.setOnClickListener(this);
		// Runs on every creation, so each opening fetches the list again; no result is kept
		// between visits.
		getFriends();
	}

	private void getFriends() {
		OkHttpClientManager.getAsyn("http://m.service.example/1.b.1/user/friends", new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				e.printStackTrace();
			}

			@Override
			public void onResponse(String response, int code) {
				if (code == 1) {
					FriendInfo info = new Gson().fromJson(response, FriendInfo.class);
					if (info.data.size() > 0) {
						hint.setVisibility(View.GONE);
						listView.setAdapter(new FriendListAdapter(FriendSituationActivity.this, info.data));
					} else {
						hint.setText("还没有邀请到好友，快去邀请吧");
					}
				}
			}
		});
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
