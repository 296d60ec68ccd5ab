/*
 * Makes the superclass's loading dialog reachable under this package, passing the context through
 * unchanged.
 */
package com.jaldera.ellipsis.widget.dialog;

import android.content.Context;

/**
 * 旧版的加载中对话框，与 com.jalvilin.ui.widget.dialog.DialogLoading 相同
 */
public class DialogLoading extends com.jalvilin.ui.widget.dialog.DialogLoading {

	public DialogLoading(Context context) {
		super(context);
	}
}
