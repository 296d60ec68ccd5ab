/*
 * Lets the user draw one random campaign and shows the campaigns they have joined. A tap on the
 * action button shows a loading dialog and fetches the ad ids already taken into adIds, then posts
 * to handler, which runs getRandomFlow. That asks the campaign service for candidates, drops taken
 * ones and app campaigns whose app is installed, and shows one picked at random in mDialogGetFlow.
 * The more button fills the list from the local database and the server while the top panel slides
 * away; back-top slides it back.
 */
package com.jaldera.ellipsis.fragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jalvilin.R;
import com.jaldera.ellipsis.adapter.CampaignsAdapter;
import com.jaldera.ellipsis.httpService.GetRandomCampaignService;
import com.jaldera.ellipsis.httpService.ServiceCallBack;
import com.jaldera.ellipsis.model.CampaginsJoin;
import com.jalvilin.entity.CampaignInfo;
import com.jaldera.ellipsis.util.ShakeListener;
import com.jaldera.ellipsis.util.network.ConnectService;
import com.jaldera.ellipsis.widget.dialog.DialogInfo;
import com.jaldera.ellipsis.widget.dialog.DialogLoading;
import com.jalvilin.storage.db.CampaginsDb;
import com.jalvilin.ui.widget.dialog.DialogGetFlow;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampaignsFragment extends BaseFragment {

	private static final String TAG="CampaignsFragment"; 
	private Button btnMore;
	private View mView;
	private ListView campaignListView;
	private RelativeLayout campaignsTop;
	private Button btnTop;
	private RelativeLayout campaignsContent;
	private LinearLayout campaignsBottom;
	private ImageView leftImage;
	private ImageView rightImage;
	private Button getRedBagBtn;
	private ImageView campaignsShake;
	
	private DialogGetFlow mDialogGetFlow;
	private ShakeListener mShakeListener;
	
	private String path="http://m.service.example/1.b.1/api/v1/categories?type=2";
	private DialogLoading loading;
	/**
	 * Passed to mDialogGetFlow before each draw; set to 1 in initWidget.
	 */
	private int type;
	private int state=0;
	
	@Override
	public View init(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.campaigns_fragment, container, false);
		return mView;
	}

	@Override
	public void onNetChange() {
	}

	@Override
	public void initWidget() {
		
		type=1;
		btnMore=(Button) mView.findViewById(R.id.campaigns_more);
		btnTop=(Button) mView.findViewById(R.id.back_top);
		campaignsTop=(RelativeLayout) mView.findViewById(R.id.campaigns_top);
		campaignsBottom=(LinearLayout) mView.findViewById(R.id.campaigns_bottom);
		campaignsContent=(RelativeLayout) mView.findViewById(R.id.campaigns_content);
		leftImage=(ImageView) mView.findViewById(R.id.campaigns_top_left);
		rightImage=(ImageView) mView.findViewById(R.id.campaigns_top_right);
		getRedBagBtn=(Button) mView.findViewById(R.id.campaigns_action);
		campaignsShake=(ImageView) mView.findViewById(R.id.campaignsShake);
		campaignListView=(ListView) mView.findViewById(R.id.campaignListView);
		
		leftImage.setOnClickListener(this);
		rightImage.setOnClickListener(this);
		btnMore.setOnClickListener(this);
		getRedBagBtn.setOnClickListener(this);
		campaignsShake.setOnClickListener(this);
		btnTop.setOnClickListener(this);
		
		loading=new DialogLoading(getActivity());
		loading.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	
	@Override
	public void initData() {
		mShakeListener = new ShakeListener(getActivity());
		mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
			@Override
			public void onShake() {
				getRandomFlow();
			}
		});
		// Stopped as soon as it is made, so shaking draws nothing until the listener is started
		// again; onDestroy stops it once more.
		mShakeListener.stop();
		mDialogGetFlow=new DialogGetFlow(getActivity());
	}

	
	/**
	 * Rebuilds the list from scratch on each call: a new empty list and adapter are attached
	 * first, then one join request per stored campaign adds its item when its answer arrives, so
	 * items appear in answer order, not database order.
	 */
	private void getCampagins(){
		List<CampaginsDb.CampaginsHistory> lists;
		CampaginsDb mCampaginsDb=new CampaginsDb(getActivity());
		lists=mCampaginsDb.getAllCampagins();
		final List<CampaginsJoin> joins=new ArrayList<CampaginsJoin>();
		final CampaignsAdapter campaignsAdapter=new CampaignsAdapter(getActivity(), joins);
		campaignListView.setAdapter(campaignsAdapter);
		Log.i(TAG, lists.size()+"..");
		for(int i=0;i<lists.size();i++){
			final int adId=lists.get(i).adId;
			final String imageFile=lists.get(i).imageFile;
			String path="http://m.service.example/1.b.1/campaigns/join?adId="+adId;
			new ConnectService(getActivity(), path, new Handler(){
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					// Only what 1 is handled; any other answer leaves that campaign out. The
					// body's data field is parsed again as an object holding adId, startAt, endAt
					// and userCount, and a JSONException drops just that item.
					case 1:
						try {
							String result=(String) msg.obj;
							JSONObject jsonObject;
							jsonObject = new JSONObject(result);							
							result=jsonObject.getString("data");
							Log.i(TAG, "result="+result);
							JSONObject o=new JSONObject(result);
							CampaginsJoin campagins=new CampaginsJoin();
							campagins.adId=o.getInt("adId");
							campagins.startAt=o.getString("startAt");
							campagins.endAt=o.getString("endAt");
							campagins.userCount=o.getInt("userCount");
							campagins.ImageFile=imageFile;
							joins.add(campagins);
							campaignsAdapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					}
				}
			}).start();
		}
	}
	
	/**
	 * First step of a draw: clears adIds so ids from an earlier draw don't linger, then asks the
	 * server for the ids already taken.
	 */
	private void getCampaignsTaken(){
		// Shown here and dismissed in getRandomFlow's onSuccess or onFail.
		loading.show();
		String path="http://m.service.example/1.b.1/record/take";
		adIds.clear();
		Log.i(TAG, "adIds的大小为"+adIds.size());
		new ConnectService(getActivity(), path,1, new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					// sendEmptyMessage only queues the message, so when both handlers run on the
					// same looper, as on the main thread, the loop below fills adIds before
					// getRandomFlow reads it.
					handler.sendEmptyMessage(1);
					Log.i(TAG, msg.obj+"");
					String adIdResult=(String) msg.obj;
					try {
						JSONArray jsonArray=new JSONObject(adIdResult).getJSONArray("data");
						for(int i=0;i<jsonArray.length();i++){
							// Each element is read as an object with an int adId; a JSONException
							// ends the loop, and the draw goes ahead with the ids read so far.
							JSONObject tmp=(JSONObject) jsonArray.get(i);
							adIds.add(tmp.getInt("adId"));						
						}
					} catch (JSONException e) {			
						e.printStackTrace();
					}			
					break;
				default:
					// A list that could not be had (e.g. not logged in) excludes nothing; the draw
					// still runs and dismisses the loading dialog.
					handler.sendEmptyMessage(1);
					break;
				}
			}			
		}).start();
	}
	
	/**
	 * Ad ids the user has already taken, filled by getCampaignsTaken and read by filter to skip
	 * those campaigns.
	 */
	private List<Integer> adIds=new ArrayList<Integer>();
	/**
	 * Hop from the taken-ids request to the draw: message 1 runs getRandomFlow, other codes are
	 * ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				getRandomFlow();
				break;
			}
		}
	};
	/**
	 * Asks for candidate campaigns and shows one; does nothing while the dialog from an earlier
	 * draw is still open.
	 */
	private void getRandomFlow() {
		if(!mDialogGetFlow.isShowing()){
			GetRandomCampaignService getRandomCampaign=new GetRandomCampaignService();
			getRandomCampaign.getData(getActivity(), new ServiceCallBack<CampaignInfo>(getActivity()) {
				
				@Override
				public void onSuccess(CampaignInfo object) {
					super.onSuccess(object);
					loading.dismiss();
					
					// No answer object or an empty data list means nothing to claim, so an info
					// dialog is shown instead of a draw.
					if(object==null||object.getData().isEmpty()){
						final DialogInfo dialogInfo=new DialogInfo(getActivity());
						dialogInfo.setMsg("领取失败，已领取过流量！");
						dialogInfo.setPosBtn("知道了", new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialogInfo.dismiss();
							
							}
						});
						dialogInfo.show();
						
					}else{
						List<CampaignInfo.DataEntity> listEntities = new ArrayList<CampaignInfo.DataEntity>();
						List<CampaignInfo.DataEntity> listEntities2 = new ArrayList<CampaignInfo.DataEntity>();
						listEntities=object.getData();
						listEntities2=filter(listEntities);
						// Candidates existed but all were filtered out, so a short encouraging
						// toast is shown instead.
						if(listEntities2.size() == 0){
							Toast.makeText(getActivity(), "不要放弃，继续加油", Toast.LENGTH_SHORT).show();
						}else{
							Random rand = new Random();
							// Uniform pick over the survivors: with 3 left, nextInt(3) gives 0, 1
							// or 2, each equally likely.
							int randNum=rand.nextInt(listEntities2.size());
							CampaignInfo.DataEntity dataEntity=listEntities2.get(randNum);
							Log.i(TAG, "randNum="+randNum);
							mDialogGetFlow.setType(type);
							mDialogGetFlow.setData(dataEntity);
							mDialogGetFlow.show();
						}			
					}
				}
				// Keeps campaigns not yet taken; app campaigns only if the app isn't installed
				private List<CampaignInfo.DataEntity> filter(List<CampaignInfo.DataEntity> listEntities) {
					List<CampaignInfo.DataEntity> listEntities2 = new ArrayList<CampaignInfo.DataEntity>();
					for(int i=0;i<listEntities.size();i++){
						CampaignInfo.DataEntity tmp = listEntities.get(i);
						Log.i("filter", tmp.getAdId()+";;");
						boolean flag = false;
						Log.i("filter", adIds.size()+"");
						// Linear scan of adIds per candidate, so n candidates and m taken ids cost
						// n×m comparisons; the flag stays set once any id matches.
						for(Integer c:adIds){
							Log.i("filter", "c.adId="+c);
							if(c == tmp.getAdId()){
								flag = true;
							}
						}
						if(flag == false){
							// For triggerId 1 the clickUrl is read for a package name and the
							// campaign survives only if that package isn't installed; any other
							// untaken campaign survives as is.
							if(tmp.getTriggerId()==1 ){
								if(!isAppInstalled(tmp.getClickUrl()))
									listEntities2.add(tmp);
							}else{
								listEntities2.add(tmp);
							}
						}		
					}	
					return listEntities2;			
				}

				private boolean isAppInstalled(String clickUrl) {
					boolean exist = false;				
					// The package name is the text after the first "packageName=" up to any later
					// one, e.g. "...?packageName=com.example.app" gives "com.example.app".
					String ps = clickUrl.split("packageName=")[1];
					PackageInfo pi = null;
					try {
						// An uninstalled package throws NameNotFoundException, which is caught, so
						// pi stays null and the result is false.
						pi = getActivity().getPackageManager().getPackageInfo(ps, 0);
					} catch (PackageManager.NameNotFoundException e) {	
						e.printStackTrace();
					}				
					if(pi != null){
						exist = true;
					}				
					return exist;
				}

				// A failed request ends the draw like an empty answer: the loading dialog goes and
				// the same info dialog is shown.
				@Override
				public void onFail(String msg) {
					super.onFail(msg);
					loading.dismiss();
					final DialogInfo dialogInfo=new DialogInfo(getActivity());
					dialogInfo.setMsg("领取失败，已领取过流量！");
					dialogInfo.setPosBtn("知道了", new View.OnClickListener() {						
						@Override
						public void onClick(View v) {
							dialogInfo.dismiss();
						}
					});
					dialogInfo.show();
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mShakeListener.stop();
	}


	@Override
	public void widgetClick(View v) {
		// The action button starts a draw; the more and back-top buttons switch between the top
		// panel and the campaign list with a one-second slide.
		switch (v.getId()) {
		case R.id.campaigns_action:
			getCampaignsTaken();
			break;
		case R.id.campaigns_more:
			getCampagins();
			campaignListView.setVisibility(View.VISIBLE);
			AnimationSet animationSet=new AnimationSet(true);
			// Slides the top panel and the bottom bar up by the panel's height over 1000 ms; the
			// animation has no fill, so the panel is set GONE at the end to stay hidden.
			TranslateAnimation a1 = new TranslateAnimation(0, 0, 0, -campaignsTop.getHeight());
			a1.setDuration(1000);
			animationSet.addAnimation(a1);
			campaignsTop.startAnimation(a1);	
			campaignsBottom.startAnimation(a1);
			a1.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					campaignsTop.setVisibility(View.GONE);
				}
			});
			break;
		case R.id.back_top:
			// The panel is made visible before it slides from minus its height back into place;
			// the list is hidden only once the slide ends.
			campaignsTop.setVisibility(View.VISIBLE);
			AnimationSet animationSet2=new AnimationSet(true);
			TranslateAnimation a2 = new TranslateAnimation(0, 0, -campaignsTop.getHeight(), 0);
			a2.setDuration(1000);
			animationSet2.addAnimation(a2);
			campaignsTop.startAnimation(a2);	
			campaignsBottom.startAnimation(a2);
			a2.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					campaignListView.setVisibility(View.GONE);
				}
			});
			break;
		}
		
	}


}
