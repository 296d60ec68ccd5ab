/*
 * Fills RecordListActivity's hooks for the free-flow record list: the title text, the "free" type
 * key, a FreeRecordAdapter over the items, and Gson parsing of the reply into FreeRecord,
 * returning its data list.
 */
package com.jalvilin.ui.activity;

import android.widget.BaseAdapter;

import com.google.gson.Gson;
import com.jalvilin.ui.adapter.FreeRecordAdapter;

import java.util.List;

/**
 * 免流量记录：使用应用免掉的流量
 */
public class FreeRecordActivity extends RecordListActivity<FreeRecordActivity.FreeRecord.FreeItem> {

	@Override
	protected String title() {
		return "免流量记录";
	}

	@Override
	protected String type() {
		return "free";
	}

	@Override
	protected BaseAdapter adapter(List<FreeRecord.FreeItem> items) {
		return new FreeRecordAdapter(this, items);
	}

	@Override
	protected List<FreeRecord.FreeItem> parse(String response) {
		// Returns null when the reply has no data key, because Gson leaves the field unset.
		return new Gson().fromJson(response, FreeRecord.class).data;
	}

	/**
	 * record/index?type=free 返回的记录
	 */
	public static class FreeRecord {
		public List<FreeItem> data;

		public static class FreeItem {
			public String adName;
			/** 免掉的流量（M） */
			public int freeCount;
			/** yyyy-MM-dd HH:mm:ss */
			public String createAt;
		}
	}
}
