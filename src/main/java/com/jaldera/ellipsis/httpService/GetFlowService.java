/*
 * Posts to /record/take with adId, accesstoken and type, then reports the parsed GetFlowInfo or
 * the failure message to the ServiceCallBack.
 */
package com.jaldera.ellipsis.httpService;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.jaldera.ellipsis.httpService.http.HttpCallBack;
import com.jaldera.ellipsis.model.GetFlowInfo;
import com.jaldera.ellipsis.util.GsonUtils;

/**
 * 
 * 用于用户获取广告流量命令
 * 
 */
public class GetFlowService extends BaseServer {

	@Override
	String getUrl() {
		return "/record/take";
	}

	public String adId;
	public String accesstoken;
	public String type;

	public void getData(Context mContext,
			final ServiceCallBack<GetFlowInfo> callBack) {
		// Even with POST, these String fields go into the query string, because BaseServer adds
		// them with addQueryStringParameter.
		post(new HttpCallBack() {

			@Override
			public void onStart() {
				super.onStart();
				callBack.onStart();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				callBack.onSuccess((GetFlowInfo) GsonUtils.toObject((String) t,
						GetFlowInfo.class));
			}

			@Override
			public void onFailure(HttpException e, String strMsg) {
				super.onFailure(e, strMsg);
				callBack.onFail(strMsg);
			}

		});
	}

}
