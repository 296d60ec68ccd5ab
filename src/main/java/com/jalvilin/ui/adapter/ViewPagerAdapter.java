/*
 * Creates pages on demand: each is a new ImageView stretched to fill, added to the container and
 * removed when the pager drops it. The array must not be empty, because the modulo would then
 * divide by zero.
 */
package com.jalvilin.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 无限轮播图片的适配器：页数为 Integer.MAX_VALUE，第 position 页显示 list[position % list.length]
 */
public class ViewPagerAdapter extends PagerAdapter {

	private int[] list;
	private Context mContext;

	public ViewPagerAdapter(int[] list, Context context) {
		this.list = list;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		// The pager never runs out of positions, so only the index into list repeats.
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView image = new ImageView(mContext);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		// Example: with 3 resources, position 7 shows list[1].
		image.setImageResource(list[position % list.length]);
		container.addView(image);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
