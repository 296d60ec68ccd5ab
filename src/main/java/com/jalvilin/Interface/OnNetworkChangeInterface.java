/*
 * Callback pair notified when network connectivity is gained or lost.
 */
package com.jalvilin.Interface;

/**
 * 网络状态改变接口
 */
public interface OnNetworkChangeInterface {

    public abstract void onNetWorkConnect();

    public abstract void onNetWorkDisConnect();


}
