/*
 * Callback contract reporting which dialog button was pressed, with its dialog.
 */
package com.jalvilin.Interface;

import android.content.DialogInterface;

/**
 * 定义AlertDialog点击事件接口
 */
public interface AlertDialogButtonInterface {

    public void onButtonClickListener(int which, DialogInterface dialog);

}
