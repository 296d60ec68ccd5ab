/*
 * Robolectric tests for the app's work that runs without a screen: the reward and report service,
 * the record uploads, push setup, the connectivity and screen-off receivers, the floating window,
 * the campaign page's script bridge and the older tree's services. Each test builds activities and
 * services through Robolectric, seeds the app's own databases, preferences and the fake back end
 * held in `backend`, then waits on asynchronous results with await or settle. Static state such as
 * the Data fields, backend.routes, listener lists and back-end data arrays is shared across tests,
 * so every test that changes it puts it back in a finally block. startedService consumes the
 * shadow application's queue of started services, so the order of its calls matters.
 */
package com.jalvilin;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaldera.providers.ActionService;
import com.jaldera.providers.AppEventListenner;
import com.jaldera.providers.AppEventManager;
import com.jaldera.providers.downloads.AppDownLoadDAO;
import com.jaldera.providers.downloads.AppDownLoadVO;
import com.jalvilin.app.AppManager;
import com.jalvilin.Interface.JavaScriptinterface;
import com.jalvilin.constant.Data;
import com.jalvilin.entity.Havior;
import com.jaldera.ellipsis.service.ProgressService;
import com.jaldera.ellipsis.service.SendDataService;
import com.jalvilin.receiver.NetBroadcastReceiver;
import com.jalvilin.service.ActivateService;
import com.jalvilin.service.FloatingWindowService;
import com.jalvilin.storage.db.HaviorDb;
import com.jalvilin.storage.db.traffic.TrafficDownDb;
import com.jalvilin.storage.preferences.SavePreferences;
import com.jalvilin.ui.activity.KeepLiveActivity;
import com.jalvilin.ui.activity.MainActivity;
import com.jalvilin.ui.activity.WebViewActivity;
import com.jalvilin.ui.fragment.appmarket.AppManageBaseFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.Backend;
import backend.Users;

import static com.jalvilin.DownloadsTest.reports;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 12: the services, receivers, reports and the web page's bridge that run without a screen. */
public class BackgroundTest extends AppTest {

    /**
     * Every test uses this Robolectric application as its Context, so all the databases and
     * preferences the tests open are the ones the app itself sees.
     */
    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The next start of a service of this class (other starts are passed over), or null. */
    private static Intent startedService(Class<?> cls) {
        Intent i;
        // The loop consumes every queued start it reads, including starts of other classes. A
        // later call cannot find a start that an earlier call passed over.
        while ((i = shadowOf(app()).getNextStartedService()) != null) {
            if (i.getComponent().getClassName().equals(cls.getName())) return i;
        }
        return null;
    }

    @Test
    public void activateServiceMarksTheInstalledRewardOpenedReportsBothAndRestartsItself() throws Exception {
        // Setting up MainActivity is what queues the ActivateService start. The test runs the
        // service with that same intent, so the service gets the extras the app gives it.
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent start = startedService(ActivateService.class);
        assertNotNull(start);
        String pkg = "com.example.app.shangcheng";
        TrafficDownDb rewards = new TrafficDownDb(app());
        // Ad 217 gets a reward row for this package. Because the package is not installed yet,
        // getUnInstall lists the row until the service moves it.
        rewards.saveTrafficDown("217", "10", "0", pkg);
        DownloadsTest.install(pkg, "掌上商城", 1);
        // A fake running process for the package, with an arbitrary pid. It is what lets the
        // service treat the installed app as opened.
        ActivityManager.RunningAppProcessInfo running = new ActivityManager.RunningAppProcessInfo(pkg, 4321, new String[] {pkg});
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(running));
        // reports keeps every report for the ad, including those of earlier tests, so only the
        // rows past this count belong to this test.
        int before = reports(217).size();

        ServiceController<ActivateService> service = Robolectric.buildService(ActivateService.class, start).create().startCommand(0, 1);
        try {
            assertTrue(await(() -> !rewards.getInstall().isEmpty() && rewards.getInstall().get(0).open == 1));
            assertTrue(rewards.getUnInstall().isEmpty());
            assertTrue(await(() -> reports(217).size() >= before + 2));
            // the two reports go out together: install (4) and open (5, with its minutes)
            List<String> sent = new ArrayList<>();
            // Each new report becomes haviorId followed by minutes. The install report yields "4"
            // and the open report yields "5" followed by "0", giving "50". Sorting removes any
            // dependence on which report arrived first.
            for (JsonObject r : reports(217).subList(before, before + 2)) {
                sent.add(r.get("haviorId").getAsString() + r.get("minutes").getAsString());
            }
            Collections.sort(sent);
            assertEquals(List.of("4", "50"), sent);
        } finally {
            service.destroy();
        }
        // Destroying the service queued a fresh start of ActivateService, which is the restart.
        assertNotNull(startedService(ActivateService.class));
        int reported = reports(217).size();
        // 7000 ms is more than one six-second cycle. The destroyed instance must add no further
        // report for ad 217, and the restart intent is never run here.
        settle(7000);
        assertEquals(reported, reports(217).size());
    }

    @Test
    public void aDestroyedActivateServiceLeavesTheAppsServiceList() {
        ServiceController<ActivateService> service = Robolectric.buildService(ActivateService.class).create();
        // create adds the instance to the static AppManager.mServicesStack and destroy takes it
        // out. service.get() is the same instance both times.
        assertTrue(AppManager.mServicesStack.contains(service.get()));
        service.destroy();
        assertFalse(AppManager.mServicesStack.contains(service.get()));
    }

    @Test
    public void twoRunningAppsEachReportTheirOwnMinute() {
        // the service reports each running app every six seconds: the tenth report of each holds its minute
        for (int i = 0; i < 10; i++) {
            // The two ads' calls are interleaved, so each ad must keep its own count. Each ad then
            // gets exactly 10 reports, and exactly one of them carries minutes "1".
            ActivateService.appsHavior("5", "9301");
            ActivateService.appsHavior("5", "9302");
        }
        for (int ad : new int[] {9301, 9302}) {
            assertTrue(await(() -> reports(ad).size() == 10));
            assertEquals(1, reports(ad).stream().filter(r -> r.get("minutes").getAsString().equals("1")).count());
        }
    }

    /** An ellipsis.db that an older version of the app left, with these statements run. */
    private static void olderDatabase(int version, String... statements) {
        // Mode 0 is MODE_PRIVATE. Writing the schema version and closing the file makes the app's
        // own database class open it fresh and find an older version than its current one.
        SQLiteDatabase db = app().openOrCreateDatabase("ellipsis.db", 0, null);
        for (String sql : statements) db.execSQL(sql);
        db.setVersion(version);
        db.close();
    }

    @Test
    public void aVersion3DatabaseGetsTheRewardColumnsWhenTheAppIsUpdated() {
        // The version-3 table lacks columns that the current saveTrafficDown fills in. The save
        // and the read-back succeed only if the upgrade adds those columns without losing the
        // table.
        olderDatabase(3, "CREATE TABLE tb_traffic_down(_id INTEGER primary key autoincrement, _adid VARCHAR,_give INTEGER ,_free VARCHAR,_packname VARCHAR)");
        TrafficDownDb rewards = new TrafficDownDb(app());
        rewards.saveTrafficDown("217", "10", "0", "com.example.app.shangcheng");
        assertEquals("com.example.app.shangcheng", rewards.getUnInstall().get(0).packname);
    }

    private JsonArray batches(Users.User u) {
        // The back end serves the user's accepted record batches under "data", oldest first.
        // Callers therefore read the last entry for the newest batch.
        return JsonParser.parseString(new String(served("https://m.app.example/1.b.1/havior?accesstoken=" + u.accesstoken),
                StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("data");
    }

    /** Taps the main screen's tabs that are recorded (home, campaigns, personal) this many times. */
    private static void tapTabs(MainActivity main, int times) {
        // Taps go round campaigns, personal, home. With i % 3, nine taps hit each tab three times.
        // Idling the main looper after each click runs the posted work, so each tap's record is
        // written before the next tap.
        int[] tabs = {R.id.campaigns, R.id.personal, R.id.home};
        for (int i = 0; i < times; i++) {
            main.findViewById(tabs[i % 3]).performClick();
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void tenTabClicksGoUpInOneBatchWithThePlaceAndAreClearedWhenAccepted() throws Exception {
        Users.User u = signIn();
        // These static place fields build each record's "where" value: province, city, then
        // "(longitude,latitude)", giving "广东省深圳市(114.05,22.55)". They are reset in the finally
        // block because other tests read them.
        Data.province = "广东省";
        Data.city = "深圳市";
        Data.lontitude = 114.05;
        Data.latitude = 22.55;
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            HaviorDb db = new HaviorDb(main);
            cleartextDown(); // the records and the token travel over TLS
            // Nine taps stay stored locally. The tenth sends all ten in one batch, and the rows
            // are deleted only once the server accepts that batch.
            tapTabs(main, 9);
            assertEquals(9, db.getAll().size());
            tapTabs(main, 1);
            assertTrue(await(() -> db.getAll().isEmpty()));
            JsonArray batches = batches(u);
            // The last entry is the batch this test sent, since batches come back oldest first.
            JsonObject batch = batches.get(batches.size() - 1).getAsJsonObject();
            assertEquals(10, batch.getAsJsonArray("haviors").size());
            JsonObject first = batch.getAsJsonArray("haviors").get(0).getAsJsonObject();
            assertEquals("广东省深圳市(114.05,22.55)", first.get("where").getAsString());
            assertEquals(com.jalvilin.util.SystemUtil.getVersion(), batch.get("version").getAsString());
            assertEquals("official", batch.get("accessKey").getAsString());
        } finally {
            Data.province = Data.city = "";
            Data.lontitude = Data.latitude = 0;
        }
    }

    @Test
    public void aVersion5DatabaseKeepsItsRecordsWhenTheAppIsUpdated() {
        // A version-5 table with one row. After the upgrade, getAll must still return that row,
        // with the integer haviorId read back as the string "2".
        olderDatabase(5, "CREATE TABLE tb_havior(_id INTEGER primary key autoincrement, _tabId VARCHAR,_haviorId INTEGER,_adId INTEGER,_at VARCHAR,_where VARCHAR)",
                "INSERT INTO tb_havior(_tabId,_haviorId,_adId,_at,_where) VALUES('1',2,0,'2016-03-01 10:00:00','广东省深圳市')");
        List<Havior> kept = new HaviorDb(app()).getAll();
        assertEquals(1, kept.size());
        assertEquals("2", kept.get(0).haviorId);
        assertEquals("广东省深圳市", kept.get(0).where);
    }

    @Test
    public void recordsStayWhileTheUserIsLoggedOutOrTheServerRefusesThem() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HaviorDb db = new HaviorDb(main);
        // No user has signed in, so the tenth tap sends nothing and all ten rows stay. Since
        // nothing changes, settle is used instead of await.
        tapTabs(main, 10);
        settle(500);
        assertEquals(10, db.getAll().size());
        // A token the back end does not know, saved in the "UserInfo" preferences. The eleventh
        // tap's upload is refused, and all 11 rows must remain.
        SavePreferences.save("accesstoken", "no-such-token", "UserInfo");
        tapTabs(main, 1);
        settle(1000);
        assertEquals(11, db.getAll().size());
    }

    @Test
    public void pushTakesTheAliasAndTagsTheBackEndGivesTheSignedInUser() {
        Users.User u = signIn();
        // Clearing the log first means only this launch's PushUtil lines are checked.
        ShadowLog.clear();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(await(() -> ShadowLog.getLogsForTag("PushUtil").stream().anyMatch(l -> l.msg.equals("Set alias success"))));
        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("PushUtil")) logs.add(l.msg);
        assertTrue(logs.contains("Set alias in handler.user" + u.id));
        assertTrue(logs.contains("sTagItme=member"));
        assertTrue(logs.contains("Set tag success"));
    }

    @Test
    public void aTagTheBackEndGivesInAWrongFormIsRefused() {
        // The back end's tag array is changed in place and is shared by later tests, so the added
        // entry is removed in the finally block. The added tag holds a space, which the app
        // refuses with a toast and without a "Set tag success" log.
        JsonArray tags = backend.data("downloads_push").getAsJsonObject().getAsJsonArray("tags");
        tags.add("流量 套餐");
        try {
            ShadowLog.clear();
            Robolectric.buildActivity(MainActivity.class).setup();
            assertTrue(await(() -> "tag格式有误".equals(ShadowToast.getTextOfLatestToast())));
            settle(300);
            assertTrue(ShadowLog.getLogsForTag("PushUtil").stream().noneMatch(l -> l.msg.equals("Set tag success")));
        } finally {
            tags.remove(tags.size() - 1);
        }
    }

    @Test
    public void aConnectivityChangeMakesTheHomeScreenLoadTheNewsItCouldNotLoadOnlyWhenTheNetworkIsBack() {
        // The listener list is static. Clearing it stops activities left over from earlier tests
        // from reacting to the broadcasts below.
        NetBroadcastReceiver.mListeners.clear();
        Backend.Route news = backend.routes.get("news/index");
        // The news route fails only while the activity is set up. It is restored before any
        // broadcast, so the news can load only through the connectivity path.
        backend.routes.put("news/index", req -> Backend.fail(503, "维护中"));
        MainActivity main;
        try {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            settle(1000);
        } finally {
            backend.routes.put("news/index", news);
        }
        View content = main.findViewById(R.id.free_news_content);
        assertEquals(View.GONE, content.getVisibility());
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo active = cm.getActiveNetworkInfo();
        // The active network is removed and also marked DISCONNECTED, so the receiver sees no
        // network. A broadcast sent while down must leave the news hidden.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(active).setConnectionStatus(android.net.NetworkInfo.State.DISCONNECTED);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle(1000);
        assertEquals(View.GONE, content.getVisibility());

        // The NetworkInfo is marked CONNECTED before it is made active again, so the receiver
        // reads a connected network when the broadcast arrives.
        shadowOf(active).setConnectionStatus(android.net.NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(active);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(await(() -> content.getVisibility() == View.VISIBLE));
    }

    @Test
    public void screenOffOpensTheOnePixelActivityWhichClosesWhenTheUserComesBack() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The screen-off broadcast makes MainActivity start KeepLiveActivity. The test builds that
        // activity from the intent it sent and checks for a 1 by 1 window.
        ActivityController<KeepLiveActivity> keep = Robolectric.buildActivity(KeepLiveActivity.class,
                started(main, KeepLiveActivity.class)).setup();
        WindowManager.LayoutParams p = keep.get().getWindow().getAttributes();
        assertEquals(1, p.width);
        assertEquals(1, p.height);
        assertTrue(!keep.get().isFinishing());
        // Pausing and then resuming stands for the user coming back. The activity must then be
        // finishing.
        keep.pause().resume();
        assertTrue(keep.get().isFinishing());
    }

    @Test
    public void aClosedMainScreenNoLongerOpensTheOnePixelActivity() {
        // The full lifecycle down to destroy. After it, a screen-off broadcast must start no
        // KeepLiveActivity. The loop consumes every activity start the destroyed MainActivity
        // made.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy().get();
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        settle(300);
        for (Intent i; (i = nextStarted(main)) != null;) assertNotEquals(KeepLiveActivity.class.getName(), i.getComponent().getClassName());
    }

    @Test
    public void theFloatingWindowShowsTheDataLeftAndATapOpensTheApp() {
        // The floating view's text is "剩余", a newline, the remainder, then "M". With 12.5 this
        // gives "剩余\n12.5M".
        Data.flowRemainder = 12.5;
        Robolectric.buildActivity(MainActivity.class).setup();
        ServiceController<FloatingWindowService> service = Robolectric.buildService(FloatingWindowService.class,
                startedService(FloatingWindowService.class)).create();
        // The shadow window manager lists every view added to the window. The floating view is the
        // TextView whose text starts with "剩余".
        ShadowWindowManagerImpl wm = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
        TextView floating = null;
        for (View v : wm.getViews()) {
            if (v instanceof TextView && ((TextView) v).getText().toString().startsWith("剩余")) floating = (TextView) v;
        }
        assertEquals("剩余\n12.5M", floating.getText().toString());
        long t = SystemClock.uptimeMillis();
        // Down at (20,20) and up at (22,21) after 50 ms: a move of 2 and 1 pixels, which the
        // service takes as a tap that opens MainActivity rather than a drag.
        floating.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        floating.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 22, 21, 0));
        Intent open = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        service.destroy();
        // Destroying the service must remove its view from the window.
        assertTrue(!wm.getViews().contains(floating));
    }

    @Test
    public void theCampaignPagesDownloadCallStartsTheDownloadAndOpensTheManagement() throws Exception {
        signIn();
        Intent page = new Intent(app(), WebViewActivity.class);
        page.putExtra("title", "下载有礼");
        page.putExtra("url", "http://m.service.example/1.b.1/campaigns/page?adId=1");
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        // "android" is the name under which the activity adds the bridge to the WebView, and the
        // page's script calls it by that name.
        JavaScriptinterface js = (JavaScriptinterface) shadowOf((WebView) web.findViewById(R.id.webview)).getJavascriptInterface("android");
        // The second argument, 218, is saved as the download's versionCode. The app name comes
        // from the market's detail for the package.
        js.startDownload("http://m.service.example/1.b.1/files/com.example.app.tuangou.apk", 218);
        started(web, AppManageBaseFragment.class);
        AppDownLoadVO vo = new AppDownLoadDAO(web).findByPackName("com.example.app.tuangou");
        assertEquals("团购优惠", vo.appName);
        assertEquals(218, vo.versionCode);
        assertNotNull(startedService(com.jaldera.providers.downloads.DownloadService.class));

        // A second call for the same package adds nothing. It only shows a toast, and the download
        // list keeps a single row.
        js.startDownload("http://m.service.example/1.b.1/files/com.example.app.tuangou.apk", 218);
        assertTrue(await(() -> "已存在下载列表".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, new AppDownLoadDAO(web).findAll(true).size());
    }

    /** The bridge of a campaign page, as the page's script calls it. */
    private static JavaScriptinterface campaignPageBridge() {
        Intent page = new Intent(app(), WebViewActivity.class);
        page.putExtra("title", "下载有礼");
        page.putExtra("url", "http://m.service.example/1.b.1/campaigns/page?adId=1");
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        return (JavaScriptinterface) shadowOf((WebView) web.findViewById(R.id.webview)).getJavascriptInterface("android");
    }

    @Test
    public void theCampaignPagesDownloadFetchesTheFileTheMarketNamesForTheAd() throws Exception {
        signIn();
        // The saved downloadUrl is the https link from the market's detail, not the http address
        // the page passed.
        cleartextDown(); // the app's detail, and so the link, travel over TLS
        campaignPageBridge().startDownload("http://m.service.example/1.b.1/files/com.example.app.tuangou.apk", 218);
        assertTrue(await(() -> new AppDownLoadDAO(app()).findByPackName("com.example.app.tuangou") != null));
        assertEquals("https://m.appmarket.example/1.b.1/files/com.example.app.tuangou.apk",
                new AppDownLoadDAO(app()).findByPackName("com.example.app.tuangou").downloadUrl);
    }

    @Test
    public void theCampaignPagesDownloadStartsNothingWhenTheMarketAnswersWithoutTheApp() {
        signIn();
        JavaScriptinterface js = campaignPageBridge();
        // routes.put returns the previous route, which is put back in the finally block. An HTML
        // body where JSON is expected must leave the download list empty.
        Backend.Route detail = backend.routes.put("apps/detail", req -> "<html><body>维护中</body></html>");
        try {
            js.startDownload("http://m.service.example/1.b.1/files/com.example.app.tuangou.apk", 218);
            settle(1500);
        } finally {
            backend.routes.put("apps/detail", detail);
        }
        assertTrue(new AppDownLoadDAO(app()).findAll(true).isEmpty());
    }

    @Test
    public void actionServiceTurnsItsIntentsIntoTheListenersCalls() {
        // A synchronized list, because the listener may be called off the test thread while await
        // reads the list.
        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        AppEventListenner listener = new AppEventListenner() {
            public void doneInstall(String packageName, int versionCode) { heard.add("install " + packageName + " " + versionCode); }
            public void doneUninstall(String packageName) { heard.add("uninstall " + packageName); }
            public void doneDelApp(AppDownLoadVO[] vos) { heard.add("del " + vos.length); }
        };
        AppEventManager.addAppEventListenner(listener);
        try {
            // Four actions lead to three calls. The install with versionCode 0 produces no
            // doneInstall, and the one with 4 does, as the expected strings show.
            ActionService.actionAppInstall(app(), "com.example.app.yinyue", 0);
            ActionService.actionAppInstall(app(), "com.example.app.yinyue", 4);
            ActionService.actionAppUninstall(app(), "com.example.app.shipin");
            ActionService.actionAppDel(app(), new AppDownLoadVO[] {new AppDownLoadVO(), new AppDownLoadVO()});
            ServiceController<ActionService> service = null;
            Intent i;
            while ((i = startedService(ActionService.class)) != null) {
                // One service instance is built from the first intent. Each later queued intent is
                // handed to it with withIntent before startCommand.
                service = service == null ? Robolectric.buildService(ActionService.class, i).create() : service;
                service.withIntent(i).startCommand(0, 1);
            }
            assertTrue(await(() -> heard.size() == 3));
            assertTrue(heard.containsAll(List.of("install com.example.app.yinyue 4", "uninstall com.example.app.shipin", "del 2")));
        } finally {
            // The listener list in AppEventManager is static, so the listener must be removed even
            // when an assertion fails.
            AppEventManager.removeAppEventListenner(listener);
        }
    }

    @Test
    public void theOldShellSendsTheCollectedRecordsAndUpdatesTheDataLeft() throws Exception {
        Users.User u = signIn();
        // The back end gives this user 30, and flowRemainder starts at -1. The await therefore
        // sees only the value that ProgressService writes.
        u.addRecord("give", 0, 0, "测试赠送", 30);
        HaviorDb db = new HaviorDb(app());
        // The record's place and coordinates are joined into one "where" value,
        // "广东省深圳市(114.05,22.55)", in the uploaded batch.
        db.addRecord(new Havior("1", "1", 0, "2016-03-01 10:00:00", "广东省深圳市", "(114.05,22.55)"));
        Data.flowRemainder = -1;
        Robolectric.buildActivity(com.jaldera.ellipsis.activity.MainActivity.class).setup();
        // startedService drops every start it passes over. This order therefore relies on the
        // ProgressService start being queued ahead of the SendDataService start.
        Robolectric.buildService(ProgressService.class, startedService(ProgressService.class)).create().startCommand(0, 1);
        assertTrue(await(() -> Data.flowRemainder == 30));
        Robolectric.buildService(SendDataService.class, startedService(SendDataService.class)).create().startCommand(0, 1);
        assertTrue(await(() -> db.getAll().isEmpty()));
        JsonArray batches = batches(u);
        assertEquals("广东省深圳市(114.05,22.55)", batches.get(batches.size() - 1).getAsJsonObject()
                .getAsJsonArray("haviors").get(0).getAsJsonObject().get("where").getAsString());
    }
}
