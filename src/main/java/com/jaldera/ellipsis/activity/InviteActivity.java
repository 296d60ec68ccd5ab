package com.jaldera.ellipsis.activity;

/**
 * 旧版的邀请好友界面：与 com.jalvilin.ui.activity.InviteActivity 相同
 */
public class InviteActivity extends com.jalvilin.ui.activity.InviteActivity {
}
