/*
 * Checks whether a package has a running process. It walks the processes ActivityManager reports
 * and returns true at the first one named after the package or listing it among its packages.
 */
package com.jalvilin.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.Arrays;
import java.util.List;

/**
 * 判断应用是否正在运行
 */
public class AppRunningUtil {

	/**
	 * @return 有一个进程属于该包名时为true
	 */
	public static boolean AppRunning(Context context, String packageName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// A null list is treated the same as no match, giving false.
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				// Checking pkgList as well catches processes with their own names, such as
				// "pkg:remote", whose package list still holds "pkg".
				if (packageName.equals(process.processName)
						|| (process.pkgList != null && Arrays.asList(process.pkgList).contains(packageName))) {
					return true;
				}
			}
		}
		return false;
	}
}
