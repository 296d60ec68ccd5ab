/*
 * Shows a campaign page in a WebView with JavaScript and a native bridge object, under a title
 * bar. Its share button sends the title, content and shareUrl extras through the system chooser.
 * The extras are read once in initWidget and kept in fields for the share click. The hardware back
 * key walks back through the page history before leaving, while the back image closes the screen
 * at once.
 */
package com.jalvilin.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvilin.Interface.JavaScriptinterface;
import com.jalvilin.R;

/**
 * 活动页面：extras 中 title 为标题，url 为加载的页面，content 与 shareUrl 用于分享
 */
public class WebViewActivity extends BaseActivity {

	private ImageView back;
	private TextView title, share;
	private WebView webView;
	private String titleText, content, shareUrl;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void initWidget() {
		setContentView(R.layout.activity_web_view);
		back = (ImageView) findViewById(R.id.back);
		share = (TextView) findViewById(R.id.share);
		title = (TextView) findViewById(R.id.title);
		webView = (WebView) findViewById(R.id.webview);
		back.setOnClickListener(this);
		share.setOnClickListener(this);

		// getExtras is used directly, so the activity must be started with extras; a missing key
		// only yields a null string.
		Bundle bundle = getIntent().getExtras();
		titleText = bundle.getString("title");
		content = bundle.getString("content");
		shareUrl = bundle.getString("shareUrl");
		title.setText(titleText);
		// 页面内的链接仍在本页打开
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		// 页面里的下载和分享按钮调用 window.android.startDownload(url, adId) / startShare()
		webView.addJavascriptInterface(new JavaScriptinterface(this), "android");
		webView.loadUrl(bundle.getString("url"));
	}

	@Override
	public void onBackPressed() {
		// The activity itself closes only when the WebView has no earlier page.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.share:
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, titleText);
			// The text is content and shareUrl joined by one space, and the title goes separately
			// as the subject.
			intent.putExtra(Intent.EXTRA_TEXT, content + " " + shareUrl);
			startActivity(Intent.createChooser(intent, "分享到"));
			break;
		default:
			break;
		}
	}
}
