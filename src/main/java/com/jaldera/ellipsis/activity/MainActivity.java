/*
 * Runs the app's main screen, a bottom bar of five tabs. Each tab swaps one of five lazily created
 * fragments into R.id.main_content and updates the tab icons, text colors and top bar visibility.
 * initWidget sets everything up once: it inflates the layout, starts ProgressService and
 * SendDataService, requests version info, tints the system bars, finds the views and shows
 * HomeFragment. Tab clicks go through widgetClick to gotoFrament, which restyles the bar and calls
 * switchContent. mContent holds the visible fragment, so each switch hides the old fragment and
 * adds or shows the new one.
 */
package com.jaldera.ellipsis.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvilin.R;
import com.jalvilin.ui.activity.BaseActivity;
import com.google.gson.Gson;
import com.jaldera.ellipsis.constant.ConstantData;
import com.jaldera.ellipsis.fragment.CampaignsFragment;
import com.jalvilin.ui.fragment.HomeFragment;
import com.jaldera.ellipsis.fragment.NewsFragment;
import com.jaldera.ellipsis.fragment.PersonalFragment;
import com.jaldera.ellipsis.fragment_appmarket.MarketFragment;
import com.jalvilin.entity.UpdateData;
import com.jaldera.ellipsis.service.ProgressService;
import com.jaldera.ellipsis.service.SendDataService;
import com.jaldera.ellipsis.util.AlertDialogButtonListener;
import com.jalvilin.util.SystemUtil;
import com.jaldera.ellipsis.util.UpdateAppThread;
import com.jaldera.ellipsis.widget.dialog.DialogMenu;
import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * The five tab containers all use this activity as their click listener, and widgetClick tells
 * them apart by view id.
 */
public class MainActivity extends BaseActivity {
  private RelativeLayout homeLinearlayout, marketLinearlayout,
      campaignLinearlayout, NewsLinearlayout, personal;// 五个布局
  private HomeFragment mHomeFragment;// 五个Fragment

  private NewsFragment mNewsFragment;

  private MarketFragment mMarketFragment;

  private CampaignsFragment mCampaignsFragment;

  private PersonalFragment mPersonalFragment;


  private ImageView main_bottom1, main_bottom2, main_bottom3,
      main_bottom4, main_bottom5;// 五个底部导航栏图标
  private TextView main_bottom1_text, main_bottom2_text, main_bottom3_text,
  main_bottom4_text, main_bottom5_text;// 五个底部导航栏字体
  private View mTopFragment;// 顶部导航栏
  /**
   * switchContent compares this by reference to skip re-showing the fragment already on screen,
   * and hides it when another tab is chosen.
   */
  private Fragment mContent;// 当前显示的Fragment
  private FragmentManager fm;// Fragment管理器

  // 网络工具类

  public static ConnectivityManager connManager;


  @Override
  @SuppressLint("InlinedApi")
  public void initWidget() {
    // The layout must be set first, because every findViewById below looks up views inside it.
    setContentView(R.layout.activity_main);
    // setDefaultFragment at the end of this method and every later tab switch use fm, so it must
    // be set before them.
    fm = getSupportFragmentManager();
    startProgressService();

    // This only starts the request. The result arrives later on the Handler built in CheckUpdate,
    // so the UI setup below does not wait for it.
    CheckUpdate(this);

    // 设置状态栏颜色
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    // Making both bars translucent lets SystemBarTintManager draw a colored view behind them. The
    // tint is the same #E71A19 used for the selected tab's text.
    getWindow().addFlags(
        WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    SystemBarTintManager tintManager = new SystemBarTintManager(this);
    tintManager.setStatusBarTintEnabled(true);
    tintManager.setNavigationBarTintEnabled(true);
    tintManager.setTintColor(Color.parseColor("#E71A19"));

    // 启动发送数据服务
    Intent intent = new Intent(this, SendDataService.class);
    startService(intent);

    // 初始化网络工具类
    connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

    // 初始化控件
    marketLinearlayout = (RelativeLayout) findViewById(R.id.market);
    homeLinearlayout = (RelativeLayout) findViewById(R.id.home);
    NewsLinearlayout = (RelativeLayout) findViewById(R.id.news);
    campaignLinearlayout = (RelativeLayout) findViewById(R.id.campaigns);
    personal = (RelativeLayout) findViewById(R.id.personal);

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

    mTopFragment = findViewById(R.id.main_top);

    // Without these registrations, tapping a tab would never reach widgetClick.
    marketLinearlayout.setOnClickListener(this);
    homeLinearlayout.setOnClickListener(this);
    NewsLinearlayout.setOnClickListener(this);
    campaignLinearlayout.setOnClickListener(this);
    personal.setOnClickListener(this);

    // 这是开始就显示的Fragment

    mHomeFragment = new HomeFragment();
    // mHomeFragment must already be non-null here, because setDefaultFragment calls isAdded on it.
    setDefaultFragment();

  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The menu key opens DialogMenu and still passes the event on to super.
    if (keyCode == KeyEvent.KEYCODE_MENU) {
      DialogMenu mLogoutDialogMenu = new DialogMenu(MainActivity.this);
      mLogoutDialogMenu.requestWindowFeature(Window.FEATURE_NO_TITLE);
      mLogoutDialogMenu.show();
    } else if (keyCode == KeyEvent.KEYCODE_BACK) {
      // 将应用置入后台
      moveTaskToBack(false);
      // Returning true consumes back, so the activity is not finished; the whole task moves to the
      // background instead.
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  private void setDefaultFragment() {
    FragmentTransaction transaction = fm.beginTransaction();
    // mContent starts as a new Fragment that was never added, so the identity check below always
    // passes and the home fragment becomes mContent.
    mContent = new Fragment();
    // 这个就是保证不被重复添加
    if (mContent != mHomeFragment) {
      // On first launch the home fragment is added; if it is already attached it is only shown.
      if (!mHomeFragment.isAdded()) {
        transaction.hide(mContent).add(R.id.main_content, mHomeFragment)
            .commit();
      } else {
        transaction.hide(mContent).show(mHomeFragment).commit();
      }
      mContent = mHomeFragment;
    }
  }

  public void switchContent(Fragment to) {
    // 这个就是保证不被重复添加
    if (mContent != to) {
      FragmentTransaction transaction = fm.beginTransaction();
      // A fragment is added to main_content only the first time it is shown. After that it is just
      // shown again, so its view stays alive while it is hidden.
      if (!to.isAdded()) {
        transaction.hide(mContent).add(R.id.main_content, to).commit();
      } else {
        transaction.hide(mContent).show(to).commit();
      }
      mContent = to;
    }
  }

  @Override
  public void widgetClick(View v) {
    // Maps the five tab ids to indices 0 to 4 for gotoFrament. Ids not listed are ignored.
    switch (v.getId()) {
      case R.id.home:
        gotoFrament(0);
        break;
      case R.id.news:
        gotoFrament(1);
        break;
      case R.id.campaigns:
        gotoFrament(2);
        break;
      case R.id.market:
        gotoFrament(3);
        break;
      case R.id.personal:
        // Sets the shared ConstantData flag before switching. The flag is not read in this class.
        ConstantData.PersonalFragment = true;
        gotoFrament(4);
        break;
      default:
        break;
    }
  }

  // 执行切换Fragment
  public void gotoFrament(int frament) {
    // Each case creates its fragment on first use and sets the top bar's visibility. It gives the
    // chosen tab #E71A19 text and its _2 icon, and every other tab #999999 text and its _1 icon,
    // then calls switchContent. For example, index 3 highlights the market tab and keeps the top
    // bar visible. An index outside 0 to 4 matches no case and changes nothing on screen.
    FragmentTransaction transaction = fm.beginTransaction();
    switch (frament) {
      // 首页界面
      case 0:
        if (null == mHomeFragment) {
          mHomeFragment = new HomeFragment();
        }
        mTopFragment.setVisibility(View.VISIBLE);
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
      // 资讯界面
      case 1:
        if (null == mNewsFragment) {
          mNewsFragment = new NewsFragment();
        }
        mTopFragment.setVisibility(View.VISIBLE);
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
      // 活动界面
      case 2:
        if (null == mCampaignsFragment) {
          mCampaignsFragment = new CampaignsFragment();
        }
        mTopFragment.setVisibility(View.VISIBLE);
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
      // 应用商城界面
      case 3:
        if (null == mMarketFragment) {
          mMarketFragment = new MarketFragment();
        }
        mTopFragment.setVisibility(View.VISIBLE);
        main_bottom1.setImageResource(R.drawable.main_bottom_1_1);
        main_bottom2.setImageResource(R.drawable.main_bottom_2_1);
        main_bottom3.setImageResource(R.drawable.main_bottom_3_1);
        main_bottom4.setImageResource(R.drawable.main_bottom_4_2);
        main_bottom5.setImageResource(R.drawable.main_bottom_5_1);
        main_bottom1_text.setTextColor(Color.parseColor("#999999"));
        main_bottom2_text.setTextColor(Color.parseColor("#999999"));
        main_bottom3_text.setTextColor(Color.parseColor("#999999"));
        main_bottom4_text.setTextColor(Color.parseColor("#E71A19"));
        main_bottom5_text.setTextColor(Color.parseColor("#999999"));
        switchContent(mMarketFragment);
        break;
      // 个人中心界面
      case 4:
        if (null == mPersonalFragment) {
          mPersonalFragment = new PersonalFragment();
        }
        // The personal tab is the only one that hides the top bar.
        mTopFragment.setVisibility(View.GONE);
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
    // The fragment switch is committed inside switchContent. This transaction has no operations
    // added to it.
    transaction.commit();
  }

  /**
   * 检测更新
   *
   * @param context
   */
  @SuppressLint("HandlerLeak")
  public void CheckUpdate(final Context context) {
    // The no-argument Handler binds to the looper of the calling thread. CheckUpdate is called
    // from initWidget, so handleMessage runs on the UI thread, where a dialog can be shown.
    Handler handler = new Handler() {

      @Override
      public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Only what == 1 is handled, and obj is cast to a String and parsed as JSON into
        // UpdateData.
        if(msg.what == 1) {
          Gson gson = new Gson();
          String result = (String) msg.obj;
          try {
            final UpdateData appUpdate = gson.fromJson(result,
                UpdateData.class);
            // If the response has no data object, no dialog is shown.
            if(appUpdate.data != null) {
              int currentVersionCode = SystemUtil.getVersionCode(context);
              String currentversion;
              // If the version contains V, its first character is dropped: "V3.2" becomes "3.2".
              // Only the first character is removed, wherever the V appears.
              if (appUpdate.data.version.contains("V")) {
                currentversion = appUpdate.data.version.substring(1,appUpdate.data.version.length());
              }else {
                currentversion = appUpdate.data.version;
              }

              // The server version is compared as a double against the installed versionCode. For
              // example, 3.2 > 3 shows the dialog, while 3.0 against 3 does not. A non-numeric
              // version throws NumberFormatException, which the catch below absorbs.
              if (Double.parseDouble(currentversion)
                  > currentVersionCode) {
                SystemUtil.showAlertDialog(context, 0, "检测到新版本",
                    new String[]{"取消", "安装"},
                    new AlertDialogButtonListener() {

                      @Override
                      public void onButtonClickListener(int ButtonCode,
                                                        DialogInterface dialog) {
                        // Button code 1 is the second label, "安装". It starts UpdateAppThread with
                        // the file from the response, and "取消" only closes the dialog.
                        if (ButtonCode == 1) {
                          // 开启线程下载到本地目录
                          new UpdateAppThread(context, appUpdate.data.appFile).start();
                        }
                        // The dialog is dismissed whichever button was pressed.
                        dialog.dismiss();
                      }
                    });
              }
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

      }

    };
    // The response reaches the handler above; nothing here waits for it.
    SystemUtil.getResource(context, "https://m.app-server.example/1.b.1/version", handler);
  }


  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);

  }

  /**
   * This does not call super, so no view or fragment state is written into outState.
   */
  @Override
  protected void onSaveInstanceState(Bundle outState) {
  }

  private void startProgressService() {
    // Called from initWidget, so ProgressService is started every time the activity is created.
    Intent intent = new Intent(this, ProgressService.class);
    startService(intent);
  }

  @Override
  protected void onResume() {

    super.onResume();
    // Only logs that the activity resumed; no state is refreshed here.
    Log.i("MainActivity", "onResume");
  }


}
