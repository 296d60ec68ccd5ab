package com.jaldera.ellipsis.downloadtext.util;

/**
 * The older tree's download sizes: android.os.DownloadUtils, as the app's adapters use it.
 */
public class DownloadUtils extends android.os.DownloadUtils {
}
