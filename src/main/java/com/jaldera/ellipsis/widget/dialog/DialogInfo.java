/*
 * Wraps a plain Dialog styled PopDialog rather than subclassing it. The view is inflated in the
 * constructor, so setMsg and the button setters can be called before show(). Both buttons start
 * hidden and appear only when their setter is called, so an unconfigured dialog shows just the
 * message.
 */
package com.jaldera.ellipsis.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalvilin.R;

public class DialogInfo {

	private Context mContext;
	private Dialog dialog;
	private TextView msg;
	private Button pos_btn,nag_btn;
	
	/***初始化*/
	public DialogInfo(Context context) {
		dialog = new Dialog(context , R.style.PopDialog);
		mContext = context;
		initView();
	}

	/**
	 * Runs from the constructor, so msg, pos_btn and nag_btn are never null by the time a setter
	 * is called.
	 */
	protected void initView() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_info, null);
		dialog.setContentView(view);
		msg = (TextView)view.findViewById(R.id.msg);
		pos_btn = (Button)view.findViewById(R.id.pos_btn);
		nag_btn = (Button)view.findViewById(R.id.nag_btn);
		pos_btn.setVisibility(View.GONE);
		nag_btn.setVisibility(View.GONE);
	}
	
	public void setMsg(String text){
		msg.setText(text);
	}
	
	/**
	 * Each call replaces the previous listener. The dialog stays open after the click unless l
	 * itself calls dismiss().
	 */
	public void setPosBtn(String text,View.OnClickListener l){
		pos_btn.setVisibility(View.VISIBLE);
		pos_btn.setText(text);
		pos_btn.setOnClickListener(l);
	}
	
	/**
	 * The negative button's action is fixed: it always just dismisses the wrapped dialog.
	 */
	public void setNagBtn(String text){
		nag_btn.setVisibility(View.VISIBLE);
		nag_btn.setText(text);
		nag_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}	
		});
	}
	
	public void show(){
		dialog.show();
	}

	public void dismiss(){
		dialog.dismiss();
	}
}
