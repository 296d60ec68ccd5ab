/*
 * Feeds a list view with one row per FlowRecord.FlowInfo, inflating action_item only when no
 * recycled row is given and caching its four text views in a Holder stored as the view tag. Each
 * bind fills the row from the item at that position: the first ten characters of the record time,
 * the give count with an "M" suffix, the subject, and "是" or "否" from the state flag.
 */
package com.jaldera.ellipsis.adapter;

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
	 * The constructor replaces this empty list with the caller's list itself, not a copy, so later
	 * edits to that list show after notifyDataSetChanged.
	 */
	private List<FlowRecord.FlowInfo> lists = new ArrayList<FlowRecord.FlowInfo>();
	private Context mContext;

	public ActionListAdapter(Context context, List<FlowRecord.FlowInfo> lists) {
		this.lists = lists;
		this.mContext = context;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.action_item, null);
			Holder tag = new Holder();
			tag.time = (TextView) convertView.findViewById(R.id.action_time);
			tag.theme = (TextView) convertView.findViewById(R.id.action_theme);
			tag.number = (TextView) convertView
					.findViewById(R.id.action_flow_number);
			tag.state = (TextView) convertView.findViewById(R.id.action_state);
			convertView.setTag(tag);
		}
		Holder holder = (Holder) convertView.getTag();
		// getRecordAt must return at least ten characters, or substring throws.
		holder.time.setText(lists.get(position).getRecordAt().substring(0, 10));
		holder.number
				.setText(String.valueOf(lists.get(position).getGiveCount())
						+ "M");
		holder.theme.setText(lists.get(position).getSubject());
		if (lists.get(position).getState()) {
			holder.state.setText("是");
		} else {
			holder.state.setText("否");
		}
		return convertView;
	}

	private class Holder {
		public TextView theme;
		public TextView time;
		public TextView number;
		public TextView state;
	}

}
