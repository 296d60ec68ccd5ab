/*
 * Builds its content in code rather than from a layout: a horizontal row with a spinner and the
 * loading text. Touches outside the dialog do not close it, but a back press or a call to dismiss
 * does.
 */
package com.jalvilin.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框
 */
public class DialogLoading extends Dialog {

	public DialogLoading(Context context) {
		super(context);
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context context = getContext();
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		// These paddings are raw pixels, not dp, so they appear smaller on denser screens.
		layout.setPadding(40, 30, 40, 30);
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText("正在加载...");
		text.setPadding(30, 0, 0, 0);
		layout.addView(text);
		setContentView(layout);
	}
}
