/*
 * Shows msg using the application context. On Lollipop and above it passes a duration of 0L to
 * MIUIToast; below that it passes 0 to the platform Toast, which equals Toast.LENGTH_SHORT.
 */
package com.jalvilin.util.toast;

import android.os.Build;
import android.widget.Toast;

import com.jalvilin.app.JalvilinApplication;

/**
 * Android 5.0 及以上使用 MIUIToast 显示，其余使用系统 Toast
 */
public class ToastUtil {
    public static void ToastShow(String msg) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MIUIToast.makeText(JalvilinApplication.getContext(), msg, 0L).show();
        } else {
            Toast.makeText(JalvilinApplication.getContext(), msg, 0).show();
        }
    }
}
