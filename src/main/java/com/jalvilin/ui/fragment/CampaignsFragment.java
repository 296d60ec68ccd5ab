/*
 * Shows the red-packet campaign screen: today's remaining draws, a button that picks one campaign
 * at random by weight, and a link to the history screen. getCampaignsTaken fills adIds with the
 * campaigns the logged-in user has already taken. getRandomFlow fetches all campaigns and passes
 * them through filter, which drops those in adIds and those whose app is already installed. It
 * then picks one of the rest by weight and hands it to a DialogGetFlow. drawNum is loaded in
 * onResume, checked on each click, and lowered and saved after each pick.
 */
package com.jalvilin.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvilin.R;
import com.jalvilin.app.JalvilinApplication;
import com.jalvilin.constant.Havior;
import com.jalvilin.constant.Tab;
import com.jalvilin.entity.CampaignInfo;
import com.jalvilin.storage.preferences.SavePreferences;
import com.jalvilin.ui.activity.HistoryCampationActivity;
import com.jalvilin.ui.widget.dialog.DialogGetFlow;
import com.jalvilin.ui.widget.dialog.DialogLoading;
import com.jalvilin.util.CommonUtil;
import com.jalvilin.util.DateUtil;
import com.jalvilin.util.SystemUtil;
import com.jalvilin.util.network.OkHttpClientManager;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "HandlerLeak", "HandlerLeak" })
public class CampaignsFragment extends BaseFragment {

	private static final String TAG = "CampaignsFragment";
	private Button btnMore;
	private ImageView leftImage, rightImage;
	private DialogLoading loading;
	private Button getRedBagBtn;
	private DialogGetFlow mDialogGetFlow;
	private View mView;
	// Remaining draws for today, read from the "num" key of the DrawNum preferences in onResume
	// and written back to the same key after each pick.
	private int drawNum;
	private TextView drawNumberTv;
	// adIds of campaigns the user has already taken, as listed by the last code 1 answer of
	// getCampaignsTaken. filter skips any campaign whose adId appears here.
	private List<Integer> adIds = new ArrayList<Integer>();

	@Override
	public void onResume() {
		// 判断已登陆
		if (SystemUtil.LoginState())
			getCampaignsTaken();
		
		//显示今日剩余红包数, 新的一天先重置次数
		if (!SavePreferences.getString("today", "DrawNum").equals(DateUtil.getTodayDate())) {
			SystemUtil.getDrawNumber();
		}
		// Read after the possible reset, so the label and the click check in widgetClick both use
		// today's count.
		drawNum = SavePreferences.getInt("num", "DrawNum");
		// Html.fromHtml renders the count in bold red inside the otherwise plain label text.
		String str = "今日剩余 <html><strong><font color=\"#E71A17\">"+ drawNum+ "</strong></html> 次抢红包数";
		drawNumberTv.setText(Html.fromHtml(str));
		
		super.onResume();
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View init(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.campaigns_fragment, container, false);
		return mView;
	}

	@Override
	public void onNetChange() {
		
	}

	@Override
	public void initWidget() {
		btnMore = (Button) mView.findViewById(R.id.campaigns_more);
		leftImage = (ImageView) mView.findViewById(R.id.campaigns_top_left);
		rightImage = (ImageView) mView.findViewById(R.id.campaigns_top_right);
		getRedBagBtn = (Button) mView.findViewById(R.id.campaigns_action);
		drawNumberTv = (TextView) mView.findViewById(R.id.draw_number);
		leftImage.setOnClickListener(this);
		rightImage.setOnClickListener(this);
		btnMore.setOnClickListener(this);
		getRedBagBtn.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// Both dialogs are created here. onResume, the dialog callback and getRandomFlow all show
		// them, so this must run before any of those.
		loading = new DialogLoading(getActivity());
		mDialogGetFlow = new DialogGetFlow(getActivity(),
				new DialogGetFlow.OnClickInterface() {

					@Override
					public void callbacks() {
						if (SystemUtil.LoginState())
							getCampaignsTaken();
					}
				});

	}

	@SuppressLint("HandlerLeak")
	private void getCampaignsTaken() {
		loading.show();
		// Cleared when a code 1 answer comes, then refilled from its "data" array, one adId per
		// entry. A failed request keeps the list of the last answer.
		String path = "http://m.appvendor.example/1.b.1/record/take";
		OkHttpClientManager.getAsyn(path, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				e.printStackTrace();
				loading.dismiss();
			}

			@Override
			public void onResponse(String result, int code) {
				loading.dismiss();
				// Only code 1 parses the list.
				if (code == 1) {
					Log.i(TAG, "getCampaignsTaken=" + result);
					try {
						JSONObject obj = new JSONObject(result);
						JSONArray arr = obj.getJSONArray("data");
						adIds.clear();
						for (int i = 0; i < arr.length(); i++) {
							JSONObject job = (JSONObject) arr.get(i);
							// getInt throws if an entry lacks adId. The catch then leaves adIds
							// holding only the entries read before that one, because the list was
							// already cleared.
							adIds.add(job.getInt("adId"));
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private void getRandomFlow() {
		// A click while the result dialog is still open starts no request, so one open dialog is
		// never replaced by a second pick.
		if (!mDialogGetFlow.isShowing()) {
			loading.show();
			CommonUtil.recordUserHavior(Tab.CAMPAIGN_TAKE.getId(),
					Havior.CLICK.getId(), 0, JalvilinApplication.getContext());//用户交互
			String randomFlowPath = "http://m.appvendor.example/1.b.1/campaigns/index";
			OkHttpClientManager.getAsyn(randomFlowPath,
					new OkHttpClientManager.ResultCallback<String>() {
						@Override
						public void onError(Request request, Exception e) {
							e.printStackTrace();
							loading.dismiss();
							Toast.makeText(getActivity(), "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onResponse(String result, int code) {
							Log.i(TAG, "result=" + result);
							loading.dismiss();
							if (code == 1) {
								Gson gson = new Gson();
								CampaignInfo campaignInfo = gson.fromJson(result,
										CampaignInfo.class);

								List<CampaignInfo.DataEntity> calist = new ArrayList<CampaignInfo.DataEntity>();
								List<CampaignInfo.DataEntity> delist;
								calist = campaignInfo.data;

								Log.i(TAG, calist.size() + "");

								// filter works on adIds as they stand at this moment. A
								// getCampaignsTaken answer still in flight is not counted yet.
								delist = filter(calist);

								Log.i(TAG, delist.size() + "");

								if (delist.size() != 0) {
									// 计算总权重
									int sumWeight = 0;
									for (CampaignInfo.DataEntity de : delist) {
										sumWeight += de.weight;
									}

									// 产生随机数
									Random random = new Random();
									// Random.nextInt needs a positive bound, so the weights of the
									// filtered entries must sum above zero. The result lies in
									// 0..sumWeight-1.
									int randomNumber = random
											.nextInt(sumWeight);

									Integer all = 0;
									for (CampaignInfo.DataEntity de : delist) {
										// Each entry owns the range [all, all+weight). For
										// example, weights 3, 5 and 2 give a sum of 10 and ranges
										// 0-2, 3-7 and 8-9. For randomNumber 6, the first test
										// fails (6 is not below 3), all becomes 3, and 3 <= 6 < 8
										// picks the second entry.
										if (all <= randomNumber
												&& randomNumber < all
														+ de.weight) {

											// drawNum falls only when a campaign is picked. An
											// empty filtered list or a failed request leaves the
											// count unchanged.
											drawNum -= 1;
											
											SavePreferences.save("num",
													drawNum, "DrawNum");
											
											String str = "今日剩余 <html><strong><font color=\"#E71A17\">"+ drawNum + "</strong></html> 次抢红包数";
											drawNumberTv.setText(Html.fromHtml(str));
											
											mDialogGetFlow.setData(de);
											mDialogGetFlow.show();
											break;
										}
										all += de.weight;
									}
								} else {
									Toast.makeText(getActivity(),
											"所有活动您都已参与，等待新活动的发布", Toast.LENGTH_SHORT).show();
								}

							} else {
								Toast.makeText(getActivity(), "抢红包失败，请稍后重试", Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	}

	// Returns the campaigns still offerable, in their original order. An entry is dropped if its
	// adId is in adIds. An entry whose clickUrl names a package is kept only while that package is
	// not installed. Entries whose clickUrl has no package name are kept.
	private List<CampaignInfo.DataEntity> filter(List<CampaignInfo.DataEntity> calist) {
		List<CampaignInfo.DataEntity> delist = new ArrayList<CampaignInfo.DataEntity>();
		for (int i = 0; i < calist.size(); i++) {
			CampaignInfo.DataEntity de = calist.get(i);
			boolean flog = false;

			for (Integer it : adIds) {
				if (it == de.adId) {
					flog = true;
					break;
				}
			}

			if (!flog) {
				if (de.clickUrl.contains("packageName=")) {
					// split drops trailing empty strings, so a clickUrl ending in "packageName="
					// yields length 1 and that entry is dropped. Otherwise index 1 is the text
					// after the first marker, for example "a.b" from "...?packageName=a.b".
					if (de.clickUrl.split("packageName=").length > 1) {
						String pkgName = de.clickUrl.split("packageName=")[1];
						Log.i(TAG, "pkgName = " + pkgName);
						if (!SystemUtil.isAppInstalled(getActivity(), pkgName)) {
							delist.add(de);
						}
					}
				} else {
					delist.add(de);
				}
			}
		}
		return delist;
	}

	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		// 点击更多显示历史红包
		case R.id.campaigns_more:
			CommonUtil.recordUserHavior(Tab.CAMPAIGN_HISTORY.getId(), Havior.CLICK.getId(), 0, JalvilinApplication.getContext());// 用户交互
			Intent intent = new Intent(getActivity(),
					HistoryCampationActivity.class);
			startActivity(intent);
			break;
		case R.id.campaigns_action:
			CommonUtil.recordUserHavior(Tab.CAMPAIGN_TAKE.getId(), Havior.CLICK.getId(), 0, JalvilinApplication.getContext());// 用户交互
			// Only exactly zero blocks the draw. Any other count starts getRandomFlow, whose pick
			// lowers it by one.
			if (drawNum == 0) {
				Toast.makeText(getActivity(), "您今日的抢红包次数已经耗尽，请明天再继续", Toast.LENGTH_SHORT).show();
			}else {
				getRandomFlow();
			}			
			break;
		default:
			break;
		}
	}
}
