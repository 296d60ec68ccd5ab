/*
 * Helpers for recording user actions locally and uploading them, launching another installed app,
 * and checking whether today's sign-in is stored. recordUserHavior saves each action in HaviorDb
 * with the time, region and coordinates taken from Data. Once ten or more records exist and the
 * user is logged in, sendHavior posts them all as JSON. Only a callback tag of 1 clears the table,
 * so records from an unsuccessful upload stay stored for the next attempt.
 */
package com.jalvilin.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.jalvilin.app.JalvilinApplication;
import com.jalvilin.constant.Data;
import com.jalvilin.entity.Havior;
import com.jalvilin.storage.db.HaviorDb;
import com.jalvilin.storage.preferences.SavePreferences;
import com.jalvilin.util.network.OkHttpClientManager;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 常用工具封装
 */

public class CommonUtil {
	//记录用户操作信息
	public static void recordUserHavior(String tabId, String haviorId, int adId,Context context){
		HaviorDb db=new HaviorDb(context);
		// Region is province followed directly by city, and position is formatted as "(lon,lat)",
		// both read from static Data fields.
		db.addRecord(new Havior(tabId, haviorId, adId, DateUtil.getCurrentTime(), Data.province+Data.city, "("+Data.lontitude+","+Data.latitude+")"));
		List<Havior> lists=new ArrayList<Havior>();
		lists=db.getAll();					
		// Below ten rows, or while logged out, records keep accumulating; each later call with ten
		// or more rows sends the whole table again.
		if (lists.size()>=10&&SystemUtil.LoginState()) {
			sendHavior(lists,db,context);
		}
	}

	/**
	 * 向服务器发送用户行为信息
	 * @param lists
	 */
	public static void sendHavior(final List<Havior> lists, final HaviorDb db,Context context) {
		// The access token from the "UserInfo" preferences goes in the query string, and the body
		// carries the channel, version and record list.
		String path="https://m.app.example/1.b.1/havior?accesstoken="+SavePreferences.getString("accesstoken", "UserInfo");
		Map<String, Object>params=new HashMap<String, Object>();
		params.put("accessKey", SystemUtil.getChannel(JalvilinApplication.getContext()));
		params.put("version", SystemUtil.getVersion());
		params.put("haviors", lists);
		Gson gson=new Gson();
		String buffer=GsonInstrumentation.toJson(gson, params);
		Log.i("buffer11", buffer);
		OkHttpClientManager.postAsyn(path, new OkHttpClientManager.ResultCallback<String>() {
			
			@Override
			public void onResponse(String response, int tag) {
				Log.i("buffer11", response);
				// Only tag 1 deletes the stored records; other tags and onError leave the table as
				// it is.
				if (tag==1) {
					Log.i("buffer11", "1");
					db.deleteAllRecord();
				}
			}
			@Override
			public void onError(Request request, Exception e) {
			}
		}, buffer);		
	}

	/**
	 * 打开已安装的应用
	 */
	public static void startApp(String packageName) {
		Context context = JalvilinApplication.getContext();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		// getLaunchIntentForPackage returns null when the package has no launchable activity, and
		// in that case nothing happens.
		if (intent != null) {
			// NEW_TASK is needed because the application context, not an activity, starts the
			// intent.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	//判断今日是否签到
	public static boolean signToday() {
		Date date=new Date();
		String record=SavePreferences.getString("date", "SignRecord");
		// The key joins the raw Date fields without padding, with the year counted from 1900 and
		// the month from 0; year 124, month index 2 and day 1 give "12421". The stored "date" must
		// be written in the same form to match.
		String toady=date.getYear()+""+date.getMonth()+""+date.getDate();
		return record.equals(toady);
	}
	
}
