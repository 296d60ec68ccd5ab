/*
 * Shows free records one row per item: the creation time cut to hour and minute, the ad name, and
 * the free count followed by "M". Rows are inflated once and reused through the Holder stored in
 * the view tag.
 */
package com.jalvilin.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvilin.R;
import com.jalvilin.ui.activity.FreeRecordActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FreeRecordAdapter extends BaseAdapter {

	/**
	 * Held by reference, so changes to the caller's list show on the next redraw; a null list
	 * makes getCount throw NullPointerException.
	 */
	private List<FreeRecordActivity.FreeRecord.FreeItem> mFreeLists;
	private Context mContext;
	
	public FreeRecordAdapter(Context context, List<FreeRecordActivity.FreeRecord.FreeItem> freeLists) {
		mFreeLists = freeLists;
		mContext = context;
	}
	/**
	 * 设置全部数据
	 */
	public void setData(List<FreeRecordActivity.FreeRecord.FreeItem> freeLists){
		// Only swaps the reference; the caller must call notifyDataSetChanged for the view to
		// refresh.
		this.mFreeLists = freeLists;
	}

	@Override
	public int getCount() {
		return mFreeLists.size();
	}

	@Override
	public Object getItem(int position) {
		return mFreeLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Holder lookups happen only on inflation, so recycled rows skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.free_record_item, null);
			Holder holder = new Holder();
			holder.date=(TextView) convertView.findViewById(R.id.date);
			holder.name=(TextView) convertView.findViewById(R.id.name);
			holder.number=(TextView) convertView.findViewById(R.id.number);
			convertView.setTag(holder);
		}
		Holder holder = (Holder) convertView.getTag();
		FreeRecordActivity.FreeRecord.FreeItem item=mFreeLists.get(position);
		holder.date.setText(getTime(item.createAt));
		holder.name.setText(item.adName);
		// The count is joined to the unit by string concatenation, so 30 shows as "30M".
		holder.number.setText(item.freeCount+"M");
		return convertView;
	}
	
	/**
	 * Parses the "yyyy-MM-dd HH:mm:ss" pattern and returns the hour and minute zero-padded, e.g. a
	 * time part of 9:05:00 gives "09:05". Text that fails to parse returns an empty string.
	 */
	public String getTime(String str){
		// A new formatter per call keeps SimpleDateFormat, which is not thread-safe, unshared.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date;
		String time="";
		try {
			date = dateFormat.parse(str);
			// Parsing and getHours both use the default time zone, so the hour matches the text.
			int hour=date.getHours();
			int minutes=date.getMinutes();
			String shr=hour+"";
			String ss=minutes+"";
			if(hour<10){
				shr="0"+hour;
			}
			if(minutes<10){
				ss="0"+minutes;
			}
			time=shr+":"+ss;
		} catch (ParseException e) {
			e.printStackTrace();
		} 
		return time;
	}
	
	class Holder{
		public TextView date;
		public TextView name;
		public TextView number;
	}
}
