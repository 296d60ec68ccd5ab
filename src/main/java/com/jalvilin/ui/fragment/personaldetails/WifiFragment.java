package com.jalvilin.ui.fragment.personaldetails;

import android.app.Activity;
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

import com.jalvilin.Interface.OnNetworkChangeInterface;
import com.jalvilin.R;
import com.jalvilin.constant.Data;
import com.jalvilin.storage.db.WifiOperateDb;
import com.jalvilin.ui.adapter.WifiListAdapter;
import com.jalvilin.ui.fragment.BaseFragment;
import com.jalvilin.ui.view.RefreshableView;
import com.jalvilin.ui.widget.dialog.WifiConnDialog;
import com.jalvilin.ui.widget.dialog.WifiStatusDialog;
import com.jalvilin.util.WifiAdmin;
import com.jalvilin.util.WifiConnect;
import com.jalvilin.util.WifiUtil;

import java.util.ArrayList;
import java.util.List;

public class WifiFragment extends BaseFragment implements View.OnClickListener {
	private View view;
	private LinearLayout mLinearlView;
	private RelativeLayout mRelativeLayout;
	private ToggleButton wifi_switch;
	private ListView lockListView;
	private Button startWifiBtn;
	private Activity mActivity;

	private int LinkState = 0;
	private int ClickItem = -1;

	/**
	 * WIFI WifiManager
	 */
	private WifiManager wifiManager;
	private List<ScanResult> list;
	/**
	 * WIFI 适配器
	 */
	private WifiListAdapter mAdapter;
	private WifiAdmin mWifiAdmin;
	private RefreshableView refreshableView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated view is kept across calls, but init() still runs each time and rebinds all
		// listeners and data.
		if (view == null) {
			view = inflater.inflate(R.layout.wifi_fragment, container, false);
		}
		mActivity = getActivity();
		init();
		return view;
	}

	@Override
	public View init(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		return null;
	}


	private void init() {
		list = new ArrayList<ScanResult>();
		initData1();
		initView();
		initLayout();
	}

	private void initData1() {
		mWifiAdmin = new WifiAdmin(mActivity);
		mAdapter = new WifiListAdapter(mActivity);
		Data.mOperateWifiDate = new WifiOperateDb(mActivity);
	}

	@Override
	public void initData() {
	}

	private void initView() {
		wifiManager = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE); 
		lockListView = (ListView) view.findViewById(R.id.wifi_lock_listview); 
		lockListView.setAdapter(mAdapter);
		wifi_switch = (ToggleButton) view.findViewById(R.id.wifi_switch);
		mLinearlView = (LinearLayout) view.findViewById(R.id.wifi_state_open);
		mRelativeLayout = (RelativeLayout) view.findViewById(R.id.wifi_state_close);
		startWifiBtn = (Button) view.findViewById(R.id.startWifiBtn);
		refreshableView = (RefreshableView) view.findViewById(R.id.refreshable_view);
		// The switch starts in the radio's state, before its listener acts on changes.
		wifi_switch.setChecked(wifiManager.isWifiEnabled());
		wifi_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { 
					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						if (isChecked) { 
							Log.i("tag", "点击了1");
							wifi_switch.setBackgroundResource(R.drawable.framework_switch_turn_on); 
							mLinearlView.setVisibility(View.VISIBLE); 
							mRelativeLayout.setVisibility(View.GONE); 
							openWifi();
						} else {
							wifi_switch.setBackgroundResource(R.drawable.framework_switch_turn_off);
							CloseWifi();
							mLinearlView.setVisibility(View.GONE); 
							mRelativeLayout.setVisibility(View.VISIBLE); 
						}
					}
				});

		startWifiBtn.setOnClickListener(this);
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
					@Override
					public void onRefresh() {
						try {
							// The scan results are read after the wait, so the rows tapped
							// meanwhile are the ones shown.
							Thread.sleep(3 * 1000); 
							list = wifiManager.getScanResults(); 
							handler.sendMessage(new Message()); 
						} catch (InterruptedException e) { 
							e.printStackTrace();
						}
						// Runs even if the wait is interrupted, so the pull-to-refresh indicator
						// is always released.
						refreshableView.finishRefreshing();
					}
				}, 0); 
		lockListView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						ClickItem = position;
						
						ScanResult re = list.get(position); 
						// A network that an earlier attempt left unconnected gets back the security
						// string that its marker replaced, so that its password is asked again.
						if (re == marked && !mWifiAdmin.isConnect(re)) {
							re.capabilities = markedCapabilities;
						}
						String desc = "";
						String descOri = re.capabilities;
						// Any capabilities string without a WPA-PSK or WPA2-PSK token leaves desc
						// empty and goes to isConnectSelf, so open and WEP networks share that
						// path.
						if (descOri.toUpperCase().contains("WPA-PSK")) { 
							desc = "WPA";
						}
						if (descOri.toUpperCase().contains("WPA2-PSK")) { 
							desc = "WPA2";
						}
						// When both tokens are present this overrides the single label set by the
						// two checks above.
						if (descOri.toUpperCase().contains("WPA-PSK") && descOri.toUpperCase().contains("WPA2-PSK")) {
							desc = "WPA/WPA2";
						}
	
						if (desc.equals("")) { 
							isConnectSelf(re); 
						} else {
					
							isConnect(re); 
						}
					}
				});
	}

	private void openWifi() {
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Reads the results right after enabling, so this may be the previous or an empty
				// scan; an empty list leaves the adapter unchanged.
				list = wifiManager.getScanResults();
				handler.sendMessage(new Message());
			}
		}).start();

	}

	private void initLayout() {

		if (wifiManager.isWifiEnabled()) { 
			wifi_switch.setBackgroundResource(R.drawable.framework_switch_turn_on);
			mLinearlView.setVisibility(View.VISIBLE);
			mRelativeLayout.setVisibility(View.GONE);
			list = wifiManager.getScanResults(); 
			sortByLevel();
			printlnList();
			Log.i("tag", "list的大小11" + list.size()); 
			// With results, a type 1 adapter replaces the empty one bound in initView.
			if (list.size() != 0) { 
				lockListView.setAdapter(mAdapter = new WifiListAdapter(mActivity, list, 1)); 
				new ThreadLinkAuto().start();
			}

		} else {
			mLinearlView.setVisibility(View.GONE);
			mRelativeLayout.setVisibility(View.VISIBLE);
			wifi_switch.setBackgroundResource(R.drawable.framework_switch_turn_off);
		}

	}

	/**
	 * 方便观察打印数组，调试使用
	 */
	private void printlnList() {
		for (int i = 0; i < list.size(); i++) {
			Log.i("tag", "wifi名：" + list.get(i).SSID + "类型" + list.get(i).capabilities);
		}

	}


	/**
	 * Selection sort by signal level, strongest first, then drops entries with an empty SSID.
	 * Example: levels -70, -50, -60 become -50, -60, -70.
	 */
	private void sortByLevel() {
		if (list.size() != 0) {
			for (int i = 0; i < list.size() - 1; i++) {
				int k = i;
				for (int j = i + 1; j < list.size(); j++) { 
					if (list.get(k).level < list.get(j).level) {
						k = j;
					}
				}
				ScanResult tmpScanReult = list.get(i); 
				ScanResult scanReult = list.get(k); 
				list.set(i, scanReult);
				list.set(k, tmpScanReult);
			}
		}
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).SSID.equals("")) {
				list.remove(i);
				// re-check the element that shifted into this index
				i--;
			}
		}

	}


	/**
	 * Moves the entry at ClickItem to index 0 and shifts the ones before it down by one; the rest
	 * keep their places. Example: A, B, C, D with ClickItem 2 becomes C, A, B, D. ClickItem must
	 * be a valid index into list; it then points at the entry's new place, 0.
	 */
	private void sortByClick() {
		ScanResult clickResult = list.get(ClickItem);
		ScanResult tmResult = list.get(0);
		for (int i = 0; i < ClickItem; i++) {
			ScanResult mresult = list.get(i + 1);
			list.set(i + 1, tmResult);
			tmResult = mresult;
		}
		list.set(0, clickResult);
		ClickItem = 0;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.startWifiBtn:
			// The switch's listener opens Wi-Fi and shows the list.
			wifi_switch.setChecked(true);
			break;
		default:
			break;
		}

	}

	@Override
	public void widgetClick(View v) {
	}

	private void CloseWifi() {
		if (wifiManager.isWifiEnabled()) { 
			wifiManager.setWifiEnabled(false); 
			// Results are cleared only when Wi-Fi was on; otherwise the list is left as it is.
			list.clear();
			}
		}
	private WifiConnDialog.WifiConnectState mConnectState = new WifiConnDialog.WifiConnectState() {
		@Override
		public void StartConnet() {

			// Each capabilities field is overwritten with a marker; mark keeps the security string
			// that it replaces for a later tap on the entry.
			if (ClickItem != -1) {
				mark("1");
				Log.i("tag", "StartConnet");
				sortByClick();
				mAdapter = new WifiListAdapter(mActivity, list, 1);
				lockListView.setAdapter(mAdapter);

			}

		}

		@Override
		public void finishConncet(int type) {
			if (ClickItem != -1) {
				mark("2");
				Log.i("tag", "finallyConnect");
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
	
	@Override
	public void onNetChange() {
		
	}

	@Override
	public void initWidget() {
		
	}

	private void isConnect(ScanResult mResult) {
		
		
		
		if (mWifiAdmin.isConnect(mResult)) {
			WifiStatusDialog mStatusDialog = new WifiStatusDialog(mActivity, R.style.PopDialog,mResult, mOnNetworkChangeListener);
			mStatusDialog.show();
		} else {
			WifiConnDialog mDialog = new WifiConnDialog(mActivity, R.style.PopDialog, mResult,
					mConnectState, mOnNetworkChangeListener);
			mDialog.show();
		}

	}
/**
 * 判断是否已连接不需要密码的wifi
 * @param mResult
 */
	private void isConnectSelf(ScanResult mResult) {
		
		if (mWifiAdmin.isConnect(mResult)) { 
			WifiStatusDialog mStatusDialog = new WifiStatusDialog(mActivity, R.style.PopDialog,
					mResult, mOnNetworkChangeListener);
			mStatusDialog.show(); 
		} else {
			// Checks the link 3 seconds after the request, while the screen goes on. Both a refused
			// request and a missing link show the same failure toast.
			final boolean iswifi = mWifiAdmin.connectSpecificAP(mResult);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(iswifi){
						if(WifiUtil.isWifiConnect(mActivity)){
							Toast.makeText(mActivity, "连接成功！", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(mActivity, "连接失败！", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(mActivity, "连接失败！", Toast.LENGTH_SHORT).show();
					}
				}
			}, 1000*3);

		}

	}

	/**
	 * 刷新wifi列表
	 */
	private void getWifiListInfo() {
		mWifiAdmin.startScan(); 
		List<ScanResult> tmpList = mWifiAdmin.getWifiList();
		// A null result empties the kept list. Otherwise the field now refers to the returned
		// list, not a copy.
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
	 * 自动连接wifi
	 */
	private void linkAuto() {
		Cursor cursor;
		// LinkState stays 0 until a stored network actually connects. Once it becomes 1 the loop
		// stops trying further entries.
		if (LinkState == 0) {
			for (int i = 0; i < list.size(); i++) {
				if (LinkState != 1) {
					// Set for every attempt so finishConncet marks the entry being tried.
					ClickItem = i;
					cursor = Data.mOperateWifiDate.select(list.get(i).SSID);
					while (cursor.moveToNext()) {
						// Column 0 is the SSID and column 1 the password of the stored row.
						String SSID = cursor.getString(0).toString().trim(); // WIFI名
						String Password = cursor.getString(1).toString().trim();
						WifiConnect.WifiCipherType type;
						// The security string, also when a row before this one marked the entry.
						String capabilities = list.get(i) == marked ? markedCapabilities
								: list.get(i).capabilities;
						// WPA is checked before WEP. Anything matching neither is treated as
						// having no password.
						if (capabilities.toUpperCase().contains("WPA")) {
							type = WifiConnect.WifiCipherType.WIFICIPHER_WPA;
						} else if (capabilities.toUpperCase()
								.contains("WEP")) {
							type = WifiConnect.WifiCipherType.WIFICIPHER_WEP;
						} else {
							type = WifiConnect.WifiCipherType.WIFICIPHER_NOPASS;
						}
						boolean bRet = false;
						bRet = mWifiAdmin.connect(SSID, Password, type);
						if (bRet) {
							try {
								Thread.sleep(3 * 1000);
								if (WifiUtil.isWifiConnect(getActivity())) {
									mConnectState.finishConncet(0);
									LinkState = 1;
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				} else {
					break;
				}

			}
		}
	}

	public class ThreadLinkAuto extends Thread {
		@Override
		public void run() {
			// Skips the scan of stored networks once a connection has been made.
			if (LinkState == 0) {
				linkAuto();
			}
			super.run();
		}

	}

	/**
	 * Created without a looper argument, so messages are handled on the thread that created the
	 * fragment.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Log.i("tag", "list的大小" + list.size());
			sortByLevel();
			// An empty scan is shown too, so that no row is left to tap that the list no longer holds.
			mAdapter.setDatas(list);
			mAdapter.notifyDataSetChanged();
			if (list.size() != 0) {
				new ThreadLinkAuto().start();
			}

		}
	};



}
