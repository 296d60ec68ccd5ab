/*
 * A Wi-Fi settings screen. A switch turns the radio on or off and swaps between an open panel
 * holding the network list and a closed panel. Scan results live in the shared field list. Before
 * the adapter shows them they are sorted strongest first and blank-SSID entries are dropped, and
 * after each non-empty update a background pass tries stored credentials for every listed network.
 * Tapping a row opens a status dialog, a password dialog or a direct connect attempt. The password
 * dialog's callbacks move the tapped entry to the top and overwrite its capabilities with a
 * marker, keeping the real string in markedCapabilities.
 */
package com.jaldera.ellipsis.fragment.personaldetails;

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

import com.jalvilin.R;
import com.jalvilin.Interface.OnNetworkChangeInterface;
import com.jalvilin.ui.adapter.WifiListAdapter;
import com.jaldera.ellipsis.constant.ConstantData;
import com.jalvilin.storage.db.WifiOperateDb;
import com.jaldera.ellipsis.fragment.BaseFragment;
import com.jalvilin.util.WifiAdmin;
import com.jalvilin.util.WifiConnect;
import com.jalvilin.util.WifiUtil;
import com.jalvilin.ui.view.RefreshableView;
import com.jalvilin.ui.widget.dialog.WifiConnDialog;
import com.jalvilin.ui.widget.dialog.WifiStatusDialog;

import java.util.ArrayList;
import java.util.List;

public class WifiFragment extends BaseFragment implements View.OnClickListener {
    private Activity mActivity;
    private View view;
    private ToggleButton wifi_switch;
    private ListView lockListView;
    private LinearLayout mLinearlView;
    private WifiManager wifiManager;
    private List<ScanResult> list;
    private RelativeLayout mRelativeLayout;
    private WifiListAdapter mAdapter;
    private Button startWifiBtn;
    private WifiAdmin mWifiAdmin;
    private RefreshableView refreshableView;
    /**
     * Zero lets the auto-connect pass run; linkAuto sets it to 1 once a stored network is joined,
     * and nothing here sets it back, so later passes do nothing.
     */
    private int LinkState = 0;
    /**
     * Index into list of the last tapped row, or -1 before any tap; linkAuto also writes it as it
     * walks the list, and the dialog callbacks act only when it is not -1.
     */
    private int ClickItem = -1;
    /**
     * 更新wifi强度
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.i("tag", "list的大小" + list.size());
            sortByLevel();
            // An empty scan is shown too, so that no row is left to tap that the list no longer holds.
            mAdapter.setDatas(list);
            mAdapter.notifyDataSetChanged();
            if (list.size() != 0) {
                // Each non-empty update starts another auto-connect thread; once LinkState is 1
                // that thread returns without doing anything.
                new ThreadLinkAuto().start();
            }
        }
    };
    /**
     * Dialogs report link changes here, and either change triggers a rescan and a redisplay.
     */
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
     * Callbacks from the password dialog; linkAuto also calls finishConncet directly.
     */
    private WifiConnDialog.WifiConnectState mConnectState = new WifiConnDialog.WifiConnectState() {
        @Override
        public void StartConnet() {
            if (ClickItem != -1) {
                mark("1");
                Log.i("tag", "StartConnet");
                // The entry being joined moves to index 0 and a new type 1 adapter is bound to the
                // reordered list, so the marked entry shows first.
                sortByClick();
                mAdapter = new WifiListAdapter(mActivity, list, 1);
                lockListView.setAdapter(mAdapter);
            }
        }

        @Override
        public void finishConncet(int state) {
            if (ClickItem != -1) {
                // No reordering here; when linkAuto is the caller, ClickItem is the index it is
                // trying, so that entry gets the "2" marker.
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
        // Example: tapping A saves A's security string and sets it to "1", and a later "2" only
        // overwrites A again. Tapping B first restores A's saved string, then saves B's.
        ScanResult r = list.get(ClickItem);
        if (r != marked) {
            if (marked != null) marked.capabilities = markedCapabilities;
            marked = r;
            markedCapabilities = r.capabilities;
        }
        r.capabilities = state;
    }

    /**
     * Checks LinkState before calling linkAuto, so a thread started after a successful join ends
     * at once.
     */
    public class ThreadLinkAuto extends Thread {
        public void run() {
            if (LinkState == 0)
                linkAuto();
            super.run();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused when the fragment's view is recreated, but init
        // still runs each time, replacing list and the adapter.
        if (view == null) {
            view = inflater.inflate(R.layout.wifi_fragment, container,
                    false);
        }
        mActivity = getActivity();
        init();
        return view;
    }

    private void init() {
        list = new ArrayList<>();
        initData1();
        initView();
        initLayout();
    }

    private void initData1() {
        mWifiAdmin = new WifiAdmin(mActivity);
        mAdapter = new WifiListAdapter(mActivity);
        // Stores the database handle in a static field, which linkAuto reads to look up saved
        // credentials by SSID.
        ConstantData.mOperateWifiDate = new WifiOperateDb(mActivity);
    }

    private void initView() {
        wifiManager = (WifiManager) mActivity
                .getSystemService(Context.WIFI_SERVICE);
        lockListView = (ListView) view.findViewById(R.id.wifi_lock_listview);
        lockListView.setAdapter(mAdapter);
        wifi_switch = (ToggleButton) view.findViewById(R.id.wifi_switch);
        mLinearlView = (LinearLayout) view.findViewById(R.id.wifi_state_open);
        mRelativeLayout = (RelativeLayout) view
                .findViewById(R.id.wifi_state_close);
        startWifiBtn = (Button) view.findViewById(R.id.startWifiBtn);
        refreshableView = (RefreshableView) view.findViewById(R.id.refreshable_view);
        // The switch starts in the radio's state, before its listener acts on changes.
        wifi_switch.setChecked(wifiManager.isWifiEnabled());
        // 添加监听事件
        wifi_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Checked shows the open panel and opens Wi-Fi; unchecked turns Wi-Fi off and
                // shows the closed panel.
                if (isChecked) {
                    Log.i("tag", "点击了1");
                    wifi_switch.setBackgroundResource(R.drawable.framework_switch_turn_on);// 更改背景
                    mLinearlView.setVisibility(View.VISIBLE);
                    mRelativeLayout.setVisibility(View.GONE);
                    openWifi();
                } else {
                    wifi_switch.setBackgroundResource(R.drawable.framework_switch_turn_off);// 更改背景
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
                    // Results are read after the 3 s wait, so the rows tapped meanwhile are the
                    // ones shown.
                    Thread.sleep(3000);
                    list = wifiManager.getScanResults();
                    handler.sendMessage(new Message());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Runs whether or not the sleep was interrupted, so the pull indicator always
                // ends.
                refreshableView.finishRefreshing();
            }
        }, 0);
        lockListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                ClickItem = position;
                // The position matches list because every path that hands list to the adapter
                // sorts it first.
                ScanResult mScanResult = list.get(position);
                // A network that an earlier attempt left unconnected gets back the security string
                // that its marker replaced, so that its password is asked again.
                if (mScanResult == marked && !mWifiAdmin.isConnect(mScanResult)) {
                    mScanResult.capabilities = markedCapabilities;
                }
                // 得到认证类型
                String desc = "";
                String descOri = mScanResult.capabilities;
                // Example: "[WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS]" passes all three checks and ends
                // as "WPA/WPA2". "[ESS]" or a marker such as "1" leaves desc empty, and so does a
                // WEP-only string.
                if (descOri.toUpperCase().contains("WPA-PSK")) {
                    desc = "WPA";
                }

                if (descOri.toUpperCase().contains("WPA2-PSK")) {
                    desc = "WPA2";
                }
                if (descOri.toUpperCase().contains("WPA-PSK")
                        && descOri.toUpperCase().contains("WPA2-PSK")) {
                    desc = "WPA/WPA2";
                }
                // An empty desc means a direct connect attempt with no password dialog; any PSK
                // type goes to the password dialog unless the network is already connected.
                if (desc.equals("")) {
                    isConnectSelf(mScanResult);
                } else {
                    isConnect(mScanResult);
                }
            }
        });
    }

    /**
     * 打开wifi功能
     */
    private void openWifi() {
        // The radio is switched on only when it is off. The thread then reads whatever scan
        // results the manager holds at that moment, without starting a new scan.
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
     * BaseFragment hooks left empty; this fragment builds its view in onCreateView, and this init
     * returns null.
     */
    @Override
    public View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void initWidget() {
    }

    @Override
    public void initData() {
    }

    @Override
    public void widgetClick(View v) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Setting the switch makes its listener run openWifi and change the panels.
            case R.id.startWifiBtn:
                // The switch's listener opens Wi-Fi and shows the list.
                wifi_switch.setChecked(true);
                break;

            default:
                break;
        }
    }

    /**
     * 初始化图形界面
     */
    private void initLayout() {
        // 如果WiFi打开
        if (wifiManager.isWifiEnabled()) {
            // 按钮设置为打开状态
            wifi_switch
                    .setBackgroundResource(R.drawable.framework_switch_turn_on);
            mLinearlView.setVisibility(View.VISIBLE);
            mRelativeLayout.setVisibility(View.GONE);
            list = wifiManager.getScanResults();
            sortByLevel();
            printlnList();
            Log.i("tag", "list的大小11" + list.size());
            if (list.size() != 0) {
                // With results, a type 1 adapter replaces the empty one bound in initView.
                lockListView.setAdapter(mAdapter = new WifiListAdapter(mActivity, list, 1));
                new ThreadLinkAuto().start();
            }
        } else { // 如果WiFi未打开
            mLinearlView.setVisibility(View.GONE);
            mRelativeLayout.setVisibility(View.VISIBLE);
            // 按钮设置为关的状态
            wifi_switch
                    .setBackgroundResource(R.drawable.framework_switch_turn_off);
        }
    }

    /**
     * Logs the SSID and security string of each entry, after sorting.
     */
    private void printlnList() {
        for (int i = 0; i < list.size(); i++)
            Log.i("tag", "wifi名：" + list.get(i).SSID + "类型" + list.get(i).capabilities);
    }

    /**
     * 关闭WiFi,清空列表Item
     */
    private void CloseWifi() {
        // The list is cleared only when the radio was on.
        if (wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(false);
            list.clear();
        }
    }

    /**
     * An already connected network gets a status dialog; otherwise the password dialog gets
     * mConnectState, so the entry is marked and moved to the top.
     */
    private void isConnect(ScanResult scanResult) {
        if (mWifiAdmin.isConnect(scanResult)) {
            WifiStatusDialog mStatusDialog = new WifiStatusDialog(mActivity,
                    R.style.PopDialog, scanResult, mOnNetworkChangeListener);
            mStatusDialog.show();
        } else {
            WifiConnDialog mDialog = new WifiConnDialog(mActivity,
                    R.style.PopDialog, scanResult, mConnectState,
                    mOnNetworkChangeListener);
            mDialog.show();
        }
    }

    /**
     * Used for networks with no WPA or WPA2 PSK in the security string; a connected one still gets
     * the status dialog.
     */
    private void isConnectSelf(ScanResult scanResult) {
        if (mWifiAdmin.isConnect(scanResult)) {
            WifiStatusDialog mStatusDialog = new WifiStatusDialog(mActivity,
                    R.style.PopDialog, scanResult, mOnNetworkChangeListener);
            mStatusDialog.show();
        } else {
            // Held in a final local so the delayed runnable can read it three seconds later.
            final boolean iswifi = mWifiAdmin.connectSpecificAP(scanResult);
            // The link is looked at 3 s later, while the screen goes on. Failure is reported both
            // when the request is rejected and when no Wi-Fi link exists by then.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (iswifi) {
                        if (WifiUtil.isWifiConnect(mActivity)) {
                            Toast.makeText(mActivity, "连接成功！", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mActivity, "连接失败！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mActivity, "连接失败！", Toast.LENGTH_SHORT).show();
                    }
                }
            }, 3000);

        }
    }

    private void getWifiListInfo() {
        // The scan is requested and the manager's list is read straight after; a null result
        // clears the current list rather than replacing it.
        mWifiAdmin.startScan();
        List<ScanResult> tmpList = mWifiAdmin.getWifiList();
        if (tmpList == null)
            list.clear();
        else
            list = tmpList;
        // The new list is shown, sorted as the handler sorts it, so that taps index what is shown.
        sortByLevel();
        mAdapter.setDatas(list);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Selection sort by signal level, descending, in place. Example: levels [-70,-50,-60] become
     * [-50,-70,-60] after the first pass and [-50,-60,-70] after the second. Blank SSIDs are then
     * removed, so the list can shrink.
     */
    private void sortByLevel() {
        int i, j, max;
        if (list.size() != 0) {
            for (i = 0; i < list.size() - 1; i++) {
                max = i;
                for (j = i + 1; j < list.size(); j++) {
                    if (list.get(max).level < list.get(j).level)
                        max = j;
                }
                ScanResult temp = list.get(i);
                list.set(i, list.get(max));
                list.set(max, temp);
            }
        }
        for (i = 0; i < list.size(); i++) {
            if (list.get(i).SSID.equals("")) {
                list.remove(i);
                // re-check the element that moved into this slot
                i--;
            }
        }
    }

    /**
     * Moves the clicked entry to index 0 and shifts entries 0..ClickItem-1 down by one, keeping
     * their order. For example, [A,B,C,D] with ClickItem 2 becomes [C,A,B,D]. ClickItem must be a
     * valid index; it then points at the entry's new place, 0.
     */
    private void sortByClick() {
        ScanResult clickResult = list.get(ClickItem);
        // temp carries the entry pushed out of slot i into slot i+1. For [A,B,C,D] with ClickItem
        // 2: B is overwritten by A, C by B, then slot 0 gets C. With ClickItem 0 the loop is
        // skipped.
        ScanResult temp = list.get(0);
        for (int i = 0; i < ClickItem; i++) {
            ScanResult front = list.get(i + 1);
            list.set(i + 1, temp);
            temp = front;
        }
        list.set(0, clickResult);
        ClickItem = 0;
    }

    /**
     * 自动连接网络
     */
    private void linkAuto() {
        // Walks list in display order and tries every stored row for each SSID. After an accepted
        // request it waits 3 s and checks for a Wi-Fi link. On success it reports finishConncet(0)
        // with ClickItem at that index and sets LinkState to 1. Remaining rows of the current
        // cursor are still tried, and the outer loop stops at the next entry.
        String ssid;
        String pswd;
        boolean bRet;
        WifiConnect.WifiCipherType type;
        Cursor cursor;
        if (LinkState == 0)
            for (int i = 0; i < list.size(); i++) {
                if (LinkState == 1)
                    break;
                ClickItem = i;
                cursor = ConstantData.mOperateWifiDate.select(list.get(i).SSID);
                while (cursor.moveToNext()) {
                    ssid = cursor.getString(0).toString().trim();
                    pswd = cursor.getString(1).toString().trim();
                    // The security string, also when a row before this one marked the entry.
                    String capabilities = list.get(i) == marked ? markedCapabilities
                            : list.get(i).capabilities;
                    // "WPA" also matches WPA2 strings. Example: "[WPA2-PSK-CCMP]" gives WPA,
                    // "[WEP]" gives WEP, and "[ESS]" gives NOPASS.
                    if (capabilities.toUpperCase().contains("WPA"))
                        type = WifiConnect.WifiCipherType.WIFICIPHER_WPA;
                    else if (capabilities.toUpperCase()
                            .contains("WEP"))
                        type = WifiConnect.WifiCipherType.WIFICIPHER_WEP;
                    else
                        type = WifiConnect.WifiCipherType.WIFICIPHER_NOPASS;
                    bRet = mWifiAdmin.connect(ssid, pswd, type);
                    if (bRet) {
                        try {
                            Thread.sleep(3000);
                            if (WifiUtil.isWifiConnect(getActivity())) {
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

    /**
     * Left empty; network changes reach this screen through mOnNetworkChangeListener instead.
     */
    @Override
    public void onNetChange() {
    }
}
