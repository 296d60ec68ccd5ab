/*
 * Shows a sign-in result. The flag and day count given to the constructor are read once in
 * onCreate, which fills the streak text and the result icon. The close icon is the only control,
 * and it dismisses the dialog.
 */
package com.jaldera.ellipsis.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvilin.R;

public class DialogSign extends Dialog implements View.OnClickListener{

	private Context mContext;
	private ImageView resultImg, close;
	private TextView daySign;
	private boolean result;
	private int days;
	
	public void setResult(boolean result){
		
	}
	
	public void setDaySign(int days){
		
	}
	
	public DialogSign(Context context, boolean result, int days) {
		super(context);
		mContext = context;
		this.result = result;
		this.days = days;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_sign);
		resultImg = (ImageView) findViewById(R.id.sign_result_icon);
		close = (ImageView) findViewById(R.id.sign_close);
		daySign = (TextView) findViewById(R.id.days_sign);
		// Only a successful result writes the streak text, so days 5 shows "你已经连续签到5天". Otherwise
		// daySign keeps whatever text the layout defines.
		if(result){
			daySign.setText("你已经连续签到" + days + "天");
			resultImg.setImageResource(R.drawable.sign_success);
		}else{
			resultImg.setImageResource(R.drawable.sign_success);
		}
		// The close icon is the only view that gets a listener, so onClick handles just that id.
		close.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.sign_close:
			this.dismiss();
			break;
		}
	}
}
