/*
 * Lists nearby Wi-Fi networks, switches the radio on and off, and connects to a tapped network. A
 * network whose capabilities name neither WPA-PSK nor WPA2-PSK is joined at once; any other
 * network goes through a password dialog. Scan results land in the shared field list, which
 * sortByLevel orders strongest first and strips of nameless entries before it goes to the adapter;
 * openWifi and pull-to-refresh hand fresh results to handler for that step. Each time the handler
 * shows a non-empty list, and once in initLayout, a ThreadLinkAuto tries the names and passwords
 * that Data.mOperateWifiDate returns for each listed SSID, until one connects and LinkState turns
 * 1. ClickItem is shared by taps, the connect-dialog callbacks and the auto-link loop, and names
 * the entry that mark stamps with a state in place of its capabilities string.
 */
package com.jalvilin.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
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
import com.jalvilin.ui.view.RefreshableView;
import com.jalvilin.ui.widget.dialog.WifiConnDialog;
import com.jalvilin.ui.widget.dialog.WifiStatusDialog;
import com.jalvilin.util.WifiAdmin;
import com.jalvilin.util.WifiConnect;
import com.jalvilin.util.WifiUtil;

import java.util.ArrayList;
import java.util.List;

public class WifiFragment extends Fragment implements View.OnClickListener {
    private View view;
    Activity mActivity;
    private Button startWifiBtn;
    private WifiAdmin mWifiAdmin;

    //自连接状态：0为尚未自连接成功，1为已自连接成功。
    private int LinkState = 0;
    /**
     * wifi列表
     */
    ListView lockListView;
    ToggleButton wifi_switch;
    LinearLayout mLinearlView;
    RelativeLayout mRelativeLayout;
    RefreshableView refreshableView;
    WifiListAdapter mAdapter;
    /**
     * Shared by the scan paths, the sort methods, the row taps and linkAuto; it is replaced on
     * each scan and sorted in place, and row positions and ClickItem index into it.
     */
    List<ScanResult> list;
    WifiManager wifiManager;
    /**
     * Index into list of the entry being connected: a row tap, linkAuto or sortByClick sets it,
     * and the connect callbacks act only once it is no longer -1.
     */
    int ClickItem = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is kept across onCreateView calls, but init still runs each time, so
        // widgets, listeners, adapter and list are set up anew.
        if (view == null) {
            view = inflater.inflate(R.layout.wifi_fragment, container, false);
        }
        mActivity = getActivity();
        init();
        return view;
    }


    private void init() {
        list = new ArrayList<ScanResult>();
        // initData comes first because initView binds mAdapter to the list view, and initLayout
        // then needs the widgets that initView finds.
        initData();
        initView();
        initLayout();
    }


    private void initData() {
        mWifiAdmin = new WifiAdmin(mActivity);
        mAdapter = new WifiListAdapter(mActivity);
        // Data.mOperateWifiDate is a static field; linkAuto reads the stored network names and
        // passwords through it.
        Data.mOperateWifiDate = new WifiOperateDb(mActivity);
    }

    private void initView() {
        // Every radio check and scan in this class goes through wifiManager, except
        // getWifiListInfo, which uses mWifiAdmin.
        wifiManager = (WifiManager) mActivity.getSystemService(mActivity.WIFI_SERVICE);
        lockListView = (ListView) view.findViewById(R.id.wifi_lock_listview);
        lockListView.setAdapter(mAdapter);
        wifi_switch = (ToggleButton) view.findViewById(R.id.wifi_switch);
        mLinearlView = (LinearLayout) view.findViewById(R.id.wifi_state_open);
        mRelativeLayout = (RelativeLayout) view.findViewById(R.id.wifi_state_close);
        startWifiBtn = (Button) view.findViewById(R.id.startWifiBtn);
        refreshableView = (RefreshableView) view.findViewById(R.id.refreshable_view);
        // The switch starts in the radio's state, before its listener acts on changes.
        wifi_switch.setChecked(wifiManager.isWifiEnabled());
        //打开、关闭wifi开关
        wifi_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch on shows the list area before openWifi reads results; turning
                // it off switches the radio off first and then swaps in the closed-state layout.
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
                    // list is replaced after the 3 s wait, so the rows tapped meanwhile are the
                    // ones shown, and the handler then sorts it and refreshes the adapter.
                    Thread.sleep(3000);
                    list = wifiManager.getScanResults();
                    handler.sendMessage(new Message());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Reached after the scan is handed to the handler, or after an interrupted wait,
                // so the pull gesture ends in either case.
                refreshableView.finishRefreshing();
            }
        }, 0);

        // /点击待连接的wifi，弹出连接对话框。
        lockListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ClickItem = position;
                // position indexes list directly, so list must hold the same order the adapter
                // shows.
                ScanResult result = list.get(position);
                // A network that an earlier attempt left unconnected gets back the security string
                // that its marker replaced, so that its password is asked again.
                if (result == marked && !mWifiAdmin.isConnect(result)) {
                    result.capabilities = markedCapabilities;
                }
                String capabilities = result.capabilities;
                String type = "";
                // Later tests override earlier ones: a string with both "WPA-PSK" and "WPA2-PSK"
                // ends as "WPA/WPA2", one with only "WPA2-PSK" as "WPA2". One with neither, such
                // as a marker "1" or "2" kept on a connected entry, ends as "" and goes to
                // isConnectSelf, where the connected check shows the status dialog.
                if (capabilities.toUpperCase().contains("WPA-PSK"))
                    type = "WPA";
                if (capabilities.toUpperCase().contains("WPA2-PSK"))
                    type = "WPA2";
                if (capabilities.toUpperCase().contains("WPA-PSK") && capabilities.toUpperCase().contains("WPA2-PSK"))
                    type = "WPA/WPA2";
                if (type.equals("")) {
                    //打开自连接界面。
                    isConnectSelf(result);
                } else {
                    //打开带密码连接界面
                    isConnect(result);
                }
            }
        });
    }

    /**
     * @方法：打开Wifi功能，并获取周围wifi信息
     */
    final void openWifi() {
        // The radio is switched on only when it is off; the thread then reads whatever results the
        // manager already holds, since no scan is started here.
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        Thread openthread = new Thread(new Runnable() {
            @Override
            public void run() {
                list = wifiManager.getScanResults();
                // The empty Message is only a signal; handleMessage reads list itself.
                handler.sendMessage(new Message());
            }
        });
        openthread.start();

    }

    private void initLayout() {
        // Sets the first screen from the radio's state, as the switch listener would, but reads
        // and sorts the results directly instead of through the handler.
        if (wifiManager.isWifiEnabled()) {
            wifi_switch.setBackgroundResource(R.drawable.framework_switch_turn_on);
            mLinearlView.setVisibility(View.VISIBLE);
            mRelativeLayout.setVisibility(View.GONE);
            list = wifiManager.getScanResults();
            sortByLevel();//排序
            printlnList();
            Log.i("tag", "list的大小11" + list.size());
            // With results, a type 1 adapter replaces the empty one bound in initView.
            if (list.size() != 0) {
                lockListView.setAdapter(mAdapter = new WifiListAdapter(mActivity, list, 1));
                // This is the first auto-connect attempt; LinkState stops later threads once one
                // attempt has connected.
                new ThreadLinkAuto().start();
            }
        } else {
            mLinearlView.setVisibility(View.GONE);
            mRelativeLayout.setVisibility(View.VISIBLE);
            wifi_switch.setBackgroundResource(R.drawable.framework_switch_turn_off);
        }
    }

    private void printlnList() {
        for (int i = 0; i < list.size(); i++) {
            Log.i("tag", "wifi名：" + list.get(i).SSID + "类型" + list.get(i).capabilities);
        }
    }

    /**
     * Selection sort by descending level: each pass finds the strongest remaining entry and swaps
     * it into place i. For levels [-70, -50, -60] the passes give [-50, -70, -60], then [-50, -60,
     * -70].
     */
    final void sortByLevel() {
        if (list.size() != 0) {
            int minlevel = 0;
            for (int i = 0; i < list.size() - 1; i++) {
                minlevel = i;
                for (int j = i + 1; j < list.size(); j++) {
                    if (list.get(minlevel).level < list.get(j).level) {
                        minlevel = j;
                    }
                }
                ScanResult tempResult = list.get(i);
                list.set(i, list.get(minlevel));
                list.set(minlevel, tempResult);
            }
        }
        //删除Wifi名称为空的信号强度对象。
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).SSID.equals("")) {
                list.remove(i);
                // Stepping i back re-checks the entry that the removal shifted into place i, so
                // two nameless entries in a row are both removed.
                i--;
            }
        }
    }

    /**
     * Moves the tapped entry to the front and shifts entries 0..ClickItem-1 down one place. For
     * example, [A,B,C,D] with ClickItem 2 becomes [C,A,B,D]. It needs 0 <= ClickItem <
     * list.size(); ClickItem then points at the entry's new place, 0.
     */
    final void sortByClick() {
        int i = ClickItem;
        ScanResult firstResult = list.get(i);
        ScanResult tempResult = list.get(0);
        ScanResult nexttemp = null;
        int j = 0;
        // tempResult carries each displaced entry one place down: for [A,B,C,D] and i = 2 the loop
        // writes A into place 1 and B into place 2, then C goes into place 0.
        for (; j < i; j++) {
            nexttemp = list.get(j + 1);
            list.set(j + 1, tempResult);
            tempResult = nexttemp;
        }
        list.set(0, firstResult);
        ClickItem = 0;
    }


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


    final void CloseWifi() {
        // The list is cleared only when the radio was on; the switch listener then hides the list
        // area.
        if (wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(false);
            list.clear();
        }
    }

    /**
     * @param result 被点击的wifi名
     * @方法：wifi连接。 <p>
     */
    final void isConnect(ScanResult result) {
        // A connected network gets the status dialog; otherwise WifiConnDialog gets mConnectState,
        // whose StartConnet and finishConncet mark and reorder the tapped entry.
        if (mWifiAdmin.isConnect(result)) {
            WifiStatusDialog dialog = new WifiStatusDialog(mActivity,
                    R.style.PopDialog, result, mOnNetworkChangeListener);
            dialog.show();
        } else {
            WifiConnDialog dialog = new WifiConnDialog(mActivity,
                    R.style.PopDialog, result, mConnectState, mOnNetworkChangeListener);
            dialog.show();
        }
    }

    /**
     * @param result 被点击的wifi名
     * @方法：wifi无密码加密连接。 <p>
     */
    final void isConnectSelf(ScanResult result) {
        if (mWifiAdmin.isConnect(result)) {
            WifiStatusDialog dialog = new WifiStatusDialog(mActivity,
                    R.style.PopDialog, result, mOnNetworkChangeListener);
            dialog.show();
        } else {
            // The connection is checked 3 s later, while the screen goes on. A refused
            // request and a still-unconnected state show the same failure toast.
            final boolean bIsConnect = mWifiAdmin.connectSpecificAP(result);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (bIsConnect) {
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

    /**
     * 声明执行耗时操作的 Handler
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages from openWifi and pull-to-refresh land here: the list is re-sorted and
            // pushed to the adapter. A non-empty list starts another ThreadLinkAuto, which does
            // nothing once LinkState is 1.
            Log.i("tag", "list的大小" + list.size());
            sortByLevel();
            mAdapter.setDatas(list);
            mAdapter.notifyDataSetChanged();
            if (list.size() != 0) {
                new ThreadLinkAuto().start();
            }
        }
    };


    /**
     * wifi连接状态监听
     */
    private OnNetworkChangeInterface mOnNetworkChangeListener = new OnNetworkChangeInterface() {

        @Override
        public void onNetWorkDisConnect() {
            getWifiListInfo();// 此时信号强度更改
        }

        @Override
        public void onNetWorkConnect() {
            getWifiListInfo();// 此时信号强度更改
        }

    };

    /**
     * 连接结果监听
     */
    private WifiConnDialog.WifiConnectState mConnectState = new WifiConnDialog.WifiConnectState() {
        @Override
        public void finishConncet(int state) {
            // linkAuto also calls this, with 0, after a connection it made, so the entry at
            // ClickItem, its own loop index, gets marker "2" too.
            if (ClickItem != -1) {
                // The tapped result's capabilities string is overwritten with a state marker: "1"
                // on start, "2" on finish; mark keeps the security string that it replaces.
                mark("2");
                Log.i("tag", "finallyConnect");
            }
        }

        @Override
        public void StartConnet() {
            if (ClickItem != -1) {
                mark("1");
                Log.i("tag", "StartConnet");
                // After the move the entry sits at 0 and ClickItem is 0, so a later finishConncet
                // marks the same entry; a fresh type 1 adapter shows the new order.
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
        // The security string is saved only when a new entry is marked, so a second mark on the
        // same entry cannot store "1" as its string. Tapping B sets marked to B and keeps B's
        // string while B shows "1" and then "2"; marking C later writes B's string back first.
        ScanResult r = list.get(ClickItem);
        if (r != marked) {
            if (marked != null) marked.capabilities = markedCapabilities;
            marked = r;
            markedCapabilities = r.capabilities;
        }
        r.capabilities = state;
    }


    /**
     * 重新扫描并更新wifi列表
     */
    final void getWifiListInfo() {
        mWifiAdmin.startScan();
        // The results are read right after the scan is requested; a null list empties the current
        // one instead of replacing it.
        List<ScanResult> tempList = mWifiAdmin.getWifiList();
        if (tempList == null) {
            list.clear();
        } else {
            list = tempList;
        }
        // The new list is shown, sorted as the handler sorts it, so that taps index what is shown.
        sortByLevel();
        mAdapter.setDatas(list);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * @方法：线程连接类。 <p>
     */
    public class ThreadLinkAuto extends Thread {
        @Override
        public void run() {
            // linkAuto runs only while no attempt has connected; the Thread.run call adds nothing,
            // since no Runnable was passed to this thread.
            if (LinkState == 0) {
                linkAuto();
            }
            super.run();
        }
    }

    /**
     * @方法：自连接功能。 <p>
     */
    private void linkAuto() {
        // Walks list in its current order, strongest first after sortByLevel, and stops before the
        // next entry once LinkState is 1. ClickItem follows the loop index, so a success marks
        // that entry.
        if (LinkState == 0) {
            for (int i = 0; i < list.size(); i++) {
                if (LinkState == 1) {
                    return;
                }
                ClickItem = i;
                //设置选择的第i个
                Cursor cursor = Data.mOperateWifiDate.select(list.get(i).SSID);
                // Column 0 gives the stored name and column 1 the password passed to connect; each
                // stored row for the SSID is tried in turn.
                while (cursor.moveToNext()) {
                    String ssidName = cursor.getString(0).toString().trim();
                    String ssidPwd = cursor.getString(1).toString().trim();
                    WifiConnect.WifiCipherType type = WifiConnect.WifiCipherType.WIFICIPHER_NOPASS;
                    // The security string, also when a row before this one marked the entry.
                    String capabilities = list.get(i) == marked ? markedCapabilities
                            : list.get(i).capabilities;
                    // Unlike the tap handler, any "WPA" counts here: "[WPA2-PSK-CCMP][ESS]" gives
                    // WPA, "[WEP][ESS]" gives WEP, and "[ESS]" gives NOPASS.
                    if (capabilities.toUpperCase().contains("WPA")) {
                        type = WifiConnect.WifiCipherType.WIFICIPHER_WPA;
                    } else if (capabilities.toUpperCase().contains("WEP")) {
                        type = WifiConnect.WifiCipherType.WIFICIPHER_WEP;
                    } else {
                        type = WifiConnect.WifiCipherType.WIFICIPHER_NOPASS;
                    }
                    boolean consult = mWifiAdmin.connect(ssidName, ssidPwd, type);
                    if (consult) {
                        try {
                            // A connection that connect accepted is checked 3 s later; only a
                            // confirmed one calls finishConncet and sets LinkState to 1.
                            Thread.sleep(3000);
                            boolean isFlag = WifiUtil.isWifiConnect(getActivity());
                            if (isFlag) {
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
}
