/*
 * Tests for the campaigns tab in both MainActivity trees: the daily draw count, picking a campaign
 * in a draw, the grab dialog, the campaign page and the history lists. Helpers register users
 * through the real register screen, take campaigns through GetFlowService, open the tab, and tap
 * draw while watching for either a toast or a new grab dialog. drawn tells which campaign was
 * drawn by matching the dialog's text against the back end's campaign names. The draw count lives
 * in the "DrawNum" preferences under "today" and "num", and back-end routes a test replaces are
 * put back in finally blocks.
 */
package com.jalvilin;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldera.ellipsis.activity.LoginActivity;
import com.jaldera.ellipsis.httpService.GetFlowService;
import com.jaldera.ellipsis.httpService.ServiceCallBack;
import com.jaldera.ellipsis.model.GetFlowInfo;
import com.jalvilin.entity.CampaginRecord;
import com.jalvilin.entity.Havior;
import com.jalvilin.storage.db.CampaginsDb;
import com.jalvilin.storage.db.HaviorDb;
import com.jalvilin.storage.preferences.SavePreferences;
import com.jalvilin.ui.activity.GiveRecordActivity;
import com.jalvilin.ui.activity.HistoryCampationActivity;
import com.jalvilin.ui.activity.MainActivity;
import com.jalvilin.ui.activity.RegisterActivity;
import com.jalvilin.ui.activity.WebViewActivity;
import com.jalvilin.ui.widget.dialog.DialogLoading;
import com.jalvilin.util.DateUtil;
import com.jalvilin.util.SystemUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import backend.Backend;
import backend.CampaignApi;
import backend.Users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The campaigns tab (both trees): the draws, the grab dialog, the campaign page and the history. */
public class CampaignsTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Registers a new user through the app's own screen (the older tree's login when asked). */
    private Users.User login(Class<? extends RegisterActivity> screen) {
        // A new phone for each call, so every registration creates a separate back-end user. The
        // method returns only once SystemUtil.LoginState reports a login.
        String phone = newPhone();
        RegisterActivity reg = Robolectric.buildActivity(screen).setup().get();
        ((EditText) reg.findViewById(R.id.register_phone)).setText(phone);
        ((EditText) reg.findViewById(R.id.register_password)).setText("123456");
        reg.findViewById(R.id.register_submit).performClick();
        assertTrue(await(SystemUtil::LoginState));
        return backend.users.byPhone(phone);
    }

    /** Takes a campaign on the back end as the grab dialog does. */
    private void take(Users.User u, int adId) {
        // The count is taken first so the await can tell that this request added a take.
        int before = CampaignApi.takes(u).size();
        GetFlowService service = new GetFlowService();
        // adId travels as a string. Type "0" is the value the helper sends for a take.
        service.adId = adId + "";
        service.accesstoken = u.accesstoken;
        service.type = "0";
        service.getData(app, new ServiceCallBack<GetFlowInfo>(app, true));
        assertTrue(await(() -> CampaignApi.takes(u).size() > before));
    }

    /** MainActivity (this tree's or the older one's) with its campaigns tab shown and loaded. */
    private <T extends FragmentActivity> T tab(Class<T> main) {
        T activity = Robolectric.buildActivity(main).setup().get();
        activity.findViewById(R.id.campaigns).performClick();
        idle();
        return activity;
    }

    /** Waits until no loading dialog shows. */
    private static void idle() {
        // The short settle gives a loading dialog time to appear before the wait for it to close.
        // The await's result is not asserted, so a dialog that never closes only uses up the wait.
        settle(200);
        await(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof DialogLoading && d.isShowing()));
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** Waits until the taken list that the grab dialog's callback asks for has come. */
    private static void refreshed() {
        // The grab dialog's callback shows a loading dialog while it fetches the taken list. Once
        // that dialog has closed, the list has come.
        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof DialogLoading && !ShadowDialog.getLatestDialog().isShowing()));
    }

    /** Taps the draw button; the grab dialog that shows then, or null. */
    private static Dialog draw(Activity main) {
        Dialog before = ShadowDialog.getLatestDialog();
        int toasts = ShadowToast.shownToastCount();
        main.findViewById(R.id.campaigns_action).performClick();
        Dialog[] d = new Dialog[1];
        // Ends on either a new toast, meaning the draw was refused, or a newly shown dialog that
        // has a submit button. The dialog is stored in d inside the condition. A toast wins, so
        // the method returns null in that case.
        await(() -> ShadowToast.shownToastCount() > toasts || (d[0] = ShadowDialog.getLatestDialog()) != before
                && d[0] != null && d[0].isShowing() && d[0].findViewById(R.id.submit) != null);
        return ShadowToast.shownToastCount() > toasts ? null : d[0];
    }

    /** The campaign a grab dialog shows, by its name. */
    private int drawn(Dialog d) {
        // Only ads 101 to 106 are tried. Text matching none of them fails the test with that text.
        String text = text(d.findViewById(R.id.dialog_get_flow_provider));
        for (int adId : new int[] {101, 102, 103, 104, 105, 106}) {
            String name = campaign(adId).get("campaignName").getAsString();
            if (text.equals("恭喜抢到" + name + "送出的流量")) return adId;
        }
        throw new AssertionError(text);
    }

    private com.google.gson.JsonObject campaign(int adId) {
        // A linear search of the back end's "campaigns" data. It returns null when no campaign has
        // that adId.
        for (com.google.gson.JsonElement e : backend.data("campaigns").getAsJsonArray()) {
            if (e.getAsJsonObject().get("adId").getAsInt() == adId) return e.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void tabShowsTodaysRemainingDrawsResetForANewDay() {
        // A past "today" with "num" at 0 forces the new-day branch. The count must go back to 3
        // and "today" must become the current date.
        SavePreferences.save("today", "2000-01-01", "DrawNum");
        SavePreferences.save("num", 0, "DrawNum");
        MainActivity main = tab(MainActivity.class);
        assertEquals("今日剩余 3 次抢红包数", text(main.findViewById(R.id.draw_number)));
        assertEquals(DateUtil.getTodayDate(), SavePreferences.getString("today", "DrawNum"));

        // Same day, so there is no reset, and the stored count of 1 is shown as is.
        SavePreferences.save("num", 1, "DrawNum");
        main = tab(MainActivity.class);
        assertEquals("今日剩余 1 次抢红包数", text(main.findViewById(R.id.draw_number)));
    }

    @Test
    public void theDrawsAreCountedUnderTodaysCalendarDate() {
        SavePreferences.save("today", "2000-01-01", "DrawNum");
        tab(MainActivity.class);
        // The stored date uses "yyyy-M-d", without leading zeros on month and day.
        assertEquals(new SimpleDateFormat("yyyy-M-d").format(new Date()), SavePreferences.getString("today", "DrawNum"));
    }

    @Test
    public void drawsPickUntakenCampaignsWhoseAppIsNotInstalledAndSpendTheDraws() {
        Users.User u = login(RegisterActivity.class);
        installApp("com.example.reader", "阅读");
        installApp("com.example.music", "音乐");
        // With two apps installed and 103 already taken, only 101 and 105 can be drawn, as the
        // sorted picks show.
        take(u, 103);
        MainActivity main = tab(MainActivity.class);
        List<Integer> picks = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            Dialog d = draw(main);
            picks.add(drawn(d));
            // Each draw spends one: 3 becomes 2 after the first draw, then 1 after the second. The
            // label and the stored "num" must agree.
            assertEquals("今日剩余 " + (2 - i) + " 次抢红包数", text(main.findViewById(R.id.draw_number)));
            assertEquals(2 - i, SavePreferences.getInt("num", "DrawNum"));
            d.findViewById(R.id.submit).performClick();
            refreshed();
            assertEquals(picks.size() + 1, CampaignApi.takes(u).size());
        }
        picks.sort(null);
        assertEquals(List.of(101, 105), picks);

        // With nothing left to draw, the notice shows and the draw is not spent, so "num" stays 1.
        assertNull(draw(main));
        assertEquals("所有活动您都已参与，等待新活动的发布", ShadowToast.getTextOfLatestToast());
        assertEquals(1, SavePreferences.getInt("num", "DrawNum"));
    }

    @Test
    public void failedRequestsCloseTheLoadingDialogAndKeepTheTakesKnown() throws Exception {
        Users.User u = login(RegisterActivity.class);
        installApp("com.example.reader", "阅读");
        installApp("com.example.music", "音乐");
        // Taking 101, 103 and 105 with the two apps installed leaves no campaign to draw.
        for (int adId : new int[] {101, 103, 105}) take(u, adId);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.campaigns).performClick();
        idle();
        serverDown();
        // Pausing and resuming asks for the taken list again while the server is down. The loading
        // dialog must still close.
        main.pause().resume();
        refreshed();
        assertNull(draw(main.get()));
        assertEquals("网络连接失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // With the server back, the takes are known again, and the draw ends in the all-taken
        // notice.
        Backend.start();
        assertNull(draw(main.get()));
        assertEquals("所有活动您都已参与，等待新活动的发布", ShadowToast.getTextOfLatestToast());
        // remove returns the route so the finally block can restore it. Without an index route the
        // draw fails with a different toast, and again no loading dialog stays.
        Backend.Route index = backend.routes.remove("campaigns/index");
        try {
            assertNull(draw(main.get()));
            assertEquals("抢红包失败，请稍后重试", ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            backend.routes.put("campaigns/index", index);
        }
    }

    @Test
    public void grabDialogKeepsTheCampaignAndOpensItsPage() {
        Users.User u = login(RegisterActivity.class);
        MainActivity main = tab(MainActivity.class);
        Dialog d = draw(main);
        int adId = drawn(d);
        String name = campaign(adId).get("campaignName").getAsString();
        d.findViewById(R.id.submit).performClick();
        assertFalse(d.isShowing());

        // The grab stores the campaign locally, and its clickUrl carries the campaign name.
        CampaginsDb.CampaginsHistory kept = new CampaginsDb(app).findCampagins(adId);
        assertEquals(adId, kept.adId);
        assertTrue(kept.clickUrl.contains(name));
        Intent page = nextStarted(main);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertEquals(name, text(web.findViewById(R.id.title)));
        assertTrue(shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl()
                .startsWith("http://m.appvendor.example/1.b.1/campaigns/page?adId=" + adId));
        web.findViewById(R.id.share).performClick();
        // The share button starts a chooser, and the real share intent is inside it under
        // EXTRA_INTENT.
        Intent share = shadowOf(web).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("campaigns/page?adId=" + adId));
        refreshed();
        assertEquals(1, CampaignApi.takes(u).size());
    }

    @Test
    public void withNoDrawsLeftOrLoggedOutTheScreenSaysSo() {
        MainActivity main = tab(MainActivity.class);
        Dialog d = draw(main);
        int adId = drawn(d);
        d.findViewById(R.id.submit).performClick();
        // Logged out, the grab only asks for a login and opens LoginActivity. Nothing is kept
        // locally, and the lookup gives back a row with adId 0.
        assertEquals("您还未登录，请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertEquals(0, new CampaginsDb(app).findCampagins(adId).adId);

        // With "num" at 0, the draw is refused by toast before any campaign is picked.
        SavePreferences.save("num", 0, "DrawNum");
        main = tab(MainActivity.class);
        assertNull(draw(main));
        assertEquals("您今日的抢红包次数已经耗尽，请明天再继续", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void historyListsTheKeptAndTakenCampaignsWithTheirRecords() {
        Users.User u = login(RegisterActivity.class);
        take(u, 103);
        take(u, 102);
        // Campaign 106 is kept locally but never taken. The history must list it along with the
        // two takes, making three entries.
        CampaginsDb.CampaginsHistory kept = new CampaginsDb.CampaginsHistory();
        kept.adId = 106;
        new CampaginsDb(app).addCampagins(kept);
        MainActivity main = tab(MainActivity.class);
        main.findViewById(R.id.campaigns_more).performClick();
        Intent next = nextStarted(main);
        HistoryCampationActivity history = Robolectric.buildActivity(HistoryCampationActivity.class, next).setup().get();
        ListView campaigns = history.findViewById(R.id.history_campaigns);
        ListView records = history.findViewById(R.id.history_records);
        assertTrue(await(() -> campaigns.getAdapter().getCount() == 3));
        assertEquals(106, ((CampaginRecord.CampaginItem) campaigns.getAdapter().getItem(0)).adId);
        assertEquals("已结束", text(campaigns.getAdapter().getView(0, null, campaigns).findViewById(R.id.state_tv)));
        assertEquals("进行中", text(campaigns.getAdapter().getView(1, null, campaigns).findViewById(R.id.state_tv)));
        // Only the two takes have give records. The kept campaign adds none.
        assertEquals(2, records.getAdapter().getCount());
        View row = records.getAdapter().getView(1, null, records);
        assertEquals("周末畅玩", text(row.findViewById(R.id.name)));
        assertEquals("10M", text(row.findViewById(R.id.num)));
        assertEquals("已到账", text(row.findViewById(R.id.result)));
        // an app campaign's data arrives with the app: the history and the give records agree
        assertEquals("未到账", text(records.getAdapter().getView(0, null, records).findViewById(R.id.result)));
        // Each row of the give-record screen read as text. The longer name shows shortened to
        // "悦读应用推..".
        List<String> gives = rows(Robolectric.buildActivity(GiveRecordActivity.class).setup().get());
        assertTrue(gives.toString(), gives.containsAll(Arrays.asList("悦读应用推.. 50M 未到账", "周末畅玩 10M 已到账")));
    }

    @Test
    public void olderTabDrawsThroughTheHttpsServiceWithItsShakeListenerStopped() {
        Users.User u = login(LoginActivity.class);
        com.jaldera.ellipsis.activity.MainActivity main =
                Robolectric.buildActivity(com.jaldera.ellipsis.activity.MainActivity.class).setup().get();
        SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer is added so a shake listener could register. With the campaigns tab
        // shown, none may be registered.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        main.findViewById(R.id.campaigns).performClick();
        settle(300);
        assertTrue(shadowOf(sensors).getListeners().isEmpty());

        Dialog d = draw(main);
        int adId = drawn(d);
        d.findViewById(R.id.submit).performClick();
        assertTrue(await(() -> CampaignApi.takes(u).size() == 1));
        main.findViewById(R.id.campaigns_more).performClick();
        ListView list = main.findViewById(R.id.campaignListView);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertTrue(await(() -> list.getAdapter().getCount() == 1));
        String users = text(list.getAdapter().getView(0, null, list).findViewById(R.id.join_times));
        // The participant count is read from the digits in the text and must exceed the back end's
        // userCount for the drawn campaign.
        assertTrue(users, users.matches("共计已有\\d+人参与")
                && Integer.parseInt(users.replaceAll("\\D", "")) > campaign(adId).get("userCount").getAsInt());
    }

    @Test
    public void olderTabSaysSoWhenTheDrawFails() {
        login(LoginActivity.class);
        Backend.Route index = backend.routes.remove("campaigns/index");
        try {
            com.jaldera.ellipsis.activity.MainActivity main = tab(com.jaldera.ellipsis.activity.MainActivity.class);
            // the request fails, then it answers no campaign: the notice shows and no loading dialog stays
            for (Backend.Route answer : new Backend.Route[] {null, req -> Backend.ok(new ArrayList<>())}) {
                if (answer != null) backend.routes.put("campaigns/index", answer);
                main.findViewById(R.id.campaigns_action).performClick();
                Dialog[] d = new Dialog[1];
                assertTrue(await(() -> (d[0] = ShadowDialog.getLatestDialog()) != null && d[0].isShowing()
                        && d[0].findViewById(R.id.msg) != null));
                assertEquals("领取失败，已领取过流量！", text(d[0].findViewById(R.id.msg)));
                assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(x -> x instanceof DialogLoading && x.isShowing()));
                // Dismissing leaves it as the latest dialog but not showing, so the next pass's
                // await waits for a newly shown one.
                d[0].dismiss();
            }
        } finally {
            backend.routes.put("campaigns/index", index);
        }
    }

    @Test
    public void olderTabDrawsWhenNotLoggedInAndAsksForTheLoginOnTheGrab() {
        // The older tab draws even without a login. The login check comes only when submit is
        // tapped.
        Dialog d = draw(tab(com.jaldera.ellipsis.activity.MainActivity.class));
        assertTrue(d.isShowing() && d.findViewById(R.id.submit) != null);
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(x -> x instanceof DialogLoading && x.isShowing()));
        d.findViewById(R.id.submit).performClick();
        assertEquals("您还未登录，请先登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drawAndHistoryClicksAreRecorded() {
        MainActivity main = tab(MainActivity.class);
        draw(main);
        main.findViewById(R.id.campaigns_more).performClick();
        List<String> tabs = new ArrayList<>();
        // Each tap is stored in HaviorDb under its tab id, so both ids must appear among the
        // stored records.
        for (Havior h : new HaviorDb(app).getAll()) tabs.add(h.tabId);
        assertTrue(tabs.contains(com.jalvilin.constant.Tab.CAMPAIGN_TAKE.getId()));
        assertTrue(tabs.contains(com.jalvilin.constant.Tab.CAMPAIGN_HISTORY.getId()));
    }
}
