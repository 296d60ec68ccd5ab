/*
 * Shows the personal-centre screen. Its state depends on whether the user is logged in. onResume
 * and onNetChange start three independent async requests that fill in the account name, invite
 * count, avatar image and monthly sign-in count. These requests can complete in any order. Each
 * row's click either opens an activity or, for most rows, first checks the login state and sends
 * anonymous users to RegisterActivity with entry set to 0. Some clicks also record a
 * user-behaviour event. The callbacks write into views found in initWidget, so initWidget must run
 * before any request is made.
 */
package com.jalvilin.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.blueware.agent.android.instrumentation.JSONArrayInstrumentation;
import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.jalvilin.R;
import com.jalvilin.app.JalvilinApplication;
import com.jalvilin.constant.Havior;
import com.jalvilin.constant.Tab;
import com.jalvilin.entity.PersonalInfo;
import com.jalvilin.ui.activity.FlowInqueryActivity;
import com.jalvilin.ui.activity.FreeRecordActivity;
import com.jalvilin.ui.activity.FriendSituationActivity;
import com.jalvilin.ui.activity.GiveRecordActivity;
import com.jalvilin.ui.activity.InviteActivity;
import com.jalvilin.ui.activity.RegisterActivity;
import com.jalvilin.ui.activity.SettingActivity;
import com.jalvilin.ui.widget.dialog.DialogSculpture;
import com.jalvilin.ui.widget.dialog.DialogSign;
import com.jalvilin.util.CacheUtil;
import com.jalvilin.util.CommonUtil;
import com.jalvilin.util.SystemUtil;
import com.jalvilin.util.network.OkHttpClientManager;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonalFragment extends BaseFragment {
    private final static String TAG = "PersonalFragment";
    /**
     * Cached in init and used as the Context for toasts, intents and the avatar dialog.
     */
    private Activity mActivity;
    private View mView;
    
    
    private LinearLayout setting;
    private Button login;
    private Button sign;
    private LinearLayout personalInfo;
    private LinearLayout flowInquery;
    private LinearLayout freeInquery;
    private LinearLayout giveInquery;
    private LinearLayout seeInvite;
    private LinearLayout inqueryFriends;
    private ImageView twoDimensionalCode;
    
    private TextView InviteNumber;
    private TextView personalNumber;
    private TextView signDay;
    
    /**
     * Set by getAvatar; it stays null until an avatar response has been parsed, and it is passed
     * to DialogSculpture when the image is tapped.
     */
    private String sculptureUrl;
    
    /**
     * Number of sign entries in the latest getSignRecond response.
     */
    private int signDayNum = 0;
    

	@Override
	public void onNetChange() {
		// Refreshes only for a logged-in user; anonymous users see no request after a network
		// change.
		if(SystemUtil.LoginState()){
			//人数和连续签到几天的
			getPersonalInfo();
			getAvatar();
			getSignRecond();
		}
	}

	@Override
	public View init(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.personal_fragment, container, false);
		mActivity = this.getActivity();
		return mView;
	}


	@Override
	public void initWidget()
	{
		setting = (LinearLayout)mView.findViewById(R.id.setting);  //跳转到个人中心设置页面
		login = (Button)mView.findViewById(R.id.login);            //未登录时的按钮
		sign = (Button)mView.findViewById(R.id.sign);              //弹出签到界面
		personalInfo = (LinearLayout)mView.findViewById(R.id.personal_info);         //登录后的展示
		seeInvite = (LinearLayout)mView.findViewById(R.id.personal_see_invite);      //跳转到邀请界面
		inqueryFriends = (LinearLayout)mView.findViewById(R.id.personal_inquery_friends);   //跳转到好友榜按钮
		flowInquery = (LinearLayout)mView.findViewById(R.id.personal_flow_inquery);    //跳转到流水查询
		freeInquery = (LinearLayout)mView.findViewById(R.id.personal_free_inquery);    //跳转到免流量的记录 
		giveInquery = (LinearLayout)mView.findViewById(R.id.personal_give_inquery);    //跳转到赠送记录
		
		twoDimensionalCode = (ImageView)mView.findViewById(R.id.two_dimensional_code);  //显示二维码
		
		InviteNumber = (TextView)mView.findViewById(R.id.personal_invite_number);       //邀请人数
		personalNumber = (TextView)mView.findViewById(R.id.personal_number);            //个人中心的账号
		signDay = (TextView)mView.findViewById(R.id.sign_day);                          //签到的天数和领取流量的展示
		
		
		// Every clickable view uses this fragment as its listener, and widgetClick tells them
		// apart by id.
		setting.setOnClickListener(this);
		
		login.setOnClickListener(this);
		sign.setOnClickListener(this);
		
		seeInvite.setOnClickListener(this);
		inqueryFriends.setOnClickListener(this);
		
		
		
		flowInquery.setOnClickListener(this);
		freeInquery.setOnClickListener(this);
		giveInquery.setOnClickListener(this);
		twoDimensionalCode.setOnClickListener(this);
		
	}

	@Override
	public void widgetClick(View v)
	{
		switch (v.getId())
		{		
		// Anonymous users get a toast and the registration screen with entry 0. Logged-in users
		// get DialogSign, which is started as an activity through an Intent.
		case R.id.sign:
			if(!SystemUtil.LoginState()){
				Toast.makeText(mActivity, "您还没有登录，请先注册/登录", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(getActivity(), RegisterActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("entry", 0);
                intent.putExtras(bundle);
                startActivity(intent);
			}else{
				Intent sign = new Intent(mActivity,DialogSign.class);
				startActivity(sign);
			}
			break;
		// The login button opens registration with the same entry value as the gated branches
		// below, without checking the login state.
		case R.id.login:
			Intent intent = new Intent(getActivity(), RegisterActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("entry", 0);
            intent.putExtras(bundle);
            startActivity(intent);
			break;
			
		case R.id.two_dimensional_code:
			// The click is recorded whether or not the user is logged in.
			CommonUtil.recordUserHavior(Tab.MY_QRCODE.getId(), Havior.CLICK.getId(), 0, JalvilinApplication.getContext());
			// If getAvatar has not answered yet, the dialog receives a null URL.
			DialogSculpture dialogSculpture = new DialogSculpture(mActivity, sculptureUrl);
			dialogSculpture.show();
			break;
			
		case R.id.personal_see_invite:
			// The event is recorded before the login check, so taps by anonymous users are counted
			// too.
			CommonUtil.recordUserHavior(Tab.MY_INVITE.getId(), Havior.CLICK.getId(), 0, JalvilinApplication.getContext());
			if(!SystemUtil.LoginState()){
				Toast.makeText(getActivity(), "您还未登录，请先注册登录", Toast.LENGTH_SHORT).show();
				Intent inviteIntent = new Intent(getActivity(), RegisterActivity.class);
	            Bundle inviteBundle = new Bundle();
	            inviteBundle.putInt("entry", 0);
	            inviteIntent.putExtras(inviteBundle);
	            startActivity(inviteIntent);
			}else{
				Intent intent1 = new Intent(getActivity(),InviteActivity.class);
				getActivity().startActivity(intent1);
			}
			
			break;
			
		case R.id.personal_inquery_friends:
			// As with the invite row, the click is recorded before the login check.
			CommonUtil.recordUserHavior(Tab.MY_BILLBOARD.getId(), Havior.CLICK.getId(), 0, JalvilinApplication.getContext());
        	if(!SystemUtil.LoginState()){
        		Toast.makeText(getActivity(), "您还未登录，请先注册登录", Toast.LENGTH_SHORT).show();
        		Intent inquery = new Intent(getActivity(), RegisterActivity.class);
	            Bundle inqueryBundle = new Bundle();
	            inqueryBundle.putInt("entry", 0);
	            inquery.putExtras(inqueryBundle);
	            startActivity(inquery);
        	
        	}else{
        		Intent intent2 = new Intent(getActivity(), FriendSituationActivity.class);
				startActivity(intent2);
        	}
        	break;
        	
		// The flow, free and give record rows check the login state but record no behaviour event.
		case R.id.personal_flow_inquery:
			if(!SystemUtil.LoginState()){
				Toast.makeText(getActivity(), "您还未登录，请先注册登录", Toast.LENGTH_SHORT).show();
				Intent flowBalance = new Intent(getActivity(), RegisterActivity.class);
	            Bundle flowBalanceBundle = new Bundle();
	            flowBalanceBundle.putInt("entry", 0);
	            flowBalance.putExtras(flowBalanceBundle);
	            startActivity(flowBalance);
			}else{
				Intent intent3 = new Intent(mActivity,FlowInqueryActivity.class);
				startActivity(intent3);
			}
			break;
			
		case R.id.personal_free_inquery:
			if(!SystemUtil.LoginState()){
				Toast.makeText(getActivity(), "您还未登录，请先注册登录", Toast.LENGTH_SHORT).show();
				Intent inquery = new Intent(getActivity(), RegisterActivity.class);
	            Bundle inqueryBundle = new Bundle();
	            inqueryBundle.putInt("entry", 0);
	            inquery.putExtras(inqueryBundle);
	            startActivity(inquery);
			}else{
				Intent intent2 = new Intent(mActivity,FreeRecordActivity.class);
				startActivity(intent2);
			}
			break;
			
		case R.id.personal_give_inquery:
			if(!SystemUtil.LoginState()){
				Toast.makeText(getActivity(), "您还未登录，请先注册登录", Toast.LENGTH_SHORT).show();
				Intent give = new Intent(getActivity(), RegisterActivity.class);
	            Bundle giveBundle = new Bundle();
	            giveBundle.putInt("entry", 0);
	            give.putExtras(giveBundle);
	            startActivity(give);
			}else{
				Intent giveIntent = new Intent(mActivity,GiveRecordActivity.class);
				startActivity(giveIntent);
			}
			break;
		
		// Settings opens without a login check.
		case R.id.setting:
			Intent intent7 = new Intent(mActivity,SettingActivity.class);
			startActivity(intent7);
			break;
			
		}
	}
	

	@Override
	public void initData()
	{

	}

	/**
	 * Has no body.
	 */
	public void switchContent(Fragment fragment)
	{
		
	}

	/**
	 * Runs every time the fragment comes back to the front, so changes to the login state made in
	 * another activity are reflected here. Logged in, it hides the login button, shows the info
	 * panel and refetches all three data sets; anonymous, it does the opposite and fetches
	 * nothing. super.onResume is called after these steps.
	 */
	@SuppressLint({ "ShowToast", "HandlerLeak" })
    @Override
    public void onResume()
    {
        if (SystemUtil.LoginState())
        {
        	login.setVisibility(View.GONE);
        	personalInfo.setVisibility(View.VISIBLE);
        	//获取头像
        	getAvatar();
        	//获取昵称和邀请人数
        	getPersonalInfo();
        	//获取签到记录
        	getSignRecond();
        }
        else
        {
        	login.setVisibility(View.VISIBLE);
        	personalInfo.setVisibility(View.GONE);
        }
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }
    
    
    @SuppressLint("HandlerLeak")
	private void getPersonalInfo() {
		String path = "http://m.flowapp.example/1.b.1/user/profile";
		OkHttpClientManager.getAsyn(path, new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				e.printStackTrace();
			}

			@Override
			public void onResponse(String response, int stateCode) {
				if (stateCode == 1) {
					Log.i("PersonalFrament", "result=" + response);
					Gson gson = new Gson();
					PersonalInfo info = GsonInstrumentation.fromJson(gson,response, PersonalInfo.class);
					personalNumber.setText(info.data.loginName);
					// Converted to a String so setText does not treat the int as a resource id.
					InviteNumber.setText(String.valueOf(info.data.shareCount));
				}
			}
		});
	}
    
    @SuppressLint("HandlerLeak")
	private void getAvatar() {
		String codePath = "http://m.flowapp.example/1.b.1/avatar";
		OkHttpClientManager.getAsyn(codePath, new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				e.printStackTrace();
			}

			@Override
			public void onResponse(String response,int stateCode) {
				Log.i(TAG, "Avatar=" + response);
				if(stateCode == 1){
					
					try {
						JSONObject jsonObject = JSONObjectInstrumentation.init(response);
						JSONObject json = JSONObjectInstrumentation.init(jsonObject.getString("data"));
						sculptureUrl =json.getString("avatarFile");
						CacheUtil.imageLoader(sculptureUrl, twoDimensionalCode);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
    
    /**
     * Reads the "signs" array inside "data" and shows its length twice: as the days signed in this
     * month and as megabytes received, one per day. For example, 5 entries give "本月已经签到 5 天" and
     * "已领取流量 5 M". Any exception is swallowed without logging, and the text keeps its previous
     * value.
     */
    public void getSignRecond()
    {
        String path = "http://m.flowapp.example/1.b.1/welfares/sign";
        OkHttpClientManager.getAsyn(path, new OkHttpClientManager.ResultCallback<String>()
        {
			@Override
			public void onError(Request request, Exception e)
			{
				e.printStackTrace();
			}

			@Override
			public void onResponse(String result, int code)
			{
				Log.i(TAG, "result=" + result);
				if (code == 1)
				{
					try
					{
						JSONObject jsonObject = JSONObjectInstrumentation.init(result);
						String data = jsonObject.getString("data");
						
						JSONObject jsons = JSONObjectInstrumentation.init(data);
						// "signs" is read as a string and then parsed again as an array.
						String datas = jsons.getString("signs");
						
						JSONArray jsonArray = JSONArrayInstrumentation.init(datas);
						
						signDayNum = jsonArray.length();
						
						signDay.setText("本月已经签到 " + signDayNum + " 天\n 已领取流量 "+signDayNum+" M");
						
					} catch (Exception e)
					{
						
					}

				}
			}
        });
    }


}
