/*
 * Searches campaigns with a GET to /campaigns/search, turning the success string into CampaignInfo
 * and passing failures on as their message.
 */
package com.jaldera.ellipsis.httpService;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.jaldera.ellipsis.httpService.http.HttpCallBack;
import com.jalvilin.entity.CampaignInfo;
import com.jaldera.ellipsis.util.GsonUtils;

public class SearchCampaignsService extends BaseServer {
	// 请求的接口
	@Override
	String getUrl() {
		return "/campaigns/search";
	}

	// 扩展的元素
	public String accesstoken;
	/**
	 * All four fields are Strings, so page and limit are set as text such as "2"; any left null
	 * are not sent.
	 */
	public String keywords;
	public String page;
	public String limit;

	public void getData(Context mContext,
			final ServiceCallBack<CampaignInfo> callBack) {
		get(new HttpCallBack() {

			@Override
			public void onStart() {
				super.onStart();
				callBack.onStart();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				callBack.onSuccess((CampaignInfo) GsonUtils.toObject((String) t,
						CampaignInfo.class));
			}

			@Override
			public void onFailure(HttpException e, String strMsg) {
				super.onFailure(e, strMsg);
				callBack.onFail(strMsg);
			}

		});
	}

}
