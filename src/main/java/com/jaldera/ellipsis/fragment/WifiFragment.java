package com.jaldera.ellipsis.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.jalvilin.R;
import com.jalvilin.Interface.OnNetworkChangeInterface;
import com.jalvilin.ui.adapter.WifiListAdapter;
import com.jaldera.ellipsis.constant.ConstantData;
import com.jalvilin.storage.db.WifiOperateDb;
import com.jalvilin.util.WifiAdmin;
import com.jalvilin.util.WifiConnect;
import com.jalvilin.util.WifiUtil;
import com.jalvilin.ui.view.RefreshableView;
import com.jalvilin.ui.widget.dialog.WifiConnDialog;
import com.jalvilin.ui.widget.dialog.WifiStatusDialog;

import java.util.ArrayList;
import java.util.List;

public class WifiFragment extends Fragment implements View.OnClickListener{
	
	private View view;
	
	private ListView lockListView;
	private WifiListAdapter mAdapter;
	private ToggleButton wifi_switch;
	private WifiManager wifiManager;
	private LinearLayout mLinearlView;
	private RelativeLayout mRelativeLayout;
	private Activity mActivity;
	private Button startWifiBtn;
	private RefreshableView refreshableView;
	/**
	 * 0 until linkAuto confirms a connection, then 1; linkAuto does nothing while it is 1.
	 */
	private int LinkState = 0;
	/**
	 * Index into list of the last clicked row; -1 means nothing has been clicked yet.
	 */
	private int ClickItem = -1;
	
	private List<ScanResult> list ;
	
	private WifiAdmin mWifiAdmin;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across calls, but init still runs every time and rebuilds
		// adapters and listeners.
		if (view == null) {
			view = inflater.inflate(R.layout.wifi_fragment, container, false);
		}
		mActivity = getActivity();
		init();
		return view;
	}
	
	
	/**
	 * 初始化
	 */
	private void init(){
		//初始化wifiList的数据
		list = new ArrayList<ScanResult>();
		initData();
		initView();
		initLayout();
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		mWifiAdmin = new WifiAdmin(mActivity);
		mAdapter = new WifiListAdapter(mActivity);
		ConstantData.mOperateWifiDate = new WifiOperateDb(mActivity);
	}
	
	/**
	 * 初始化View
	 */
	private void initView(){
		wifiManager = (WifiManager)mActivity.getSystemService(Context.WIFI_SERVICE);
		lockListView = (ListView) view.findViewById(R.id.wifi_lock_listview);
		lockListView.setAdapter(mAdapter);
		wifi_switch = (ToggleButton) view.findViewById(R.id.wifi_switch);
		mLinearlView = (LinearLayout)view.findViewById(R.id.wifi_state_open);
		mRelativeLayout = (RelativeLayout)view.findViewById(R.id.wifi_state_close);
		startWifiBtn = (Button)view.findViewById(R.id.startWifiBtn);
		refreshableView = (RefreshableView) view.findViewById(R.id.refreshable_view);
		// The switch starts in the radio's state, before its listener acts on changes.
		wifi_switch.setChecked(wifiManager.isWifiEnabled());
		//监听WIFI开关状态的改变,配合initLayout的使用
		wifi_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					Log.i("tag", "点击了1");
					wifi_switch.setBackgroundResource(R.drawable.framework_switch_turn_on);
					mLinearlView.setVisibility(View.VISIBLE);
					mRelativeLayout.setVisibility(View.GONE);
					openWifi();
				}else {
					wifi_switch.setBackgroundResource(R.drawable.framework_switch_turn_off);
					CloseWifi();
					mLinearlView.setVisibility(View.GONE);
					mRelativeLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		//打开WIFI
		startWifiBtn.setOnClickListener(this);
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				//更新数据
				try {
					// Read after the wait, so the rows tapped meanwhile are the ones shown.
					Thread.sleep(3000);
					list = wifiManager.getScanResults();
					// The handler re-sorts, drops empty SSIDs and pushes the list into mAdapter.
					handler.sendMessage(new Message());
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				refreshableView.finishRefreshing();
			}
		}, 0);
		//WIFI 列表点击事件
		lockListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 点击WIFILIST列表弹出输入密码框连接WIFI
				ClickItem = position;
				ScanResult scanResult = list.get(position);
				// A network that an earlier attempt left unconnected gets back the security string
				// that its marker replaced, so that its password is asked again.
				if (scanResult == marked && !mWifiAdmin.isConnect(scanResult)) {
					scanResult.capabilities = markedCapabilities;
				}
				String desc = "";
				String descOri = scanResult.capabilities;
				if (descOri.toUpperCase().contains("WPA-PSK")) {
                    desc = "WPA";
                }
                if (descOri.toUpperCase().contains("WPA2-PSK")) {
                    desc = "WPA2";
                }
                // Both flags give "WPA/WPA2". Any WPA or WPA2 PSK network goes to the password
                // dialog. Anything else (open, WEP, or a connected network whose capabilities
                // string shows "1" or "2") has an empty desc and goes to isConnectSelf.
                if (descOri.toUpperCase().contains("WPA-PSK") && descOri.toUpperCase().contains("WPA2-PSK")) {
                    desc = "WPA/WPA2";
                }
                if (desc.equals("")) {
					isConnectSelf(scanResult);
                }else {
                	isConnect(scanResult);
				}
			}
		});
	}
	
	/**
	 * 打开WIFI
	 */
	private void openWifi(){
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				list = wifiManager.getScanResults();
				handler.sendMessage(new Message());
			}
		}).start();
	}
	
	/**
	 * 初始化布局的显示
	 */
	private void initLayout(){
		if (wifiManager.isWifiEnabled()) {
			wifi_switch.setBackgroundResource(R.drawable.framework_switch_turn_on);
			mLinearlView.setVisibility(View.VISIBLE);
			mRelativeLayout.setVisibility(View.GONE);
			list = wifiManager.getScanResults();
			sortByLevel();//降序排序
			printlnList();
			Log.i("tag", "list的大小11"+list.size());
			// With results, a type 1 adapter replaces the empty one bound in initView.
			if (list.size() != 0) {
				lockListView.setAdapter(mAdapter = new WifiListAdapter(mActivity, list, 1));
				new ThreadLinkAuto().start();
			}
		}else {
			mLinearlView.setVisibility(View.GONE);
			mRelativeLayout.setVisibility(View.VISIBLE);
			wifi_switch.setBackgroundResource(R.drawable.framework_switch_turn_off);
		}
	}
	
	/**
	 * 打印List
	 */
    private void printlnList(){
    	for (int i = 0; i < list.size(); i++) {
			Log.i("tag","wifi名："+list.get(i).SSID+"类型"+list.get(i).capabilities);
		}
    }
	
	
	/**
	 * 降序排序 使用选择排序
	 */
	private void sortByLevel(){
		int pool ;
		//1.wifi值的排序
		if (list.size()!= 0) {
			// Selection sort, strongest signal first; for example, a level of -40 comes before
			// -70.
			for (int i = 0; i < list.size() - 1; i++) {
				pool = i;
				for (int j = i+1; j < list.size(); j++) {
					if (list.get(pool).level <list.get(j).level) {
						pool = j;
					}
				}
				ScanResult temp = list.get(i);
				list.set(i, list.get(pool));
				list.set(pool, temp);
			}
		}
		//2.去除“”的
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).SSID.equals("")) {
				list.remove(i);
				// Step back so the element that shifted into slot i is checked too; otherwise the
				// second of two adjacent empty SSIDs would survive.
				i--;
			}
		}
	}
	
	/**
	 * 如果用户点击某一项列表，那么就把点击的wifi放到显示的第一项
	 */
	private void sortByClick(){
		// Moves the clicked entry to index 0 and shifts entries 0..ClickItem-1 down one place,
		// keeping their order. For example, [A,B,C,D] with ClickItem 2 becomes [C,A,B,D].
		// ClickItem must be between 0 and list.size()-1; it then points at the entry's new place,
		// 0.
		ScanResult scanResult = list.get(ClickItem);
		ScanResult temp = list.get(0);
		for (int i = 0; i < ClickItem; i++) {
			ScanResult front = list.get(i+1);
			list.set(i+1, temp);
			temp = front;
		}
		list.set(0, scanResult);
		ClickItem = 0;
	}
	
	
	/**
	 * Every message, whatever its contents, triggers the same refresh.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			Log.i("tag", "list的大小"+list.size());
			sortByLevel();
			// An empty scan is shown too, so that no row is left to tap that the list no longer holds.
			mAdapter.setDatas(list);
			mAdapter.notifyDataSetChanged();
			if (list.size() != 0) {
				new ThreadLinkAuto().start();
			}
		}
	};
	//网络改变监听事件
	private OnNetworkChangeInterface mOnNetworkChangeListener = new OnNetworkChangeInterface() {
		@Override
		public void onNetWorkDisConnect() {
			getWifiListInfo();
		}
		@Override
		public void onNetWorkConnect() {
			getWifiListInfo();
		}
	};
	
	/**
	 * 内部类实现连接完成改变状态
	 */
	private WifiConnDialog.WifiConnectState mConnectState = new WifiConnDialog.WifiConnectState() {
		@Override
		public void finishConncet(int state) {
			// A value of -1 means no row was clicked, so there is no entry to mark.
			if (ClickItem !=  -1) {
				mark("2");
				Log.i("tag","finallyConnect");
			}
		}

		@Override
		public void StartConnet() {
			if (ClickItem !=  -1) {
				// The capabilities field is reused as a connection marker: "1" while connecting,
				// "2" once finished. mark keeps the security string that it replaces.
				mark("1");
				Log.i("tag","StartConnet");
				sortByClick();
				mAdapter = new WifiListAdapter(mActivity, list, 1);
				lockListView.setAdapter(mAdapter);
			}
		}
	};

	/** The entry that shows a marker, and the security string that the marker replaced. */
	private ScanResult marked;
	private String markedCapabilities;

	/** Marks the tapped entry; an entry marked before it gets its security string back. */
	private void mark(String state) {
		ScanResult r = list.get(ClickItem);
		if (r != marked) {
			if (marked != null) marked.capabilities = markedCapabilities;
			marked = r;
			markedCapabilities = r.capabilities;
		}
		r.capabilities = state;
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.startWifiBtn://打开WIFI
			// The switch's listener opens Wi-Fi and shows the list.
			wifi_switch.setChecked(true);
			break;

		default:
			break;
		}
		
	}
	/**
	 * 关闭WIFI设备
	 */
	private void CloseWifi(){
		if (wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(false);
			// The list is cleared only when Wi-Fi was on; otherwise it keeps its entries.
			list.clear();
		}
	}
	
	/**
	 * WLAN模式下使用
	 * 判断wifi状态
	 */
	private void isConnect(ScanResult scanResult){
		if (mWifiAdmin.isConnect(scanResult)) {
			// wifi已存在并且连接成功
			WifiStatusDialog mStatusDialog = new WifiStatusDialog(mActivity, R.style.PopDialog,
					scanResult, mOnNetworkChangeListener);
			mStatusDialog.show();
		} else {
			// 输入密码连接
			WifiConnDialog mDialog = new WifiConnDialog(mActivity, R.style.PopDialog,
					scanResult, mConnectState, mOnNetworkChangeListener);
			mDialog.show();
		}
	}
	
	/**
	 * WLAN模式下使用
	 * 未锁定的列表进入这边
	 */
	private void isConnectSelf(ScanResult scanResult){
		if (mWifiAdmin.isConnect(scanResult)) {
			// wifi已存在并且连接成功
			WifiStatusDialog mStatusDialog = new WifiStatusDialog(mActivity, R.style.PopDialog,
					scanResult, mOnNetworkChangeListener);
			mStatusDialog.show();
		} else {
			final boolean iswifi = mWifiAdmin.connectSpecificAP(scanResult);
			//延时3秒判断
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					//判断是否连接
					if (iswifi) {
						// Success is shown only if connectSpecificAP returned true and Wi-Fi is
						// connected after the 3 second wait.
						if(WifiUtil.isWifiConnect(mActivity)){
							Toast.makeText(mActivity, "连接成功！", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mActivity, "连接失败！", Toast.LENGTH_SHORT).show();
						}
					}else {
						Toast.makeText(mActivity, "连接失败！", Toast.LENGTH_SHORT).show();
					}
				}
			}, 3000);
		}
	}
	
	
	/**
	 * 重新扫描并更新wifi列表
	 */
	private void getWifiListInfo() {
		mWifiAdmin.startScan();
		List<ScanResult> tmpList = mWifiAdmin.getWifiList();
		// A null result empties the current list instead of replacing it, so list never becomes
		// null here.
		if (tmpList == null) {
			list.clear();
		} else {
			list = tmpList;
		}
		// The new list is shown, sorted as the handler sorts it, so that taps index what is shown.
		sortByLevel();
		mAdapter.setDatas(list);
		mAdapter.notifyDataSetChanged();
	}
	
	
	/**
	 * 自动连接数据库中保存过的wifi
	 */
	private void linkAuto() {
		if (LinkState == 0) {
			for (int i = 0; i < list.size(); i++) {
				// Checked only before each SSID, so once a connection succeeds no further SSIDs
				// are tried. The remaining saved rows for the current SSID are still read.
				if (LinkState == 1) {
					break;
				}
				
				// Recorded so that finishConncet marks the entry whose saved credentials were just
				// tried.
				ClickItem = i;
				Cursor mCursor = ConstantData.mOperateWifiDate.select(list.get(i).SSID);
				while (mCursor.moveToNext()) {
					String ssid = mCursor.getString(0).toString().trim();
					String password = mCursor.getString(1).toString().trim();
					WifiConnect.WifiCipherType type ;
					// The security string, also when a row before this one marked the entry.
					String capabilities = list.get(i) == marked ? markedCapabilities
							: list.get(i).capabilities;
					// "WPA" also matches WPA2, and it is tested before WEP, so any WPA flavour
					// wins.
					if (capabilities.toUpperCase().contains("WPA")) {
						type = WifiConnect.WifiCipherType.WIFICIPHER_WPA;
					}else if (capabilities.toUpperCase().contains("WEP")) {
						type = WifiConnect.WifiCipherType.WIFICIPHER_WEP;
					}else {
						type = WifiConnect.WifiCipherType.WIFICIPHER_NOPASS;
					}
					boolean bRet = mWifiAdmin.connect(ssid, password, type);
					if (bRet) {
						try {
							Thread.sleep(3000);
							// Success needs both a true result from connect and a Wi-Fi connection
							// 3 seconds later.
							if (WifiUtil.isWifiConnect(getActivity())) {
								//改变点击条目的连接状态
								mConnectState.finishConncet(0);
								LinkState = 1;
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
	

	public class ThreadLinkAuto extends Thread {
		@Override
		public void run() {
			if (LinkState == 0) {
				linkAuto();
			}
			super.run();
		}
	};
	
}
