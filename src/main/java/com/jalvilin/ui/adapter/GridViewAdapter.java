/*
 * Fills the home-screen grid with one cell per app, showing its icon and name. Cells are recycled
 * through convertView, and both child views are looked up again on each bind. The list is used as
 * given and must not be null.
 */
package com.jalvilin.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvilin.R;
import com.jalvilin.entity.AppMarketItem;
import com.jalvilin.util.CacheUtil;

import java.util.List;

/**
 * 首页应用九宫格：每格显示应用图标和名字，点击由GridView的监听处理
 */
public class GridViewAdapter extends BaseAdapter {

	private List<AppMarketItem> apps;
	private Context mContext;

	public GridViewAdapter(List<AppMarketItem> apps, Context context) {
		this.apps = apps;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return apps.size();
	}

	@Override
	public Object getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing parent with attachToRoot false keeps the cell's layout params from the XML
			// without adding it to the grid here.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_view_item, parent, false);
		}
		AppMarketItem item = apps.get(position);
		ImageView icon = (ImageView) convertView.findViewById(R.id.ic_app);
		TextView name = (TextView) convertView.findViewById(R.id.app_name);
		// 与市场列表一致：download.adId 为 0 时用 use 中的图标
		CacheUtil.imageLoader(item.download.adId == 0 ? item.use.iconFile : item.download.iconFile, icon);
		// Set on every bind, so a recycled cell never keeps the previous app's name.
		name.setText(item.appName);
		return convertView;
	}
}
