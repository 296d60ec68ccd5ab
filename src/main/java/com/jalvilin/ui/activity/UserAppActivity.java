/*
 * Screen for the user's installed third-party apps, split into those the server knows as
 * customized and those it does not, plus a grid of recommended free apps. initWidget binds the
 * views and starts two independent async requests, each filling its own grid when it returns.
 * getInstallApp builds the local app list from the system query and the UserDefinedDb enabled
 * flags. It sends the package names to the server and splits the list by the names the server
 * echoes back. getRecommendApp fetches recommendations and drops any already installed.
 */
package com.jalvilin.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.jalvilin.R;
import com.jalvilin.entity.AppInfo;
import com.jalvilin.entity.AppManage;
import com.jalvilin.entity.AppMarketItem;
import com.jalvilin.storage.db.UserDefinedDb;
import com.jalvilin.ui.adapter.AppMarketGriviewAdapter;
import com.jalvilin.ui.adapter.GridAppAdapter;
import com.jalvilin.util.SystemUtil;
import com.jalvilin.util.network.OkHttpClientManager;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAppActivity extends BaseActivity {
	/**
	 * The full matched and unmatched lists are rebuilt on every getInstallApp call. Because they
	 * are static, they outlive this activity instance.
	 */
	public static List<AppInstall> enableLists;
	public static List<AppInstall> unableLists;
	/**
	 * One row of the installed-app grids; getInstallApp fills only the name, icon, package name
	 * and state.
	 */
	public static class AppInstall {
		// 名字
		public String appName;
		// 图标
		public Drawable appIcon;
		// 包名
		public String packageName;
		// 版本名
		public String versionName;
		// 版本号
		public int versionCode;
		public int adId;
		/**
		 * Set to 1 when UserDefinedDb reports the package as enabled, otherwise left at 0.
		 */
		public int state = 0;
	}
	private GridView choiceGridView;
	private GridView unableGridView;
	private GridView appRecommend;
	private List<AppInstall> appLists;
	/**
	 * Display subsets: at most 8 matched and 4 unmatched apps are shown in the two grids.
	 */
	private List<AppInstall> enableLists1;
	private List<AppInstall> unableLists1;
	private ImageView back;
	// 更多定制
	private TextView moreDefined;
	// 更多免费
	private TextView moreFree;
	private Button sure;
	private AppInfo recommedLists;
	@Override
	public void initWidget() {
		setContentView(R.layout.activity_user_app);
		back=(ImageView) findViewById(R.id.back);
		choiceGridView = (GridView) findViewById(R.id.app_choice_gridView);
		unableGridView = (GridView) findViewById(R.id.app_unable_gridView);
		appRecommend = (GridView) findViewById(R.id.app_recommend);

		back = (ImageView) findViewById(R.id.back);
		moreDefined = (TextView) findViewById(R.id.more_definde);
		moreFree = (TextView) findViewById(R.id.more_free);
		sure = (Button) findViewById(R.id.sure);
		back.setOnClickListener(this);
		moreDefined.setOnClickListener(this);
		moreFree.setOnClickListener(this);
		sure.setOnClickListener(this);
		// 获取已安装应用列表
		getInstallApp();
		// 获取推荐应用
		getRecommendApp();
	}

	@Override
	public void widgetClick(View v) {
		// Both the back icon and the confirm button simply close the screen.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.sure:
			finish();
			break;
		case R.id.more_definde:
			Intent intent=new Intent(this,AllInstallActivity.class);
			startActivity(intent);
			break;
		case R.id.more_free:
			Intent intent2=new Intent(this,AllFreeActivity.class);
			startActivity(intent2);
			break;
		default:
			break;
		}

	}

	// 获取推荐好的应用
	@SuppressLint("HandlerLeak")
	private void getRecommendApp() {
		// Fixed query: category 2, page 1, limit 8, so the grid shows at most 8 apps before
		// installed ones are filtered out.
		String path = "http://m.appstore.example/1.b.1/apps/recommend?categoryId=2&trigger=use&at=free&page=1&limit=8";
		OkHttpClientManager.getAsyn(path, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				e.printStackTrace();
			}

			@Override
			public void onResponse(String response, int status) {
				switch (status) {
				case 1:
					Gson gson = new Gson();
					recommedLists = gson.fromJson(response, AppInfo.class);
					// 过滤掉用户已安装的应用
					for (int i = 0; i < recommedLists.data.size(); i++) {
						AppMarketItem item = recommedLists.data.get(i);
						if (SystemUtil.isAppInstalled(UserAppActivity.this,
								item.packageName)) {
							recommedLists.data.remove(item);
							// Stepping back after a removal revisits the same index. For example,
							// removing index 2 shifts the old index 3 into slot 2, which the loop
							// would otherwise skip.
							i--;
						}
					}
					Log.i("UserAppActivity", "recommedLists的大小为"
							+ recommedLists.data.size());
					AppMarketGriviewAdapter adapter = new AppMarketGriviewAdapter(
							recommedLists.data, UserAppActivity.this);
					// The adapter receives the already filtered list.
					appRecommend.setAdapter(adapter);
					break;

				default:
					break;
				}
			}
		});

	}

	// 获取应用安装列表
	@SuppressLint("HandlerLeak")
	private void getInstallApp() {
		// All lists are recreated so that a repeated call does not accumulate duplicates from an
		// earlier run.
		appLists=new ArrayList<>();
		enableLists=new ArrayList<>();
		unableLists=new ArrayList<>();
		enableLists1=new ArrayList<>();
		unableLists1=new ArrayList<>();
		// 用户安装的应用（第三方应用）；已在定制表中启用的标为已选
		UserDefinedDb db = new UserDefinedDb(this);
		for (AppManage installed : SystemUtil.queryFilterAppInfo(this, SystemUtil.FILTER_THIRD_APP)) {
			AppInstall app = new AppInstall();
			app.appName = installed.getAppName();
			app.appIcon = installed.getAppIcon();
			app.packageName = installed.getPkgName();
			app.state = db.PacKNameIsEnabled(app.packageName) ? 1 : 0;
			appLists.add(app);
		}
		String[] packName = new String[appLists.size()];
		for (int i = 0; i < appLists.size(); i++) {
			packName[i] = appLists.get(i).packageName;
		}
		// Joins the names with commas, e.g. ["a","b","c"] becomes "a,b,c"; with no third-party
		// apps the parameter is empty.
		String packageNames = "";
		for (int i = 0; i < packName.length; i++) {
			if (i != packName.length - 1) {
				packageNames += packName[i] + ",";
			} else {
				packageNames += packName[i];
			}
		}
		String path = "http://m.appstore.example/1.b.1/apps/my?packageNames="+ packageNames;
		Log.i("path", path);
		OkHttpClientManager.getAsyn(path, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				e.printStackTrace();
			}

			@Override
			public void onResponse(String response, int status) {
				try {
					switch (status) {
					case 1:
						List<String> packNames = new ArrayList<String>();
						// Expected reply shape is {"data":{"packageNames":[...]}}; data is read as
						// a string and parsed again as an object. A missing key throws
						// JSONException, which is only logged, so both grids stay empty.
						JSONObject jo = new JSONObject(response);
						String josnStr = jo.getString("data");
						JSONObject jo2 = new JSONObject(josnStr);
						JSONArray jsonArray = jo2.getJSONArray("packageNames");
						for (int i = 0; i < jsonArray.length(); i++) {
							String str = jsonArray.get(i).toString();
							packNames.add(str);
						}
						// 取出新增的安装列表
						for (int i = 0; i < appLists.size(); i++) {
							// n marks whether the app matched any returned name. The break stops
							// at the first match, so each app lands in exactly one list, in
							// appLists order.
							int n = 0;
							for (int j = 0; j < packNames.size(); j++) {
								if (appLists.get(i).packageName
										.equals(packNames.get(j))) {
									// 匹配成功，加入以定制应用列表中
									n = 1;
									enableLists.add(appLists.get(i));
									if (enableLists1.size() < 8) {
										enableLists1.add(appLists.get(i));
									}
									break;
								}
							}
							if (n == 0) {
								// 未匹配成功，加入未定制列表
								unableLists.add(appLists.get(i));
								if (unableLists1.size() < 4) {
									unableLists1.add(appLists.get(i));
								}
							}
						}
						// 加载已定制列表
						GridAppAdapter adapter = new GridAppAdapter(UserAppActivity.this, enableLists1);
						choiceGridView.setAdapter(adapter);
						// 加载未定制列表
						GridAppAdapter unableAdapter = new GridAppAdapter(UserAppActivity.this, unableLists1, 1);
						unableGridView.setAdapter(unableAdapter);
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Adds up the measured height of every adapter item and sets that total as the grid's height.
	 * measure(0, 0) passes UNSPECIFIED in both dimensions, so each item takes its natural size.
	 * Without an adapter the grid is left unchanged.
	 */
	public void fixListViewHeight(GridView gridView) {

		ListAdapter listAdapter = gridView.getAdapter();
		int totalHeight = 0;
		if (listAdapter != null) {
			for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
				View listItem = listAdapter.getView(i, null, gridView);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = gridView.getLayoutParams();
			params.height = totalHeight;
			gridView.setLayoutParams(params);
		}
	}

}
