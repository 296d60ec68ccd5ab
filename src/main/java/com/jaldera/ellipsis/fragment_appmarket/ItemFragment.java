/*
 * Shows one paged list of app items. The list URL ("arg") and list type ("type") come from the
 * fragment arguments. Each fetch, on creation and on every pull-up load-more, first requests an
 * access token through HttpUtil's GET and saves it when the code is 200. It then requests the page
 * URL with "&page=N" through ConnectService, whether or not the token call worked. New items are
 * appended to a shared list, and the handler draws that list with the ranking adapter or the plain
 * one. The page counter goes up before each load-more and goes back down when a fetch fails.
 */
package com.jaldera.ellipsis.fragment_appmarket;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.jalvilin.R;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.jaldera.ellipsis.adapter.AppMarketAdapter;
import com.jaldera.ellipsis.adapter.AppRanMarketAdapter;
import com.jaldera.ellipsis.constant.ConstantHttpUrl;
import com.jaldera.ellipsis.fragment.BaseFragmentText;
import com.jaldera.ellipsis.model.Accesstoken;
import com.jalvilin.entity.AppInfo;
import com.jalvilin.entity.AppMarketItem;
import com.jaldera.ellipsis.util.SafePreference;
import com.jaldera.ellipsis.util.network.ConnectService;

import java.util.ArrayList;
import java.util.List;

public class ItemFragment extends BaseFragmentText {

   public  Context mContext = getActivity() ;
   private AppInfo appInfo;
   ListView mlistview;
   private AppMarketAdapter appMarketAdapter;
   private AppRanMarketAdapter appRanMarketAdapter;
   
    private TextView app_name;
    private TextView app_info;
    private ImageView ad_image;
    private Button   mDownload;
    private XRefreshView refreshView;
   View mrootView;
   private boolean isPrepared;
   public boolean mHasLoadedOnce = false;
   /**
    * Number of the most recently requested page, starting at 1.
    */
   private int  page=1;
   String type ="";
   String apppath="";
   
   /**
    * Holds the items of every page loaded so far. The adapters are always given this whole list,
    * not just the newest page.
    */
   private List<AppMarketItem> appMarketItems =new ArrayList<AppMarketItem>();
   private LinearLayout   loading;
	/**
	 * what 1 means new items were appended. Type "2" renders with the ranking adapter, any other
	 * type with the plain one. what 2 (a failed or empty page) only ends the loading view.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:// 数据加载完成，刷新列表
				if(type.equals("2")){
					addViewRan();
				}else{
					addView();
				}
				break;
			case 2:
				loading.setVisibility(View.GONE);
				break;
				
			default:
				break;
			}
		};
	};
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
         Bundle savedInstanceState) {

	   mrootView = inflater.inflate(R.layout.item_app_list, container, false);
	   // Empties the list so a recreated view starts from an empty list.
	   appMarketItems.clear();
	   Bundle bundle= getArguments();
	   // The arguments must exist. type must be a non-null string, because the handler calls
	   // type.equals on it.
	   apppath=(String) bundle.getSerializable("arg");
	   type=(String) bundle.getSerializable("type");
	 
	   inintview(mrootView);
	    isPrepared = true;  
        mHasLoadedOnce = false;
        lazyLoad();
        // The first fetch always asks for page 1.
        page=1;
        getResource();
      return mrootView;
      
   }
   private void inintview(View v){
	   refreshView = (XRefreshView)v. findViewById(R.id.custom_view);
	   mlistview=(ListView) v. findViewById(R.id.app_list);
	   loading= (LinearLayout) v.findViewById(R.id.loading);
	   // Stays visible until the handler gets what 1 or what 2.
	   loading.setVisibility(View.VISIBLE);
	   setref();
   }
   private void setref(){
	   // Pull-down refresh is off and pull-up loading is on, so only onLoadMore starts a fetch.
	   refreshView.setPullRefreshEnable(false);
	    refreshView.setPullLoadEnable(true);
	    refreshView.setAutoRefresh(false);
	    refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
			
			@Override
			public void onRefresh() {

				// Only hides the refresh indicator after 2 seconds and reloads no data.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						refreshView.stopRefresh();
					}
				}, 2000); 

			}
			@Override
			public void onLoadMore() {
				// After page 1, this asks for page 2. If that fetch fails, page drops back to 1,
				// so the next load-more asks for page 2 again.
				page=page+1;
				getResource();



			}

			@Override
			public void onRelease(float direction) {
				super.onRelease(direction);
			}
		});
}
   private void getResource() {
	   // Ends the load-more indicator right away, before the request is sent.
	   refreshView.stopLoadMore();
	   com.jaldera.ellipsis.fragment_appmarket.HttpUtil http = com.jaldera.ellipsis.fragment_appmarket.HttpUtil.getInstance();
		// getdata runs from both callbacks, so the list still loads when the token request fails.
		http.sendGET(ConstantHttpUrl.tokenData(getActivity()), new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> result) {
				Gson gson = new Gson();
				Accesstoken token = gson.fromJson(result.result,Accesstoken.class);
				// When code is 200, token.data must be non-null.
				if(token!=null&&token.code==200){
					SafePreference.save(getActivity(), "accesstoken", token.data.accesstoken);
				}
				getdata();
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				System.out.println(arg1);
				getdata();
			}

		}, false, "正在加载...", null);
		// Set as soon as the token request is handed off, not when it finishes.
		mHasLoadedOnce =true ;
   }
   private void getdata(){
	   
	   // For example, apppath "x?id=1" with page 2 gives "x?id=1&page=2".
	   new ConnectService(getActivity(), apppath+"&page="+page, new Handler(){

			@Override
			public void handleMessage(Message message) {
				// what 1 carries the response body in obj. Any other value counts as a failed
				// page.
				if (message.what == 1) {
					Gson gson = new Gson();
					String result = (String) message.obj;
					appInfo = gson.fromJson(result, AppInfo.class);
					// A parsed AppInfo must have a non-null data list. Items are appended, so
					// earlier pages stay in the list.
					if(appInfo!=null&&appInfo.data.size()>0){
						appMarketItems.addAll(appInfo.data);
						 handler.sendEmptyMessage(1);
					}else{
						 // An empty or unreadable page leaves the list as it is and only shows a
						 // toast. Any exception from showing it is swallowed.
						 try {
								Toast.makeText(getActivity(), "无更多数据", Toast.LENGTH_SHORT).show();
							} catch (Exception e) {
								e.printStackTrace();
							}
						 handler.sendEmptyMessage(2);
					}
					
				} else {
					 // The failed page is asked again by the next load-more.
					 page=page-1;
					 handler.sendEmptyMessage(2);
				}
				super.handleMessage(message);
			}
		}).start();
   }
   /**
    * The first call creates the adapter over the shared list. Later calls set it on the list again
    * and pass it the whole list. Nothing is drawn while the list is empty.
    */
   private void addView(){
	   loading.setVisibility(View.GONE);
	   if(appMarketItems.size()>0){
	   if(appMarketAdapter==null){
		   appMarketAdapter= new AppMarketAdapter(appMarketItems, getActivity());
		   mlistview.setAdapter(appMarketAdapter);
	   }else{
		   mlistview.setAdapter(appMarketAdapter);
		   appMarketAdapter.setAllData(appMarketItems);
		   appMarketAdapter.notifyDataSetChanged();
	   }
	   }
   }

   /**
    * Same as addView, but uses the ranking adapter for type "2".
    */
   private void addViewRan(){
	   loading.setVisibility(View.GONE);
	   if(appMarketItems.size()>0){
	   if(appRanMarketAdapter==null){
		   appRanMarketAdapter= new AppRanMarketAdapter(appMarketItems, getActivity());
		   mlistview.setAdapter(appRanMarketAdapter);
	   }else{
		   mlistview.setAdapter(appRanMarketAdapter);
		   appRanMarketAdapter.setAllData(appMarketItems);
		   appRanMarketAdapter.notifyDataSetChanged();
	   }
	   }
   }
   @Override
	public void onResume() {
		// Only the plain adapter is refreshed here.
		if (appMarketAdapter != null) {
			appMarketAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}
   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
   }
@Override
protected void lazyLoad() {
	if (!isPrepared || !isVisible || mHasLoadedOnce) {  
        return;  
    }  
	
}  
   
}
