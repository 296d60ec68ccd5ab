/*
 * Fills rows of an app traffic-use list from TrafficUseInfo.AppUseInfo entries. Each row shows the
 * app's icon and name, its free count with an M suffix, and a progress bar of that count against
 * the shared ConstantData.totalFreeCount.
 */
package com.jaldera.ellipsis.adapter;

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
import com.jaldera.ellipsis.constant.ConstantData;
import com.jalvilin.entity.TrafficUseInfo;
import com.jaldera.ellipsis.util.CacheUtil;

import java.util.ArrayList;
import java.util.List;

public class TrafficUseListAdapter extends BaseAdapter {

	private Context mContext;
	private List<TrafficUseInfo.AppUseInfo> mLists;

	public TrafficUseListAdapter(Context context, List<TrafficUseInfo.AppUseInfo> lists) {
		mContext = context;
		mLists = new ArrayList<TrafficUseInfo.AppUseInfo>();
		mLists = lists;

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

		// A new layout is inflated, and its child views cached in a Holder tag, only when no view
		// is passed in for reuse; a reused view keeps its tag, so every field is set again below.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.traffice_use_item, null);
			Holder holder = new Holder();
			holder.name = (TextView) convertView
					.findViewById(R.id.traffic_item_name);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.traffic_item_icon);
			holder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.traffic_item_progress);
			holder.number = (TextView) convertView
					.findViewById(R.id.traffic_item_number);
			convertView.setTag(holder);
		}

		Holder holder = (Holder) convertView.getTag();
		CacheUtil.imageLoader(mLists.get(position).getIconFile(), holder.icon);
		holder.name.setText(mLists.get(position).getAppName());

		holder.number.setText(mLists.get(position).getFreeCount() + "M");
		// The share of the total is scaled to percent and truncated by the int cast before it sets
		// the bar.
		int progress = (int) ((mLists.get(position).getFreeCount() / ConstantData.totalFreeCount) * 100.0);
		holder.progressBar.setProgress(progress);

		return convertView;
	}

	/**
	 * Caches a row's child views so findViewById runs once per inflated row.
	 */
	public class Holder {
		public TextView name;
		public ImageView icon;
		public TextView number;
		public ProgressBar progressBar;

	}

}
