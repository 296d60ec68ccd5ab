package com.jaldera.ellipsis.httpService.http;

import com.lidroid.xutils.http.RequestParams;

/**
 * 对http请求的重封装
 * 
 */
public class HttpParams extends RequestParams {

}
