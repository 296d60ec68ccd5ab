/*
 * Shows a start screen with two choices, and both call SavePreferences.save with "first", false
 * and "First" before leaving it. The register button opens RegisterActivity with an "entry" extra
 * of 1. The skip button shows a loading dialog, opens MainActivity and finishes the host activity.
 * The dialog is dismissed when the fragment is destroyed.
 */
package com.jalvilin.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jalvilin.R;
import com.jalvilin.storage.preferences.SavePreferences;
import com.jalvilin.ui.activity.MainActivity;
import com.jalvilin.ui.activity.RegisterActivity;
import com.jalvilin.ui.widget.dialog.DialogLoading;

@SuppressLint("NewApi")
public class StarFragment extends Fragment implements View.OnClickListener {

    private Activity mActivity;
    private View view;
    private Button register_login;
    private TextView skip;
    private DialogLoading loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.start_fragment, container, false);
        init();
        return view;
    }

    /**
     * Runs from onCreateView after inflation, so view is already set; loading is created here, and
     * onDestroy relies on that when it dismisses it.
     */
    private void init() {
        mActivity = getActivity();
        loading = new DialogLoading(mActivity);
        register_login = (Button) view.findViewById(R.id.register_login);
        skip = (TextView) view.findViewById(R.id.start_skip_btn);


        register_login.setOnClickListener(this);
        skip.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.register_login:
                SavePreferences.save("first", false, "First");
                Intent intent = new Intent(mActivity, RegisterActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("entry", 1);
                intent.putExtras(bundle);
                startActivity(intent);
                break;

            case R.id.start_skip_btn:
                // The loading dialog stays up until onDestroy, which follows once
                // mActivity.finish() tears the activity down.
                loading.show();
                SavePreferences.save("first", false, "First");
                Intent main = new Intent(mActivity, MainActivity.class);
                startActivity(main);
                mActivity.finish();
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        loading.dismiss();
    }
}
