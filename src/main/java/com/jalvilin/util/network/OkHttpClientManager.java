/*
 * Every request goes through one lazily created OkHttpClient with 25-second connect and read
 * timeouts. The static getAsyn and postAsyn methods build the request, pass the URL through
 * withToken and hand it to deliver. deliver enqueues the request on OkHttp's threads and posts the
 * outcome back to the main looper. Callers therefore receive onError or onResponse on the UI
 * thread and may update views directly.
 */
package com.jalvilin.util.network;

import android.os.Handler;
import android.os.Looper;

import com.jalvilin.util.StringUtil;
import com.jalvilin.util.SystemUtil;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * OkHttp 请求管理类
 */
public class OkHttpClientManager {
    private OkHttpClient client;
    private Handler handler;
    /**
     * volatile makes a newly assigned instance visible to all threads.
     */
    private volatile static OkHttpClientManager manager;

    /**
     * The constructor is private, so getInstance is the only place a client and handler are made.
     */
    private OkHttpClientManager() {
        client = new OkHttpClient();
        client.setConnectTimeout(25, TimeUnit.SECONDS);
        client.setReadTimeout(25, TimeUnit.SECONDS);
        handler = new Handler(Looper.getMainLooper());
    }

    private static OkHttpClientManager getInstance() {
        // This is double-checked locking. The unlocked test spares later calls the lock, and the
        // second test inside the lock stops two threads that both saw null from each making a
        // client.
        if (manager == null) {
            synchronized (OkHttpClientManager.class) {
                if (manager == null) {
                    manager = new OkHttpClientManager();
                }
            }
        }
        return manager;
    }

    /**
     * 异步 GET
     */
    public static void getAsyn(String url, ResultCallback<?> callback) {
        getInstance().deliver(new Request.Builder().url(withToken(url)).build(), callback);
    }

    /**
     * 异步 POST 表单
     */
    public static void postAsyn(String url, ResultCallback<?> callback, Param... params) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        for (Param param : params) {
            // A null value is sent as an empty field rather than left out.
            builder.add(param.key, param.value == null ? "" : param.value);
        }
        // With no params, an empty body is sent instead of the builder's output, because a POST
        // request needs a body.
        RequestBody body = params.length == 0 ? RequestBody.create(null, new byte[0]) : builder.build();
        getInstance().deliver(new Request.Builder().url(withToken(url)).post(body).build(), callback);
    }

    /**
     * 异步 POST JSON 字符串
     */
    public static void postAsyn(String url, ResultCallback<?> callback, String bodyString) {
        // bodyString is sent as given under the JSON media type and is not checked.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), bodyString);
        getInstance().deliver(new Request.Builder().url(withToken(url)).post(body).build(), callback);
    }

    /**
     * 用户自己的数据（账号、头像、签到和福利、记录、流量、反馈、推送）的路径
     */
    private static final Pattern USER_PATHS = Pattern.compile("/1\\.b\\.1/(user|avatar|welfares|record|traffic|posts|push)\\b");

    /**
     * 已登录时，请求用户自己的数据带上用户的 accesstoken（已带上的不再重复）
     */
    private static String withToken(String url) {
        // All three tests must hold before the URL goes to StringUtil.dealPath with a null second
        // argument. Otherwise it is sent unchanged.
        return SystemUtil.LoginState() && USER_PATHS.matcher(url).find() && !url.contains("accesstoken=")
                ? StringUtil.dealPath(url, null) : url;
    }

    /**
     * 结果在主线程回调：onResponse 的 code 为 1 表示服务器成功返回，0 表示其他状态
     */
    @SuppressWarnings("unchecked")
    private void deliver(final Request request, final ResultCallback<?> callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Request req, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(req, e);
                    }
                });
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // string() reads the whole body on OkHttp's thread, keeping network reads off
                    // the main thread. The body can be read only once.
                    final String body = response.body().string();
                    // isSuccessful means a status from 200 to 299. The body is read for every
                    // status, so code 0 still comes with the server's text.
                    final int code = response.isSuccessful() ? 1 : 0;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ((ResultCallback<String>) callback).onResponse(body, code);
                        }
                    });
                } catch (IOException e) {
                    // A failure while reading the body reaches the caller as onError, the same as
                    // a connection failure.
                    onFailure(request, e);
                }
            }
        });
    }

    /**
     * T is not used when delivering: onResponse always receives the body as a String.
     */
    public static abstract class ResultCallback<T> {
        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(T response, int code);
    }

    /**
     * Holds one form field. A null value becomes an empty string in postAsyn.
     */
    public static class Param {
        String key;
        String value;

        public Param(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }
}
