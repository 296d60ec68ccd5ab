/*
 * Makes the superclass's network helper reachable under this package's name, taking a context at
 * construction.
 */
package com.jaldera.ellipsis.util;

import android.content.Context;

/**
 * The older tree's network helper: the jalvilin one, which takes the application's context itself.
 */
public class NetworkUtil extends com.jalvilin.util.NetworkUtil {

	public NetworkUtil(Context context) {
	}
}
