/*
 * Lists give records for campaigns in give_record_item rows: a month/day date, a shortened
 * campaign name, the result text, the amount, and a badge showing whether the amount has arrived.
 * Rows are recycled by keeping a Holder in the view tag, and each bind refills every field from
 * the item at that position. timeDeal reduces modifyAt to month and day.
 */
package com.jalvilin.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvilin.R;
import com.jalvilin.entity.CampaginRecord;
import com.jalvilin.ui.widget.dialog.DialogLoading;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CampaignsGetDetailAdapter extends BaseAdapter {
	
	Context context;
	LayoutInflater listContainer;
	
	List<CampaginRecord.CampaginItem> data;
	
	 DialogLoading loading;

	/**
	 * Leaves all fields null, so getCount needs setData, and getView needs the two-argument
	 * constructor's inflater.
	 */
	public CampaignsGetDetailAdapter() {
		super();
	}

	public CampaignsGetDetailAdapter(Context context,
			List<CampaginRecord.CampaginItem> data) {
		this.context = context;
		this.data = data;
		listContainer = LayoutInflater.from(context);
		loading=new DialogLoading(context);
	}
	/**
	 * Replaces the list reference without notifying, so the caller must call notifyDataSetChanged
	 * afterwards.
	 */
	public void setData(List<CampaginRecord.CampaginItem> data) {
		this.data = data;

	}
	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		Holder holder;

		if (convertView == null) {
			convertView = listContainer.inflate(
					R.layout.give_record_item, null);
			holder = new Holder();
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.state =  (TextView) convertView.findViewById(R.id.state);
			 holder.num = (TextView) convertView.findViewById(R.id.num);
			holder.result = (TextView) convertView.findViewById(R.id.result);
			convertView.setTag(holder);
		}
		final CampaginRecord.CampaginItem campaginItem = data.get(position);//绑定数据

		holder = (Holder) convertView.getTag();
		holder.date.setText(timeDeal(campaginItem.modifyAt));
		// Names longer than five characters keep their first five followed by "..", so a
		// seven-character name is shown as seven characters in total.
		if(campaginItem.campaignName.length()>5){

			holder.name.setText(campaginItem.campaignName.subSequence(0, 5)+"..");
		}else{
			holder.name.setText(campaginItem.campaignName);
		}

		// The result string goes into the view held as state, while the numeric state drives the
		// view held as result.
		holder.state.setText(campaginItem.result);
		holder.num.setText(campaginItem.giveCount+"M");
		// Only state codes 0 and 1 set a drawable and label; other codes keep the recycled row's
		// previous badge.
		if (campaginItem.state==0){
			holder.result.setBackgroundResource(R.drawable.no);
			holder.result.setText("未到账");
		}else if (campaginItem.state==1){
			holder.result.setBackgroundResource(R.drawable.yes);
			holder.result.setText("已到账");
		}


		return convertView;
	}


	private class Holder {
		public TextView date;
		public TextView name;
		public TextView state;
		public TextView result;
		public TextView num;

	}
	/**
	 * Parses the full timestamp and returns "month/day" without leading zeros, so getMonth() 0
	 * with getDate() 9 gives "1/9". If parsing fails, it returns the empty string.
	 */
	@SuppressLint("SimpleDateFormat") public String timeDeal(String endTime){

		String content="";
		try {

			SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date endTimeDate=dfs.parse(endTime);
			// Date.getMonth() is zero-based
			content=(endTimeDate.getMonth()+1)+"/"+endTimeDate.getDate()+"";

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return content;

	}
}
