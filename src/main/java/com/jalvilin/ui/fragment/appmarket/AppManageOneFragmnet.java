/*
 * Shows the download manager page: a list of running downloads above a list of completed ones,
 * each with its own adapter. The running-downloads adapter is also given the completed list, that
 * list's adapter and three layouts. While the view exists, the static mSizeManager points at this
 * fragment, so other code can ask it to reload through ansynHandlerSdcardSize. After each load,
 * the running list is resized to the full height of its rows.
 */
package com.jalvilin.ui.fragment.appmarket;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalvilin.R;
import com.jalvilin.ui.adapter.ComplteDownloadBaseAdapter;
import com.jalvilin.ui.adapter.DownloadBaseAdapter;
import com.jalvilin.ui.fragment.BaseFragmentText;

import java.io.Serializable;
import java.util.Map;

public class AppManageOneFragmnet extends BaseFragmentText {

    ListView mlist;

    ListView mCompltelist;
    View view;

    DownloadBaseAdapter adapterDown;
    LinearLayout down_data;
    LinearLayout run_task;
    LinearLayout complte_task;
    /** 正在显示的下载管理页（没有显示时为null），下载完成后由下载服务刷新 */
    public static AppManageOneFragmnet mSizeManager;

    /**
     * Stores map under "data". The cast to Serializable throws ClassCastException at runtime if
     * the map's class does not implement Serializable.
     */
    static AppManageOneFragmnet newInstance(Map<String, String> map) {
        AppManageOneFragmnet f = new AppManageOneFragmnet();
        Bundle args = new Bundle();
        args.putSerializable("data", (Serializable) map);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(
                R.layout.download, null
        );
        mlist = (ListView) view.findViewById(R.id.mlist);
        down_data = (LinearLayout) view.findViewById(R.id.down_data);
        run_task = (LinearLayout) view.findViewById(R.id.run_task);
        complte_task = (LinearLayout) view.findViewById(R.id.complte_task);
        mCompltelist = (ListView) view.findViewById(R.id.complte_list);
        ComplteDownloadBaseAdapter complteDownloadBaseAdapter = new ComplteDownloadBaseAdapter(getActivity(), mCompltelist);
        mCompltelist.setAdapter(complteDownloadBaseAdapter);
        adapterDown = new DownloadBaseAdapter(getActivity(), mlist, mCompltelist, complteDownloadBaseAdapter, run_task, complte_task, down_data);
        mlist.setAdapter(adapterDown);
        setListViewHeightBasedOnChildren(mlist);
        // Published only after every view and adapter is set, so code that reaches the page
        // through mSizeManager finds them ready.
        mSizeManager = this;
        return view;
    }

    /** 在主线程重新读取下载列表 */
    public void ansynHandlerSdcardSize() {
        // Needs onCreateView to have run, since view and adapterDown are set there. Each run
        // reloads, notifies and then resizes, because the row count, and so the needed height, may
        // change.
        view.post(new Runnable() {
            @Override
            public void run() {
                adapterDown.getDownloadData();
                adapterDown.notifyDataSetChanged();
                setListViewHeightBasedOnChildren(mlist);
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Cleared here so nothing calls ansynHandlerSdcardSize on a view that is being torn down.
        mSizeManager = null;
        super.onDestroyView();
    }

    @Override
    protected void lazyLoad() {

    }

    /**
     * Sets the height to the sum of the rows' measured heights plus one divider between each pair
     * of rows. For example, three 100 px rows with 2 px dividers give 300 + 2 × 2 = 304 px. A 0
     * spec is MeasureSpec.UNSPECIFIED, so each freshly built row reports its natural height.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {

            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));

        listView.setLayoutParams(params);


    }

    @Override
    public void onResume() {
        // Null until onCreateView has run.
        if (adapterDown != null) {
            adapterDown.notifyDataSetChanged();
        }
        super.onResume();
    }

}
