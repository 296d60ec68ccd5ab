/*
 * Sends GET or POST requests through HttpUtil and turns each JSON reply into a Handler message
 * according to its code field. startPost and startGet store the URL, parameters, context and
 * handler in fields. On a 403 reply, backResult fetches a new access token, and the instance
 * method getaccesstoken then replays the request from those fields. The static getaccesstoken only
 * refreshes the stored token.
 */
package com.jaldera.ellipsis.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.jaldera.ellipsis.constant.ConstantHttpUrl;
import com.jaldera.ellipsis.fragment_appmarket.HttpUtil;
import com.jaldera.ellipsis.model.Accesstoken;

import java.util.Map;

/**
 * 连接服务器处理类
 *
 */
public class HttpConnectManage {
	
	/**
	 * These are what values sent to the handler; they share numbers with STAR_GRT and STAR_POST
	 * but mean different things.
	 */
	public static int SERVER_SUCCESS=1;
	
	public static int SERVER_FAILURE=2;
	private Handler mHandler;
	private Context mContext;
	
	/**
	 * The request kind passed to backResult and getaccesstoken, so a token refresh knows which
	 * call to replay.
	 */
	public static int STAR_GRT = 1;
	public static int STAR_POST = 2;
	
	private Map<String, String> mRespamt;
	private String mUrl;

	/**
	 * http post
	 * @param url
	 * @param respamt
	 * @param context
	 * @param handler
	 */
	public void startPost(String url,final Map<String, String> respamt, final Context context,final Handler handler) {
		// Kept in fields because the token refresh replays the request most recently started on
		// this instance.
		mUrl=url;
		mRespamt=respamt;
		mContext=context;
		mHandler=handler;
		System.out.println(url);
		System.out.println(respamt.keySet().toString());
		HttpUtil http=HttpUtil.getInstance();
		http.tosendPOST(respamt, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> res) {
				System.out.println(res.result);
				backResult(res.result, handler, context,STAR_POST,true);
			}

			@Override
			public void onFailure(HttpException exception, String errorMessage) {
				System.out.println(errorMessage);
				backResult("", handler, context,STAR_POST,false);
			}
		}, false, "正在加载...");
	}
	
	/**
	 * http get
	 * @param context
	 * @param path
	 * @param handler
	 */
	public  void startGet(final Context context, final String path, final Handler handler) {
		mContext=context;
		mUrl=path;
		mHandler=handler;
		HttpUtil http = HttpUtil.getInstance();
		http.sendGET(path, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> result) {
				backResult(result.result, handler, context,STAR_GRT,true);
			}

			@Override
			public void onFailure(HttpException exception, String errorMessage) {
				System.out.println(errorMessage);
				backResult("", handler, context,STAR_GRT,false);
			}
		}, false, "正在加载...",null);
	}

	/**
	 * 处理返回数据
	 * @param res
	 * @param handler
	 * @param context
	 */
	private void backResult(String res,Handler handler,Context context,int type,
			boolean isSuccess) {
		Message msg = new Message();
	
		// Every successful reply is parsed as an Accesstoken and branched on code: 200 forwards
		// the raw text as SERVER_SUCCESS, and other codes send SERVER_FAILURE.
		if (isSuccess) {
			Gson gson = new Gson();
			Accesstoken accesstoken=gson.fromJson(res, Accesstoken.class);
			// On 403 the handler still receives this message, with what left at its default of 0,
			// while the refresh runs and later replays the request.
			if (accesstoken.code==403) {
				getaccesstoken(context,type);
				Toast.makeText(mContext, res+"正在重新获取",Toast.LENGTH_SHORT).show();
			}else if (accesstoken.code==200) {///成功
				msg.what=SERVER_SUCCESS;
				msg.obj=res;
			}else {
				msg.what=SERVER_FAILURE;
				msg.obj="获取失败";
			}
			
		}else{
			msg.what=SERVER_FAILURE;
			msg.obj="连接失败";
		}
		// A null handler drops the result silently.
		if (handler!=null) {
			handler.sendMessage(msg);
		}
	}
	
	
	/**
	 * 获取token，成功后重发原请求
	 * @param context
	 * @param type
	 */
	public  void getaccesstoken(final Context context,final int type) {
		HttpUtil http = HttpUtil.getInstance();
		http.sendGET(ConstantHttpUrl.tokenData(context), new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> result) {
				Gson gson = new Gson();
				Accesstoken accesstoken=gson.fromJson(result.result, Accesstoken.class);
				Toast.makeText(mContext, accesstoken.message, Toast.LENGTH_SHORT).show();
				if (accesstoken.code==200) {///成功
				// The new token is saved first. The POST replay reads it back into the stored
				// parameter map, replacing any earlier accesstoken entry, while the GET replay
				// resends the stored URL unchanged.
				SafePreference.save(context, "accesstoken", accesstoken.data.accesstoken);
				if (type==STAR_GRT) {
					startGet(mContext, mUrl, mHandler);
				}else if (type==STAR_POST) {
					mRespamt.put("accesstoken", SafePreference.getString(mContext, "accesstoken"));
					startPost(mUrl, mRespamt, mContext, mHandler);
				}
				}
			}

			@Override
			public void onFailure(HttpException exception, String errorMessage) {
				// A failed refresh only prints the error, so the original request is neither
				// replayed nor reported again.
				System.out.println(errorMessage);
			}
		}, false, "正在加载...",null);
	}
	
	
	
	/**
	 * 获取token
	 * @param context
	 */
	public static void getaccesstoken(final Context context) {
		HttpUtil http = HttpUtil.getInstance();
		http.sendGET(ConstantHttpUrl.tokenData(context), new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> result) {
				Gson gson = new Gson();
				Accesstoken accesstoken=gson.fromJson(result.result, Accesstoken.class);
				// Only saves the token; unlike the two-argument overload, it shows no toast and
				// replays nothing.
				if (accesstoken.code==200) {///成功
				SafePreference.save(context, "accesstoken", accesstoken.data.accesstoken);
				}
			}

			@Override
			public void onFailure(HttpException exception, String errorMessage) {
				System.out.println(errorMessage);
			}
		}, false, "正在加载...",null);
	}
}
