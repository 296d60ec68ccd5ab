/*
 * Binds a list of FlowRecord.FlowInfo entries to action_item rows, one row per entry in list
 * order. getView inflates a row only when no recycled view is given, keeps its four text views in
 * a Holder stored as the view's tag, and fills them from the entry at that position on every call.
 */
package com.jalvilin.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvilin.R;
import com.jalvilin.entity.FlowRecord;

import java.util.ArrayList;
import java.util.List;

public class ActionListAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this initial list with the caller's list, so the adapter reads the
	 * same list the caller holds, and getCount sees its current size.
	 */
	private List<FlowRecord.FlowInfo> lists = new ArrayList<FlowRecord.FlowInfo>();
	private Context mContext;

	public ActionListAdapter(Context context, List<FlowRecord.FlowInfo> data) {
		lists = data;
		mContext=context;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position itself, so ids shift when entries are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.action_item, null);
			holder = new Holder();
			holder.time = (TextView) convertView.findViewById(R.id.action_time);
			holder.theme = (TextView) convertView
					.findViewById(R.id.action_theme);
			holder.number = (TextView) convertView
					.findViewById(R.id.action_flow_number);
			holder.state = (TextView) convertView
					.findViewById(R.id.action_state);
			convertView.setTag(holder);
		}

		holder = (Holder) convertView.getTag();
		// Shows only the first ten characters of recordAt; a value shorter than ten characters
		// throws StringIndexOutOfBoundsException.
		holder.time.setText(lists.get(position).recordAt.substring(0, 10));
		// Appends an "M" unit suffix to the count, so 50 is shown as "50M".
		holder.number.setText(lists.get(position).giveCount+"M");
		holder.theme.setText(lists.get(position).subject);
		if (lists.get(position).state) {
			holder.state.setText("是");
		} else {
			holder.state.setText("否");
		}
		return convertView;
	}

	private class Holder {
		public TextView time;
		public TextView theme;
		public TextView number;
		public TextView state;
	}
}
