package com.jaldera.ellipsis.activity;

/**
 * 旧版的登录界面：注册和登录在同一个界面
 */
public class LoginActivity extends RegisterActivity {
}
