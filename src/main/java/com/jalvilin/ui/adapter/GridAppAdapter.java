/*
 * Shows installed apps in a grid. With type 0, tapping an app toggles whether it is stored in the
 * user-defined software table. Type 1 hides the toggle overlay, and any type other than 0 shows
 * the overlay but ignores taps. Each tap updates the drawable and the item's state directly,
 * without rebinding the list.
 */
package com.jalvilin.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvilin.R;
import com.jalvilin.entity.UserDefinedSoftware;
import com.jalvilin.storage.db.UserDefinedDb;
import com.jalvilin.ui.activity.UserAppActivity;
import com.jalvilin.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class GridAppAdapter extends BaseAdapter {

	private List<UserAppActivity.AppInstall> appLists;
	private Context mContext;
	/**
	 * 0 allows toggling, 1 hides the overlay; the default constructor leaves it at 0.
	 */
	private int type = 0;
	
	public GridAppAdapter(Context context, List<UserAppActivity.AppInstall> lists) {
		mContext = context;
		appLists = new ArrayList<UserAppActivity.AppInstall>();
		// The given list is kept by reference and the empty list just created is discarded.
		appLists = lists;
	}
	
	public GridAppAdapter(Context context, List<UserAppActivity.AppInstall> lists, int type) {
		mContext = context;
		appLists = new ArrayList<UserAppActivity.AppInstall>();
		appLists = lists;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.app_choice_item, null);
			Holder holder = new Holder();
			holder.whole=(LinearLayout) convertView.findViewById(R.id.whole);
			holder.operateBg=(LinearLayout) convertView.findViewById(R.id.operate_bg);
			holder.icon=(ImageView) convertView.findViewById(R.id.app_icon);
			holder.name=(TextView) convertView.findViewById(R.id.app_name);
			holder.choice=(ImageView) convertView.findViewById(R.id.app_operate);
			convertView.setTag(holder);
		}
		final Holder holder = (Holder) convertView.getTag();
		holder.icon.setImageDrawable(appLists.get(position).appIcon);
		holder.name.setText(appLists.get(position).appName);
		if(type == 1){
			holder.operateBg.setVisibility(View.GONE);
		}else{
			// State 0 means not chosen and shows the check icon; any other state shows the remove
			// icon.
			if(appLists.get(position).state == 0){
				holder.operateBg.setBackgroundResource(R.drawable.app_detail_btn_bg);
				holder.choice.setImageResource(R.drawable.check);
			}else{
				holder.operateBg.setBackgroundResource(R.drawable.login_btn_bg);
				holder.choice.setImageResource(R.drawable.remove);
			}
		}
		// Re-attached on every bind, capturing this position and holder, so a recycled view acts
		// on the app now shown.
		holder.whole.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UserDefinedDb db = new UserDefinedDb(mContext);
				// A state other than 0 or 1 matches neither branch, so the tap changes nothing.
				if(appLists.get(position).state == 0){
					if(type == 0){
						holder.operateBg.setBackgroundResource(R.drawable.login_btn_bg);
						holder.choice.setImageResource(R.drawable.remove);
						// The in-memory state is flipped together with the icon, so a later rebind
						// draws the same choice.
						appLists.get(position).state = 1;
						UserDefinedSoftware item = new UserDefinedSoftware();
						item.appName = appLists.get(position).appName;
						item.packName = appLists.get(position).packageName;
						// A newly chosen app starts with zero flow and zero uses, stamped with the
						// current time.
						item.flowNum = 0L;
						item.useTimes = 0;
						item.date = DateUtil.getCurrentTime();
						db.addSoftware(item);
					}
				}else if(appLists.get(position).state == 1){
					if(type == 0){
						holder.operateBg.setBackgroundResource(R.drawable.app_detail_btn_bg);
						holder.choice.setImageResource(R.drawable.check);
						appLists.get(position).state = 0;
						// The row is removed by package name, the same key stored as packName when
						// the app was added.
						db.removeSoftware(appLists.get(position).packageName);
					}
				}
			}
		});
		
		return convertView;
	}
	
	private class Holder {
		public LinearLayout whole;
		public LinearLayout operateBg;
		public ImageView icon;
		public TextView name;
		public ImageView choice;
	}
}
