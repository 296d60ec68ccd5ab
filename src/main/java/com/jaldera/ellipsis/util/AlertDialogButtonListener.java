package com.jaldera.ellipsis.util;

import android.content.DialogInterface;

public interface AlertDialogButtonListener {
	/**
	 * Called with the dialog and a key code chosen by whoever shows it.
	 */
	public void onButtonClickListener(int keyCode,DialogInterface dialog);
}
