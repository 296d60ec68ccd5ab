// Stand-in for the xUtils library (not served): the query string, form fields, files or raw body
// of a request, and how HttpUtils puts them on the connection.
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike xUtils, whose RequestParams gives HttpUtils an HttpEntity through getEntity(), this stub
 * writes the body straight onto an HttpURLConnection in writeBody.
 */
public class RequestParams {

	private String charset = "UTF-8";
	private String contentType;
	private HttpEntity bodyEntity;
	private final List<String[]> queryParams = new ArrayList<String[]>();
	private final List<String[]> bodyParams = new ArrayList<String[]>();
	private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

	public RequestParams() {
	}

	public RequestParams(String charset) {
		this.charset = charset;
	}

	/** The value goes into the URL as it is given. */
	public void addQueryStringParameter(String name, String value) {
		queryParams.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, File file) {
		fileParams.put(name, file);
	}

	/** The entity is then sent as the whole body, in place of the form fields. */
	public void setBodyEntity(HttpEntity bodyEntity) {
		this.bodyEntity = bodyEntity;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getCharset() {
		return charset;
	}

	/** The url with the query string parameters appended. */
	public String getQueryUrl(String url) {
		StringBuilder sb = new StringBuilder(url);
		for (String[] p : queryParams) {
			// Names and values are added without percent-encoding, unlike xUtils, whose HttpUtils
			// builds the URL with URIBuilder and so encodes them.
			sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(p[0]).append('=').append(p[1]);
		}
		return sb.toString();
	}

	/** Writes the body: the entity if set, else multipart when there are files, else a url-encoded form. */
	public void writeBody(HttpURLConnection conn) throws IOException {
		String type = contentType;
		if (bodyEntity != null) {
			if (type == null && bodyEntity.getContentType() != null) {
				type = bodyEntity.getContentType().getValue();
			}
			if (type != null) {
				conn.setRequestProperty("Content-Type", type);
			}
			OutputStream out = conn.getOutputStream();
			bodyEntity.writeTo(out);
			out.close();
		} else if (!fileParams.isEmpty()) {
			String boundary = "----" + System.nanoTime();
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			for (String[] p : bodyParams) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0]
						+ "\"\r\n\r\n" + p[1] + "\r\n").getBytes(charset));
			}
			for (Map.Entry<String, File> f : fileParams.entrySet()) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f.getKey()
						+ "\"; filename=\"" + f.getValue().getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(charset));
				InputStream in = new FileInputStream(f.getValue());
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				in.close();
				out.write("\r\n".getBytes(charset));
			}
			out.write(("--" + boundary + "--\r\n").getBytes(charset));
			out.close();
		} else {
			StringBuilder form = new StringBuilder();
			for (String[] p : bodyParams) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(p[0], charset)).append('=')
						.append(URLEncoder.encode(p[1] == null ? "" : p[1], charset));
			}
			conn.setRequestProperty("Content-Type", type != null ? type
					: "application/x-www-form-urlencoded; charset=" + charset);
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes(charset));
			out.close();
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (String[] p : bodyParams) {
			sb.append(sb.length() == 0 ? "" : "&").append(p[0]).append('=').append(p[1]);
		}
		return getQueryUrl("") + (sb.length() == 0 ? "" : " " + sb);
	}
}
