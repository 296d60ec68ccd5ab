/*
 * Builds the personal-center screen. A row of four tabs swaps child fragments into the
 * personal_details container, and list rows open the friends, invite, login, answer and feedback
 * screens, quit the app or check for updates. Login state comes from the static
 * ConstantData.LoginState and Logintype fields, and most items send the user to LoginActivity when
 * those fields show no login or no bound phone. init must run before initWidget, because
 * initWidget finds every view inside mView and then shows the first tab through
 * setDefaultFragment. onResume, when logged in, starts network requests whose handlers fill the
 * phone, status, invite count and image views, and CheckUpdate compares the server version with
 * the installed version code.
 */
package com.jaldera.ellipsis.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvilin.R;
import com.google.gson.Gson;
import com.jaldera.ellipsis.activity.AnswerActivity;
import com.jaldera.ellipsis.activity.FeebackActivity;
import com.jaldera.ellipsis.activity.FriendSituationActivity;
import com.jaldera.ellipsis.activity.InviteActivity;
import com.jaldera.ellipsis.activity.LoginActivity;
import com.jaldera.ellipsis.app.AppManager;
import com.jaldera.ellipsis.app.EllipsisApplication;
import com.jaldera.ellipsis.constant.ConstantData;
import com.jalvilin.ui.fragment.personaldetails.ActionRecordFragment;
import com.jalvilin.ui.fragment.personaldetails.FlowQueryFragment;
import com.jaldera.ellipsis.fragment.personaldetails.FlowUserFragment;
import com.jalvilin.entity.PersonalInfo;
import com.jalvilin.entity.UpdateData;
import com.jaldera.ellipsis.util.AlertDialogButtonListener;
import com.jaldera.ellipsis.util.CacheUtil;
import com.jalvilin.util.SystemUtil;
import com.jaldera.ellipsis.util.UpdateAppThread;
import com.jaldera.ellipsis.util.network.ConnectService;

import org.json.JSONObject;

public class PersonalFragment extends BaseFragment {

	private TextView flowQuery;
	private TextView flowUse;
	private TextView actionRecord;
	private TextView wifiConnect;
	private LinearLayout inqueryFriends;
	private LinearLayout seeInvite;
	private LinearLayout infoModule;
	private TextView personalNumber;
	private TextView personalStatus;
	private LinearLayout answer;
	private LinearLayout quit;
	private TextView InviteNumber;
	private ImageView twoDimensionalCode;
	public Button login;

	private LinearLayout feedback;
	private LinearLayout versionCheck;

	/**
	 * Child fragment manager, so the tab fragments are nested in this fragment and follow its
	 * lifecycle.
	 */
	private FragmentManager fm;
	/**
	 * The fragment now visible in personal_details; switchContent hides it before showing the next
	 * one and then points it at the new fragment.
	 */
	private Fragment mContent;
	private Activity mActivity;
	private View mView;

	/**
	 * Tab fragments are created on the first click and reused, so switching back to a tab shows
	 * the same instance with its view and state.
	 */
	private FlowQueryFragment flowQueryFragment;
	private FlowUserFragment flowUserFragment;
	private ActionRecordFragment actionRecordFragment;
	private com.jaldera.ellipsis.fragment.personaldetails.WifiFragment wifiFragment;

	/**
	 * Index of the selected tab: 0 flow query, 1 flow use, 2 action record, 3 wifi;
	 * setDefaultFragment reads it to pick the first fragment and its highlight.
	 */
	private int location = 0;

	/**
	 * Last parsed profile response, set only by the getPersonalInfo handler.
	 */
	private PersonalInfo personalInfo;

	private String path;

	@Override
	public View init(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the framework attaches the returned view; mView is kept
		// for the lookups in initWidget.
		mView = inflater.inflate(R.layout.personal_fragment, container, false);

		return mView;
	}

	// 默认显示流量查询界面
	private void setDefaultFragment() {
		// replace clears whatever the container holds before adding the new fragment, and mContent
		// then refers to it so a later switchContent can hide it.
		FragmentTransaction transaction = fm.beginTransaction();
		// The selected tab gets #ed6f6f and the other three #4d4d4d; for example location 2
		// creates an ActionRecordFragment and colors only actionRecord.
		switch (location) {
		case 0:
			mContent = new FlowQueryFragment();
			flowQuery.setTextColor(Color.parseColor("#ed6f6f"));
			flowUse.setTextColor(Color.parseColor("#4d4d4d"));
			actionRecord.setTextColor(Color.parseColor("#4d4d4d"));
			wifiConnect.setTextColor(Color.parseColor("#4d4d4d"));
			break;
		case 1:
			mContent = new FlowUserFragment();
			flowQuery.setTextColor(Color.parseColor("#4d4d4d"));
			flowUse.setTextColor(Color.parseColor("#ed6f6f"));
			actionRecord.setTextColor(Color.parseColor("#4d4d4d"));
			wifiConnect.setTextColor(Color.parseColor("#4d4d4d"));
			break;
		case 2:
			mContent = new ActionRecordFragment();
			flowQuery.setTextColor(Color.parseColor("#4d4d4d"));
			flowUse.setTextColor(Color.parseColor("#4d4d4d"));
			actionRecord.setTextColor(Color.parseColor("#ed6f6f"));
			wifiConnect.setTextColor(Color.parseColor("#4d4d4d"));
			break;
		case 3:
			mContent = new com.jaldera.ellipsis.fragment.personaldetails.WifiFragment();
			flowQuery.setTextColor(Color.parseColor("#4d4d4d"));
			flowUse.setTextColor(Color.parseColor("#4d4d4d"));
			actionRecord.setTextColor(Color.parseColor("#4d4d4d"));
			wifiConnect.setTextColor(Color.parseColor("#ed6f6f"));
			break;
		default:
			break;
		}

		transaction.replace(R.id.personal_details, mContent);
		transaction.commit();
	}

	public void switchContent(Fragment to) {
		// Clicking the tab that is already shown does nothing.
		if (mContent != to) {
			FragmentTransaction transaction = fm.beginTransaction();
			// The target is added only the first time; afterwards it is just shown again. The old
			// fragment is hidden, not removed, so it keeps its state. Needs mContent to be set,
			// which setDefaultFragment does first.
			if (!to.isAdded()) {
				transaction.hide(mContent).add(R.id.personal_details, to)
						.commit();
			} else {
				transaction.hide(mContent).show(to).commit();
			}
			mContent = to;
		}
	}

	@Override
	public void initWidget() {
		// Must come before setDefaultFragment, which starts a transaction on fm.
		fm = getChildFragmentManager();
		mActivity = getActivity();
		flowQuery = (TextView) mView.findViewById(R.id.personal_inquiry_flow);
		flowUse = (TextView) mView.findViewById(R.id.personal_use_flow);
		actionRecord = (TextView) mView.findViewById(R.id.personal_action_record);
		wifiConnect = (TextView) mView.findViewById(R.id.wifi_connect);
		inqueryFriends = (LinearLayout) mView
				.findViewById(R.id.personal_inquery_friends);
		seeInvite = (LinearLayout) mView.findViewById(R.id.personal_see_invite);
		personalNumber = (TextView) mView.findViewById(R.id.personal_number);
		personalStatus = (TextView) mView.findViewById(R.id.personal_status);
		InviteNumber = (TextView) mView.findViewById(R.id.personal_invite_number);
		twoDimensionalCode = (ImageView) mView
				.findViewById(R.id.two_dimensional_code);
		login = (Button) mView.findViewById(R.id.personal_login);
		quit = (LinearLayout) mView.findViewById(R.id.personal_quit);
		answer = (LinearLayout) mView.findViewById(R.id.answer);

		feedback = (LinearLayout) mView.findViewById(R.id.feedback);
		infoModule = (LinearLayout) mView.findViewById(R.id.personal_info_module);
		versionCheck = (LinearLayout) mView.findViewById(R.id.version_check);

		// 判断是否登录
		if (ConstantData.LoginState == 0){
			// LoginState 0 shows the login button and hides the info block; any other value does
			// the reverse. onResume switches to the info block again once LoginState is 1.
			login.setVisibility(View.VISIBLE);
			infoModule.setVisibility(View.GONE);
		} else{
			login.setVisibility(View.GONE);
			infoModule.setVisibility(View.VISIBLE);
		}

		// Creates the cached tab-0 instance that widgetClick passes to switchContent.
		if (flowQueryFragment == null) {
			flowQueryFragment = new FlowQueryFragment();
		}
		// Runs after the four tab TextViews are found, since it sets their colors.
		setDefaultFragment();
		// This fragment is the listener for every clickable row; widgetClick switches on these
		// same ids.
		flowQuery.setOnClickListener(this);
		flowUse.setOnClickListener(this);
		actionRecord.setOnClickListener(this);
		wifiConnect.setOnClickListener(this);
		inqueryFriends.setOnClickListener(this);
		seeInvite.setOnClickListener(this);
		login.setOnClickListener(this);
		quit.setOnClickListener(this);
		answer.setOnClickListener(this);
		feedback.setOnClickListener(this);
		versionCheck.setOnClickListener(this);
	}

	/**
	 * No reaction to network changes; the profile is fetched in onResume instead.
	 */
	@Override
	public void onNetChange() {

	}

	@Override
	public void initData() {

	}

	@SuppressLint({ "ShowToast", "HandlerLeak" })
	@Override
	public void widgetClick(View v) {
		// Flow query, flow use, action record, friends and invite share one guard: if LoginState
		// is 0 or Logintype is 1, a toast asks the user to bind a phone number and LoginActivity
		// opens with entry 0, returning before location or any color changes.
		switch (v.getId()) {
		case R.id.personal_inquiry_flow:
			if (ConstantData.LoginState == 0 || ConstantData.Logintype == 1) {
				Toast.makeText(getActivity(), "您还未绑定手机号码，请先绑定手机号码", Toast.LENGTH_SHORT)
						.show();
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("entry", 0);
				intent.putExtras(bundle);
				startActivity(intent);
				return;
			}
			flowQuery.setTextColor(Color.parseColor("#ed6f6f"));
			flowUse.setTextColor(Color.parseColor("#4d4d4d"));
			actionRecord.setTextColor(Color.parseColor("#4d4d4d"));
			wifiConnect.setTextColor(Color.parseColor("#4d4d4d"));
			location = 0;
			// Usually already set in initWidget, so this branch runs only if the cache is empty.
			if (flowQueryFragment == null) {
				mContent = new FlowQueryFragment();
				flowQueryFragment = new FlowQueryFragment();
			}
			switchContent(flowQueryFragment);
			break;
		case R.id.personal_use_flow:
			if (ConstantData.LoginState == 0  || ConstantData.Logintype == 1) {
				Toast.makeText(getActivity(), "您还未绑定手机号码，请先绑定手机号码", Toast.LENGTH_SHORT)
						.show();
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("entry", 0);
				intent.putExtras(bundle);
				startActivity(intent);
				return;
			}
			location = 1;
			flowQuery.setTextColor(Color.parseColor("#4d4d4d"));
			flowUse.setTextColor(Color.parseColor("#ed6f6f"));
			actionRecord.setTextColor(Color.parseColor("#4d4d4d"));
			wifiConnect.setTextColor(Color.parseColor("#4d4d4d"));
			if (flowUserFragment == null) {
				flowUserFragment = new FlowUserFragment();
			}
			switchContent(flowUserFragment);
			break;
		case R.id.personal_action_record:
			if (ConstantData.LoginState == 0  || ConstantData.Logintype == 1) {
				Toast.makeText(getActivity(), "您还未绑定手机号码，请先绑定手机号码", Toast.LENGTH_SHORT)
						.show();
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("entry", 0);
				intent.putExtras(bundle);
				startActivity(intent);
				return;
			}
			location = 2;
			flowQuery.setTextColor(Color.parseColor("#4d4d4d"));
			flowUse.setTextColor(Color.parseColor("#4d4d4d"));
			actionRecord.setTextColor(Color.parseColor("#ed6f6f"));
			wifiConnect.setTextColor(Color.parseColor("#4d4d4d"));
			if (actionRecordFragment == null) {
				actionRecordFragment = new ActionRecordFragment();
			}
			switchContent(actionRecordFragment);
			break;
		case R.id.wifi_connect:
			// The wifi tab has no login guard, so it works while logged out.
			location = 3;
			flowQuery.setTextColor(Color.parseColor("#4d4d4d"));
			flowUse.setTextColor(Color.parseColor("#4d4d4d"));
			actionRecord.setTextColor(Color.parseColor("#4d4d4d"));
			wifiConnect.setTextColor(Color.parseColor("#ed6f6f"));
			if (wifiFragment == null) {
				wifiFragment = new com.jaldera.ellipsis.fragment.personaldetails.WifiFragment();
			}
			switchContent(wifiFragment);

			break;
		case R.id.personal_inquery_friends:
			if (ConstantData.LoginState == 0  || ConstantData.Logintype == 1) {
				Toast.makeText(getActivity(), "您还未绑定手机号码，请先绑定手机号码", Toast.LENGTH_SHORT)
						.show();
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("entry", 0);
				intent.putExtras(bundle);
				startActivity(intent);
				return;
			}

			Intent intent3 = new Intent(getActivity(),
					FriendSituationActivity.class);
			startActivity(intent3);

			break;
		case R.id.personal_see_invite:
			if (ConstantData.LoginState == 0  || ConstantData.Logintype == 1) {
				Toast.makeText(getActivity(), "您还未绑定手机号码，请先绑定手机号码", Toast.LENGTH_SHORT)
						.show();
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("entry", 0);
				intent.putExtras(bundle);
				startActivity(intent);
				return;
			}
			Intent intent2 = new Intent(getActivity(), InviteActivity.class);
			getActivity().startActivity(intent2);
			break;
		case R.id.personal_login:
			Intent intent4 = new Intent(getActivity(), LoginActivity.class);
			Bundle bundle = new Bundle();
			// entry 0 marks a login started from this screen; the welcome screen passes 1.
			bundle.putInt("entry", 0);
			intent4.putExtras(bundle);
			startActivity(intent4);
			break;

		case R.id.personal_quit:
			// The toast is shown before AppExit is called, and both use the application context.
			Toast.makeText(EllipsisApplication.getContext(), "省略号正在退出", Toast.LENGTH_SHORT)
					.show();
			AppManager.AppExit(EllipsisApplication.getContext());
			break;

		case R.id.answer:
			Intent intent5 = new Intent(EllipsisApplication.getContext(),
					AnswerActivity.class);
			startActivity(intent5);
			break;
		case R.id.feedback:
			Intent intent6 = new Intent(EllipsisApplication.getContext(),
					FeebackActivity.class);
			startActivity(intent6);
			break;

		case R.id.version_check:
			// Only starts a request; the result is handled asynchronously in CheckUpdate's
			// handler.
			CheckUpdate();

			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		// Only LoginState 1 fetches. Running on every resume means returning from LoginActivity
		// after a successful login refreshes the info block.
		if (ConstantData.LoginState == 1) {
			getPersonalInfo();
			getAvatar();
		}

		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@SuppressLint("HandlerLeak")
	private void getPersonalInfo() {
		// The info block is made visible before the response arrives, so views show old or empty
		// text until the handler runs.
		infoModule.setVisibility(View.VISIBLE);
		login.setVisibility(View.GONE);
		path = "http://m.service.example/1.b.1/user/profile";
		// A Handler built with no arguments uses the looper of the calling thread, here the main
		// thread, so handleMessage may update views. what 1 carries the response body as a String
		// in obj.
		ConnectService connectService = new ConnectService(mActivity, path,
				1, new Handler() {

					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case 1:
							String result = (String) msg.obj;
							Gson gson = new Gson();
							// Gson maps the JSON body onto PersonalInfo; its data part gives the
							// phone, the creator flag and the share count.
							personalInfo = gson.fromJson(result,
									PersonalInfo.class);
							personalNumber.setText(personalInfo.data.getPhone());
							// The status label is hidden for non-creators and never made visible
							// again here.
							if (!personalInfo.data.isCreator()) {
								personalStatus.setVisibility(View.GONE);
							}
							// For example, a share count of 3 gives the text with 3 inserted
							// before 位.
							InviteNumber.setText("已成功邀请到的好友:"
									+ personalInfo.data.getShareCount() + "位");

							break;
						default:
							// Any other message code falls back to the nickname saved in the
							// UserInfo preferences and an invite count of 0.
							SharedPreferences share = mActivity
									.getSharedPreferences("UserInfo", Activity.MODE_PRIVATE);
							personalNumber.setText(share.getString("nickname", ""));
							InviteNumber.setText("已成功邀请到的好友:0位");
							break;
						}
						super.handleMessage(msg);
					}

				});

		connectService.start();

	}

	@SuppressLint("HandlerLeak")
	private void getAvatar() {
		// When Logintype is 1, the image comes from the headimgurl saved in UserInfo, with no
		// network request.
		if(ConstantData.Logintype == 1){
			SharedPreferences share = mActivity
					.getSharedPreferences("UserInfo", Activity.MODE_PRIVATE);
			CacheUtil.imageLoader(share.getString("headimgurl", ""), twoDimensionalCode);
		}else{
		String codePath = "http://m.service.example/1.b.1/avatar";
		ConnectService connectService = new ConnectService(mActivity, codePath,
				1, new Handler() {

					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
						case 1:
							try {
								String result = (String) msg.obj;
								// The data field is read as a string and parsed again. This works
								// whether it arrives as a nested object or as an encoded string,
								// and avatarFile inside it is the image URL.
								JSONObject json = new JSONObject(result);
								result = json.getString("data");
								json = new JSONObject(result);
								String Url = json.getString("avatarFile");
								CacheUtil
										.imageLoader(Url, twoDimensionalCode);

							} catch (Exception e) {
								e.printStackTrace();
							}
							break;

						default:
							break;
						}
					}

				});
		connectService.start();

	}
	}

	@SuppressLint("HandlerLeak")
	public void CheckUpdate() {
		Handler handler = new Handler() {
			@SuppressLint("ShowToast")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					Gson gson = new Gson();
					String result = (String) msg.obj;
					try {
						final UpdateData appUpdate = gson.fromJson(result,
								UpdateData.class);
						// If the response has no data, nothing is shown.
						if (appUpdate.data != null) {
							int currentVersionCode = SystemUtil
									.getVersionCode(getActivity());
							String currentversion;
							// contains checks for V anywhere, but only the first character is
							// dropped; for example, V3 becomes 3.
							if (appUpdate.data.version.contains("V")) {
								currentversion = appUpdate.data.version
										.substring(1,
												appUpdate.data.version.length());
							} else {
								currentversion = appUpdate.data.version;
							}
							// The server version is compared with the integer versionCode. For
							// example, 3 against code 2 opens the dialog, and 2 against 2 shows
							// the up-to-date toast. A version that is not numeric throws, and the
							// catch below only logs it.
							if (Double.parseDouble(currentversion) > currentVersionCode) {
								SystemUtil.showAlertDialog(getActivity(), 0,
										"检测到新版本",
										new String[] { "取消", "安装" },
										new AlertDialogButtonListener() {

											@Override
											public void onButtonClickListener(
													int ButtonCode,
													DialogInterface dialog) {
												// Button 0 cancels, button 1 installs by starting an
												// UpdateAppThread with the server's appFile.
												switch (ButtonCode) {
												case 0:

													break;
												case 1:
													UpdateAppThread uat = new UpdateAppThread(
															getActivity(),
															appUpdate.data.appFile);
													uat.start();
													break;
												default:
													break;
												}
												// The dialog closes after any button.
												dialog.dismiss();
											}
										});

							} else {
								Toast.makeText(getActivity(), "您的版本为最新版本，无需更新", Toast.LENGTH_SHORT).show();
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				default:
					break;
				}
			}

		};
		// The handler above receives the version response; only message code 1 is acted on.
		SystemUtil.getResource(getActivity(), "https://m.service.example/1.b.1/version", handler);
	}
}
