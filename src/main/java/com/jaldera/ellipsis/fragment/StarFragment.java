/*
 * Shows a welcome screen with register, login and skip buttons. Every button first stores
 * first=false in the First preferences. Login and register then open their activities with entry
 * 1. Skip opens MainActivity and finishes the host activity.
 */
package com.jaldera.ellipsis.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jalvilin.R;
import com.jaldera.ellipsis.activity.LoginActivity;
import com.jaldera.ellipsis.activity.MainActivity;
import com.jaldera.ellipsis.activity.RegisterActivity;

/**
 * 引导界面
 */
@SuppressLint("NewApi")
public class StarFragment extends Fragment implements View.OnClickListener {
	
	private View view;
	/**
	 * Preference file First, holding the boolean first that every button sets to false.
	 */
	private SharedPreferences firstLoginSharePreferences;
	private Button register;
	private Button login;
	private Button  skip;
	private Activity mActivity;
	
	/**
	 * A public no-argument constructor lets the platform recreate the fragment.
	 */
	public StarFragment(){}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.start_fragment, container, false);
		// init runs after inflation, because it looks up the buttons inside view.
		init();
		return view;
	}
	
	private void init() {
		mActivity = getActivity();
		firstLoginSharePreferences = mActivity.getSharedPreferences("First",Activity.MODE_PRIVATE);
		register= (Button) view.findViewById(R.id.start_register_btn);
		login = (Button) view.findViewById(R.id.start_login_btn);
		skip = (Button) view.findViewById(R.id.start_skip_btn);
		
		register.setOnClickListener(this);
		login.setOnClickListener(this);
		skip.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.start_login_btn:
			// commit writes the flag synchronously, so it is stored before the next activity
			// starts.
			firstLoginSharePreferences.edit().putBoolean("first", false).commit();
			Intent intent1 = new Intent(mActivity,LoginActivity.class);
			Bundle bundle1 = new Bundle();
			bundle1.putInt("entry", 1);//欢迎引导的登录
			intent1.putExtras(bundle1);
			startActivity(intent1);
			break;
		case R.id.start_register_btn:
			firstLoginSharePreferences.edit().putBoolean("first", false).commit();
			Intent intent = new Intent(mActivity,RegisterActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("entry", 1);//欢迎引导的注册
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.start_skip_btn:
			firstLoginSharePreferences.edit().putBoolean("first", false).commit();
			Intent intent2 = new Intent(mActivity,MainActivity.class);
			startActivity(intent2);
			// Only skip finishes the host; login and register leave it in the back stack.
			mActivity.finish();
			break;
		}
	}
	
}
