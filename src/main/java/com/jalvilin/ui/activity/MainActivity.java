/*
 * Hosts the app's five-tab bottom navigation and starts the app's background work when the screen
 * is built. initWidget starts screen-state observing, the traffic, activation and floating-window
 * services, an update check and push setup, then wires the five tab rows and shows the home
 * fragment. Tab clicks go through widgetClick to gotoFrament, which restyles the tab icons and
 * labels and hands the fragment to switchContent. The fragment manager, tab fragments, visible
 * fragment and tab views are static, so the static gotoFrament and switchContent work only after
 * initWidget has set them.
 */
package com.jalvilin.ui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.jalvilin.R;
import com.jalvilin.constant.Havior;
import com.jalvilin.constant.Tab;
import com.jalvilin.entity.UpdateData;
import com.jalvilin.receiver.ScreenObserver;
import com.jalvilin.service.FloatingWindowService;
import com.jalvilin.storage.db.traffic.OpenDb;
import com.jalvilin.storage.db.traffic.TrafficBeginDb;
import com.jalvilin.ui.fragment.CampaignsFragment;
import com.jalvilin.ui.fragment.HomeFragment;
import com.jalvilin.ui.fragment.NewsFragment;
import com.jalvilin.ui.fragment.PersonalFragment;
import com.jalvilin.ui.fragment.appmarket.MarketFragment;
import com.jalvilin.ui.widget.dialog.DialogMenu;
import com.jalvilin.ui.widget.dialog.DialogVersion;
import com.jalvilin.util.CommonUtil;
import com.jalvilin.util.PushUtil;
import com.jalvilin.util.NetworkUtil;
import com.jalvilin.util.SystemUtil;
import com.google.gson.Gson;

/**
 * 主界面
 */
public class MainActivity extends BaseActivity {

	public static final String TAG = "MainActivity";
	private RelativeLayout marketLinearlayout, homeLinearlayout,
			NewsLinearlayout, campaignLinearlayout,personal;
	/**
	 * Static so the static switchContent can reach it; it is set in initWidget, so a tab switch
	 * before that hits a null reference.
	 */
	private static FragmentManager fragmentManager;

	/**
	 * Public and static so other classes can read it without holding this activity; it stays null
	 * until initWidget runs.
	 */
	public static ConnectivityManager connManager;// 判断网络

	/**
	 * One fragment per tab, made lazily by gotoFrament and kept across switches, so leaving a tab
	 * only hides its fragment while this screen lives.
	 */
	private static CampaignsFragment mCampaignsFragment;
	private static HomeFragment mHomeFragment;
	private static NewsFragment mNewsFragment;
	private static MarketFragment mMarketFragment;

	private static PersonalFragment mPersonalFragment;
	/**
	 * The fragment now shown in the content area; switchContent compares the target against it and
	 * hides it before showing the next one.
	 */
	private static Fragment mContent;
	/**
	 * Icons and labels numbered 1 to 5 match gotoFrament ids 0 to 4: home, news, campaigns,
	 * market, personal.
	 */
	private static ImageView main_bottom1, main_bottom2, main_bottom3,
			main_bottom4, main_bottom5;
	private static TextView main_bottom1_text, main_bottom2_text,
			main_bottom3_text, main_bottom4_text, main_bottom5_text;
	private ScreenObserver observer;

	@Override
	@SuppressLint("InlinedApi")
	public void initWidget() {

		setContentView(R.layout.activity_main);

		// Kept in a field so onDestroy can stop the same observer.
		observer = new ScreenObserver(getApplicationContext());
		observer.startObserver(new ScreenObserver.ScreenStateListener() {
			@Override
			public void onUserPresent() {
				Log.i(TAG, "解锁");
			}

			@Override
			public void onScreenOn() {
				Log.i(TAG, "开屏");
			}

			@Override
			public void onScreenOff() {
				Log.i(TAG, "锁屏");

				// Every screen-off opens KeepLiveActivity, started from the application context.
				Intent intent = new Intent(getApplicationContext(),
						KeepLiveActivity.class);
				startActivity(intent);

			}
		});

		SystemUtil.startTrafficService(this);

		SystemUtil.startActivateService(this);
		showFloat();

		// Must be set before setDefaultFragment and any tab switch, since both begin transactions
		// on it.
		fragmentManager = getSupportFragmentManager();
		// 检查更新
		CheckUpdate(this);

		PushUtil.getTagAndAlias(getApplicationContext());

		new OpenDb(getApplicationContext()).clean();
		new TrafficBeginDb(getApplicationContext()).delelteAll();

		connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// The older tree's news views on the home and entertainment tabs read it there.
		com.jaldera.ellipsis.activity.MainActivity.connManager = connManager;

		marketLinearlayout = (RelativeLayout) findViewById(R.id.market);
		homeLinearlayout = (RelativeLayout) findViewById(R.id.home);
		NewsLinearlayout = (RelativeLayout) findViewById(R.id.news);
		campaignLinearlayout = (RelativeLayout) findViewById(R.id.campaigns);
		personal=(RelativeLayout)findViewById(R.id.personal);

		main_bottom1 = (ImageView) findViewById(R.id.main_bottom1);
		main_bottom2 = (ImageView) findViewById(R.id.main_bottom2);
		main_bottom3 = (ImageView) findViewById(R.id.main_bottom3);
		main_bottom4 = (ImageView) findViewById(R.id.main_bottom4);
		main_bottom5 = (ImageView) findViewById(R.id.main_bottom5);

		main_bottom1_text = (TextView) findViewById(R.id.main_bottom1_txt);
		main_bottom2_text = (TextView) findViewById(R.id.main_bottom2_txt);
		main_bottom3_text = (TextView) findViewById(R.id.main_bottom3_txt);
		main_bottom4_text = (TextView) findViewById(R.id.main_bottom4_txt);
		main_bottom5_text = (TextView) findViewById(R.id.main_bottom5_txt);
		marketLinearlayout.setOnClickListener(this);
		homeLinearlayout.setOnClickListener(this);
		NewsLinearlayout.setOnClickListener(this);
		campaignLinearlayout.setOnClickListener(this);
		personal.setOnClickListener(this);
		// Assigned before setDefaultFragment, which reads mHomeFragment without a null check. The
		// other tabs' fragments belong to an earlier instance of this screen: made again on demand.
		mHomeFragment = new HomeFragment();
		mNewsFragment = null;
		mCampaignsFragment = null;
		mMarketFragment = null;
		mPersonalFragment = null;

		// Must come after the fragment fields are assigned, because it adds mHomeFragment.
		setDefaultFragment();
	}

	/**
	 * 显示悬浮窗
	 */
	private void showFloat() {
		Intent show = new Intent(this, FloatingWindowService.class);
		startService(show);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Menu shows DialogMenu and still passes the key to super; Back sends the whole task to
		// the background instead of finishing, and returning true keeps super from handling it.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			Dialog dialogMenu = new DialogMenu(this);
			dialogMenu.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogMenu.show();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.moveTaskToBack(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 添加初始化的fragment
	private void setDefaultFragment() {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// mContent starts as a fresh Fragment that was never added, so the comparison below is
		// always true: the home fragment is added on the first call, or shown if already added,
		// and then becomes mContent.
		mContent = new Fragment();
		if (mContent != mHomeFragment) {
			if (!mHomeFragment.isAdded()) {
				transaction.hide(mContent)
						.add(R.id.main_content, mHomeFragment).commit();
			} else {
				transaction.hide(mContent).show(mHomeFragment).commit();
			}
			mContent = mHomeFragment;
		}
	}

	/**
	 * Does nothing when the target is already shown; otherwise hides the current fragment and
	 * either adds the target to main_content on its first appearance or shows it, then records it
	 * as current. Hidden fragments stay attached, so their views survive the switch. Example: home
	 * to news the first time adds news; going back to home only shows home again.
	 */
	public static void switchContent(Fragment to) {
		if (mContent != to) {
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();

			if (!to.isAdded()) { // 先判断是否被add过
				transaction.hide(mContent).add(R.id.main_content, to).commit(); // 隐藏当前的fragment，add下一个到Activity中
			} else {
				transaction.hide(mContent).show(to).commit(); // 隐藏当前的fragment，显示下一个
			}
			mContent = to;
		}
	}

	@Override
	public void widgetClick(View v) {
		// Only home, campaigns and personal record a click behavior before switching; news and
		// market switch without recording.
		switch (v.getId()) {

		case R.id.home:
			Log.i("getId", Tab.HOME.getId() + "");
			CommonUtil.recordUserHavior(Tab.HOME.getId(), Havior.CLICK.getId(),
					0, getApplicationContext());
			gotoFrament(0);
			break;
		case R.id.news:
			gotoFrament(1);
			break;
		case R.id.campaigns:
			CommonUtil.recordUserHavior(Tab.CAMPAIGN.getId(),
					Havior.CLICK.getId(), 0, getApplicationContext());
			gotoFrament(2);
			break;
		case R.id.market:
			gotoFrament(3);
			break;
		case R.id.personal:
			CommonUtil.recordUserHavior(Tab.MY.getId(), Havior.CLICK.getId(),
					0, getApplicationContext());
			gotoFrament(4);
			break;
		}
	}

	/**
	 * 底部导航切换
	 */
	public static void gotoFrament(int id) {
		// This transaction stays empty; switchContent opens and commits its own.
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Each case creates its tab's fragment if needed, gives the chosen tab's label the first
		// color and its icon the _2 drawable, resets the other four to the second color and _1
		// drawables, then switches content. An id outside 0 to 4 leaves the tabs and content
		// unchanged.
		switch (id) {
		case 0:
			if (mHomeFragment == null) {
				mHomeFragment = new HomeFragment();
			}
			main_bottom1_text.setTextColor(Color.parseColor("#E71A19"));
			main_bottom2_text.setTextColor(Color.parseColor("#999999"));
			main_bottom3_text.setTextColor(Color.parseColor("#999999"));
			main_bottom4_text.setTextColor(Color.parseColor("#999999"));
			main_bottom5_text.setTextColor(Color.parseColor("#999999"));

			main_bottom1.setImageResource(R.drawable.main_bottom_1_2);
			main_bottom2.setImageResource(R.drawable.main_bottom_2_1);
			main_bottom3.setImageResource(R.drawable.main_bottom_3_1);
			main_bottom4.setImageResource(R.drawable.main_bottom_4_1);
			main_bottom5.setImageResource(R.drawable.main_bottom_5_1);
			switchContent(mHomeFragment);
			break;
		case 1:
			if (mNewsFragment == null) {
				mNewsFragment = new NewsFragment();
			}
			main_bottom1_text.setTextColor(Color.parseColor("#999999"));
			main_bottom2_text.setTextColor(Color.parseColor("#E71A19"));
			main_bottom3_text.setTextColor(Color.parseColor("#999999"));
			main_bottom4_text.setTextColor(Color.parseColor("#999999"));
			main_bottom5_text.setTextColor(Color.parseColor("#999999"));

			main_bottom1.setImageResource(R.drawable.main_bottom_1_1);
			main_bottom2.setImageResource(R.drawable.main_bottom_2_2);
			main_bottom3.setImageResource(R.drawable.main_bottom_3_1);
			main_bottom4.setImageResource(R.drawable.main_bottom_4_1);
			main_bottom5.setImageResource(R.drawable.main_bottom_5_1);

			switchContent(mNewsFragment);
			break;
		case 2:
			if (mCampaignsFragment == null) {
				mCampaignsFragment = new CampaignsFragment();
			}
			main_bottom1_text.setTextColor(Color.parseColor("#999999"));
			main_bottom2_text.setTextColor(Color.parseColor("#999999"));
			main_bottom3_text.setTextColor(Color.parseColor("#E71A19"));
			main_bottom4_text.setTextColor(Color.parseColor("#999999"));
			main_bottom5_text.setTextColor(Color.parseColor("#999999"));

			main_bottom1.setImageResource(R.drawable.main_bottom_1_1);
			main_bottom2.setImageResource(R.drawable.main_bottom_2_1);
			main_bottom3.setImageResource(R.drawable.main_bottom_3_2);
			main_bottom4.setImageResource(R.drawable.main_bottom_4_1);
			main_bottom5.setImageResource(R.drawable.main_bottom_5_1);

			switchContent(mCampaignsFragment);
			break;
		case 3:
			if (mMarketFragment == null) {
				mMarketFragment = new MarketFragment();
			}
			main_bottom1_text.setTextColor(Color.parseColor("#999999"));
			main_bottom2_text.setTextColor(Color.parseColor("#999999"));
			main_bottom3_text.setTextColor(Color.parseColor("#999999"));
			main_bottom4_text.setTextColor(Color.parseColor("#E71A19"));
			main_bottom5_text.setTextColor(Color.parseColor("#999999"));

			main_bottom1.setImageResource(R.drawable.main_bottom_1_1);
			main_bottom2.setImageResource(R.drawable.main_bottom_2_1);
			main_bottom3.setImageResource(R.drawable.main_bottom_3_1);
			main_bottom4.setImageResource(R.drawable.main_bottom_4_2);
			main_bottom5.setImageResource(R.drawable.main_bottom_5_1);

			switchContent(mMarketFragment);
			break;
		case 4:
			if (mPersonalFragment == null) {
				mPersonalFragment = new PersonalFragment();
			}
			main_bottom1_text.setTextColor(Color.parseColor("#999999"));
			main_bottom2_text.setTextColor(Color.parseColor("#999999"));
			main_bottom3_text.setTextColor(Color.parseColor("#999999"));
			main_bottom4_text.setTextColor(Color.parseColor("#999999"));
			main_bottom5_text.setTextColor(Color.parseColor("#E71A19"));

			main_bottom1.setImageResource(R.drawable.main_bottom_1_1);
			main_bottom2.setImageResource(R.drawable.main_bottom_2_1);
			main_bottom3.setImageResource(R.drawable.main_bottom_3_1);
			main_bottom4.setImageResource(R.drawable.main_bottom_4_1);
			main_bottom5.setImageResource(R.drawable.main_bottom_5_2);

			switchContent(mPersonalFragment);
			break;
		}
		transaction.commit();
	}

	/**
	 * 软件升级检查
	 */
	@SuppressLint("HandlerLeak")
	public void CheckUpdate(final Context context) {
		// Bound to the calling thread's looper, so handleMessage runs there and can start an
		// activity. Only what 1 is handled, with the response body as a String in obj.
		Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					Gson gson = new Gson();

					try {
						// Any parse failure, including a null version or a non-numeric one,
						// reaches the catch below and is only printed, so no dialog appears.
						UpdateData appUpdate = GsonInstrumentation.fromJson(gson, (String) msg.obj,
								UpdateData.class);
						if (appUpdate.data!=null) {
							int currentVersion = 0;
							currentVersion = SystemUtil.getVersionCode(context);
							// 获取服务器版本
							String currentversion;

							// A version containing V anywhere loses its first character; example:
							// V2.1 becomes 2.1.
							if (appUpdate.data.version.contains("V")) {
								currentversion = appUpdate.data.version.substring(1,appUpdate.data.version.length());

							} else {
								currentversion = appUpdate.data.version;
							}
							// 如果当前项目版本号小于服务器上版本号
							if (Double.parseDouble(currentversion) > currentVersion) {
								// Example: server version 3 parses to 3.0, which beats version
								// code 2 and opens DialogVersion; an equal or lower version does
								// nothing.
								Intent intent = new Intent(MainActivity.this,DialogVersion.class);
								Bundle bundle=new Bundle();
								// DialogVersion receives the whole data object under the key data.
								bundle.putSerializable("data", appUpdate.data);
								intent.putExtras(bundle);
								startActivity(intent);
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
		// The handler above is passed along so the reply is parsed there.
		SystemUtil.getResource(context, "https://m.service.example/1.b.1/version", mHandler);
	}

	/**
	 * Without the super call nothing is written into outState, including the fragment manager's
	 * state.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 不保存界面状态
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Stops the observer started in initWidget before the activity is torn down.
		observer.stopObserver();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		// Runs on every return to the foreground, not only the first.
		NetworkUtil.getTrafficResult(this);
	}

}
