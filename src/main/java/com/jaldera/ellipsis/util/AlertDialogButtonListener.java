/*
 * Callback contract for dialog button clicks, passing a key code and the originating dialog.
 */
package com.jaldera.ellipsis.util;

import android.content.DialogInterface;

import com.jalvilin.Interface.AlertDialogButtonInterface;

public interface AlertDialogButtonListener extends AlertDialogButtonInterface {
	public void onButtonClickListener(int keyCode,DialogInterface dialog);
}
