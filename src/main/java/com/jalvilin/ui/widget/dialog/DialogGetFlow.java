/*
 * Wraps a PopDialog-styled Dialog that announces a traffic giveaway for one campaign. setData must
 * run before show(), since it fills the views and installs the submit handler. On submit, a user
 * who is not logged in is sent to LoginActivity and the dialog stays open. A logged-in user's
 * campaign is stored once in CampaginsDb, the take is reported to the server by take(),
 * WebViewActivity opens on the campaign URL, and the dialog closes.
 */
package com.jalvilin.ui.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvilin.R;
import com.google.gson.Gson;
import com.jaldera.ellipsis.activity.LoginActivity;
import com.jaldera.ellipsis.httpService.GetFlowService;
import com.jaldera.ellipsis.httpService.ServiceCallBack;
import com.jaldera.ellipsis.model.GetFlowInfo;
import com.jalvilin.entity.CampaignInfo;
import com.jaldera.ellipsis.util.CacheUtil;
import com.jalvilin.storage.db.CampaginsDb;
import com.jalvilin.storage.preferences.SavePreferences;
import com.jalvilin.ui.activity.WebViewActivity;
import com.jalvilin.util.SystemUtil;

public class DialogGetFlow {

	private static final String TAG = "DialogGetFlow";
	private Context mContext;
	private Dialog dialog;
	private TextView textFlow,provider;
	private ImageView logoView;
	private CampaignInfo.DataEntity entity;
	private Button submit;
	/**
	 * Stays 0 unless setType is called before submit. It is sent to the server as a string in
	 * take().
	 */
	private int type;
	private OnClickInterface onClickInterface;

	/***初始化*/
	public DialogGetFlow(Context context) {
		dialog = new Dialog(context , R.style.PopDialog);
		mContext = context;
		initView();
	}

	/** callbacks() runs once the server has recorded the take */
	public DialogGetFlow(Activity activity, OnClickInterface onClickInterface) {
		// The activity serves as the context for inflating the layout and for starting the login
		// and web view activities.
		this(activity);
		this.onClickInterface = onClickInterface;
	}

	public interface OnClickInterface {
		void callbacks();
	}

	protected void initView() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_get_flow, null);
		dialog.setContentView(view);
		submit = (Button)view.findViewById(R.id.submit);
		textFlow = (TextView)view.findViewById(R.id.textFlow);
		logoView = (ImageView)view.findViewById(R.id.logoView);
		provider = (TextView)view.findViewById(R.id.dialog_get_flow_provider);
	}
	
	/**
	 * 接收活动数据并显示
	 * */
	public void setData(CampaignInfo.DataEntity entity){
		this.entity = entity;
		// The give count is shown with an "M" suffix, so 50 displays as "50M".
		textFlow.setText(entity.getGiveCount() + "M");
		String name = "恭喜抢到<font color='red'>" + entity.getCampaignName() + "</font>送出的流量";
		// Html.fromHtml renders the font tag, so the campaign name appears in red inside the
		// message.
		provider.setText(Html.fromHtml(name));
		CacheUtil.imageLoader(entity.getIconFile(), logoView);
		// Before setData, submit has no listener and does nothing. Calling setData again replaces
		// both the entity and the listener.
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Bundle key "entry" is set to 0 for LoginActivity. The dialog is not dismissed,
				// so the user can submit again after logging in.
				if (!SystemUtil.LoginState()) {
					Toast.makeText(mContext, "您还未登录，请先登录", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(mContext,LoginActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("entry", 0);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				} else {
					//打开指定的webview，并关闭该dialog
					CampaginsDb db = new CampaginsDb(mContext);
					// A history row is added only when this adId is not stored yet, so repeated
					// takes do not duplicate it. The whole entity is serialized to JSON into the
					// clickUrl column.
					if (!db.PackNameISExit(entity.getAdId())) {
						CampaginsDb.CampaginsHistory campagins = new CampaginsDb.CampaginsHistory();
						campagins.adId = entity.getAdId();
						campagins.imageFile = entity.getImageFile();
						Gson gson = new Gson();
						campagins.clickUrl = gson.toJson(entity);
						Log.i(TAG, campagins.clickUrl);
						db.addCampagins(campagins);
						Log.i(TAG, "关闭");
					}
					// take() is asynchronous. The web view opens and the dialog closes without
					// waiting for the server's answer.
					take();
					Log.i(TAG, "打开活动页面");
					Intent intent = new Intent(mContext,WebViewActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("title", entity.getCampaignName());
					bundle.putString("url", entity.getClickUrl());
					bundle.putString("content", entity.getCampaignDescription());
					bundle.putString("shareUrl", entity.getShareUrl());
					Log.i(TAG, entity.getClickUrl());
					intent.putExtras(bundle);
					mContext.startActivity(intent);
					dialog.dismiss();
				}
			}
		});
	}
	
	/** 向服务器记录领取，成功后回调 */
	private void take() {
		GetFlowService service = new GetFlowService();
		// The ad id and type are sent as strings. The access token is read from the "UserInfo"
		// preferences.
		service.adId = entity.getAdId() + "";
		service.accesstoken = SavePreferences.getString("accesstoken", "UserInfo");
		service.type = type + "";
		service.getData(mContext, new ServiceCallBack<GetFlowInfo>(mContext, true) {
			@Override
			public void onSuccess(GetFlowInfo info) {
				// super.onSuccess runs first, then the optional callback. Only a successful
				// response reaches this point.
				super.onSuccess(info);
				if (onClickInterface != null)
					onClickInterface.callbacks();
			}
		});
	}

	public void show(){
		dialog.show();
	}

	public void dismiss(){
		dialog.dismiss();
	}
	
	public boolean isShowing(){
		return dialog.isShowing();
	}
	
	public void setType(int type){
		this.type = type;
	}
}
