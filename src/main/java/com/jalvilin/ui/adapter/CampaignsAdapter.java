/*
 * Shows campaign items as image rows with a finished or ongoing badge, and opens a WebViewActivity
 * for the tapped item. getView inflates item_campagin only for new views and caches them in a
 * Holder tag. It loads imageFile through CacheUtil, sets the badge from finish, and reattaches a
 * click listener that captures the current item. timeDeal is a separate helper that turns an
 * end-time string into text giving the time left.
 */
package com.jalvilin.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvilin.R;
import com.jalvilin.entity.CampaginRecord;
import com.jalvilin.ui.activity.WebViewActivity;
import com.jalvilin.ui.widget.dialog.DialogLoading;
import com.jalvilin.util.CacheUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CampaignsAdapter extends BaseAdapter {
	
	protected Context context;
	protected LayoutInflater listContainer;

	protected ListItemView listItemView;// 自定义控件集合

	protected  List<CampaginRecord.CampaginItem> dataEntities;

    protected  DialogLoading loading;

	/**
	 * The no-argument constructor leaves every field null, so getCount needs setData first, and
	 * getView also needs the inflater and context that only the two-argument constructor sets.
	 */
	public CampaignsAdapter() {
		super();

	}

	public CampaignsAdapter(Context context,
			List<CampaginRecord.CampaginItem> dataEntities) {
		this.context = context;
		this.dataEntities = dataEntities;
		listContainer = LayoutInflater.from(context);
		loading=new DialogLoading(context);

	}
	/**
	 * Only swaps the list reference and does not call notifyDataSetChanged, so the caller must
	 * notify the adapter for rows to redraw.
	 */
	public void setData(List<CampaginRecord.CampaginItem> dataEntities) {
		this.dataEntities = dataEntities;

	}
	public int getCount() {
		return dataEntities.size();
	}

	public Object getItem(int position) {
		return dataEntities.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		listItemView = new ListItemView();
		Holder holder;
		

		if (convertView == null) {
			convertView = listContainer.inflate(
					R.layout.item_campagin, null);
			holder = new Holder();

			holder.imageView = (ImageView) convertView.findViewById(R.id.image);

			holder.state =(LinearLayout)convertView.findViewById(R.id.state);
			holder.stateTV=(TextView)convertView.findViewById(R.id.state_tv);
			

			convertView.setTag(holder);
		}
		// Declared final so the anonymous click listener below can capture the item bound to this
		// row.
		final CampaginRecord.CampaginItem campaginItem = dataEntities.get(position);//绑定数据
		holder = (Holder) convertView.getTag();

		CacheUtil.imageLoaderIcon(campaginItem.imageFile,holder.imageView,CacheUtil.optionsFullScreen());
		// Only finish values 1 and 0 set the badge; any other value leaves whatever the recycled
		// view last showed.
		if(campaginItem.finish==1){
			holder.state.setBackgroundResource(R.drawable.bg_black);
			holder.stateTV.setText("已结束");
		}else if(campaginItem.finish==0){
			holder.state.setBackgroundResource(R.drawable.bg_red);
			holder.stateTV.setText("进行中");
		}

        // The listener is replaced on each bind, so a recycled row opens the item it now displays
        // rather than one it showed earlier.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebViewActivity.class);
                // Passes the item's click URL, name, description, share URL and icon file to the
                // activity under these string keys.
                Bundle bundle=new Bundle();
                bundle.putString("url",campaginItem.clickUrl);
                bundle.putString("title",campaginItem.campaignName);
                bundle.putString("content",campaginItem.campaignDescription);
                bundle.putString("shareUrl",campaginItem.shareUrl);
                bundle.putString("iconFile",campaginItem.iconFile);
                intent.putExtras(bundle);
                // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a
                // Context that is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });


		return convertView;
	}

	protected class ListItemView { //自定义控件集合
		public ImageView image;


	}
	/**
	 * Parses endTime with the pattern below and subtracts the current time. It formats the
	 * remainder as days, hours and minutes, leaving out leading units that are zero. If parsing
	 * fails, it prints the stack trace and returns the empty string.
	 */
	@SuppressLint("SimpleDateFormat") public String timeDeal(String endTime){

		String content="";
		try {

			SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date endTimeDate=dfs.parse(endTime);
			Date nowDate=new Date();
			long l=endTimeDate.getTime()-nowDate.getTime();
			if(l>0) {
				// The millisecond difference is reduced to whole seconds first. For example, 90061
				// seconds gives day 1, hour 3661/3600 = 1 and minute 61/60 = 1, and the leftover
				// second is dropped.
				long ls = l / 1000;//秒
				long day = ls / (24 * 3600);
				long hour = ls % (24 * 3600) / 3600;
				long minute = ls % 3600 / 60;
				// When day is positive, hours and minutes are always shown, even if they are zero.
				if(day>0){
					content="活动还剩："+day+"天"+hour+"小时"+minute+"分";
				}else if(hour>0){
					content="活动还剩："+hour+"小时"+minute+"分";
				}else{
					content="活动还剩："+minute+"分";
				}
			}else{
				content="活动结束";
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return content;

	}
	private class Holder{
		private ImageView imageView;
		private TextView stateTV;
		private LinearLayout state;
	}
}
