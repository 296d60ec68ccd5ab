package com.jalvilin.util.network;

import android.os.Handler;

import com.squareup.okhttp.OkHttpClient;

/**
 * OkHttp 请求管理类
 */
public class OKManager {
    private OkHttpClient client;
    private Handler handler;
    /**
     * volatile makes a newly assigned instance visible to all threads.
     */
    private volatile static OKManager manager;
}
