/*
 * A clickable row for one news category that inflates the news_top_item layout into itself and
 * shows an image and a label. Callers fill it through the setters after construction, and the
 * category id they set is copied into a Message when the inner item is clicked.
 */
package com.jaldera.ellipsis.widget;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvilin.R;
import com.jaldera.ellipsis.util.CacheUtil;

public class NewsTypeLinearlayout extends LinearLayout implements
		View.OnClickListener {

	/**
	 * Stays 0 until setCategoryId is called; read again on every click.
	 */
	private int categoryId;
	private TextView textView;
	private ImageView imageView;
	private Context mContext;
	private View mView;
	private LinearLayout linearLayout;
	private String Url;

	/**
	 * Relies on imageView, which init has already looked up inside the constructor.
	 */
	public void setImage(String imgUrl) {
		CacheUtil.imageLoader(imgUrl, imageView);
	}

	public void setText(String text) {
		textView.setText(text);
	}

	public NewsTypeLinearlayout(Context context) {
		super(context);
		this.mContext = context;
		init();
	}

	public void ChangeTextColor(int color) {
		textView.setTextColor(color);
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setURL(String url) {
		Url = url;
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the inflated views as children of this layout, so the
		// lookups below find them.
		mView = inflater.inflate(R.layout.news_top_item, this);
		imageView = (ImageView) mView.findViewById(R.id.news_top_image);
		textView = (TextView) mView.findViewById(R.id.news_top_name);
		linearLayout = (LinearLayout) mView.findViewById(R.id.news_top_item);
		// The listener sits on the inner item, so onClick receives that item's id, matched below.
		linearLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.news_top_item:
			Message message = new Message();
			// The category id becomes the what code, for example category 5 gives what equal to 5.
			message.what = categoryId;
		default:
			break;
		}
	}

}
