/*
 * Keeps static registries of open activities and running services so that AppExit can close the
 * whole app: it finishes every listed activity, empties the list, then pops and stops services
 * until the stack is empty.
 */
package com.jalvilin.app;

import android.app.Activity;
import android.app.Service;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 管理打开的界面和运行的服务，用于退出应用
 */
public class AppManager {

	public static Stack<Service> mServicesStack = new Stack<Service>();

	private static List<Activity> activityLists = new ArrayList<Activity>();

	/**
	 * Returns the live list rather than a copy, so callers add and remove activities through it
	 * directly.
	 */
	public static List<Activity> getActivityLists() {
		return activityLists;
	}

	/**
	 * 退出应用：关闭所有界面，停止所有服务
	 */
	public static void AppExit(Context context) {
		// Loops over a copy so that activityLists can change during finish() without breaking the
		// iteration.
		for (Activity activity : new ArrayList<Activity>(activityLists)) {
			activity.finish();
		}
		activityLists.clear();
		while (!mServicesStack.isEmpty()) {
			mServicesStack.pop().stopSelf();
		}
	}
}
