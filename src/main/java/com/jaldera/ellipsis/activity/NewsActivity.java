package com.jaldera.ellipsis.activity;

/**
 * The older tree's article screen: the jalvilin one.
 */
public class NewsActivity extends com.jalvilin.ui.activity.NewsActivity {
}
