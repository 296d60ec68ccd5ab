/*
 * Shows the bind-phone prompt from R.layout.dialog_bind. Its one button, bind_ok, only closes the
 * dialog and does nothing else.
 */
package com.jalvilin.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.jalvilin.R;

/**
 * 兑换流量时用户还没有绑定手机号码：提示先绑定
 */
public class DialogBind extends Dialog implements View.OnClickListener {

	public DialogBind(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_bind);
		// Only bind_ok gets this listener, so onClick needs no check of the view id.
		findViewById(R.id.bind_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
