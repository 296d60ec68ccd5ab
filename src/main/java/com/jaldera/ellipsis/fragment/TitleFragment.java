/*
 * Provides a title bar whose left image button shows a toast when clicked.
 */
package com.jaldera.ellipsis.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.jalvilin.R;

/**
 * 标题栏Fragment
 */
public class TitleFragment extends BaseFragment {
    private ImageButton mLeftMenu;
    private View view;
    @Override
    public View init(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        // The inflated view is cached, so later calls to init return the same view instead of
        // inflating again.
        if (view == null) {
            view = inflater.inflate(R.layout.title_fragment, container, false);
        }
        return view;
    }

    @Override
    public void initWidget() {
        // Depends on init having set view; clicks on the button reach widgetClick.
        mLeftMenu = (ImageButton) view.findViewById(R.id.id_title_left_btn);
        mLeftMenu.setOnClickListener(this);
    }

    @Override
    public void onNetChange() {
    }

    @Override
    public void initData() {
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left_btn:
                // The toast is built on the host activity.
                Toast.makeText(getActivity(),
                        "i am an ImageButton in TitleFragment ! ",
                        Toast.LENGTH_SHORT).show();
                break;
        }
    }


}
