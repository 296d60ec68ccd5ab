/*
 * Gives fragments a fixed start-up order: onCreateView takes the root view from init, then calls
 * initWidget and initData before returning it, and each click this fragment receives as a listener
 * goes on to widgetClick. Being abstract, it leaves any methods of
 * NetBroadcastReceiver.netEventHandler to subclasses.
 */
package com.jalvilin.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvilin.receiver.NetBroadcastReceiver;

/**
 * 定义一个Fragment基类
 */
public abstract class BaseFragment extends Fragment implements
        View.OnClickListener, NetBroadcastReceiver.netEventHandler {

    private View mView;

    /**
     * 事件
     */
    @Override
    public void onClick(View v) {
        widgetClick(v);
    }

    /**
     * 返回Fragment的布局
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Subclasses inflate their layout in init, so by the time initWidget and initData run, the
        // views they look up already exist.
        mView = init(inflater, container, savedInstanceState);
        initWidget();
        initData();
        return mView;
    }

    /**
     * 初始化控件
     */
    public abstract View init(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState);

    /**
     * 初始化Widget
     */
    public abstract void initWidget();

    /**
     * 初始化数据
     */
    public abstract void initData();

    /**
     * 事件相关
     */
    public abstract void widgetClick(View v);

}
