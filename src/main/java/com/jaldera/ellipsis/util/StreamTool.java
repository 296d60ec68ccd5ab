/*
 * Copies a stream into a byte array in 1 KB chunks until the end of the stream, then closes the
 * stream, so the caller cannot reuse it afterwards.
 */
package com.jaldera.ellipsis.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a stream to its end.
 */
public class StreamTool {

	public static byte[] read(InputStream inStream) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = inStream.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		inStream.close();
		return out.toByteArray();
	}
}
