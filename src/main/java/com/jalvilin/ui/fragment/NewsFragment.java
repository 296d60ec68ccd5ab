/*
 * Shows a news screen with a row of six category tabs above a content area. Tapping a tab updates
 * categoryId, recolours the tab labels, creates that tab's child fragment the first time, and
 * swaps it into the news_contents container. The old fragment is hidden rather than removed, so
 * each tab keeps its views and state. init must run before initWidget, because initWidget and the
 * switching methods use mView and fm. getSource separately fetches the category list from the
 * server with an OkHttp GET and parses it into NewsTypeItem objects.
 */
package com.jalvilin.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blueware.agent.android.instrumentation.JSONArrayInstrumentation;
import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.jalvilin.R;
import com.jalvilin.entity.NewsTypeItem;
import com.jalvilin.receiver.NetBroadcastReceiver;
import com.jalvilin.ui.fragment.news.NewsEntertainmentFragment;
import com.jalvilin.ui.fragment.news.NewsGamesFragment;
import com.jalvilin.ui.fragment.news.NewsHotsFragment;
import com.jalvilin.ui.fragment.news.NewsSeekFragment;
import com.jalvilin.ui.fragment.news.NewsSocietyFragment;
import com.jalvilin.ui.fragment.news.NewsSportsFragment;
import com.jalvilin.util.network.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻 
 * */
@SuppressLint("NewApi")
public class NewsFragment extends BaseFragment {
	private final static String TAG = "NewsFragment";
    private View mView;
    /**
     * The child fragment currently shown in news_contents; switchContent hides whatever this
     * points to, so it must always reference the visible fragment.
     */
    private Fragment mContent;
    
    private NewsHotsFragment hotsFragment;
    private NewsGamesFragment gamesFragment;
    private NewsEntertainmentFragment entertainmentFragment;
    private NewsSeekFragment seekFragment;
    private NewsSportsFragment sportsFragment;
    /**
     * Holds a NewsSocietyFragment and is shown for tab 6, the finances row.
     */
    private NewsSocietyFragment financeFragment;
    
    private FragmentManager fm;
    
    //目录布局
    private LinearLayout hots;
    private LinearLayout games;
    private LinearLayout entertainments;
    private LinearLayout seeks;
    private LinearLayout sports;
    private LinearLayout finances;
    
    private TextView hotsTv;
    private TextView gamesTv;
    private TextView entertainmentsTv;
    private TextView seeksTv;
    private TextView sportsTv;
    private TextView financesTv;
    
    /**
     * Labels in tab order, so tab position p is at index p-1; changeTextColor relies on this
     * order.
     */
    private List<TextView> textViews;
    
    private String path = "http://m.flowapp.example/1.b.1/categories/news";
    
    /**
     * Set to 1 once getSource receives a response with state 1.
     */
    private int LoadStatic = 0;
    private List<NewsTypeItem> lists;
    /**
     * Selected tab, 1 to 6; it starts at 1 to match the hots fragment that setDefaultFragment
     * shows.
     */
    public int categoryId = 1 ;

	/**
	 * Each response with state 1 replaces lists with a new list filled from the "data" array; a
	 * JSONException partway through leaves the items parsed so far.
	 */
	private void getSource(){
		OkHttpClientManager.getAsyn(path, new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				e.printStackTrace();
			}

			@Override
			public void onResponse(String response,int state) {
				try {
					// Any state other than 1 is ignored and lists keeps its previous contents.
					if(state == 1){
						LoadStatic = 1;
						JSONObject job = JSONObjectInstrumentation.init(response);
						// "data" is read as a string and then parsed again as an array.
						String datas = job.getString("data");
						JSONArray myjsonArray = JSONArrayInstrumentation.init(datas);
						lists = new ArrayList<NewsTypeItem>();
						Log.i(TAG, "数据的大小"+myjsonArray.length());
						for ( int i = 0; i < myjsonArray.length(); i++ )
		                {
							// Each element must be a JSON object; the cast throws
							// ClassCastException otherwise.
							JSONObject obj = (JSONObject) myjsonArray.get(i);
							NewsTypeItem bean = new NewsTypeItem();
		                	bean.categoryId = obj.getInt("categoryId");
		                	bean.name = obj.getString("categoryName");
		                	bean.imgUrl = obj.getString("iconFile");
		                	bean.sort = obj.getInt("sort");
		            		
		                	lists.add(bean);
		                	Log.i(TAG, "添加了一个");
		                }
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onNetChange() {
		
	}

	@Override
	public View init(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.news_fragment, container, false);  
	    // Uses the child fragment manager so the tab fragments are nested inside this fragment.
	    fm = this.getChildFragmentManager();
		return mView;
	}

	@Override
	public void initWidget() {
		// Registers this fragment so onNetChange is called on network changes.
		NetBroadcastReceiver.mListeners.add(this);
		textViews = new ArrayList<TextView>();
		hots = (LinearLayout)mView.findViewById(R.id.news_top_hots);
		games = (LinearLayout)mView.findViewById(R.id.news_top_games);
		entertainments = (LinearLayout)mView.findViewById(R.id.news_top_entertainments);
		seeks = (LinearLayout)mView.findViewById(R.id.news_top_seeks);
		sports = (LinearLayout)mView.findViewById(R.id.news_top_sports);
		finances = (LinearLayout)mView.findViewById(R.id.news_top_finances);
		hotsTv = (TextView)mView.findViewById(R.id.news_top_hot_name);
		gamesTv = (TextView)mView.findViewById(R.id.news_top_games_name);
		entertainmentsTv = (TextView)mView.findViewById(R.id.news_top_entertainments_name);
		seeksTv = (TextView)mView.findViewById(R.id.news_top_seeks_name);
		sportsTv = (TextView)mView.findViewById(R.id.news_top_sports_name);
		financesTv = (TextView)mView.findViewById(R.id.news_top_finances_name);
		
		textViews.add(hotsTv);
		textViews.add(gamesTv);
		textViews.add(entertainmentsTv);
		textViews.add(seeksTv);
		textViews.add(sportsTv);
		textViews.add(financesTv);
		
		// Each row uses this fragment as its click listener, and clicks are told apart by the
		// row's view id.
		hots.setOnClickListener(this);
		games.setOnClickListener(this);
		entertainments.setOnClickListener(this);
		seeks.setOnClickListener(this);
		sports.setOnClickListener(this);
		finances.setOnClickListener(this);
		
        // The hots fragment must exist before setDefaultFragment, which calls isAdded on it.
        if (hotsFragment == null) {
        	hotsFragment = new NewsHotsFragment();
        }
        setDefaultFragment();
	}
	
    /**
     * Adds the hots fragment on the first call, or shows it if it is already added, without the
     * slide animation that switchContent uses, then records it in mContent so the next switch
     * hides it.
     */
    private void setDefaultFragment() {
        FragmentTransaction transaction = fm.beginTransaction();
        
        // A new placeholder makes the inequality below hold, so the hots branch always runs.
        mContent = new Fragment();
          if (mContent != hotsFragment) {
	          if (!hotsFragment.isAdded()) {// 先判断是否被add过
	        	  transaction.hide(mContent).add(R.id.news_contents, hotsFragment).commit(); // 隐藏当前的fragment，add下一个到容器中
	          } else {
	        	  transaction.hide(mContent).show(hotsFragment).commit(); // 隐藏当前的fragment，显示下一个
	          }
	          mContent = hotsFragment;
          }
         
    }
	
	/**
	 * Does nothing if the target is already shown. Otherwise one transaction hides the current
	 * fragment and either adds the target (first visit) or shows it. mContent is updated right
	 * away, even though commit applies the transaction later.
	 */
	public void switchContent(Fragment to) {
        if (mContent != to) {
            
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_right,
                    R.anim.slide_out_left);
            
            if (!to.isAdded()) {// 先判断是否被add过
            	transaction.hide(mContent).add(R.id.news_contents, to).commit(); // 隐藏当前的fragment，add下一个到容器中
            } else {
            	transaction.hide(mContent).show(to).commit(); // 隐藏当前的fragment，显示下一个
            }
            mContent = to;
            
        }
    }
	/**
	 * Highlights only the label at index position-1 and resets the rest to the default colour; for
	 * example, position 3 highlights index 2, entertainmentsTv. It then creates that tab's
	 * fragment if needed and switches to it. A position outside 1 to 6 resets every label and
	 * switches nothing.
	 */
	private void changeTextColor(int position){
		for(int i = 0;i<textViews.size();i++){
			if(position-1 == i){
				textViews.get(i).setTextColor(Color.parseColor("#E71A19"));
			}else{
				textViews.get(i).setTextColor(Color.parseColor("#333333"));
			}
		}
		switch (position) {
		case 1:
			if(hotsFragment == null){
				hotsFragment = new NewsHotsFragment();
			}
			Log.i(TAG, "1");
	        switchContent(hotsFragment);
			break;
		case 2:
			if(gamesFragment == null){
				gamesFragment = new NewsGamesFragment();
			}
			Log.i(TAG, "2");
	        switchContent(gamesFragment);
			break;
		case 3:
			if(entertainmentFragment == null){
				entertainmentFragment = new NewsEntertainmentFragment();
			}
	        switchContent(entertainmentFragment);
			break;
		case 4:
			if(seekFragment == null){
				seekFragment = new NewsSeekFragment();
			}
	        switchContent(seekFragment);
			break;
		case 5:
			if(sportsFragment == null){
				sportsFragment = new NewsSportsFragment();
			}
	        switchContent(sportsFragment);
			break;
		case 6:
			if(financeFragment == null){
				financeFragment = new NewsSocietyFragment();
			}
	        switchContent(financeFragment);
			break;
		default:
			break;
		}
	}

	@Override
	public void initData() {
	}

	/**
	 * Maps each row id to its position 1 to 6. Tapping the already selected tab is skipped, so it
	 * causes no recolouring or transaction.
	 */
	@Override
	public void widgetClick(View v) {
		switch (v.getId())
		{
		case R.id.news_top_hots:
			if(categoryId != 1){
				categoryId = 1;
				changeTextColor(categoryId);
			}
			break;
		case R.id.news_top_games:
			if(categoryId != 2){
				categoryId = 2;
				changeTextColor(categoryId);
			}
			break;
		case R.id.news_top_entertainments:
			if(categoryId != 3){
				categoryId = 3;
				changeTextColor(categoryId);
			}
			break;
		case R.id.news_top_seeks:
			if(categoryId != 4){
				categoryId = 4;
				changeTextColor(categoryId);
			}
			break;
		case R.id.news_top_sports:
			if(categoryId != 5){
				categoryId = 5;
				changeTextColor(categoryId);
			}
			break;
		case R.id.news_top_finances:
			if(categoryId != 6){
				categoryId = 6;
				changeTextColor(categoryId);
			}
			break;
		}
	}

}
