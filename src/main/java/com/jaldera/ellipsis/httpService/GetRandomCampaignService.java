/*
 * Requests campaigns with a GET to the same /campaigns/index path as GetCampaignsService, but can
 * send only limit, never categoryId, and turns the success string into CampaignInfo.
 */
package com.jaldera.ellipsis.httpService;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.jaldera.ellipsis.httpService.http.HttpCallBack;
import com.jalvilin.entity.CampaignInfo;
import com.jaldera.ellipsis.util.GsonUtils;

public class GetRandomCampaignService extends BaseServer {
	/**
	 * Left null, it is omitted and no limit parameter is sent.
	 */
	public String limit;

	@Override
	String getUrl() {
		return "/campaigns/index";
	}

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
