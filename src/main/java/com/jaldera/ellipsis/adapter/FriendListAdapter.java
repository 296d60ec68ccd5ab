/*
 * Binds Friend records to rows of a ranked list, each row showing a 1-based rank, a background
 * chosen by position, the phone value, a count ending in M, the record time and a relation label.
 * getView inflates the row layout only when no recycled view is passed in and caches its child
 * views in a Holder tag, so later binds only rewrite content.
 */
package com.jaldera.ellipsis.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvilin.R;
import com.jalvilin.entity.FriendInfo.Friend;

import java.util.ArrayList;
import java.util.List;

public class FriendListAdapter extends BaseAdapter {
	private Context mContext;
	private List<Friend> lists;

	public FriendListAdapter(Context mContext,List<Friend> list) {
		this.mContext = mContext;
		lists = new ArrayList<Friend>();
		// The caller's list is kept by reference, so changes to it appear after the list view is
		// told its data changed.
		this.lists =list;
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
	
	

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.friend_item, null);
			
			Holder holder = new Holder();
			holder.userName = (TextView) convertView.findViewById(R.id.friend_item_name);
			holder.icon = (LinearLayout) convertView.findViewById(R.id.friend_item_icon);
			holder.rank = (TextView) convertView.findViewById(R.id.friend_item_rank);
			holder.time = (TextView) convertView.findViewById(R.id.friend_item_time);
			holder.relation = (TextView) convertView.findViewById(R.id.friend_item_way);
			holder.number = (TextView) convertView.findViewById(R.id.friend_item_number);
			convertView.setTag(holder);
		}

			Holder holder = (Holder) convertView.getTag();
			// Only the first three positions get their own backgrounds; position 3 and beyond
			// share rank_4, and the background is reset on every bind because a recycled row keeps
			// the previous one.
			if(position ==0){
				holder.icon.setBackgroundResource(R.drawable.rank_1);
			}else if(position ==1){
				holder.icon.setBackgroundResource(R.drawable.rank_2);
			}else if(position ==2){
				holder.icon.setBackgroundResource(R.drawable.rank_3);
			}else{
				holder.icon.setBackgroundResource(R.drawable.rank_4);
			}
			
			// Integer addition runs before string concatenation, so position 0 shows "1".
			holder.rank.setText(position+1+"");
			holder.userName.setText(lists.get(position).getPhone());
			// If both counts are numeric they are summed before "M" is appended, so 3 and 5 give
			// "8M".
			holder.number.setText(lists.get(position).getFreeCount()+lists.get(position).getGiveCount()+"M");
			// Keeps the first ten characters of the record time; a shorter string throws
			// StringIndexOutOfBoundsException.
			holder.time.setText(lists.get(position).getRecordAt().substring(0, 10)+"");
			if(lists.get(position).getRelation()){
				holder.relation.setText("直接");
			}else{
				holder.relation.setText("间接");
			}
		return convertView;
	}

	public class Holder {
		public TextView userName;
		public LinearLayout icon;
		public TextView rank;
		public TextView time;
		public TextView relation;
		public TextView number;
		
	}


}
