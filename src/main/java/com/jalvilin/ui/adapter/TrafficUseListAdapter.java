/*
 * Shows a list of apps, each with its icon, its name, its free-traffic amount in M and a progress
 * bar for its share of Data.totalFreeCount. Row views are reused through a Holder stored as the
 * view tag.
 */
package com.jalvilin.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvilin.R;
import com.jalvilin.constant.Data;
import com.jalvilin.entity.TrafficUseInfo;
import com.jalvilin.util.CacheUtil;

import java.util.ArrayList;
import java.util.List;

public class TrafficUseListAdapter extends BaseAdapter{
	private List<TrafficUseInfo.AppUseInfo> mLists;
	private Context mContext;

	public TrafficUseListAdapter(Context context, List<TrafficUseInfo.AppUseInfo> list){
		mContext = context;
		mLists = new ArrayList<TrafficUseInfo.AppUseInfo>();
		mLists = list;
	}
	@Override
	public int getCount() {
		return mLists.size();
	}

	@Override
	public Object getItem(int position) {
		return mLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Child views are looked up only when a row is first inflated; a recycled row brings its
		// Holder along in the tag, so only the binding below runs for every position.
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.traffice_use_item, null);
			Holder holder = new Holder();
			holder.name = (TextView) convertView.findViewById(R.id.traffic_item_name);
			holder.icon = (ImageView) convertView.findViewById(R.id.traffic_item_icon);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.traffic_item_progress);
			holder.number = (TextView) convertView.findViewById(R.id.traffic_item_number);
			convertView.setTag(holder);
			
		}
		Holder holder = (Holder) convertView.getTag();
		CacheUtil.imageLoader(mLists.get(position).iconFile, holder.icon);
		holder.name.setText(mLists.get(position).appName);
		holder.number.setText(mLists.get(position).freeCount + "M");
		// The share is freeCount divided by Data.totalFreeCount, times 100, cut to an int by the
		// cast, and it is set as the bar's progress.
		int percent = (int) ((mLists.get(position).freeCount / Data.totalFreeCount) * 100.0);
		holder.progressBar.setProgress(percent);
		
		return convertView;
	}
	
	/**
	 * Holds a row's four child views so that recycled rows skip findViewById.
	 */
	public class Holder{
		public TextView name;
		public ImageView icon;
		public ProgressBar progressBar;
		public TextView number;
	}

}
