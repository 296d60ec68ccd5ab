/*
 * Drives the app under Robolectric against the test backend to check flow inquiry, data exchange,
 * usage statistics, activity records and per-app traffic accounting, on both the current screens
 * and the older com.jaldera.ellipsis ones. UidTraffic answers TrafficStats per-uid byte queries
 * from a static map that each test fills. SmsStore is an in-memory SMS provider whose inserts
 * notify content observers, as a carrier reply would. Each test gets SmsStore registered first and
 * calls login when it needs a backend user. It then opens screens through the helpers and awaits
 * the asynchronous results, and logout clears the static login and flow fields afterwards.
 */
package com.jalvilin;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.TrafficStats;
import android.net.Uri;
import android.provider.Telephony;
import android.support.v4.app.FragmentActivity;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jaldera.ellipsis.constant.ConstantData;
import com.jaldera.ellipsis.service.TrafficService;
import com.jaldera.ellipsis.widget.AppItemDefined;
import com.jalvilin.app.AppManager;
import com.jalvilin.constant.Data;
import com.jalvilin.entity.AppMarketItem;
import com.jalvilin.entity.TrafficApp;
import com.jalvilin.entity.TrafficInfo;
import com.jalvilin.storage.db.traffic.TrafficAppDb;
import com.jalvilin.storage.db.traffic.TrafficBeginDb;
import com.jalvilin.storage.db.traffic.TrafficInfoDb;
import com.jalvilin.storage.preferences.SavePreferences;
import com.jalvilin.ui.activity.ExchangeActivity;
import com.jalvilin.ui.activity.FlowInqueryActivity;
import com.jalvilin.ui.activity.MainActivity;
import com.jalvilin.ui.activity.RegisterActivity;
import com.jalvilin.ui.activity.UserAppActivity;
import com.jalvilin.ui.widget.dialog.DialogBind;
import com.jalvilin.ui.widget.dialog.DialogLoading;
import com.jalvilin.util.DateUtil;
import com.jalvilin.util.NetworkUtil;
import com.jalvilin.util.StringUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import backend.Backend;
import backend.Users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9: flow inquiry, exchange, usage statistics, activity records and traffic accounting. */
@Config(shadows = TrafficTest.UidTraffic.class)
public class TrafficTest extends AppTest {

    /** The device's per-app byte counters. */
    @Implements(TrafficStats.class)
    public static class UidTraffic {
        /**
         * Keyed by uid; index 0 holds received bytes and index 1 sent bytes, so an app's total is
         * the sum of both.
         */
        static final Map<Integer, long[]> bytes = new HashMap<>();

        /**
         * A uid missing from the map answers -1, so code reading an app the test never set up sees
         * a negative count rather than zero.
         */
        @Implementation
        protected static long getUidRxBytes(int uid) {
            return bytes.containsKey(uid) ? bytes.get(uid)[0] : -1;
        }

        @Implementation
        protected static long getUidTxBytes(int uid) {
            return bytes.containsKey(uid) ? bytes.get(uid)[1] : -1;
        }

        /**
         * Robolectric calls this between tests, so byte counts put into the map by one test never
         * leak into the next.
         */
        @Resetter
        public static void reset() {
            bytes.clear();
        }
    }

    /** The phone's SMS store (authority sms): the carrier's replies land in it. */
    public static class SmsStore extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives a database that lives only in memory, so each registration of the
            // provider starts with an empty sms table.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE sms(_id INTEGER PRIMARY KEY, address TEXT, body TEXT, date INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query("sms", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row's id is appended to the uri the caller used, and the notification goes
            // out on that row uri. Observers the screens registered on the sms uris therefore hear
            // about each inserted reply.
            Uri row = ContentUris.withAppendedId(uri, db.insert("sms", null, values));
            getContext().getContentResolver().notifyChange(row, null);
            return row;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void device() {
        Robolectric.setupContentProvider(SmsStore.class, "sms");
    }

    /**
     * Login state and the flow figures are static fields, so without this reset the next test
     * would start logged in with the last test's numbers.
     */
    @After
    public void logout() {
        ConstantData.LoginState = 0;
        // Chained assignment zeroes the remaining flow, the exchanged flow and the total free
        // count in one statement.
        Data.flowRemainder = Data.exchangeFlow = Data.totalFreeCount = 0;
    }

    /**
     * Creates the user on the backend, stores its access token in the UserInfo preferences the app
     * reads and marks the app logged in. The returned user lets a test add records on the server
     * side.
     */
    private Users.User login(String phone) {
        Users.User u = backend.users.register(phone);
        SavePreferences.save("accesstoken", u.accesstoken, "UserInfo");
        ConstantData.LoginState = 1;
        return u;
    }

    /** The slices the pie draws: each one's angle in whole degrees. */
    private static List<Integer> slices(View pie) {
        // The canvas is backed by a bitmap the size of the laid-out view, so the view must already
        // have a width and height.
        Canvas canvas = new Canvas(Bitmap.createBitmap(pie.getWidth(), pie.getHeight(), Bitmap.Config.ARGB_8888));
        pie.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        List<Integer> angles = new ArrayList<>();
        // ShadowCanvas keeps every drawArc call; each sweep is rounded to whole degrees so small
        // float error does not fail equality checks.
        for (int i = 0; i < drawn.getArcPaintHistoryCount(); i++) angles.add(Math.round(drawn.getDrawnArc(i).sweepAngle));
        return angles;
    }

    /** Logged in: the mine tab's flow inquiry. */
    private FlowInqueryActivity openFlowInquery(double remainder) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main screen loads the remaining flow asynchronously, and the wait compares it
        // exactly with the expected double. The flow inquiry opened afterwards therefore sees the
        // figure the test set up.
        assertTrue(await(() -> Data.flowRemainder == remainder));
        main.findViewById(R.id.personal).performClick();
        // Lets the tab switch finish before its flow inquiry entry is tapped.
        settle(300);
        main.findViewById(R.id.personal_flow_inquery).performClick();
        return open(main, FlowInqueryActivity.class);
    }

    /** The older main screen's personal tab, which hosts the detail pages in place. */
    private com.jaldera.ellipsis.activity.MainActivity openOlderPersonalTab() {
        com.jaldera.ellipsis.activity.MainActivity shell =
                Robolectric.buildActivity(com.jaldera.ellipsis.activity.MainActivity.class).setup().get();
        shell.findViewById(R.id.personal).performClick();
        settle(300);
        return shell;
    }

    /** A SIM of that IMSI in the phone, its subscription the one SMS go out on. */
    private void simCard(String imsi) {
        // mSubId is set by reflection to subscription 1, so SmsManager.getDefault() sends on a
        // subscription id that matches the SIM.
        ReflectionHelpers.setField(SmsManager.getDefault(), "mSubId", 1);
        // The subscriber id is the IMSI. The tests show an IMSI starting 46000 sends the inquiry
        // to 10086 and one starting 46001 sends it to 10010.
        shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setSubscriberId(imsi);
    }

    /** Whether a loading dialog shows. */
    private static boolean loading() {
        // True only while a DialogLoading is both recorded as shown and still showing, so a
        // dismissed one counts as gone.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof DialogLoading && d.isShowing());
    }

    /** Replies that name the used data but lack the second figure, from 10086 and 10001. */
    private static final String[][] HALF_REPLIES = {{"10086", "你本月流量已用16.0MB【移动】"}, {"10001", "您本月总上网流量为100MB【电信】"}};

    /**
     * Reads what the shadow SmsManager recorded for the last sendTextMessage: destination and
     * text.
     */
    private static ShadowSmsManager.TextSmsParams sentSms() {
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    /** An SMS-DELIVER PDU in UCS-2, as the radio hands it over. */
    private static byte[] pdu(String from, String body) {
        // Writes the PDU octets in order: an empty SMSC field, a first octet of 0x04, the sender's
        // digit count and address type 0x81, and the sender digits in swapped nibble pairs. Then
        // come a zero protocol id, data coding 0x08 for UCS-2, a fixed 7-octet timestamp, the
        // user-data length in bytes and the UTF-16BE body.
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(0);
        o.write(0x04);
        o.write(from.length());
        o.write(0x81);
        // An odd number of digits is padded with F. For 10086 that gives 10086F, whose pairs 10,
        // 08 and 6F are written swapped as 0x01, 0x80 and 0xF6.
        String digits = from.length() % 2 == 1 ? from + "F" : from;
        for (int i = 0; i < digits.length(); i += 2) {
            o.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        o.write(0);
        o.write(0x08);
        o.write(new byte[] {0x61, 0x50, 0x51, 0x21, 0x43, 0x00, 0x23}, 0, 7);
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        // The length goes in a single octet, so the encoded body must fit in 255 bytes.
        o.write(text.length);
        o.write(text, 0, text.length);
        return o.toByteArray();
    }

    @Test
    public void flowInquiryShowsTheFreeDataAndTheCarriersReplyFromTheInbox() {
        Users.User u = login(newPhone());
        // Server records of 50 free, 10 given and 20 exchanged; the screen is then expected to
        // show 40 remaining and 20 exchanged.
        u.addRecord("free", 201, 0, "消消乐园", 50);
        u.addRecord("give", 101, 5, "新春流量红包", 10);
        u.addRecord("exchange", 0, 0, u.phone, 20);
        FlowInqueryActivity flow = openFlowInquery(40);
        assertEquals("剩余流量\n40.0M", text(flow, R.id.flow_unchange));
        assertEquals("已兑流量\n20.0M", text(flow, R.id.flow_changed));
        // The first pie splits remaining against exchanged: 40 of 60 is 240 degrees and 20 of 60
        // is 120.
        assertEquals(Arrays.asList(240, 120), slices(flow.findViewById(R.id.pie1)));

        simCard("460001234567890");
        flow.findViewById(R.id.inquery).performClick();
        // With an IMSI starting 46000 the inquiry goes to 10086 with the text cxll.
        assertEquals("10086", sentSms().getDestinationAddress());
        assertEquals("cxll", sentSms().getText());
        ContentValues reply = new ContentValues();
        reply.put("address", "10086");
        reply.put("body", "你本月流量已用16.0MB（245.5KB），可用71.1MB（988.4KB）。【移动】");
        // Dated a millisecond ahead of the clock, so the reply is never older than the moment the
        // inquiry went out.
        reply.put("date", System.currentTimeMillis() + 1);
        // Inserting through the resolver fires SmsStore's change notification, which is what makes
        // the open screen read the reply.
        app.getContentResolver().insert(Uri.parse("content://sms/inbox"), reply);
        // The reply gives 16.0MB used and 71.1MB available, and the screen shows whole megabytes:
        // 16M and 71M.
        assertTrue(await(() -> text(flow, R.id.flow_used).equals("已用流量\n16M")));
        assertEquals("剩余流量\n71M", text(flow, R.id.flow_remainder));
        // The second pie splits used against remaining: 16 of 87 is 66.2 degrees, rounding to 66,
        // and 71 of 87 is 293.8, rounding to 294.
        assertEquals(Arrays.asList(66, 294), slices(flow.findViewById(R.id.pie2)));
    }

    @Test
    public void freeDataIsRoundedHalfUpToTheHundredth() {
        // Half-up to two places: 1.005 becomes 1.01, as does the value stored from the server
        // below.
        assertEquals(1.01, StringUtil.getFloatNumber(1.005), 0);
        JsonObject data = new JsonObject();
        data.addProperty("createFreeCount", 1.005);
        data.addProperty("createGiveCount", 2.675);
        for (String k : new String[] {"exchangeCount", "batteryFreeCount", "batteryGiveCount"}) data.addProperty(k, 0);
        // The route's previous handler is kept, so the finally block can put it back even when the
        // wait fails.
        Backend.Route get = backend.routes.put("traffic/get", req -> Backend.ok(data));
        try {
            // Zeroed first so the wait below can tell when the asynchronous result has arrived.
            Data.createFreeCount = 0;
            NetworkUtil.getTrafficResult(app);
            assertTrue(await(() -> Data.createFreeCount != 0));
        } finally {
            backend.routes.put("traffic/get", get);
        }
        assertEquals(1.01, Data.createFreeCount, 0);
        // 2.675 rounds half up to 2.68.
        assertEquals(2.68, Data.createGiveCount, 0);
    }

    @Test
    public void flowInquiryWithoutASimSaysSoAndWatchesTheInboxOnceUntilTheScreenCloses() {
        ActivityController<FlowInqueryActivity> screen = Robolectric.buildActivity(FlowInqueryActivity.class).setup();
        FlowInqueryActivity flow = screen.get();
        Uri sms = Uri.parse("content://sms/");
        // No SIM is set, so the tap only shows the toast: no loading dialog and no observer on the
        // sms uri.
        flow.findViewById(R.id.inquery).performClick();
        assertFalse(loading());
        assertEquals("未识别到手机卡运营商，无法查询流量", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(flow.getContentResolver()).getContentObservers(sms).isEmpty());

        simCard("460001234567890");
        // Each half reply names one figure but not the second. After each one the loading dialog
        // must still close, and the used figure stays at 0M.
        for (String[] half : HALF_REPLIES) {
            flow.findViewById(R.id.inquery).performClick();
            // A second tap while the first inquiry waits must not add a second observer; the count
            // below stays at 1.
            flow.findViewById(R.id.inquery).performClick();
            assertEquals(1, shadowOf(flow.getContentResolver()).getContentObservers(sms).size());
            ContentValues reply = new ContentValues();
            reply.put("address", half[0]);
            reply.put("body", half[1]);
            reply.put("date", System.currentTimeMillis() + 1);
            app.getContentResolver().insert(Uri.parse("content://sms/inbox"), reply);
            assertTrue(await(() -> !loading()));
        }
        assertEquals("已用流量\n0M", text(flow, R.id.flow_used));
        // One more inquiry leaves an observer registered, which destroying the screen must remove.
        flow.findViewById(R.id.inquery).performClick();
        screen.pause().stop().destroy();
        assertTrue(shadowOf(flow.getContentResolver()).getContentObservers(sms).isEmpty());
    }

    @Test
    public void inquiryReplyBroadcastFillsTheOlderTabsPie() {
        login(newPhone());
        com.jaldera.ellipsis.activity.MainActivity shell = openOlderPersonalTab();
        View pie = shell.findViewById(R.id.pie_chart_right);
        // Before any reply the right pie is one full 360-degree slice and an empty one.
        assertEquals(Arrays.asList(360, 0), slices(pie));

        simCard("460011234567890");
        shell.findViewById(R.id.flow_query).performClick();
        // With an IMSI starting 46001 the inquiry goes to 10010 with the text CXLL.
        assertEquals("10010", sentSms().getDestinationAddress());
        assertEquals("CXLL", sentSms().getText());
        // The reply arrives as a radio broadcast of a 3GPP PDU, as the older tab listens for
        // received SMS rather than watching the inbox.
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[] {pdu("10010", "您套餐内剩余流量12MB，省内流量已用：7M、剩余：12MB【联通】")})
                .putExtra("format", "3gpp");
        app.sendBroadcast(sms);
        // The reply gives 7 used and 12 remaining: 7 of 19 is 132.6 degrees, rounding to 133, and
        // 12 of 19 is 227.4, rounding to 227.
        assertTrue(await(() -> slices(pie).equals(Arrays.asList(133, 227))));
    }

    @Test
    public void olderTabsInquiryWithoutASimSaysSoAndListensOnceForAReply() {
        login(newPhone());
        com.jaldera.ellipsis.activity.MainActivity shell = openOlderPersonalTab();
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        shell.findViewById(R.id.flow_query).performClick();
        assertFalse(loading());
        assertEquals("未识别到手机卡运营商，无法查询流量", ShadowToast.getTextOfLatestToast());
        // No SIM, so no receiver for received SMS has been registered.
        assertTrue(shadowOf(app).getReceiversForIntent(sms).isEmpty());

        simCard("460001234567890");
        for (String[] half : HALF_REPLIES) {
            shell.findViewById(R.id.flow_query).performClick();
            shell.findViewById(R.id.flow_query).performClick();
            // Two taps per round still leave exactly one receiver registered.
            assertEquals(1, shadowOf(app).getReceiversForIntent(sms).size());
            app.sendBroadcast(new Intent(sms).putExtra("pdus", new Object[] {pdu(half[0], half[1])}).putExtra("format", "3gpp"));
            assertTrue(await(() -> !loading()));
        }
        // After replies that lack the second figure, the receiver is gone and the pie keeps its
        // full 360-degree slice.
        assertTrue(shadowOf(app).getReceiversForIntent(sms).isEmpty());
        assertEquals(Arrays.asList(360, 0), slices(shell.findViewById(R.id.pie_chart_right)));
    }

    @Test
    public void exchangeFetchesTheBoundPhoneAndExchangesFreeData() {
        Users.User u = login(newPhone());
        u.addRecord("free", 201, 0, "消消乐园", 40);
        // Provider id 2 is what makes the exchange screen show the operator line asserted below.
        SavePreferences.save("providerId", 2, "UserInfo");
        FlowInqueryActivity flow = openFlowInquery(40);
        flow.findViewById(R.id.change).performClick();
        ExchangeActivity exchange = open(flow, ExchangeActivity.class);
        // Opening the exchange screen fetches the user's bound phone from the backend and stores
        // it in the UserInfo preferences.
        assertEquals(u.phone, SavePreferences.getString("phone", "UserInfo"));
        assertEquals("运营商：中国移动", text(exchange, R.id.exchange_operator));
        assertEquals("可兑流量：40.0M", text(exchange, R.id.exchange_remainder));

        ((EditText) exchange.findViewById(R.id.exchange_count)).setText("15");
        exchange.findViewById(R.id.exchange_submit).performClick();
        assertTrue(await(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast())));
        // Exchanging 15 of the 40 available leaves 25.0M, and the backend's newest record is an
        // exchange of 15.
        assertEquals("可兑流量：25.0M", text(exchange, R.id.exchange_remainder));
        assertEquals(15, u.records.get(u.records.size() - 1).get("count").getAsInt());
        assertEquals("exchange", u.records.get(u.records.size() - 1).get("type").getAsString());
    }

    @Test
    public void exchangeLoggedOutOpensRegisterAndWithoutABoundPhoneSaysSo() {
        FlowInqueryActivity out = Robolectric.buildActivity(FlowInqueryActivity.class).setup().get();
        out.findViewById(R.id.change).performClick();
        // Logged out, the exchange button opens registration with the extra entry set to 0.
        Intent register = nextStarted(out);
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        assertEquals(0, register.getExtras().getInt("entry"));

        // A user registered with an empty phone has no bound phone, so the exchange button shows
        // the bind dialog instead.
        login("");
        SavePreferences.save("providerId", 2, "UserInfo");
        FlowInqueryActivity flow = openFlowInquery(0);
        flow.findViewById(R.id.change).performClick();
        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof DialogBind));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void exchangeClosesTheLoadingDialogWhenThePhoneLookupFindsNoPhoneOrFails() throws Exception {
        login("");
        SavePreferences.save("providerId", 2, "UserInfo");
        View exchange = openOlderPersonalTab().findViewById(R.id.flow_query_exchange);
        cleartextDown(); // the lookup and its ids travel over TLS
        exchange.performClick();
        // First tap: the lookup finds no phone, so the bind dialog shows and the loading dialog
        // must be gone.
        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof DialogBind && !loading()));
        // An answer with an empty JSON object must also close the loading dialog; the original
        // route is restored in finally.
        Backend.Route phone = backend.routes.put("user/phone", req -> Backend.ok(new JsonObject()));
        try {
            exchange.performClick();
            assertTrue(await(() -> !loading()));
        } finally {
            backend.routes.put("user/phone", phone);
        }

        // With the server unreachable, the older tab and the newer flow inquiry's exchange button
        // each toast the network failure and close the loading dialog.
        serverDown();
        exchange.performClick();
        assertTrue(await(() -> "网络连接失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()) && !loading()));
        // Cleared so the second wait sees only the toast from the newer screen.
        ShadowToast.reset();
        Robolectric.buildActivity(FlowInqueryActivity.class).setup().get().findViewById(R.id.change).performClick();
        assertTrue(await(() -> "网络连接失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()) && !loading()));
    }

    @Test
    public void olderTabsExchangeLeftBeforeThePhoneComesOpensNothing() {
        login(newPhone());
        SavePreferences.save("providerId", 2, "UserInfo");
        ActivityController<com.jaldera.ellipsis.activity.MainActivity> shell =
                Robolectric.buildActivity(com.jaldera.ellipsis.activity.MainActivity.class).setup();
        shell.get().findViewById(R.id.personal).performClick();
        settle(300);
        // The tap starts the phone lookup, and the screen is destroyed before the answer can
        // arrive.
        shell.get().findViewById(R.id.flow_query_exchange).performClick();
        shell.pause().stop().destroy();
        // Gives the lookup time to answer; the phone must still not be stored afterwards.
        settle(2000);
        assertTrue(SavePreferences.getString("phone", "UserInfo").isEmpty());
    }

    /**
     * Builds each row through the adapter's getView and reads the TextView with the given id. A
     * list that is not visible yields no rows, so a hidden list reads as empty.
     */
    private static List<String> rows(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }

    @Test
    public void usageStatisticsShowTodaysAppsAndPageTheHistory() {
        // Uses the backend's existing account for 13800138000, whose usage data the assertions
        // below expect.
        SavePreferences.save("accesstoken", backend.users.byPhone("13800138000").accesstoken, "UserInfo");
        ConstantData.LoginState = 1;
        com.jaldera.ellipsis.activity.MainActivity shell = openOlderPersonalTab();
        shell.findViewById(R.id.personal_use_flow).performClick();
        settle(300);
        ListView list = (ListView) shell.findViewById(R.id.flow_use_listview);
        // The summary rows for the news app and custom apps and the list adapter arrive
        // asynchronously, so all three are awaited together.
        assertTrue(await(() -> shell.findViewById(R.id.flow_use_news).getVisibility() == View.VISIBLE
                && shell.findViewById(R.id.flow_user_defined).getVisibility() == View.VISIBLE && list.getAdapter() != null));
        assertEquals("免流量新闻", text(shell, R.id.flow_use_news_name));
        assertEquals("12M", text(shell, R.id.flow_use_news_number));
        assertEquals("自定义应用", text(shell, R.id.flow_user_defined_name));
        assertEquals("6M", text(shell, R.id.flow_user_defined_number));
        assertEquals(Arrays.asList("天天酷跑", "高德地图", "网易云音乐"), rows(list, R.id.traffic_item_name));
        assertEquals("20.0M", rows(list, R.id.traffic_item_number).get(0));

        // On the first page, going back only toasts that it already is the first page.
        shell.findViewById(R.id.previous_page).performClick();
        assertEquals("已经是第一页了", ShadowToast.getTextOfLatestToast());
        // Page two hides the summary rows and shows the next three apps.
        shell.findViewById(R.id.next_page).performClick();
        assertTrue(await(() -> list.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, shell.findViewById(R.id.flow_use_news).getVisibility());
        assertEquals(Arrays.asList("百度地图", "爱奇艺", "淘宝"), rows(list, R.id.traffic_item_name));
        // Past the last page the hint text shows.
        shell.findViewById(R.id.next_page).performClick();
        assertTrue(await(() -> shell.findViewById(R.id.text_hint).getVisibility() == View.VISIBLE));
        // back to the second page: five to a page again, without the summary rows
        shell.findViewById(R.id.previous_page).performClick();
        assertTrue(await(() -> rows(list, R.id.traffic_item_name).equals(Arrays.asList("百度地图", "爱奇艺", "淘宝"))));
        settle(300);
        assertEquals(View.GONE, shell.findViewById(R.id.flow_use_news).getVisibility());
    }

    @Test
    public void activityRecordsShowTheCampaignCategoriesAndPageTheirRecords() throws Exception {
        Users.User u = login(newPhone());
        // Six records under campaign 5 and one under campaign 6. At five to a page campaign 5 has
        // two pages, the second holding one record.
        for (int i = 1; i <= 6; i++) u.addRecord("give", 100 + i, 5, "红包" + i, i);
        u.addRecord("give", 102, 6, "安装阅读应用送流量", 50);
        com.jaldera.ellipsis.activity.MainActivity shell = openOlderPersonalTab();
        shell.findViewById(R.id.personal_action_record).performClick();
        settle(300);
        ViewGroup tabs = (ViewGroup) shell.findViewById(R.id.campagin_type);
        ListView list = (ListView) shell.findViewById(R.id.action_listView);
        // Three category tabs are expected to be built from the server's categories.
        assertTrue(await(() -> tabs.getChildCount() == 3 && list.getAdapter() != null));
        TextView first = (TextView) tabs.getChildAt(0).findViewById(R.id.campaign_type_name);
        assertEquals("流量红包", first.getText().toString());
        // The selected tab's name is drawn in 0xFFE71A19; an unselected one turns 0xFF999999, as
        // checked after switching.
        assertEquals(0xFFE71A19, first.getCurrentTextColor());
        assertEquals(5, rows(list, R.id.action_theme).size());
        // every row of the page shows, though the page sits in the tab's ScrollView
        assertTrue(await(() -> list.getChildCount() == 5));

        shell.findViewById(R.id.next_page).performClick();
        assertTrue(await(() -> list.getAdapter().getCount() == 1));
        shell.findViewById(R.id.previous_page).performClick();
        assertTrue(await(() -> list.getAdapter().getCount() == 5));

        // Switching to the second category shows its single record of 50 and greys the first tab.
        tabs.getChildAt(1).findViewById(R.id.campain_item_layout).performClick();
        assertTrue(await(() -> rows(list, R.id.action_theme).equals(Arrays.asList("安装阅读应用送流量"))));
        assertEquals("50.0M", rows(list, R.id.action_flow_number).get(0));
        assertEquals(0xFF999999, first.getCurrentTextColor());

        // a later page, then another category: that category opens at its first page
        shell.findViewById(R.id.next_page).performClick();
        // The second category has one record, so the next page has none and the list is hidden.
        assertTrue(await(() -> list.getVisibility() == View.GONE));
        // Returning to the first category must load its first page of five again, not the page
        // left open.
        tabs.getChildAt(0).findViewById(R.id.campain_item_layout).performClick();
        assertTrue(await(() -> rows(list, R.id.action_theme).size() == 5));
        recordsFailToLoad(tabs, list);
    }

    /** A category tapped while the server is down: the loading view goes and the user is told. */
    private static void recordsFailToLoad(ViewGroup tabs, ListView list) throws Exception {
        serverDown();
        tabs.getChildAt(2).findViewById(R.id.campain_item_layout).performClick();
        assertTrue(await(() -> "加载数据失败".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.GONE, ((View) list.getParent()).findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void olderActivityRecordsPageOpensACategoryAtItsFirstPage() throws Exception {
        Users.User u = login(newPhone());
        for (int i = 1; i <= 6; i++) u.addRecord("give", 100 + i, 5, "红包" + i, i);
        u.addRecord("give", 102, 6, "安装阅读应用送流量", 50);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment synchronously, so its views can be looked up straight after.
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new com.jaldera.ellipsis.fragment.personaldetails.ActionRecordFragment()).commitNow();
        ViewGroup tabs = (ViewGroup) host.findViewById(R.id.campagin_type);
        ListView list = (ListView) host.findViewById(R.id.action_listView);
        // The same seven records give three tabs and a first page of five.
        assertTrue(await(() -> tabs.getChildCount() == 3 && rows(list, R.id.action_theme).size() == 5));
        host.findViewById(R.id.next_page).performClick();
        assertTrue(await(() -> rows(list, R.id.action_theme).size() == 1));
        // After paging forward, switching category must show that category's first page.
        tabs.getChildAt(1).findViewById(R.id.campain_item_layout).performClick();
        assertTrue(await(() -> rows(list, R.id.action_theme).equals(Arrays.asList("安装阅读应用送流量"))));
        recordsFailToLoad(tabs, list);
    }

    private static final String GAME = "com.example.game.paoku";

    private void installGame() {
        PackageInfo p = new PackageInfo();
        p.packageName = GAME;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = GAME;
        // Uid 10077 is the key the tests put into UidTraffic.bytes for this app.
        p.applicationInfo.uid = 10077;
        p.applicationInfo.nonLocalizedLabel = "天天酷跑";
        shadowOf(app.getPackageManager()).installPackage(p);
    }

    /**
     * Scans every saved row and returns the first with that package name, or null if none matches.
     */
    private static TrafficApp saved(String pack) {
        for (TrafficApp a : new TrafficAppDb(RuntimeEnvironment.getApplication()).getAllTrafficApp()) {
            if (a.packName.equals(pack)) return a;
        }
        return null;
    }

    @Test
    public void trafficServiceRecordsAnAppsBytesAgainstItsStartAndTheLastScreenSavesTheRest() {
        installGame();
        UidTraffic.bytes.put(10077, new long[] {1000, 500});
        // Clearing the activity list leaves the flow inquiry built below as the only screen, so
        // destroying it is the last screen closing.
        AppManager.getActivityLists().clear();
        ActivityController<FlowInqueryActivity> screen = Robolectric.buildActivity(FlowInqueryActivity.class).setup();
        UserAppActivity.AppInstall tile = new UserAppActivity.AppInstall();
        tile.packageName = GAME;
        tile.appName = "天天酷跑";
        AppItemDefined item = new AppItemDefined(screen.get());
        item.setAppUserDefined(tile);
        // Tapping the app tile starts TrafficService for the app; the started intent is checked
        // and then run by hand.
        item.findViewById(R.id.free_app_normal_module).performClick();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(TrafficService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(TrafficService.class, start).create().startCommand(0, 1);
        TrafficApp begin = new TrafficBeginDb(app).queryTraffic(GAME);
        // The start is received plus sent bytes: 1000 + 500 = 1500.
        assertEquals(1500, begin.trafficNum);
        assertEquals("天天酷跑", begin.appName);
        // The app id recorded with the start is 8.
        assertEquals(8, begin.appId);

        UidTraffic.bytes.put(10077, new long[] {4000, 1500});
        // Idling the main looper a minute lets the service's periodic work run once.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        // Saved usage is now minus start: 4000 + 1500 − 1500 = 4000, and the same amount lands on
        // today's total.
        assertEquals(4000, saved(GAME).trafficNum);
        assertEquals("天天酷跑", saved(GAME).appName);
        TrafficInfo today = new TrafficInfoDb(app).QueryTraffic(DateUtil.getTodayDate());
        assertEquals(4000, today.quantity);

        UidTraffic.bytes.put(10077, new long[] {6000, 2000});
        screen.pause().stop().destroy();
        // Closing the last screen saves 6000 + 2000 − 1500 = 6500 and clears all recorded starts.
        assertEquals(6500, saved(GAME).trafficNum);
        assertTrue(new TrafficBeginDb(app).queryAll().isEmpty());
    }

    @Test
    public void olderTilesSaveEachRecordedAppsBytesPastAnUninstalledOneAndTwoGigabytes() {
        installGame();
        // The counters exceed the int range, so the arithmetic must be done in long.
        UidTraffic.bytes.put(10077, new long[] {3000001000L, 2000});
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppMarketItem item = new AppMarketItem();
        item.packageName = GAME;
        item.appName = "天天酷跑";
        item.use = item.new Use();
        item.use.adId = 12;
        com.jaldera.ellipsis.widget.AppItemFrameLayout market = new com.jaldera.ellipsis.widget.AppItemFrameLayout(host);
        market.setAppMarketItem(item);
        com.jaldera.ellipsis.db.TrafficBeginDb begin = new com.jaldera.ellipsis.db.TrafficBeginDb(app);
        // A start is recorded for a package that is not installed; the click must still save the
        // game's bytes.
        begin.recordTraffic("com.example.gone", "500", 3);
        begin.recordTraffic(GAME, "1000", 12);
        market.findViewById(R.id.free_app_normal_module).performClick();
        // The market tile saves now minus start: 3000001000 + 2000 − 1000 = 3000002000.
        assertEquals(3000002000L, saved(GAME).trafficNum);
        TrafficApp since = begin.queryTraffic(GAME);
        // The click also records a new start of 3000003000 for the game, keeping its app id of 12.
        assertEquals(3000003000L, since.trafficNum);
        assertEquals(12, since.appId);

        UserAppActivity.AppInstall tile = new UserAppActivity.AppInstall();
        tile.packageName = GAME;
        AppItemDefined defined = new AppItemDefined(host);
        defined.setAppUserDefined(tile);
        begin.recordTraffic("com.example.gone", "500", 3);
        // The start is reset to 3000000000, so the custom tile adds 3000003000 − 3000000000 = 3000
        // to the saved 3000002000, giving 3000005000.
        begin.recordTraffic(GAME, "3000000000", 12);
        defined.findViewById(R.id.free_app_normal_module).performClick();
        assertEquals(3000005000L, saved(GAME).trafficNum);
    }

    @Test
    public void aDaysTotalPastTwoGigabytesKeepsAddingUpInBothTrees() {
        TrafficInfoDb today = new TrafficInfoDb(app);
        // The two saves on the same day add up: 3000000000 + 4000 = 3000004000, past the int
        // range.
        today.saveTraffic(DateUtil.getTodayDate(), 3000000000L);
        today.saveTraffic(DateUtil.getTodayDate(), 4000);
        assertEquals(3000004000L, today.QueryTraffic(DateUtil.getTodayDate()).quantity);
        // the older tree keeps the same table
        com.jaldera.ellipsis.db.TrafficInfoDb older = new com.jaldera.ellipsis.db.TrafficInfoDb(app);
        older.saveTraffic(DateUtil.getTodayDate(), 1000);
        assertEquals(3000005000L, older.QueryTraffic(DateUtil.getTodayDate()).getQuantity());
        assertEquals(3000005000L, older.QueryAll().get(0).getQuantity());
    }

    @Test
    public void shutdownSavesTheBytesUnderTheAppsName() {
        installGame();
        UidTraffic.bytes.put(10077, new long[] {3000, 1000});
        // The start of 1000 is recorded under the app's name, the package and app id 8.
        new TrafficBeginDb(app).recordTraffic("天天酷跑", GAME, "1000", 8);
        // On shutdown the bytes since the start are saved: 3000 + 1000 − 1000 = 3000, under the
        // app's name.
        app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        ShadowLooper.idleMainLooper();
        assertEquals(3000, saved(GAME).trafficNum);
        assertEquals("天天酷跑", saved(GAME).appName);
    }
}
