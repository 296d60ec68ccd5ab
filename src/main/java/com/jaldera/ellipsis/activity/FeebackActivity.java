package com.jaldera.ellipsis.activity;

/**
 * 旧版的意见反馈界面：与 com.jalvilin.ui.activity.FeebackActivity 相同
 */
public class FeebackActivity extends com.jalvilin.ui.activity.FeebackActivity {
}
