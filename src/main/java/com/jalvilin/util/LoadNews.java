/*
 * Preloads news pages one at a time in an off-screen WebView so their content lands in the WebView
 * app cache. startLoad requests the item at index cout. The page-finished callback increments cout
 * and calls startLoad again until every entry in news.data has been requested.
 */
package com.jalvilin.util;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvilin.entity.News;

import java.util.HashMap;
import java.util.Map;

/**
 * 依次在后台加载新闻页面以写入缓存
 */
public class LoadNews {
	private News news;
	private Context mContext;
	private WebView webView;
	private int cout;
	public LoadNews(News news,Context context){
		this.news=news;
		mContext=context;
		webView = new WebView(mContext);
		cout=0;
		WebSettings webSettings = webView.getSettings();
		// The cache is capped at 1024*1024*20 bytes (20 MB) in the private "Cache" directory, and
		// LOAD_CACHE_ELSE_NETWORK serves a cached copy whenever one exists.
		webSettings.setAppCacheMaxSize(1024*1024*20);
		String appCachePath = mContext.getDir("Cache", Context.MODE_PRIVATE).getAbsolutePath();
		webSettings.setAppCacheEnabled(true);
		webSettings.setAppCachePath(appCachePath);
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
	}
	public void startLoad() {
		if (cout<news.data.size()) {
			Map<String, String> extraHeaders = new HashMap<String, String>();
			extraHeaders.put("Referer", "http://news.178.com");
			webView.loadUrl(news.data.get(cout).contentFile,extraHeaders);
			// A new client is set at each step; each finished page advances the index, so the
			// loads run strictly one after another.
			webView.setWebViewClient(new WebViewClient() {
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					cout++;
					startLoad();
				}
			});	
		}	
	}
}
