/*
 * Supplies screenshot views for app details. The item count comes from the maps passed to
 * addObject, but each view shows the URL at the same index in imageFiles, so imageFiles needs at
 * least as many entries as maps added. Every call builds a fresh ImageView without recycling.
 */
package com.jalvilin.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalvilin.util.CacheUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 应用详情的截图：每个加入的条目一张图片，第 i 张取自图片地址列表的第 i 个
 */
public class DetailedHZAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> imageFiles;
	private List<Map<String, Object>> objects = new ArrayList<Map<String, Object>>();

	public DetailedHZAdapter(Context context, List<String> imageFiles) {
		this.mContext = context;
		this.imageFiles = imageFiles;
	}

	/**
	 * Adds a row without notifying; getView never reads the map's contents.
	 */
	public void addObject(Map<String, Object> map) {
		objects.add(map);
	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public Object getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = new ImageView(mContext);
		float density = mContext.getResources().getDisplayMetrics().density;
		// DatiledMainLayout adds each view with wrap_content, so the size is capped here.
		image.setAdjustViewBounds(true);
		image.setMaxWidth((int) (120 * density));
		// Example: at density 2 the image is at most 240 by 400 pixels, with its aspect ratio
		// kept.
		image.setMaxHeight((int) (200 * density));
		CacheUtil.imageLoader(imageFiles.get(position), image);
		return image;
	}
}
