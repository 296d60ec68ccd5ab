/*
 * A fragment that lists the apps returned by SystemUtil.queryFilterAppInfo with the
 * FILTER_THIRD_APP filter. Each onResume starts a GetDataTask, which queries off the main thread
 * and hands the list to onPostExecute. That method creates the adapter on the first result and
 * replaces the adapter's data on later ones.
 */
package com.jalvilin.ui.fragment.appmarket;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalvilin.R;
import com.jalvilin.entity.AppManage;
import com.jalvilin.ui.adapter.AppUnistallAdapter;
import com.jalvilin.ui.fragment.BaseFragmentText;
import com.jalvilin.util.SystemUtil;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class AppManageTwoFragmnet extends BaseFragmentText {
    private ListView mlistview;
    Map<String, String> respame;
    AppUnistallAdapter appUnistallAdapter;
    /**
     * Static, so every instance shares one flag; onCreateView resets it to false.
     */
    public static boolean mHasLoadedOnce = false;//是否加载过数据
    private boolean isPrepared;//视图是否已创建

    static AppManageTwoFragmnet newInstance(Map<String, String> cureent) {
        AppManageTwoFragmnet fragment = new AppManageTwoFragmnet();
        Bundle args = new Bundle();
        // The map must be Serializable to go into the Bundle, which a HashMap is.
        args.putSerializable("data", (Serializable) cureent);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mrootView = inflater.inflate(R.layout.fragment_unintall, null);
        mlistview = (ListView) mrootView.findViewById(R.id.download_list);
        //标记视图已创建
        isPrepared = true;
        mHasLoadedOnce = false;
        lazyLoad();

        return mrootView;
    }

    private void setData() {

        new GetDataTask().execute();

    }

    /**
     * 异步获取已安装应用列表
     */
    private class GetDataTask extends AsyncTask<Void, Void, List<AppManage>> {

        @Override
        protected List<AppManage> doInBackground(Void... params) {

            return SystemUtil.queryFilterAppInfo(getActivity(), SystemUtil.FILTER_THIRD_APP);
        }

        @Override
        protected void onPostExecute(List<AppManage> result) {

            // No adapter yet means this is the first result for this ListView; later results reuse
            // appUnistallAdapter and only swap its data.
            if (mlistview.getAdapter() == null) {

                appUnistallAdapter = new AppUnistallAdapter(result, getActivity());
                mlistview.setAdapter(appUnistallAdapter);
            } else {
                appUnistallAdapter.setData(result);
                appUnistallAdapter.notifyDataSetChanged();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * 视图加载数据
     */
    @Override
    protected void lazyLoad() {
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }

    }

    @Override
    public void onResume() {
        // Runs on every resume, so the list is queried again each time the fragment comes back.
        setData();
        super.onResume();
    }
}
