/*
 * Shows the details of one app item passed in the launching intent and lets the user vote on it,
 * open it or download it. onCreate injects the views and wires the click listeners. It then reads
 * the item, appends its category id to the recommendation URL, starts that fetch and fills every
 * widget from the item in setData. The fetch result reaches an anonymous Handler, is parsed by
 * Gson into appInfo, and is added to appMarketItems; a second handler then builds the grid
 * adapter. Vote clicks post through getPost, whose callback updates the shown counter only when
 * the server code is 200.
 */
package com.jalvilin.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvilin.R;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jaldera.ellipsis.adapter.AppMarketGriviewAdapter;
import com.jalvilin.ui.adapter.DetailedHZAdapter;
import com.jalvilin.entity.AppInfo;
import com.jalvilin.entity.AppMarketItem;
import com.jaldera.ellipsis.util.CacheUtil;
import com.jaldera.ellipsis.fragment_appmarket.HttpUtil;
import com.jalvilin.util.SystemUtil;
import com.jaldera.ellipsis.util.network.ConnectService;
import com.jaldera.ellipsis.view.DatiledMainLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * app应用显示
 */
public class AppDetailActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.movieLayout)
	private DatiledMainLayout datiledMainLayout;// 详情图片

	@ViewInject(R.id.detail_main_down)
	private Button detail_main_down;// 下载
	@ViewInject(R.id.share)
	private Button share;// 分享
	@ViewInject(R.id.zhankai)
	private ImageView zhankai;// 展开
	@ViewInject(R.id.mian)
	private ImageView mian;// 免流量
	@ViewInject(R.id.song)
	private ImageView song;// 送流量
	@ViewInject(R.id.h_scroll)
	private HorizontalScrollView h_scroll;// 详情图片
	@ViewInject(R.id.re_griview)
	private GridView mgridView;// 推荐应用
	@ViewInject(R.id.game_head)
	private ImageView game_head;
	@ViewInject(R.id.title)
	private TextView title; // title
	@ViewInject(R.id.game_name)
	private TextView game_name; // 游戏名称
	@ViewInject(R.id.news_content_agreenum)
	private TextView agreenum; // 赞同
	@ViewInject(R.id.news_content_disagreenum)
	private TextView disagreenum; // 反对
	@ViewInject(R.id.tou_number)
	private TextView tou_number; // 投票次数
	@ViewInject(R.id.detail_instroduce)
	private TextView detail_instroduce;// 简介
	@ViewInject(R.id.game_update)
	private TextView game_update;// 更新
	@ViewInject(R.id.game_version)
	private TextView game_version;// 版本
	@ViewInject(R.id.game_outher)
	private TextView game_outher;// 作者
	@ViewInject(R.id.game_size)
	private TextView game_size;// 大小
	@ViewInject(R.id.game_free)
	private TextView game_free;// 免流量
	@ViewInject(R.id.game_give)
	private TextView game_give;// 送流量
	@ViewInject(R.id.bar_lin)
	private LinearLayout bar_lin;// 标签
	@ViewInject(R.id.xing_bar)
	private LinearLayout xing_bar;// 星星
	/** 事件 */
	@ViewInject(R.id.app_detail_agree)
	private LinearLayout app_detail_agree;// 同意
	@ViewInject(R.id.app_detail_disagree)
	private LinearLayout app_detail_disagree;// 反对
	@ViewInject(R.id.toupiao)
	private LinearLayout toupiao;// 免流量投票

	/**
	 * Ends with "categoryId=", so onCreate can append the item's category id to it.
	 */
	String apppath = "http://api.example/1.b.1/apps/index?limit=8&categoryId=";
	/**
	 * Every vote kind posts to this one URL; the "tab" form field chooses which counter changes.
	 */
	String voteUpPath = "http://api.example/1.b.1/apps/update";
	/**
	 * Holds the last parsed response; both the recommendation fetch and every vote callback
	 * overwrite it.
	 */
	private AppInfo appInfo;
	private AppMarketGriviewAdapter appMarketAdapter; // 推荐应用
	private AppMarketItem appMarketItem = null; // 传入的应用
	private DetailedHZAdapter adapter;
	ImageLoader Loader = ImageLoader.getInstance();
	/**
	 * Filled by the fetch callback; the grid adapter is built over this same list.
	 */
	private List<AppMarketItem> appMarketItems = new ArrayList<AppMarketItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.detailed_main_layout);
		// Must run before inintview, because inintview sets listeners on the injected fields.
		ViewUtils.inject(this);
		inintview();
		if (getIntent().getExtras() != null) {
			appMarketItem = (AppMarketItem) getIntent().getExtras().get("appMarketItem");
			// Uses the second category id, e.g. categoryIds {3, 17} gives "...categoryId=17".
			apppath = apppath + appMarketItem.categoryIds[1];
		}
		// Only starts the request; the grid fills later through the handlers, while setData fills
		// the rest at once.
		getResource(apppath, 1);
		setData();
	}

	/**
	 * 初始化 控件
	 */
	private void inintview() {
		detail_main_down.setOnClickListener(this);
		share.setOnClickListener(this);
		zhankai.setOnClickListener(this);
		app_detail_agree.setOnClickListener(this);
		app_detail_disagree.setOnClickListener(this);
		// This class overrides onClick, so these clicks go to the switch below rather than to
		// BaseActivity's widgetClick.
		toupiao.setOnClickListener(this);
	}

	/**
	 * 设置详情图片
	 */
	public void getDetailPicList() {
		List<String> list = appMarketItem.imageFiles;
		if (list != null && list.size() > 0) {
			h_scroll.setVisibility(View.VISIBLE);
			adapter = new DetailedHZAdapter(this, list);
			// Adds one empty map per image, so the adapter's entry count matches the image count.
			for (int i = 0; i < list.size(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				adapter.addObject(map);
			}
			datiledMainLayout.setAdapter(adapter);
		} else {
			h_scroll.setVisibility(View.GONE);
		}
	}

	private void setData() {
		// 添加图片
		getDetailPicList();
		// 加载图片
		if (appMarketItem.download.adId == 0) {
			// With no download ad id the "use" icon is shown; otherwise the download icon is
			// shown.
			CacheUtil.imageLoader(appMarketItem.use.iconFile, game_head);
		} else {
			CacheUtil.imageLoader(appMarketItem.download.iconFile, game_head);

		}
		try {
			// 简介只显示前55个字符
			CharSequence description = Html.fromHtml(URLDecoder.decode(appMarketItem.appDescription, "UTF-8"));
			// A 120-character text shows its first 55 characters plus "..."; a 30-character text
			// shows all 30 plus "...", so the ellipsis is always added.
			detail_instroduce.setText(description.subSequence(0, Math.min(55, description.length())) + "...");
		} catch (Exception e) {
			e.printStackTrace();
		}
		agreenum.setText(new StringBuilder().append(appMarketItem.voteUp).toString());
		disagreenum.setText(new StringBuilder().append(appMarketItem.voteDown).toString());
		game_version.setText("版本：" + appMarketItem.version);
		game_update.setText(appMarketItem.updateAt);
		game_outher.setText("作者：" + appMarketItem.author);
		game_name.setText(appMarketItem.appName);
		game_size.setText("大小：" + appMarketItem.appSize + "M");
		tou_number.setText(new StringBuilder().append(appMarketItem.voteFree).toString());
		// The free-traffic badge needs both an ad id and a positive free count.
		if (appMarketItem.use.adId == 0 || appMarketItem.use.freeCount <= 0) {
			mian.setVisibility(View.GONE);
		} else {
			mian.setVisibility(View.VISIBLE);
		}
		// The gift badge works the same way; only when it shows is the gift amount written, e.g.
		// giveCount 20 gives "送 20M".
		if (appMarketItem.download.adId == 0 || appMarketItem.download.giveCount <= 0) {
			song.setVisibility(View.GONE);
		} else {
			song.setVisibility(View.VISIBLE);
			game_give.setText("送 " + appMarketItem.download.giveCount + "M");
		}
		// 下载判断
		if (SystemUtil.isAppInstalled(this, appMarketItem.packageName)) {
			detail_main_down.setText("打开");
		}
		/* 设置标签标题 */
		for (String bartext : appMarketItem.attachNames) {
			View bar = LayoutInflater.from(this).inflate(R.layout.activity_app_outher, null);
			TextView textView = (TextView) bar.findViewById(R.id.bar);
			textView.setText(bartext);
			bar_lin.addView(bar);
		}

		// 设置星星 添加进去
		for (int i = 0; i < 5; i++) {
			ImageView xing = (ImageView) LayoutInflater.from(this).inflate(R.layout.activity_app_xing, null).findViewById(R.id.xing);
			// With stars = 6, stars / 2 = 3, so positions 0–3 are lit and position 4 is not;
			// position 0 is lit for any stars of 0 or more.
			if (i > appMarketItem.stars / 2) {
				xing.setBackgroundResource(R.drawable.xingxing_un);
			} else {
				xing.setBackgroundResource(R.drawable.xingxing_true);
			}
			xing_bar.addView(xing);
		}

	}

	// 网络获取
	private void getResource(String path, final int type) {
		// The Handler is created on the thread that runs onCreate, so its callback can touch the
		// views. A message whose what is 1 is treated as success and must carry the JSON string in
		// obj.
		new ConnectService(this, path, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					Gson gson = new Gson();
					String result = (String) msg.obj;
					appInfo = gson.fromJson(result, AppInfo.class);

					// Type 1 loads recommendations, and types 2 and 3 update vote counters; this
					// class only calls it with 1.
					switch (type) {
					case 1: // 加载推荐应用
						// An empty data list leaves the grid untouched.
						if (appInfo.data.size() > 0) {
							appMarketItems.addAll(appInfo.data);
							// Rendering is handed to the second handler, which calls addView.
							handler.sendEmptyMessage(1);
						}
						break;
					case 2: // 好评
						if (appInfo.code == 200) {
							agreenum.setText(new StringBuilder().append(appMarketItem.voteUp + 1).toString());
							Toast.makeText(AppDetailActivity.this, "好评", Toast.LENGTH_SHORT).show();
						}
						break;
					case 3: // 差评
						if (appInfo.code == 200) {
							disagreenum.setText(new StringBuilder().append(appMarketItem.voteDown + 1).toString());
							Toast.makeText(AppDetailActivity.this, "差评", Toast.LENGTH_SHORT).show();
						}
						break;
					default:
						break;
					}

				} else {
					// A non-success message is forwarded as 2, which the second handler ignores.
					handler.sendEmptyMessage(2);
				}

				super.handleMessage(msg);
			}
		}).start();
	}

	/**
	 * Only message 1 has an action: it builds the recommendation grid.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				addView();
			} else {

			}
		}
	};

	// 增加推荐应用
	private void addView() {
		// The adapter is created once; later calls do nothing even if the list has grown.
		if (appMarketItems.size() > 0 && (appMarketAdapter == null)) {
			appMarketAdapter = new AppMarketGriviewAdapter(appMarketItems, this);
			mgridView.setAdapter(appMarketAdapter);
		}
	}

	/**
	 * BaseActivity calls this during super.onCreate, before setContentView here, so nothing could
	 * be bound yet anyway.
	 */
	@Override
	public void initWidget() {

	}

	@Override
	public void widgetClick(View v) {

	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void back(View v) {
		// Takes a View so it can serve as a click handler; it closes this screen.
		this.finish();
	}

	// 单击事件
	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.app_detail_agree:
			// 好评状态
			Map<String, String> map = new HashMap<String, String>();
			// The tab values voteUp, voteDown and voteFree pair with types 1, 2 and 3, which
			// getPost uses to pick the counter.
			map.put("tab", "voteUp");
			map.put("materialId", String.valueOf(appMarketItem.materialId));
			getPost(1, map);
			break;
		case R.id.app_detail_disagree:
			// 差评状态
			Map<String, String> map2 = new HashMap<String, String>();
			map2.put("tab", "voteDown");
			map2.put("materialId", String.valueOf(appMarketItem.materialId));
			getPost(2, map2);
			break;
		case R.id.toupiao:
			// 投票状态
			Map<String, String> map3 = new HashMap<String, String>();
			map3.put("tab", "voteFree");
			map3.put("materialId", String.valueOf(appMarketItem.materialId));
			getPost(3, map3);
			break;
		case R.id.zhankai: // 展开全部游戏描述
			try {
				// Replaces the truncated intro with the full trimmed description, then hides the
				// expand button so this runs at most once.
				detail_instroduce.setText(Html.fromHtml(URLDecoder.decode(appMarketItem.appDescription.trim(), "UTF-8")));
				zhankai.setVisibility(View.GONE);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			break;
		case R.id.detail_main_down: // 下载应用
			// An installed app is launched; otherwise the item is handed to the download helper,
			// and any exception is only printed.
			if (SystemUtil.isAppInstalled(this, appMarketItem.packageName)) {
				SystemUtil.startApp(appMarketItem.packageName, this);
			} else {
				try {
					SystemUtil.addDownload(this, appMarketItem);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the form map and, on code 200, shows the stored count plus one. The base value is
	 * never incremented, so voteUp 12 shows 13 after every successful vote.
	 */
	private void getPost(final int type, Map<String, String> map) {
		HttpUtil http = HttpUtil.getInstance();
		http.tosendPOST(map, voteUpPath, new RequestCallBack<String>() {
			// 成功
			@Override
			public void onSuccess(ResponseInfo<String> res) {
				System.out.println(res.result);
				Gson gson = new Gson();
				String result = res.result;
				appInfo = gson.fromJson(result, AppInfo.class);
				if (appInfo.code == 200) {
					if (type == 1) {
						agreenum.setText(new StringBuilder().append(appMarketItem.voteUp + 1).toString());
						Toast.makeText(AppDetailActivity.this, "好评", Toast.LENGTH_SHORT).show();
					} else if (type == 2) {
						disagreenum.setText(new StringBuilder().append(appMarketItem.voteDown + 1).toString());
						Toast.makeText(AppDetailActivity.this, "差评", Toast.LENGTH_SHORT).show();
					} else if (type == 3) {
						tou_number.setText(new StringBuilder().append(appMarketItem.voteFree + 1).toString());
						Toast.makeText(AppDetailActivity.this, "免流量投票成功", Toast.LENGTH_SHORT).show();
					}
				}

			}

			// 失败
			@Override
			public void onFailure(HttpException error, String message) {
				// Failures are only logged; the counters stay unchanged.
				System.out.println(message);
			}
		}, false, "正在加载...");
	}
}
