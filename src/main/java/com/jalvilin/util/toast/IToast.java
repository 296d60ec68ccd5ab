/*
 * Fluent toast contract: the setters return an IToast so calls can be chained before show, and
 * cancel is the counterpart to show.
 */
package com.jalvilin.util.toast;

import android.view.View;

public interface IToast {

    public void show();

    public void cancel();

    public IToast setView(View view);

    public IToast setText(String info);

    public IToast setGravity(int gravity, int xOffset, int yOffset);

    public IToast setMargin(float horizontalMargin, float verticalMargin);
    
    public IToast setDuration(long duration);
}
