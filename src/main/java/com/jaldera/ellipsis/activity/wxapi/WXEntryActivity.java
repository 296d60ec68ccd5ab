package com.jaldera.ellipsis.activity.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/*
 * 微信客户端回调activity示例
 */
public class WXEntryActivity extends WXCallbackActivity {

}
