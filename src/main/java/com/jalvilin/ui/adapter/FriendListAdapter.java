/*
 * Shows a ranked friend list, where a row's position alone decides its rank number and badge. Each
 * row shows the phone, the summed free and give counts in M, the first ten characters of createAt,
 * and a direct or indirect relation label.
 */
package com.jalvilin.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvilin.R;
import com.jalvilin.entity.FriendInfo;

import java.util.ArrayList;
import java.util.List;

public class FriendListAdapter extends BaseAdapter {

	private List<FriendInfo.Friend> lists;
	private Context mContext;
	
	public FriendListAdapter(Context context, List<FriendInfo.Friend> lists) {
		mContext = context;
		this.lists = new ArrayList<FriendInfo.Friend>();
		// The given list is kept by reference and the empty list just created is discarded.
		this.lists = lists;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.friend_item, null);
			Holder holder = new Holder();
			holder.userName=(TextView) convertView.findViewById(R.id.friend_item_name);
			holder.icon=(LinearLayout) convertView.findViewById(R.id.friend_item_icon);
			holder.rank=(TextView) convertView.findViewById(R.id.friend_item_rank);
			holder.time=(TextView) convertView.findViewById(R.id.friend_item_time);
			holder.relation=(TextView) convertView.findViewById(R.id.friend_item_way);
			holder.number=(TextView) convertView.findViewById(R.id.friend_item_number);
			convertView.setTag(holder);
		}
		Holder holder = (Holder) convertView.getTag();
		// The first three positions get their own badge and every later position shares rank_4.
		if(position == 0){
			holder.icon.setBackgroundResource(R.drawable.rank_1);
		}else if (position == 1){
			holder.icon.setBackgroundResource(R.drawable.rank_2);
		}else if(position == 2){
			holder.icon.setBackgroundResource(R.drawable.rank_3);
		}else{
			holder.icon.setBackgroundResource(R.drawable.rank_4);
		}
		// The rank is position plus one, so the list must already be in ranking order.
		holder.rank.setText((position+1)+"");
		holder.userName.setText(lists.get(position).phone);//名称
		// Both counts are added before the unit is appended, for example 30 and 20 give "50M".
		holder.number.setText((lists.get(position).freeCount+lists.get(position).giveCount)+"M");//流量
		// createAt must have at least ten characters, or substring throws
		// StringIndexOutOfBoundsException.
		holder.time.setText(lists.get(position).createAt.substring(0, 10));//时间
		// A true relation shows the direct label and false the indirect one.
		if(lists.get(position).relation){
			holder.relation.setText("直接");//关系
		}else{
			holder.relation.setText("间接");//关系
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
