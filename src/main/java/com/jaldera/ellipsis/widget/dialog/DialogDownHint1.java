/*
 * A two-button confirmation dialog built from the dialog_down_hint1 layout. The false button only
 * dismisses it. The true button gives the confirm button and this dialog to the caller's callback,
 * which then owns closing it.
 */
package com.jaldera.ellipsis.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.jalvilin.R;

public class DialogDownHint1 extends Dialog implements View.OnClickListener{

	/**变量声明*/
	private Context mContext;
	private Button cancer,ensure;
	/**
	 * Must be non-null, because the confirm click calls Operate without a check.
	 */
	private DilogInterface1 dilogInterface;
	
	public DialogDownHint1(Context context,DilogInterface1 dilogInterface) {
		super(context);
		mContext = context;
		this.dilogInterface = dilogInterface;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_down_hint1);
		cancer = (Button)findViewById(R.id.down_hint1_false);
		ensure = (Button)findViewById(R.id.down_hint1_true);
		// Listeners exist only after onCreate has run, which happens on the first show().
		cancer.setOnClickListener(this);
		ensure.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.down_hint1_false:
			this.dismiss();
			break;
		case R.id.down_hint1_true:
			dilogInterface.Operate(ensure , this);
			break;
		}
	}
	
	public interface DilogInterface1 { public void Operate(View v, Dialog dia);}
}
