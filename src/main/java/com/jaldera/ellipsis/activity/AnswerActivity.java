package com.jaldera.ellipsis.activity;

/**
 * 旧版的常见问题界面：与 com.jalvilin.ui.activity.AnswerActivity 相同
 */
public class AnswerActivity extends com.jalvilin.ui.activity.AnswerActivity {
}
