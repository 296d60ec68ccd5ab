/*
 * Shows the gift record list. RecordListActivity supplies all paging, scrolling and empty-hint
 * behaviour, and this subclass only gives the title, the record kind sent to the server, the row
 * adapter and how one page's JSON becomes items.
 */
package com.jalvilin.ui.activity;

import android.widget.BaseAdapter;

import com.google.gson.Gson;
import com.jalvilin.entity.CampaginRecord;
import com.jalvilin.ui.adapter.CampaignsGetDetailAdapter;

import java.util.List;

/**
 * 赠送记录：参加活动赠送的流量
 */
public class GiveRecordActivity extends RecordListActivity<CampaginRecord.CampaginItem> {

	@Override
	protected String title() {
		return "赠送记录";
	}

	@Override
	protected String type() {
		return "give";
	}

	@Override
	protected BaseAdapter adapter(List<CampaginRecord.CampaginItem> items) {
		return new CampaignsGetDetailAdapter(this, items);
	}

	@Override
	protected List<CampaginRecord.CampaginItem> parse(String response) {
		// A page is the data array of one CampaginRecord reply; the base class reads its size to
		// decide whether another page exists.
		return new Gson().fromJson(response, CampaginRecord.class).data;
	}
}
