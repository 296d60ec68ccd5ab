package com.jaldera.ellipsis.activity;

/**
 * 旧版的好友榜界面：与 com.jalvilin.ui.activity.FriendSituationActivity 相同
 */
public class FriendSituationActivity extends com.jalvilin.ui.activity.FriendSituationActivity {
}
