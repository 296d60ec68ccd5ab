package com.jaldera.ellipsis.adapter;

/**
 * The older tree's carousel adapter: the jalvilin one.
 */
public class MYViewPagerAdapter extends com.jalvilin.ui.adapter.MYViewPagerAdapter {
}
