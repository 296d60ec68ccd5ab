// Stand-in for the xUtils library (not served): the body of a successful request.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		// Keeps only the result; xUtils's ResponseInfo also carries the status code and headers.
		this.result = result;
	}
}
