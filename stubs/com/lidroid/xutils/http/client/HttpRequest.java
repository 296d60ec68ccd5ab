// Stand-in for the xUtils library (not served): the request methods HttpUtils sends.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		/**
		 * Only GET and POST; xUtils also lists PUT, DELETE and more.
		 */
		GET, POST
	}
}
