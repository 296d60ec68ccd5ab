/*
 * Template for fragments: onCreateView runs init, initWidget and initData in that order and
 * returns the view from init, and every click this fragment listens to is passed on to
 * widgetClick.
 */
package com.jaldera.ellipsis.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvilin.receiver.NetBroadcastReceiver;

public abstract class BaseFragment extends Fragment implements View.OnClickListener,NetBroadcastReceiver.netEventHandler {
    /**
     * Root view returned by init, kept only for onCreateView to return; it is private, so a
     * subclass keeps its own reference to the view it inflates.
     */
    private View mView;

    public abstract View init(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState);

    public abstract void initWidget();

    public abstract void initData();

    public abstract void widgetClick(View v);

    @Override
    public void onClick(View v) {
        widgetClick(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        mView = init(inflater, container, savedInstanceState);
        initWidget();
        initData();
        return mView;
    }
}
