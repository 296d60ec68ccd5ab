/*
 * Builds a two-tab history screen: one list holds campaigns with their current server details, the
 * other holds take records. Campaign ids come first from the local CampaginsDb; if the user is
 * logged in, the take records add more ids. Only after that step ends, whether it succeeds or
 * fails, is one detail request sent per id. Detail replies can arrive in any order, so each one is
 * appended and the whole list is resorted by its id's position in adIds. Switching tabs only
 * changes visibility and colours; both lists stay loaded.
 */
package com.jalvilin.ui.activity;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalvilin.R;
import com.jalvilin.entity.CampaginRecord;
import com.jalvilin.storage.db.CampaginsDb;
import com.jalvilin.ui.adapter.CampaignsAdapter;
import com.jalvilin.ui.adapter.CampaignsGetDetailAdapter;
import com.jalvilin.ui.widget.dialog.DialogLoading;
import com.jalvilin.util.SystemUtil;
import com.jalvilin.util.network.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史红包：保存过和领取过的活动（各自的服务器详情），以及领取记录
 */
public class HistoryCampationActivity extends BaseActivity {

	private static final String TAG = "HistoryCampationActivity";
	private ImageView back;
	private TextView campaignsTab, recordsTab;
	private ListView campaignsList, recordsList;
	private DialogLoading loading;
	/** 活动的顺序：先本地保存的，再只在服务器领取记录里的 */
	private final List<Integer> adIds = new ArrayList<Integer>();
	/**
	 * Filled asynchronously by getCampaigns with one item per successful detail reply; after each
	 * reply its order follows adIds.
	 */
	private final List<CampaginRecord.CampaginItem> campaigns = new ArrayList<CampaginRecord.CampaginItem>();
	/**
	 * Take records, filled once by getCampaignsTaken and left empty for a user who is not logged
	 * in.
	 */
	private final List<CampaginRecord.CampaginItem> records = new ArrayList<CampaginRecord.CampaginItem>();
	private CampaignsAdapter campaignsAdapter;
	private CampaignsGetDetailAdapter recordsAdapter;

	@Override
	public void initWidget() {
		setContentView(R.layout.activity_history_campation);
		back = (ImageView) findViewById(R.id.back);
		campaignsTab = (TextView) findViewById(R.id.history_tab_campaigns);
		recordsTab = (TextView) findViewById(R.id.history_tab_records);
		campaignsList = (ListView) findViewById(R.id.history_campaigns);
		recordsList = (ListView) findViewById(R.id.history_records);
		back.setOnClickListener(this);
		campaignsTab.setOnClickListener(this);
		recordsTab.setOnClickListener(this);

		campaignsAdapter = new CampaignsAdapter(this, campaigns);
		campaignsList.setAdapter(campaignsAdapter);
		recordsAdapter = new CampaignsGetDetailAdapter(this, records);
		recordsList.setAdapter(recordsAdapter);
		loading = new DialogLoading(this);

		// Local ids go in first so that saved campaigns stay ahead of those known only from take
		// records.
		for (CampaginsDb.CampaginsHistory history : new CampaginsDb(this).getAllCampagins()) {
			adIds.add(history.adId);
		}
		// getCampaigns must run after getCampaignsTaken has added its ids, so when logged in it is
		// called from that request's callbacks instead of here.
		if (SystemUtil.LoginState()) {
			getCampaignsTaken();
		} else {
			getCampaigns();
		}
	}

	/** 领取记录，其中的活动加入列表 */
	private void getCampaignsTaken() {
		loading.show();
		String path = "http://m.appvendor.example/1.b.1/record/take";
		OkHttpClientManager.getAsyn(path, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				e.printStackTrace();
				loading.dismiss();
				// The locally saved ids still get their details when the take records cannot be
				// fetched.
				getCampaigns();
			}

			@Override
			public void onResponse(String result, int code) {
				loading.dismiss();
				Log.i(TAG, "record/take=" + result);
				// Only code 1 counts as success; any other code leaves records empty but still
				// goes on to the details.
				if (code == 1) {
					CampaginRecord record = new Gson().fromJson(result, CampaginRecord.class);
					if (record.data != null) {
						records.addAll(record.data);
						recordsAdapter.notifyDataSetChanged();
						for (CampaginRecord.CampaginItem item : record.data) {
							// Ids already saved locally are skipped, so adIds holds no duplicates
							// and each campaign is requested once.
							if (!adIds.contains(item.adId))
								adIds.add(item.adId);
						}
					}
				}
				getCampaigns();
			}
		});
	}

	/** 每个活动的服务器详情 */
	private void getCampaigns() {
		// Each id gets an independent request; a failed or non-1 reply just leaves that campaign
		// out of the list.
		for (Integer adId : adIds) {
			String path = "http://m.appvendor.example/1.b.1/campaigns/join?adId=" + adId;
			OkHttpClientManager.getAsyn(path, new OkHttpClientManager.ResultCallback<String>() {
				@Override
				public void onError(Request request, Exception e) {
					e.printStackTrace();
				}

				@Override
				public void onResponse(String result, int code) {
					if (code == 1) {
						try {
							String data = new JSONObject(result).getString("data");
							campaigns.add(new Gson().fromJson(data, CampaginRecord.CampaginItem.class));
							// Example: adIds is [7, 3] and the reply for 3 arrives first; when 7
							// arrives the comparator gives 0 - 1 for 7 against 3, so 7 moves
							// ahead.
							Collections.sort(campaigns, new Comparator<CampaginRecord.CampaginItem>() {
								@Override
								public int compare(CampaginRecord.CampaginItem a, CampaginRecord.CampaginItem b) {
									return adIds.indexOf(a.adId) - adIds.indexOf(b.adId);
								}
							});
							campaignsAdapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	/**
	 * true shows the campaigns list and marks its tab red, false does the same for the records
	 * list; neither list is reloaded.
	 */
	private void showTab(boolean campaignsShown) {
		campaignsList.setVisibility(campaignsShown ? View.VISIBLE : View.GONE);
		recordsList.setVisibility(campaignsShown ? View.GONE : View.VISIBLE);
		campaignsTab.setTextColor(Color.parseColor(campaignsShown ? "#E71A19" : "#999999"));
		recordsTab.setTextColor(Color.parseColor(campaignsShown ? "#999999" : "#E71A19"));
	}

	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.history_tab_campaigns:
			showTab(true);
			break;
		case R.id.history_tab_records:
			showTab(false);
			break;
		default:
			break;
		}
	}
}
