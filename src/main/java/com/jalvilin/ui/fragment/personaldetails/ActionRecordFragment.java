/*
 * Shows the user's activity records in pages of limit rows, filtered by a campaign category chosen
 * from a row of labels. init requests the category list, and its answer adds one CampaignTypeItem
 * per category to campaginLayout and to views, in the same order. The label matching categoryId is
 * marked as chosen. getFlowRecord loads page page for categoryId on every onResume, on each change
 * of label and on the previous and next buttons. Each answer either replaces the list adapter or
 * shows the empty hint. The label callbacks rely on views and categoryId, which initWidget sets.
 */
package com.jalvilin.ui.fragment.personaldetails;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvilin.Interface.LabelOnTouchInterface;
import com.jalvilin.R;
import com.jalvilin.entity.CompaignCaegoryInfo;
import com.jalvilin.entity.FlowRecord;
import com.jalvilin.ui.adapter.ActionListAdapter;
import com.jalvilin.ui.fragment.BaseFragment;
import com.jalvilin.ui.widget.CampaignTypeItem;
import com.jalvilin.util.network.OkHttpClientManager;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

public class ActionRecordFragment extends BaseFragment{
    private static final String TAG = "ActionRecordFragment";
    //活动记录展示列表
    private ListView listView;
    private View mView;
    //流量记录的实体对象
    private FlowRecord info;
    //流量记录适配器
    private ActionListAdapter adapter;
    //展示数据条数
    private int limit = 5;
    private LinearLayout campaginLayout;
    //视图集合控件
    private List<View> views;
    //当前页数
    private int page;
    private TextView previousPage,nextPage,hint;

    //加载视图
    private LinearLayout loading;

    //当前选择类型
    private int categoryId;
    private CompaignCaegoryInfo caegoryInfo;
    @Override
    public void onNetChange() {

    }

    @Override
    public void onResume() {
        // Reloads the current page and category each time the fragment resumes, including the
        // first time it is shown.
        super.onResume();
        getFlowRecord();
    }

    @Override
    public View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        mView = inflater.inflate(R.layout.action_record_fragment,container,false);
        getCampaignType();
        return mView;
    }

    @Override
    public void initWidget() {
        views = new ArrayList<View>();
        page = 1;
        categoryId = 5;
        listView = (ListView)mView.findViewById(R.id.action_listView);
        loading = (LinearLayout) mView.findViewById(R.id.loading);
        campaginLayout = (LinearLayout)mView.findViewById(R.id.campagin_type);
        previousPage = (TextView)mView.findViewById(R.id.previous_page);
        nextPage = (TextView)mView.findViewById(R.id.next_page);
        hint = (TextView)mView.findViewById(R.id.text_hint);

        previousPage.setOnClickListener(this);
        nextPage.setOnClickListener(this);

    }

    @Override
    public void initData() {

    }

    /**
     * 获取数据接口选择的种类
     */
    public void getCampaignType(){
        String path = "http://m.portal.example/1.b.1/categories/campaign";
        Log.i(TAG,"path="+path);
        OkHttpClientManager.getAsyn(path, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response, int type) {
                if(type==1){
                    Gson gson = new Gson();
                    caegoryInfo = gson.fromJson(response, CompaignCaegoryInfo.class);
                    for(int i=0; i<caegoryInfo.getData().size(); i++){
                        CompaignCaegoryInfo.DataEntity dataEntity = caegoryInfo.getData().get(i);
                        boolean isChoice = false;
                        // Pre-selects the label whose id equals the current categoryId.
                        if(dataEntity.getCategoryId() == categoryId)
                            isChoice = true;
                        CampaignTypeItem typeItem = new CampaignTypeItem(getActivity(),isChoice,new LabelOnTouchInterface() {
                            @Override
                            public void OnTouch(int id) {
                                Log.i(TAG,"id="+id);
                                // Tapping the label already chosen does nothing. A new label
                                // resets to page 1, swaps the list for the loading view and greys
                                // every other label before loading.
                                if(categoryId != id){
                                    categoryId = id;
                                    page = 1;
                                    loading.setVisibility(View.VISIBLE);
                                    listView.setVisibility(View.GONE);
                                    for(int i=0; i<caegoryInfo.getData().size(); i++){
                                        if(id!=caegoryInfo.getData().get(i).getCategoryId()){
                                            // views.get(i) matches getData().get(i) because the
                                            // outer loop filled views in data order.
                                            CampaignTypeItem typeItem = (CampaignTypeItem)views.get(i);
                                            typeItem.setTextColor("#999999");
                                        }

                                    }
                                    getFlowRecord();
                                }
                            }
                        });
                        views.add(typeItem);
                        typeItem.setData(dataEntity);
                        campaginLayout.addView(typeItem);
                    }
                }
            }
        });
    }

    /**
     * 获取服务器数据
     */
    public void getFlowRecord(){
        String path;
        // With categoryId 5, page 2 and limit 5, the URL ends in categoryId=5&page=2&limit=5.
        if(categoryId>0)
            path ="http://m.portal.example/1.b.1/record/index?categoryId="+categoryId+"&page="+page+"&limit="+limit;
        else
            path ="http://m.portal.example/1.b.1/record/index?page="+page+"&limit="+limit;
        Log.i(TAG,"path=" + path);
        OkHttpClientManager.getAsyn(path, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
                // On error the loading view hides and a toast appears. The list's visibility and
                // content stay as they were.
                loading.setVisibility(View.GONE);
                Toast.makeText(getActivity(),"加载数据失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int type) {
                // Answers with any other type change nothing on screen.
                if(type==1){
                    Gson gson = new Gson();
                    info = null;
                    info = gson.fromJson(response, FlowRecord.class);

                    // A non-empty page gets a fresh adapter in place of the old one. An empty page
                    // hides the list and shows the hint.
                    if(info.data.size()>0){
                        loading.setVisibility(View.GONE);
                        hint.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        adapter = new ActionListAdapter(getActivity(),info.data);
                        listView.setAdapter(adapter);
                        listView.invalidate();
                    }else {
                        loading.setVisibility(View.GONE);
                        hint.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }



    @Override
    public void widgetClick(View v) {
        switch (v.getId()){
            case R.id.previous_page:
                // On page 1 the button only shows a toast and makes no request.
                if(page ==1){
                    Toast.makeText(getActivity(),"目前是第一页",Toast.LENGTH_SHORT).show();
                    break;
                }
                page--;
                getFlowRecord();
                break;
            case R.id.next_page:
                // There is no upper bound here. A page past the end comes back empty and shows the
                // hint, while page stays raised.
                page++;
                getFlowRecord();
                break;
        }
    }


}
