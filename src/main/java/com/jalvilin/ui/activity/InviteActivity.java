/*
 * Shows the user's invite link and the number of friends who joined through it, both read from one
 * request made when the screen is built, and lets the user send the link through the system share
 * chooser. shareUrl is the only state shared between that request's callback and the click
 * handler.
 */
package com.jalvilin.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvilin.R;
import com.jalvilin.util.network.OkHttpClientManager;
import com.squareup.okhttp.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请好友：显示自己的分享链接和已邀请的人数，分享链接给好友
 */
public class InviteActivity extends BaseActivity {

	private ImageView back;
	private TextView inviteCount, inviteLink;
	private Button share;
	/**
	 * Stays null until the invite reply succeeds, and until then the share button does nothing.
	 */
	private String shareUrl;

	@Override
	public void initWidget() {
		setContentView(R.layout.activity_invite);
		back = (ImageView) findViewById(R.id.invite_back);
		inviteCount = (TextView) findViewById(R.id.invite_count);
		inviteLink = (TextView) findViewById(R.id.invite_link);
		share = (Button) findViewById(R.id.invite_share);
		back.setOnClickListener(this);
		share.setOnClickListener(this);
		getInvite();
	}

	private void getInvite() {
		OkHttpClientManager.getAsyn("http://m.service.example/1.b.1/user/invite", new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				e.printStackTrace();
			}

			@Override
			public void onResponse(String response, int code) {
				// Any code other than 1, or a reply missing data, shareUrl or shareCount, leaves
				// the link and the count blank.
				if (code == 1) {
					try {
						JSONObject data = new JSONObject(response).getJSONObject("data");
						shareUrl = data.getString("shareUrl");
						inviteLink.setText(shareUrl);
						inviteCount.setText("已成功邀请到的好友：" + data.getInt("shareCount") + " 位");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.invite_back:
			finish();
			break;
		case R.id.invite_share:
			if (shareUrl != null) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, "注册就送流量，快来和我一起领流量吧：" + shareUrl);
				// createChooser makes the system ask each time which app receives the text,
				// instead of using a saved default.
				startActivity(Intent.createChooser(intent, "分享到"));
			}
			break;
		}
	}
}
