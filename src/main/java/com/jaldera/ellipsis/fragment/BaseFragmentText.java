package com.jaldera.ellipsis.fragment;

/**
 * The older tree's lazy-loading fragment base, joined to com.jalvilin.ui.fragment.BaseFragmentText.
 */
public abstract class BaseFragmentText extends com.jalvilin.ui.fragment.BaseFragmentText {
}
