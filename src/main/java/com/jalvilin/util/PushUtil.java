/*
 * Fetches a push alias and tag list from the server and registers them with JPush. getTagAndAlias
 * stores the context in static mContext and sends an asynchronous GET; on success it passes the
 * raw tags string to setTag and the alias to setAlias, which validate the values and post a
 * message to the static Handler. The handler calls JPushInterface with mContext and one of the two
 * callbacks. Those callbacks re-post the same message after 60 seconds when JPush reports code
 * 6002 and a network is connected, so mContext must be set before any message is handled.
 */
package com.jalvilin.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.jalvilin.util.network.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用来给用户设置tag和alias的工具类
 */
public class PushUtil {
	private static final String TAG = "PushUtil";
	private static final int MSG_SET_ALIAS = 1001;
	private static final int MSG_SET_TAGS = 1002;
	private static Context mContext;

	/**
	 * A Handler built without a Looper binds to the looper of the thread that initialises this
	 * class, so every JPush call is made on that thread.
	 */
	private static final Handler mHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				String str = (String) msg.obj;
				Log.d(TAG, "Set alias in handler."+str);
				JPushInterface.setAlias(mContext, str, mAliasCallback);
				break;

			case MSG_SET_TAGS:
				Log.d(TAG, "Set tags in handler.");
				JPushInterface.setTags(mContext, (Set<String>)msg.obj, mTagsCallback);
				break;

			default:
				Log.i(TAG, "Unhandled msg - " + msg.what);
			}
		}
	};


	/**
	 * 获取推送用户的tag和alias
	 */
	public static void getTagAndAlias(Context context){

  		mContext = context;

		//请求到的tag和alias
		String path = "http://m.service.example/1.b.1/push";

		OkHttpClientManager.getAsyn(path, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				e.printStackTrace();
			}
			@Override
			public void onResponse(String result,int status) {

				if(status==1){

					Log.i(TAG, "result=" + result);

					try {
						// data is read as a plain Object and re-parsed from its string form, which
						// works whether it arrives as a nested object or as a JSON string; a
						// missing alias or tags key throws JSONException and neither is set.
						Object msgObject = JSONObjectInstrumentation.init(result).get("data");
						JSONObject dataJson = JSONObjectInstrumentation.init(msgObject.toString());
						String alias=dataJson.getString("alias");
						String tags = dataJson.getString("tags");
						// Tags go first, but both calls only enqueue handler messages.
						setTag(tags,mContext);
						setAlias(alias,mContext);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		});

	}

	//为推送用户设置tag
	public static void setTag(String tags,Context context ){

		// 检查 tag 的有效性
		if( !TextUtils.isEmpty(tags) ){
			// Expects an array literal such as ["a1b2","vip"]: the outer brackets are dropped, the
			// rest is split on commas, and each item loses its surrounding quotes.
			final String newTags = tags.substring(1, tags.length() - 1);
			Log.i(TAG, "tags=" + newTags);
			String[] sArray = newTags.split(",");
			// LinkedHashSet keeps server order and drops duplicate tags; the set is still sent
			// even if every item was skipped and it is empty.
			Set<String> tagSet = new LinkedHashSet<String>();
			for (String sTagItme : sArray) {
				// Items of three characters or fewer are skipped, so a one-character quoted tag
				// such as "x" is dropped; a single invalid tag aborts the whole call with a toast
				// and nothing is sent.
				if(sTagItme.length()>3){
					sTagItme = sTagItme.substring(1,sTagItme.length()-1);
					Log.i(TAG, "sTagItme=" + sTagItme);
					if (!isValidTagAndAlias(sTagItme)) {
						Toast.makeText(context, "tag格式有误", Toast.LENGTH_SHORT).show();
						return;
					}
					tagSet.add(sTagItme);
				}
			}
			//调用JPush API设置Tag
			mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));
		}
	}

	//给推送用户设置alias
	public static void setAlias( String alias,Context context) {

		// 检查 alias 的有效性
		if (!TextUtils.isEmpty(alias)){
			// A null or empty alias is ignored without a message; an invalid one shows a toast and
			// is not sent.
			if (!isValidTagAndAlias(alias)) {
				Toast.makeText(context, "alias格式有误", Toast.LENGTH_SHORT).show();
				return;
			}
			// 调用JPush API设置Alias
			mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
		}
	}


	// 校验Tag和Alias的格式
	public static boolean isValidTagAndAlias(String s) {
		Pattern p = Pattern.compile("^[\\u4E00-\\u9FA50-9a-zA-Z_@!#$&*+=.|￥¥]+$");
		Matcher m = p.matcher(s);
		return m.matches();
	}

	private static final TagAliasCallback mTagsCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			case 0:
				String logs = "Set tag success";
				Log.i(TAG, logs);
				break;

			// Code 6002, which the log treats as a timeout, re-queues the same tag set after 60000
			// ms when a network is connected; a retry that gets 6002 again schedules another, and
			// all other codes are only logged.
			case 6002:
				logs = "Failed to set tags due to timeout. Try again after 60s.";
				Log.i(TAG, logs);
				if (NetworkUtil.isNetworkAvailable()) {
					mHandler.sendMessageDelayed(
							mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);
				} else {
					Log.i(TAG, "No network");
				}
				break;

			default:
				logs = "Failed with errorCode = " + code;
				Log.e(TAG, logs);
			}

		}

	};



	private static final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			Log.i(TAG, "code=" + code);
			switch (code) {
			case 0:
				String logs = "Set alias success";
				Log.i(TAG, logs);
				break;
			// Same retry rule as for tags, re-posting the alias that JPush hands back to this
			// callback.
			case 6002:
				logs = "Failed to set alias due to timeout. Try again after 60s.";
				Log.i(TAG, logs);
				if (NetworkUtil.isNetworkAvailable()) {
					mHandler.sendMessageDelayed(
							mHandler.obtainMessage(MSG_SET_ALIAS, alias),
							1000 * 60);
				} else {
					Log.i(TAG, "No network");
				}
				break;
			default:
				logs = "Failed with errorCode = " + code;
				Log.e(TAG, logs);
			}
		}
	};

	public static void showToast(final String toast, final Context context){

		new Thread(new Runnable() {
			@Override
			public void run() {
				// A toast needs a Looper on its thread, so this new thread prepares one and then
				// loop() blocks to process the toast's messages.
				Looper.prepare();
				Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
				Looper.loop();
			}
		}).start();

	}
	
}
