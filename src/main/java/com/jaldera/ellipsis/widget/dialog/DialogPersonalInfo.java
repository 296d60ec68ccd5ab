/*
 * An edit form for the user's profile. The name and weixin fields are prefilled from the given
 * Personal, and the phone field from the "UserInfo" preferences. Cancel is handed to the caller's
 * callback. Confirm validates the name and phone, shows a DialogLoading, and posts the four fields
 * to the profile path through HttpConnect. The response Handler closes only the loading dialog, so
 * this form stays open unless the caller closes it.
 */
package com.jaldera.ellipsis.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jalvilin.R;
import com.jalvilin.entity.PersonalInfo;
import com.jaldera.ellipsis.util.network.HttpConnect;
import com.jalvilin.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogPersonalInfo extends Dialog implements View.OnClickListener {

	private Context mContext;
	private PersonalInfo.Personal personal;
	private EditText usernameEdt, nicknameEdt, phoneEdt, weixinEdt;
	private Button okBtn, cancelBtn;
	private Dialog dialog;
	private DialogInterface dialogInterface;
	private SharedPreferences mPreferences;
	
	private String path;

	public DialogPersonalInfo(Context context, PersonalInfo.Personal personal, DialogInterface dialogInterface) {
		super(context);
		this.mContext = context;
		this.personal = personal;
		this.dialogInterface = dialogInterface;
		// Only the "phone" key of this preferences file is read here, and nothing is written back.
		this.mPreferences = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_personal_alter);
		usernameEdt = (EditText) findViewById(R.id.dialog_username);
		nicknameEdt = (EditText) findViewById(R.id.dialog_nickname);
		phoneEdt = (EditText) findViewById(R.id.dialog_phone);
		weixinEdt = (EditText) findViewById(R.id.dialog_weixin);

		cancelBtn = (Button) findViewById(R.id.dialog_cancel);
		okBtn = (Button) findViewById(R.id.dialog_ensure);
		
		usernameEdt.setText(personal.getTrueName());
		// The nickname field is not prefilled, so it is submitted empty unless the user types one.
		phoneEdt.setText(mPreferences.getString("phone", ""));
		weixinEdt.setText(personal.getWeixin());
		
		cancelBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_cancel:
			// Cancel does not dismiss anything itself. The callback gets the button and this
			// dialog and decides.
			dialogInterface.returnResult(cancelBtn, this);
			break;
		case R.id.dialog_ensure:
			// Validation stops at the first failure with a toast and leaves the form open for
			// correction. A name of only spaces counts as empty because of trim().
			if(usernameEdt.getText().toString().trim().length() == 0){
				Toast.makeText(mContext, "输入的姓名不符合要求", Toast.LENGTH_SHORT).show();
				return;
			}
			if(!phone(phoneEdt.getText().toString().trim())){
				Toast.makeText(mContext, "输入的手机号码不符合要求", Toast.LENGTH_SHORT).show();
				return;
			}
			// The dialog field holds the loading indicator, not this form. A new one is created on
			// every confirm tap.
			dialog = new DialogLoading(mContext);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.show();
			
			// The context is passed into StringUtil.dealPath along with the profile URL to build
			// the final path.
			path = StringUtil.dealPath("http://m.service.example/1.b.1/user/profile", mContext);
			Log.i("DialogPersonalInfo", "pathB=" + path);
			// 生成请求参数
			NameValuePair Pair1 = new BasicNameValuePair("TrueName",
					usernameEdt.getText().toString().trim());
			NameValuePair Pair2 = new BasicNameValuePair("NickName",
					nicknameEdt.getText().toString().trim());
			NameValuePair Pair3 = new BasicNameValuePair("Phone",
					phoneEdt.getText().toString().trim());
			NameValuePair Pair4 = new BasicNameValuePair("Weixin",
					weixinEdt.getText().toString().trim());
			List<NameValuePair> contextPairs = new ArrayList<NameValuePair>();
			contextPairs.add(Pair1);
			contextPairs.add(Pair2);
			contextPairs.add(Pair3);
			contextPairs.add(Pair4);
			// what == 1 is treated as success, with obj as the JSON response text. There the
			// "data" field is read and the loader closed. Any other code closes the loader and
			// shows a network-failure toast.
			HttpConnect httpConnect = new HttpConnect(mContext, path, contextPairs, "POST", new Handler(){
				@Override
				public void handleMessage(Message msg) {
					if(msg.what == 1){
						try {
							String result = (String) msg.obj;
							JSONObject object = new JSONObject(result);
							String code = object.getString("data");
							dialog.dismiss();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						dialog.dismiss();
						Toast.makeText(mContext, "提交失败，请检查网络", Toast.LENGTH_SHORT).show();
					}
					super.handleMessage(msg);
				}
				
			});
			httpConnect.start();
			
			break;
		}
	}
	
	/**
	 * Accepts exactly 11 digits: a 1, then a 3 to 9, then nine more digits. "13812345678" passes,
	 * and "12812345678" fails on its second digit. The ^ and $ anchors make find() match the whole
	 * trimmed input.
	 */
	private boolean phone(String phone) {
		String regExp = "^[1]([3-9][0-9]{1})[0-9]{8}$";
		Pattern p = Pattern.compile(regExp);
		Matcher m = p.matcher(phone);
		return m.find();
	}

	/**
	 * Implemented by the caller to handle cancel. It receives the cancel button and this dialog.
	 */
	public interface DialogInterface {
		public void returnResult(View v, Dialog dialog);
	}
}
