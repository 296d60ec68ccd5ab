package com.jalvilin;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldera.ellipsis.activity.MainActivity;
import com.jalvilin.storage.db.WifiOperateDb;
import com.jalvilin.ui.adapter.WifiListAdapter;
import com.jalvilin.ui.widget.dialog.WifiConnDialog;
import com.jalvilin.ui.widget.dialog.WifiStatusDialog;
import com.jalvilin.util.NetworkUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10: the Wi-Fi page of the older personal tab, with the radio played by the shadow. */
public class WifiTest extends AppTest {

    private WifiManager wifi;
    private ShadowWifiManager radio;
    private MainActivity main;

    @Before
    public void radio() {
        wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        radio = shadowOf(wifi);
        wifi.setWifiEnabled(true);
        inRange();
    }

    private void inRange() {
        scan(result("Office", "[WPA2-PSK-CCMP][ESS]", -70), result("", "[ESS]", -30),
                result("Home", "[WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS]", -40), result("Cafe", "[ESS]", -55));
    }

    private static ScanResult result(String ssid, String capabilities, int level) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.BSSID = "02:00:00:00:00:0" + Math.abs(level % 10);
        r.capabilities = capabilities;
        r.level = level;
        return r;
    }

    private void scan(ScanResult... results) {
        radio.setScanResults(new ArrayList<>(Arrays.asList(results)));
    }

    /** The older main screen, its personal tab, then the Wi-Fi page in place. */
    private ListView openWifiPage() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.personal).performClick();
        settle(300);
        main.findViewById(R.id.wifi_connect).performClick();
        settle(300);
        return (ListView) main.findViewById(R.id.wifi_lock_listview);
    }

    /** Each Wi-Fi page, new: the older mine tab's (the one it opens) and three that no screen opens. */
    private static Object[] pages() {
        return new Object[] {new com.jaldera.ellipsis.fragment.personaldetails.WifiFragment(),
                new com.jaldera.ellipsis.fragment.WifiFragment(), new com.jalvilin.ui.fragment.WifiFragment(),
                new com.jalvilin.ui.fragment.personaldetails.WifiFragment()};
    }

    /** The page in an activity of its own, over the networks in range now: its list. */
    private static ListView host(Object page) {
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        if (page instanceof Fragment) {
            a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, (Fragment) page).commitNow();
        } else {
            a.getFragmentManager().beginTransaction().add(android.R.id.content, (android.app.Fragment) page).commitNow();
        }
        settle(300);
        return (ListView) a.findViewById(R.id.wifi_lock_listview);
    }

    /** Pulls the list down and lets go, which starts a refresh. */
    private static void pull(ListView list) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    /** Types the password into the connect dialog on show and confirms it. */
    private static void enter(String password) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.wifi_conn_password)).setText(password);
        dialog.findViewById(R.id.wifi_conn_ok).performClick();
    }

    /** The connect dialog on show, asking for this network's password. */
    private static boolean asked(String ssid) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof WifiConnDialog && dialog.isShowing()
                && ssid.equals(((TextView) dialog.findViewById(R.id.wifi_conn_name)).getText().toString());
    }

    private static List<String> rows(ListView list) {
        return rows(list, R.id.wifi_name);
    }

    private static List<String> rows(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(text(list.getAdapter().getView(i, null, list), id));
        }
        return texts;
    }

    /** The device: once the app asked to join a network, the Wi-Fi link comes up. */
    private void associateWhenAsked() {
        new Thread(() -> {
            long end = System.currentTimeMillis() + 10000;
            while (radio.getLastEnabledNetwork() == null && System.currentTimeMillis() < end) {
                SystemClock.sleep(20);
            }
            ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        }).start();
    }

    private WifiConfiguration configured(String ssid) {
        for (WifiConfiguration c : wifi.getConfiguredNetworks()) {
            if (c.SSID.equals("\"" + ssid + "\"")) return c;
        }
        return null;
    }

    @Test
    public void listShowsTheScanSortedBySignalWithoutEmptyNames() {
        ListView list = openWifiPage();
        assertTrue(list.getAdapter() instanceof WifiListAdapter);
        assertEquals(Arrays.asList("Home", "Cafe", "Office"), rows(list));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("通过 WPA/WPA2 进行保护", text(row, R.id.wifi_pass_type));
        assertEquals("未受保护的网络", ((TextView) list.getAdapter().getView(1, null, list)
                .findViewById(R.id.wifi_pass_type)).getText().toString());
    }

    @Test
    public void switchTurnsWifiOffAndOnAndThePageFollows() {
        openWifiPage();
        main.findViewById(R.id.wifi_switch).performClick();
        assertTrue(!wifi.isWifiEnabled());
        assertEquals(View.VISIBLE, main.findViewById(R.id.wifi_state_close).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.wifi_state_open).getVisibility());

        main.findViewById(R.id.startWifiBtn).performClick();
        assertTrue(wifi.isWifiEnabled());
        assertEquals(View.VISIBLE, main.findViewById(R.id.wifi_state_open).getVisibility());

        main.findViewById(R.id.wifi_switch).performClick();
        assertTrue(!wifi.isWifiEnabled());
        assertEquals(View.VISIBLE, main.findViewById(R.id.wifi_state_close).getVisibility());
    }

    @Test
    public void closedWifiShowsItsPageAndTheSwitchOpensIt() {
        wifi.setWifiEnabled(false);
        ListView list = openWifiPage();
        assertEquals(View.VISIBLE, main.findViewById(R.id.wifi_state_close).getVisibility());
        main.findViewById(R.id.wifi_switch).performClick();
        assertTrue(wifi.isWifiEnabled());
        assertEquals(View.VISIBLE, main.findViewById(R.id.wifi_state_open).getVisibility());
        assertTrue(await(() -> list.getAdapter().getCount() == 3));
        assertEquals(Arrays.asList("Home", "Cafe", "Office"), rows(list));
    }

    @Test
    public void everyWifiPageFollowsItsSwitchAndItsOpenButton() {
        for (Object page : pages()) {
            wifi.setWifiEnabled(true);
            inRange();
            ListView list = host(page);
            View root = list.getRootView();
            root.findViewById(R.id.wifi_switch).performClick();
            assertTrue(!wifi.isWifiEnabled());
            root.findViewById(R.id.startWifiBtn).performClick();
            assertTrue(wifi.isWifiEnabled());
            root.findViewById(R.id.wifi_switch).performClick();
            assertTrue(!wifi.isWifiEnabled());
            inRange();
            root.findViewById(R.id.wifi_switch).performClick();
            assertTrue(await(() -> list.getAdapter().getCount() == 3));
            assertEquals(Arrays.asList("Home", "Cafe", "Office"), rows(list));
        }
    }

    @Test
    public void pullingTheListDownScansAgain() {
        ListView list = openWifiPage();
        scan(result("Library", "[ESS]", -45), result("Home", "[WPA2-PSK-CCMP][ESS]", -60));
        pull(list);
        assertTrue(await(() -> list.getAdapter().getCount() == 2));
        assertEquals(Arrays.asList("Library", "Home"), rows(list));
    }

    @Test
    public void aRowTappedWhileTheListRefreshesIsTheNetworkShown() {
        for (Object page : pages()) {
            inRange();
            ListView list = host(page);
            scan(result("Library", "[ESS]", -45), result("Home", "[WPA2-PSK-CCMP][ESS]", -60));
            pull(list);
            settle(200);
            // the rows shown until the refresh ends: Home, Cafe, Office
            list.performItemClick(null, 0, 0);
            assertTrue(asked("Home"));
            ShadowDialog.getLatestDialog().dismiss();
            assertTrue(await(() -> list.getAdapter().getCount() == 2));
            // a scan that finds nothing leaves no row to tap
            scan();
            pull(list);
            assertTrue(await(() -> list.getAdapter().getCount() == 0));
        }
    }

    @Test
    public void securedNetworkAsksThePasswordConnectsAndKeepsIt() {
        ListView list = openWifiPage();
        list.performItemClick(null, 0, 0);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.wifi_conn_password)).setText("home-pass");
        ShadowDialog.getLatestDialog().findViewById(R.id.wifi_conn_ok).performClick();
        list.performItemClick(null, 2, 2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WifiConnDialog);
        assertEquals("Office", ((TextView) dialog.findViewById(R.id.wifi_conn_name)).getText().toString());
        ((EditText) dialog.findViewById(R.id.wifi_conn_password)).setText("office-pass");
        dialog.findViewById(R.id.wifi_conn_ok).performClick();

        assertEquals("\"office-pass\"", configured("Office").preSharedKey);
        assertEquals(configured("Office").networkId, (int) radio.getLastEnabledNetwork().first);
        assertEquals("连接成功！", ShadowToast.getTextOfLatestToast());
        // the tapped network alone shows that it is connected, in the new scan sorted by signal
        assertEquals(Arrays.asList("Home", "Cafe", "Office"), rows(list));
        assertEquals(Arrays.asList("通过 WPA/WPA2 进行保护", "未受保护的网络", "连接成功"), rows(list, R.id.wifi_pass_type));
        try (Cursor kept = new WifiOperateDb(main).select("Office")) {
            assertTrue(kept.moveToFirst());
            assertEquals("office-pass", kept.getString(1));
        }
    }

    @Test
    public void everyWifiPageMarksTheNetworkItConnectedTo() {
        for (Object page : pages()) {
            inRange();
            ListView list = host(page);
            list.performItemClick(null, 2, 2);
            enter("office-pass");
            assertEquals(Arrays.asList("Home", "Cafe", "Office"), rows(list));
            assertEquals(Arrays.asList("通过 WPA/WPA2 进行保护", "未受保护的网络", "连接成功"), rows(list, R.id.wifi_pass_type));
            new WifiOperateDb(list.getContext()).delete("Office");
        }
    }

    @Test
    public void aSecuredNetworkTappedAgainAfterAnAttemptAsksItsPasswordAgain() {
        for (Object page : pages()) {
            inRange();
            ListView list = host(page);
            list.performItemClick(null, 2, 2);
            // the request is taken, but Office does not come up with this password
            enter("office-typo");
            list.performItemClick(null, 2, 2);
            assertTrue(asked("Office"));
            enter("office-pass");
            assertEquals("\"office-pass\"", configured("Office").preSharedKey);
            new WifiOperateDb(list.getContext()).delete("Office");
        }
    }

    @Test
    public void aConnectionFromTheDialogShowsTheNewScanAtOnce() {
        for (Object page : pages()) {
            inRange();
            ListView list = host(page);
            list.performItemClick(null, 2, 2);
            // the radio's next scan, new results as a device gives them
            scan(result("Office", "[WPA2-PSK-CCMP][ESS]", -50), result("", "[ESS]", -30),
                    result("Home", "[WPA2-PSK-CCMP][ESS]", -40), result("Library", "[ESS]", -80));
            long start = System.currentTimeMillis();
            enter("office-pass");
            assertTrue(System.currentTimeMillis() - start < 1000);
            assertEquals(Arrays.asList("Home", "Office", "Library"), rows(list));
            new WifiOperateDb(list.getContext()).delete("Office");
        }
    }

    @Test
    public void afterADisconnectTheRowsTappedAreTheNetworksShown() {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        radio.setConnectionInfo(info);
        for (Object page : pages()) {
            inRange();
            ListView list = host(page);
            list.performItemClick(null, 0, 0);
            scan(result("Cafe", "[ESS]", -75), result("Office", "[WPA2-PSK-CCMP][ESS]", -50),
                    result("Home", "[WPA2-PSK-CCMP][ESS]", -40));
            ShadowDialog.getLatestDialog().findViewById(R.id.wifi_status_disconnect).performClick();
            assertEquals(Arrays.asList("Home", "Office", "Cafe"), rows(list));
            list.performItemClick(null, 1, 1);
            assertTrue(asked("Office"));
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    @Test
    public void connectedNetworkShowsItsStatus() {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        shadowOf(info).setLinkSpeed(72);
        radio.setConnectionInfo(info);
        ListView list = openWifiPage();
        list.performItemClick(null, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WifiStatusDialog);
        assertEquals("Home", ((TextView) dialog.findViewById(R.id.wifi_status_name)).getText().toString());
        assertEquals("连接速度：72Mbps", ((TextView) dialog.findViewById(R.id.wifi_status_speed)).getText().toString());
    }

    @Test
    public void openNetworkConnectsAtOnceAndSaysWhetherItDid() {
        ListView list = openWifiPage();
        associateWhenAsked();
        list.performItemClick(null, 1, 1);
        assertTrue(!(ShadowDialog.getLatestDialog() instanceof WifiConnDialog));
        assertTrue(configured("Cafe").allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        // the link is looked at 3 s on
        settle(200);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("连接成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDeviceWithoutAMobileRadioReportsItsWifiLink() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(2, NetworkUtil.networkType());
    }

    @Test
    public void openNetworkThatDoesNotAssociateSaysItFailed() {
        ListView list = openWifiPage();
        list.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("连接失败！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingAnOpenNetworkLeavesTheScreenFreeWhileItJoins() {
        for (Object page : pages()) {
            inRange();
            ListView list = host(page);
            ShadowToast.reset();
            long start = System.currentTimeMillis();
            list.performItemClick(null, 1, 1);
            assertTrue(System.currentTimeMillis() - start < 2000);
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            assertEquals("连接失败！", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void knownNetworkInRangeIsJoinedWithItsKeptPassword() {
        new WifiOperateDb(RuntimeEnvironment.getApplication()).insert("Home", "home-pass");
        associateWhenAsked();
        openWifiPage();
        assertTrue(await(() -> configured("Home") != null && radio.getLastEnabledNetwork() != null));
        assertEquals("\"home-pass\"", configured("Home").preSharedKey);
        assertEquals(configured("Home").networkId, (int) radio.getLastEnabledNetwork().first);
    }

    @Test
    public void aNetworkKeptTwiceIsJoinedWithItsPasswordBothTimes() {
        WifiOperateDb kept = new WifiOperateDb(RuntimeEnvironment.getApplication());
        kept.insert("Home", "home-pass");
        kept.insert("Home", "home-pass");
        associateWhenAsked();
        for (Object page : pages()) {
            inRange();
            host(page);
            // the second row is tried 3 s after the first, which brings Home up
            settle(4000);
            assertEquals("\"home-pass\"", configured("Home").preSharedKey);
        }
    }
}
