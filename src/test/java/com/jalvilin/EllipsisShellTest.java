/*
 * Hosts the com.jaldera.ellipsis screens, adapters and helpers, along with several market
 * fragments, under Robolectric, and checks what each shows or does. Each test builds its own host
 * activity and drives it through clicks, key events, fragment transactions or direct calls. It
 * then waits with await and settle from AppTest for answers from the backend.Backend server. Some
 * steps replace a route or stop the server to force a failure. They restore the route in a finally
 * block or call Backend.start, so later steps and tests see the normal backend again.
 */
package com.jalvilin;

import android.support.v4.app.Fragment;

import com.jaldera.ellipsis.activity.MainActivity;
import com.jaldera.ellipsis.adapter.AppMarkeBaseAdapter;
import com.jaldera.ellipsis.app.EllipsisApplication;
import com.jaldera.ellipsis.download.text.DownloadEntity;
import com.jaldera.ellipsis.download.text.DownloadHelper;
import com.jaldera.ellipsis.download.text.DownloadJob;
import com.jaldera.ellipsis.httpService.GetCampaignCategoryService;
import com.jaldera.ellipsis.httpService.ServiceCallBack;
import com.jaldera.ellipsis.util.HttpConnectManage;
import com.jaldera.ellipsis.util.UIStateHelper;
import com.jaldera.ellipsis.view.ShareCardView;
import com.jalvilin.entity.AppMarketItem;
import com.jalvilin.entity.CompaignCaegoryInfo;
import com.jaldera.ellipsis.fragment.CampaignsFragment;
import com.jaldera.ellipsis.fragment.NewsFragment;
import com.jaldera.ellipsis.fragment.PersonalFragment;
import com.jaldera.ellipsis.fragment_appmarket.MarketFragment;
import com.jalvilin.ui.fragment.HomeFragment;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.support.v4.app.FragmentActivity;

import com.galribex.manager.AdViewManager;
import com.galribex.natives.NativeAdInfo;
import com.jaldera.ellipsis.fragment.FreeAppFragment;
import com.jaldera.ellipsis.fragment.FreeGameFragment;
import com.jaldera.ellipsis.fragment.FreeNewsFragment;
import com.jaldera.ellipsis.fragment.TitleFragment;
import com.jaldera.ellipsis.fragment_appmarket.CommonUIFragment;
import com.jaldera.ellipsis.fragment_appmarket.ManegeUIFragment;
import com.jaldera.ellipsis.fragment_appmarket.Marketapp_towFragment;
import com.jaldera.ellipsis.widget.dialog.DialogDownHint;
import com.jaldera.ellipsis.widget.dialog.DialogDownHint1;
import com.jalvilin.ui.fragment.appmarket.GameUIFragment;

import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.andview.refreshview.XRefreshView;
import com.google.gson.JsonParser;
import com.jaldera.ellipsis.fragment_appmarket.ChoseUIFragment;
import com.jaldera.ellipsis.fragment_appmarket.HttpUtil;
import com.jaldera.ellipsis.fragment_appmarket.ItemFragment;
import com.jaldera.ellipsis.fragment_appmarket.RecommentUIFragment;
import com.jalvilin.receiver.NetBroadcastReceiver;
import com.lidroid.xutils.http.RequestParams;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import backend.Backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older version's shell and its remaining classes. */
public class EllipsisShellTest extends AppTest {

    @Test
    public void olderShellSwitchesItsFiveTabs() {
        MainActivity shell = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(300);
        // The shell opens on HomeFragment before any tab is tapped.
        assertTrue(shown(shell.getSupportFragmentManager()) instanceof HomeFragment);
        // Home is tapped last, so the loop ends on the fragment it started with; tabs and
        // fragments are paired by index.
        int[] tabs = {R.id.news, R.id.campaigns, R.id.market, R.id.personal, R.id.home};
        Class<?>[] fragments = {NewsFragment.class, CampaignsFragment.class, MarketFragment.class,
                PersonalFragment.class, HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            shell.findViewById(tabs[i]).performClick();
            settle(300);
            assertTrue(fragments[i].getSimpleName(), fragments[i].isInstance(shown(shell.getSupportFragmentManager())));
        }
    }

    @Test
    public void olderShellInstallsTheUpdateQuitsFromItsMenuAndGoesBackToBackground() {
        MainActivity shell = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The update dialog appears asynchronously after launch, so it is polled; confirming it
        // must start the installer.
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null));
        Dialog alert = ShadowDialog.getLatestDialog();
        alert.findViewById(R.id.tv_dialogAlert_1).performClick();
        installerStarted(shell);

        // Back is consumed, returning true, and the activity does not finish.
        assertTrue(shell.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(!shell.isFinishing());

        // The menu key opens a dialog whose quit item finishes the activity.
        shell.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        menu.findViewById(R.id.menu_quit).performClick();
        assertTrue(shell.isFinishing());
    }

    @Test
    public void olderScreensThatNothingOpensRunWhenHosted() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bundle args = new Bundle();
        // CommonUIFragment reads the URL it loads from the GameUIFragment.ARGUMENTS_NAME argument.
        args.putSerializable(GameUIFragment.ARGUMENTS_NAME, "http://m.appservice.example/1.b.1/apps/index?categoryId=3");
        CommonUIFragment common = new CommonUIFragment();
        common.setArguments(args);
        Fragment[] support = {new TitleFragment(), new ManegeUIFragment(), new Marketapp_towFragment(), common};
        for (Fragment f : support) {
            // commitNow attaches the fragment at once, so getView is available as soon as settle
            // has let its content load.
            host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, f).commitNow();
            settle(300);
            assertTrue(f.getClass().getSimpleName(), f.getView().isShown());
        }
        // These are framework fragments, so they go through getFragmentManager, which is separate
        // from the support manager used above.
        android.app.Fragment[] framework = {new FreeAppFragment(), new FreeGameFragment(), new FreeNewsFragment()};
        for (android.app.Fragment f : framework) {
            host.getFragmentManager().beginTransaction().replace(android.R.id.content, f).commitNow();
            settle(300);
            assertTrue(f.getClass().getSimpleName(), f.getView().isShown());
        }
        // The click listener is given the dialog itself; dismissing it there must close it.
        DialogDownHint hint = new DialogDownHint(host, (v, dialog) -> dialog.dismiss());
        hint.show();
        hint.findViewById(R.id.down_hint_true).performClick();
        assertTrue(!hint.isShowing());
        DialogDownHint1 hint1 = new DialogDownHint1(host, (v, dialog) -> dialog.dismiss());
        hint1.show();
        // The second hint is only clicked through, with no check on whether it closes.
        hint1.findViewById(R.id.down_hint1_false).performClick();
    }

    @Test
    public void aPausedDownloadStaysPausedWhenItsMarketRowIsBound() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String url = "https://m.appservice.example/1.b.1/files/org.example.notes.apk";
        DownloadEntity e = new DownloadEntity();
        e.setId(url);
        e.setUrl(url);
        e.setName("notes.apk");
        DownloadJob job = new DownloadJob(e, DownloadHelper.getDownloadPath(), 0);
        // The job is queued with the application's download provider and paused before any row is
        // bound to it.
        EllipsisApplication.getInstance().getDownloadManager().getProvider().queueDownload(job);
        job.pause();
        AppMarketItem item = new AppMarketItem();
        item.appFile = url;
        item.appName = "便签";
        // The adapter matches the row to the job through appFile, which is the same URL as the
        // job's id.
        View row = new AppMarkeBaseAdapter(List.of(item), host).getView(0, null, new ListView(host));
        settle(200);
        // Binding the row must leave the job's status at 3, and the button must read 暂停中....
        assertEquals(3, job.getStatus());
        assertEquals("暂停中...", text(row, R.id.btn));
    }

    @Test
    public void aRowViewMovedToAnotherKeyLeavesTheViewNowOnItsOldKey() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> updated = new ArrayList<>();
        UIStateHelper<String> helper = new UIStateHelper<String>() {
            @Override
            protected void update(View view, String state) {
                updated.add(view.getTag() + " " + state);
            }
        };
        View a = new View(host), b = new View(host);
        a.setTag("A");
        b.setTag("B");
        // Trace: key1 gets a, then b replaces it; a then moves to key2. Notifying key1 must update
        // only b, giving B done, and must not clear b from key1 when a leaves it.
        helper.setView("key1", a);
        helper.setView("key1", b);
        helper.setView("key2", a);
        helper.setState("key1", "done");
        helper.notiffyUpdateState("key1");
        // update runs after notiffyUpdateState returns, so the looper is given time before the
        // check.
        settle(100);
        assertEquals(List.of("B done"), updated);
    }

    @Test
    public void theShareCardShowsItsLayout() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        View card = new ShareCardView(host);
        host.setContentView(card);
        ArrayList<View> found = new ArrayList<>();
        // Exactly one view in the card carries the 分享给好友 text, and it must be visible.
        card.findViewsWithText(found, "分享给好友", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        assertTrue(found.get(0).isShown());
    }

    @Test
    public void twoPostsOnOneConnectionAnswerEachTheirOwnHandlerAndTheCampaignCategoriesLoad() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String token = signIn().accesstoken;
        HttpConnectManage manage = new HttpConnectManage();
        List<String> answered = new ArrayList<>();
        // Both posts go through the same HttpConnectManage, each with its own Handler, so a
        // mixed-up answer would show in the collected pairs.
        for (String adId : new String[] {"201", "202"}) {
            Map<String, String> params = new HashMap<>();
            params.put("accesstoken", token);
            params.put("adId", adId);
            manage.startPost("https://m.vendor-site.example/1.b.1/record/download", params, host, new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    answered.add(adId + " " + msg.what);
                }
            });
        }
        assertTrue(await(() -> answered.size() == 2));
        // Compared as a set because the two answers may arrive in either order; each handler must
        // get what 1.
        assertEquals(Set.of("201 1", "202 1"), new HashSet<>(answered));

        List<String> categories = new ArrayList<>();
        new GetCampaignCategoryService().getData(host, new ServiceCallBack<CompaignCaegoryInfo>(host, true) {
            @Override
            public void onSuccess(CompaignCaegoryInfo info) {
                for (CompaignCaegoryInfo.DataEntity c : info.getData()) categories.add(c.getCategoryName());
            }
        });
        assertTrue(await(() -> !categories.isEmpty()));
        // The category names must come back in the order the backend lists them.
        assertEquals(List.of("流量红包", "应用活动", "分享活动"), categories);
    }

    @Test
    public void olderFreeStripsShowEachAppOnceAndLeaveTheNetworkListenersWithTheirView() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        android.app.Fragment[] strips = {new FreeAppFragment(), new FreeGameFragment()};
        int[] rows = {R.id.free_app_scrollview, R.id.free_game_scrollview};
        String[] urls = {"http://m.service.example/1.b.1/apps/recommend?categoryId=2&trigger=use&at=free&page=1&limit=20",
                "http://m.appservice.example/1.b.1/apps/recommend?categoryId=1&trigger=use&at=free&page=1&limit=12"};
        for (int i = 0; i < strips.length; i++) {
            host.getFragmentManager().beginTransaction().replace(android.R.id.content, strips[i]).commitNow();
            // the network comes back while the first answer is on its way: it is asked again
            ((NetBroadcastReceiver.netEventHandler) strips[i]).onNetChange();
            int apps = JsonParser.parseString(new String(served(urls[i]), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("data").size();
            ViewGroup tiles = (ViewGroup) strips[i].getView().findViewById(rows[i]);
            // Waits for at least the served count and then lets any second answer arrive; the
            // exact check below fails if both answers were added.
            assertTrue(await(() -> tiles.getChildCount() >= apps));
            settle(1000);
            assertEquals(apps, tiles.getChildCount());
        }
        // removed before their answers come, they show nothing then
        android.app.Fragment[] gone = {new FreeAppFragment(), new FreeGameFragment()};
        for (android.app.Fragment f : gone) {
            // Each replace removes the fragment before it from the container; the last one is then
            // removed directly.
            host.getFragmentManager().beginTransaction().replace(android.R.id.content, f).commitNow();
        }
        host.getFragmentManager().beginTransaction().remove(gone[1]).commitNow();
        // Long enough for the pending answers to arrive after the fragments' views are gone.
        settle(1500);
        for (Object f : new Object[] {strips[0], strips[1], gone[0], gone[1]}) {
            // Every strip, shown or removed early, must have left NetBroadcastReceiver.mListeners.
            assertFalse(NetBroadcastReceiver.mListeners.contains(f));
        }
    }

    @Test
    public void olderMarketPagesEndTheirLoadingAndAskAFailedPageAgain() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecommentUIFragment recommended = new RecommentUIFragment();
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, recommended).commitNow();
        AdapterView<?> list = (AdapterView<?>) recommended.getView().findViewById(R.id.list);
        // The first page holds 15 apps, counted through MarketTest.names.
        assertTrue(await(() -> MarketTest.names(list).size() == 15));
        XRefreshView more = (XRefreshView) recommended.getView().findViewById(R.id.custom_view);
        // Load more is tried with the server stopped, so that page fails; after Backend.start the
        // same request loads it, and the list grows from 15 to 17.
        serverDown();
        more.startLoadMore();
        settle(1000);
        Backend.start();
        more.startLoadMore();
        assertTrue(await(() -> MarketTest.names(list).size() == 17));

        // a category whose token is refused (500) still lists its apps; one that can't be had ends its loading
        Backend.Route token = backend.routes.put("accesstoken", req -> Backend.fail(500, "busy"));
        try {
            AdapterView<?> apps = (AdapterView<?>) item(host).getView().findViewById(R.id.app_list);
            // This category must still list its 3 apps while the accesstoken route answers 500.
            assertTrue(await(() -> MarketTest.names(apps).size() == 3));
        } finally {
            backend.routes.put("accesstoken", token);
        }
        // With the server stopped, the page cannot load at all; its loading view must still end up
        // hidden.
        serverDown();
        ItemFragment failed = item(host);
        assertTrue(await(() -> failed.getView().findViewById(R.id.loading).getVisibility() == View.GONE));
        Backend.start();

        // an empty answer is no page
        Backend.Route special = backend.routes.put("apps/special", req -> "");
        try {
            ChoseUIFragment chosen = new ChoseUIFragment();
            host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, chosen).commitNow();
            assertTrue(await(() -> "暂无更多!".equals(ShadowToast.getTextOfLatestToast())));
            assertEquals(View.GONE, chosen.getView().findViewById(R.id.loading).getVisibility());
        } finally {
            backend.routes.put("apps/special", special);
        }
    }

    /**
     * Hosts an ItemFragment for one category through its arg and type arguments; commitNow makes
     * its view available to the caller at once.
     */
    private static ItemFragment item(FragmentActivity host) {
        ItemFragment page = new ItemFragment();
        Bundle args = new Bundle();
        args.putSerializable("arg", "http://m.appservice.example/1.b.1/apps/index?categoryId=11");
        args.putSerializable("type", "1");
        page.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, page).commitNow();
        return page;
    }

    @Test
    public void olderMarketListsComeBackWithANewViewAndTheirBannersStopWithTheirView() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentManager fm = host.getSupportFragmentManager();
        for (Fragment f : new Fragment[] {new ChoseUIFragment(), new RecommentUIFragment()}) {
            fm.beginTransaction().replace(android.R.id.content, f).commitNow();
            assertTrue(await(() -> MarketTest.names((AdapterView<?>) f.getView().findViewById(R.id.list)).size() == 15));
            // Detaching and attaching recreates the fragment's view; the new list must fill again
            // to 15, and must still hold exactly 15 after settle, not 30.
            fm.beginTransaction().detach(f).commitNow();
            fm.beginTransaction().attach(f).commitNow();
            AdapterView<?> list = (AdapterView<?>) f.getView().findViewById(R.id.list);
            assertTrue(await(() -> MarketTest.names(list).size() == 15));
            settle(500);
            assertEquals(15, MarketTest.names(list).size());
            // one banner cycle: the next picture every five seconds
            ViewPager banner = (ViewPager) f.getView().findViewById(R.id.vp_home);
            int at = banner.getCurrentItem();
            // Moving the main looper on by five seconds must advance the banner by exactly one
            // page.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertEquals(at + 1, banner.getCurrentItem());
            fm.beginTransaction().remove(f).commitNow();
            // Read through reflection: once the fragment is removed, its mMyHandler must hold no
            // message with what 0, so the banner stops with its view.
            assertFalse(((Handler) ReflectionHelpers.getField(f, "mMyHandler")).hasMessages(0));
        }
    }

    @Test
    public void olderMarketRecreatedShowsOneTabAndItsPagerKeepsItsPages() {
        ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
        c.get().getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new MarketFragment()).commitNow();
        settle(300);
        // recreate rebuilds the activity and restores its fragments; after that, exactly one child
        // fragment of the market may be added and not hidden.
        FragmentManager fm = c.recreate().get().getSupportFragmentManager();
        settle(300);
        int tabs = 0;
        for (Fragment f : shown(fm).getChildFragmentManager().getFragments()) {
            if (f != null && f.isAdded() && !f.isHidden()) tabs++;
        }
        assertEquals(1, tabs);

        // the pager's pages are its own: left and come back to, they show in its new view
        Marketapp_towFragment pages = new Marketapp_towFragment();
        fm.beginTransaction().replace(android.R.id.content, pages).commitNow();
        settle(300);
        // Goes onto the back stack so that popping it brings the pager fragment back with a new
        // view.
        fm.beginTransaction().replace(android.R.id.content, new TitleFragment()).addToBackStack(null).commit();
        fm.executePendingTransactions();
        fm.popBackStackImmediate();
        settle(300);
        // The restored pager must have page views, not an empty ViewPager.
        assertTrue(((ViewGroup) pages.getView().findViewById(R.id.mViewPager)).getChildCount() > 0);
    }

    @Test
    public void olderHttpUtilMarksJsonBodiesAsJson() {
        HttpUtil http = HttpUtil.getInstance();
        // Both the String and the Object overloads are tried; contentType is read through
        // reflection because it is private.
        for (RequestParams params : new RequestParams[] {http.getJSONRequestParams("{\"adId\":1}"), http.getJSONRequestParams((Object) new int[] {1})}) {
            assertEquals("application/json", ReflectionHelpers.getField(params, "contentType"));
        }
    }

    @Test
    public void biddingAdapterTurnsTheStandInSdksAdsIntoRows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdViewManager manager = new AdViewManager();
        // Three native ads are requested for the 998_native slot; the list is filled
        // asynchronously, so it is polled until it is non-null.
        manager.requestNativeAd(activity, "998_native", "appKey", "posId", 3);
        assertTrue(await(() -> manager.getNativeAdList("998_native") != null));
        List rows = manager.getNativeAdList("998_native");
        assertEquals(3, rows.size());
        NativeAdInfo first = (NativeAdInfo) rows.get(0);
        assertNotNull(first.getTitle());
        // The first row must carry a title, along with positive image and icon dimensions.
        assertTrue(first.getImageWidth() > 0 && first.getImageHeight() > 0);
        assertTrue(first.getIconWidth() > 0 && first.getIconHeight() > 0);
    }
}
