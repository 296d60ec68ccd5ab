/*
 * Shows installed apps as grid cells with an icon, a name and an operate area, and lets the user
 * toggle each app in or out of the user-defined software store. Each AppInstall in the caller's
 * list carries a state, 0 before it is added and 1 after, which getView reads to pick the operate
 * background and icon. The click handler flips that state in place and writes the matching add or
 * remove to UserDefinedDb.
 */
package com.jaldera.ellipsis.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvilin.R;
import com.jalvilin.ui.activity.UserAppActivity.AppInstall;
import com.jaldera.ellipsis.db.UserDefinedDb;
import com.jalvilin.entity.UserDefinedSoftware;
import com.jalvilin.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class GridAppAdapter extends BaseAdapter {
	private Context mContext;
	private List<AppInstall> appLists;
	/**
	 * Display mode fixed at construction: 1 hides the operate area, any other value shows it, but
	 * only 0 lets clicks toggle.
	 */
	private int type = 0;

	public GridAppAdapter(Context mContext,List<AppInstall> list) {
		this.mContext = mContext;
		appLists = new ArrayList<AppInstall>();
		this.appLists =list;
	}
	public GridAppAdapter(Context mContext,List<AppInstall> list,int type) {
		this.mContext = mContext;
		appLists = new ArrayList<AppInstall>();
		this.appLists =list;
		this.type = type;
	}

	@Override
	public int getCount() {
		return appLists.size();
	}

	@Override
	public Object getItem(int position) {
		return appLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.app_choice_item, null);
			
			Holder holder = new Holder();
			holder.whole = (LinearLayout) convertView.findViewById(R.id.whole);
			holder.operateBg =(LinearLayout) convertView.findViewById(R.id.operate_bg);
			holder.icon =(ImageView) convertView.findViewById(R.id.app_icon);
			holder.name = (TextView) convertView.findViewById(R.id.app_name);
			holder.choice = (ImageView) convertView.findViewById(R.id.app_operate);
			convertView.setTag(holder);
		}

			// Holder is final so the click listener below can update this same cell's views.
			final Holder holder = (Holder) convertView.getTag();
			holder.icon.setImageDrawable(appLists.get(position).appIcon);
			holder.name.setText(appLists.get(position).appName);
			// Because type never changes, a cell hidden here is never shown again by this adapter.
			if(type == 1){
				holder.operateBg.setVisibility(View.GONE);
			}else{
			if(appLists.get(position).state == 0){
				holder.operateBg.setBackgroundResource(R.drawable.app_detail_btn_bg);
				holder.choice.setImageResource(R.drawable.check);
			}else{
				holder.operateBg.setBackgroundResource(R.drawable.login_btn_bg);
				holder.choice.setImageResource(R.drawable.remove);
			}}
			// A new listener replaces the old one on every bind and captures this position, so a
			// recycled cell always acts on the item it currently shows.
			holder.whole.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					UserDefinedDb db =  new UserDefinedDb(mContext);
					// State 0 adds a record with zero flow, zero use count and the current time,
					// then sets state 1 so the next click takes the removal branch instead.
					if(appLists.get(position).state == 0&&type==0){
					holder.operateBg.setBackgroundResource(R.drawable.login_btn_bg);
					holder.choice.setImageResource(R.drawable.remove);
					appLists.get(position).state = 1;
					UserDefinedSoftware sw = new UserDefinedSoftware();
					sw.setAppName(appLists.get(position).appName);
					sw.setPackName(appLists.get(position).packageName);
					sw.setFlowNum(0L);
					sw.setUseTimes(0);
					DateUtil time = new DateUtil(mContext);
					sw.setDate(time.getCurrentTime());
					db.addSoftware(sw);
					
					}else if(appLists.get(position).state == 1&&type==0){
						holder.operateBg.setBackgroundResource(R.drawable.app_detail_btn_bg);
						holder.choice.setImageResource(R.drawable.check);
						appLists.get(position).state = 0;
						
						// Removal is keyed by package name, the same value stored as packName when
						// the app was added.
						db.removeSoftware(appLists.get(position).packageName);
						}
				}
			});
		return convertView;
	}

	private class Holder {
		public LinearLayout operateBg;
		public LinearLayout whole;
		public TextView name;
		public ImageView icon;
		public ImageView choice;
		
	}




}
