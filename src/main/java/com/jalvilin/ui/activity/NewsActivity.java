/*
 * Text fields are filled straight from the item. When contentFile is set, the page loads in the
 * web view and its WebViewClient refreshes the traffic label; otherwise the web view is hidden and
 * the label is set at once. The label stays hidden unless the active network is mobile.
 */
package com.jalvilin.ui.activity;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jalvilin.R;
import com.jalvilin.constant.Data;
import com.jalvilin.entity.News;

/**
 * 新闻详情: shows the item passed as the Serializable extra "news" (title, source, time, its
 * summary and its page). On mobile data the callers store the app's traffic in Data.flowBegin
 * before opening it; each loaded page then shows the traffic used since.
 */
public class NewsActivity extends BaseActivity {

	private News.NewsItem item;
	private TextView flowTv;

	@Override
	public void initWidget() {
		setContentView(R.layout.activity_news);
		// The extra must be present, because every field below is read from item without a null
		// check.
		item = (News.NewsItem) getIntent().getSerializableExtra("news");
		TextView title = (TextView) findViewById(R.id.news_detail_title);
		TextView source = (TextView) findViewById(R.id.news_detail_source);
		TextView content = (TextView) findViewById(R.id.news_detail_content);
		WebView webView = (WebView) findViewById(R.id.news_detail_web);
		flowTv = (TextView) findViewById(R.id.news_detail_flow);

		title.setText(item.title);
		// A missing author or publish time becomes an empty string, so the format never shows
		// "null".
		source.setText(getString(R.string.news_detail_source,
				item.author == null ? "" : item.author,
				item.publishAt == null ? "" : item.publishAt));
		content.setText(item.contentQuick);
		// A null contentFile and an empty one both take the branch that hides the web view.
		if (item.contentFile != null && !item.contentFile.equals("")) {
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// Runs for every page that finishes, including links followed inside the view,
					// so the figure keeps growing as the user browses.
					showFlow();
				}
			});
			webView.loadUrl(item.contentFile);
		} else {
			webView.setVisibility(View.GONE);
			showFlow();
		}
	}

	/**
	 * On mobile data only, as the callers take Data.flowBegin: the app's received plus sent bytes
	 * now, less that starting count.
	 */
	private void showFlow() {
		NetworkInfo info = connManager.getActiveNetworkInfo();
		if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
			int uid = getApplicationInfo().uid;
			long used = TrafficStats.getUidRxBytes(uid) + TrafficStats.getUidTxBytes(uid)
					- Data.flowBegin;
			// The byte count is shown in KB with a fraction; for example, 1536 bytes gives 1.5.
			flowTv.setText(getString(R.string.news_detail_flow, used / 1024.0));
			flowTv.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void widgetClick(View v) {
	}
}
