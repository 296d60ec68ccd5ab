/*
 * Backs a news list from a list of News.NewsItem, picking one of three row layouts for each item
 * by how many image files it has. getView reads the item at the position, inflates the matching
 * layout, fills the title and view count, and loads images through CacheUtil.imageLoader. It gets
 * the publish-time label from calculateTime, which turns a timestamp string into a days, hours or
 * minutes-ago label.
 */
package com.jaldera.ellipsis.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvilin.R;
import com.jaldera.ellipsis.model.News;
import com.jaldera.ellipsis.util.CacheUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewsListAdapter extends BaseAdapter {

	private Context mContext;
	private List<News.NewsItem> mList;

	public NewsListAdapter(Context context, List<News.NewsItem> list) {
		mContext = context;
		mList = new ArrayList<News.NewsItem>();
		// The adapter keeps the caller's list object itself, so getCount and getView read whatever
		// that list holds at call time.
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Zero images selects the text-only layout, three or more the three-image layout, and one
		// or two the single-image layout with a content preview; every size lands in one branch,
		// so the returned view is always one inflated in this call.
		if (mList.get(position).getImageFiles().size() == 0) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.news_no_image, null);

			TextView title = (TextView) convertView
					.findViewById(R.id.news_noimage_title);
			TextView date = (TextView) convertView.findViewById(R.id.news_date);
			TextView times = (TextView) convertView
					.findViewById(R.id.news_times);

			title.setText(mList.get(position).getTitle());
			date.setText(calculateTime(mList.get(position).getPublishAt()));
			times.setText(mList.get(position).getAccessTimes() + "人看过");

		} else if (mList.get(position).getImageFiles().size() >= 3) {

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.news_stree_image, null);

			TextView title = (TextView) convertView
					.findViewById(R.id.news_stree_title);
			TextView date = (TextView) convertView.findViewById(R.id.news_date);
			TextView times = (TextView) convertView
					.findViewById(R.id.news_times);
			ImageView image1 = (ImageView) convertView
					.findViewById(R.id.news_stree_image1);
			ImageView image2 = (ImageView) convertView
					.findViewById(R.id.news_stree_image2);
			ImageView image3 = (ImageView) convertView
					.findViewById(R.id.news_stree_image3);

			title.setText(mList.get(position).getTitle());
			date.setText(calculateTime(mList.get(position).getPublishAt()));
			times.setText(mList.get(position).getAccessTimes() + "人看过");
			CacheUtil.imageLoader(mList.get(position).getImageFiles().get(0),
					image1);
			CacheUtil.imageLoader(mList.get(position).getImageFiles().get(1),
					image2);
			CacheUtil.imageLoader(mList.get(position).getImageFiles().get(2),
					image3);

		} else if (mList.get(position).getImageFiles().size() > 0) {

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.free_news_item, null);
			TextView title = (TextView) convertView
					.findViewById(R.id.free_news_title);
			TextView content = (TextView) convertView
					.findViewById(R.id.free_news_content);
			TextView date = (TextView) convertView
					.findViewById(R.id.free_news_date);
			TextView times = (TextView) convertView
					.findViewById(R.id.free_news_time);
			ImageView image = (ImageView) convertView
					.findViewById(R.id.free_news_image);

			title.setText(mList.get(position).getTitle());
			content.setText(mList.get(position).getContentQuick());
			date.setText(calculateTime(mList.get(position).getPublishAt()));
			times.setText(mList.get(position).getAccessTimes() + "人看过");
			CacheUtil.imageLoader(mList.get(position).getImageFiles().get(0),
					image);
		}

		return convertView;
	}

	@SuppressLint("SimpleDateFormat")
	private String calculateTime(String createAt) {
		// An empty timestamp yields an empty label without parsing, and a string that fails to
		// parse also ends with the empty label after the stack trace.
		if (!createAt.equals("")) {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
			// Now is formatted and re-parsed with the same second-precision pattern, so
			// milliseconds are dropped from now before the subtraction.
			String currentTime = df.format(new Date());// new
														// Date()为获取当前系统时间
			try {
				Date now = df.parse(currentTime);
				Date date = df.parse(createAt);

				long l = now.getTime() - date.getTime();
				// Whole days are checked first: a createAt 53 hours back gives l = 190,800,000 ms
				// and day = 2, so the label is 2 days ago.
				long day = l / (24 * 60 * 60 * 1000);
				if (day > 0) {
					return day + "天前";
				}

				// Day is 0 here, so subtracting day * 24 changes nothing; 2 h 30 min back gives l
				// = 9,000,000 and hour = 2.
				long hour = (l / (60 * 60 * 1000) - day * 24);
				if (hour > 0) {
					return hour + "小时前";
				}

				// With day and hour both 0, min is the whole-minute gap; under one minute, or a
				// createAt later than now, falls through to the just-now label.
				long min = ((l / (60 * 1000)) - day * 24 * 60 - hour * 60);
				if (min > 0) {
					return min + "分钟前";
				}

				return "刚刚";
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

}
