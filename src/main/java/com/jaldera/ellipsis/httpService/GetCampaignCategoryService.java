/*
 * Fetches campaign categories with a GET to /categories/campaign, sending no parameters since
 * neither this class nor BaseServer declares public fields. Each event goes to the
 * ServiceCallBack; a success must deliver a String, which GsonUtils turns into
 * CompaignCaegoryInfo, and a failure passes on only its message.
 */
package com.jaldera.ellipsis.httpService;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.jaldera.ellipsis.httpService.http.HttpCallBack;
import com.jalvilin.entity.CompaignCaegoryInfo;
import com.jaldera.ellipsis.util.GsonUtils;

public class GetCampaignCategoryService extends BaseServer {
	@Override
	String getUrl() {
		return "/categories/campaign";
	}

	public void getData(Context mContext,
			final ServiceCallBack<CompaignCaegoryInfo> callBack) {
		get(new HttpCallBack() {

			@Override
			public void onStart() {
				super.onStart();
				callBack.onStart();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				callBack.onSuccess((CompaignCaegoryInfo) GsonUtils.toObject((String) t,
						CompaignCaegoryInfo.class));
			}

			@Override
			public void onFailure(HttpException e, String strMsg) {
				super.onFailure(e, strMsg);
				callBack.onFail(strMsg);
			}

		});
	}
}
