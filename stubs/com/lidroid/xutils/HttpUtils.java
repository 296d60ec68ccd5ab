// Stand-in for the xUtils library (not served): sends each request with HttpURLConnection on a
// background thread (so the JVM proxy settings apply) and calls the RequestCallBack on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {

	/**
	 * Requests run on an unbounded cached thread pool, whereas xUtils queues them on a small
	 * fixed-size pool.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final int connTimeout;
	private HttpClient httpClient;

	public HttpUtils(int connTimeout) {
		this.connTimeout = connTimeout;
	}

	/** Callers may keep this client; the requests themselves go through HttpURLConnection. */
	public HttpClient getHttpClient() {
		if (httpClient == null) {
			httpClient = new DefaultHttpClient();
		}
		return httpClient;
	}

	public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
		send(method, url, null, callBack);
	}

	public <T> void send(final HttpRequest.HttpMethod method, final String url,
			final RequestParams params, final RequestCallBack<T> callBack) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final String body = execute(method, url, params);
					mainHandler.post(new Runnable() {
						@Override
						@SuppressWarnings("unchecked")
						public void run() {
							callBack.onLoading(body.length(), body.length(), false);
							callBack.onSuccess(new ResponseInfo<T>((T) body));
						}
					});
				} catch (final HttpException e) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, e.getMessage());
						}
					});
				}
			}
		});
	}

	private String execute(HttpRequest.HttpMethod method, String url, RequestParams params)
			throws HttpException {
		String charset = params != null ? params.getCharset() : "UTF-8";
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(params != null ? params.getQueryUrl(url) : url).openConnection();
			conn.setConnectTimeout(connTimeout);
			conn.setReadTimeout(connTimeout);
			conn.setRequestMethod(method.name());
			if (method == HttpRequest.HttpMethod.POST) {
				conn.setDoOutput(true);
				if (params != null) {
					params.writeBody(conn);
				} else {
					conn.getOutputStream().close();
				}
			}
			int code = conn.getResponseCode();
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			String text = in == null ? "" : read(in, charset);
			if (code >= 300) {
				// For a status of 300 or more, the exception message is the response body when
				// there is one, and only otherwise the status message; xUtils always uses the
				// status line's reason phrase.
				throw new HttpException(code, text.length() > 0 ? text : conn.getResponseMessage());
			}
			return text;
		} catch (IOException e) {
			throw new HttpException(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String read(InputStream in, String charset) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return bytes.toString(charset);
	}
}
