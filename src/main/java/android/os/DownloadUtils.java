/*
 * Formats byte counts as megabytes with two decimals. Locale.US keeps the dot as the decimal
 * separator on any device, so 524288 bytes always reads "0.50".
 */
package android.os;

import java.util.Locale;

/**
 * Sizes of a download in megabytes, as the download rows show them ("1.25" for 1310720 bytes).
 * An unknown size (below zero) shows as 0.
 */
public class DownloadUtils {

	public static String getTotalSize(long bytes) {
		return toMegabytes(bytes);
	}

	public static String getDownloadedSize(long bytes) {
		return toMegabytes(bytes);
	}

	private static String toMegabytes(long bytes) {
		return String.format(Locale.US, "%.2f", Math.max(bytes, 0) / 1024f / 1024f);
	}
}
