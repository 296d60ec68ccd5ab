// Stand-in for the umeng social SDK (not served): the activity the sign-in/share client calls back;
// with no such client here it has nothing to hand on and closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Closes at once without reading its intent, unlike umeng's activity, which passes the
		// WeChat response to the SDK.
		finish();
	}
}
