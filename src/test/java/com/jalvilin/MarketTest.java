/*
 * Exercises the app store screens against the back end: the market tab's five sub-tabs, paging of
 * their lists by the load-more pull, search, the free-data category screen and the app detail with
 * its vote. market(), tab(), page() and names() locate the fragment and list under test. Each
 * check then waits through await() while answers come in. Several tests wrap a route of
 * backend.routes so that its answer lands after a tab switch or after the screen is destroyed, and
 * they restore the route in finally. Rows are always built afresh by the adapter, so the tests see
 * what the adapter would show.
 */
package com.jalvilin;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.jalvilin.entity.AppMarketItem;
import com.jalvilin.storage.db.RecordAppDb;
import com.jalvilin.storage.preferences.SavePreferences;
import com.jalvilin.ui.activity.AppDetailActivity;
import com.jalvilin.ui.activity.AppSearchActivity;
import com.jalvilin.ui.activity.FlowSongActivity;
import com.jalvilin.ui.activity.MainActivity;
import com.jalvilin.ui.fragment.FreeAppFragment;
import com.jalvilin.ui.fragment.appmarket.ChoseUIFragment;
import com.jalvilin.ui.fragment.appmarket.GameUIFragment;
import com.jalvilin.ui.fragment.appmarket.MarketFragment;
import com.jalvilin.ui.fragment.appmarket.RankingUiFragment;
import com.jalvilin.ui.fragment.appmarket.RecommentUIFragment;
import com.jalvilin.ui.fragment.appmarket.SofUIFragment;
import com.jalvilin.ui.widget.AppItemFrameLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.Backend;
import backend.Users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The market tab (issue 5): its five sub-tabs, the search, the category lists and the app detail. */
public class MarketTest extends AppTest {

    /**
     * The main screen under test, set by market() or by the test itself; tab() reads it, so one of
     * them must run first.
     */
    private MainActivity main;

    /** The main screen with its market tab chosen, as the user taps it. */
    private MainActivity market() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.market).performClick();
        settle(300);
        return main;
    }

    /** The market's sub-tab on show. */
    private Fragment tab() {
        // Gives null while no MarketFragment is attached; the sub-tab is the fragment shown in
        // that MarketFragment's child manager.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MarketFragment) return shown(f.getChildFragmentManager());
        }
        return null;
    }

    /** The list of a category or ranking page (an ItemFragment of either tree) whose address ends so. */
    private static AdapterView<?> page(FragmentManager fm, String end) {
        // getFragments() may give null or hold null entries; both are skipped.
        for (Fragment f : fm.getFragments() != null ? fm.getFragments() : new ArrayList<Fragment>()) {
            // A page is matched by how the String under "arg" ends, e.g. "tab=require" or
            // "categoryId=21", and only once its view exists; otherwise null comes back, which
            // names() turns into an empty list, so await() keeps waiting instead of throwing.
            if (f != null && f.getArguments() != null && f.getView() != null
                    && ((String) f.getArguments().getSerializable("arg")).endsWith(end)) {
                return (AdapterView<?>) f.getView().findViewById(R.id.app_list);
            }
        }
        return null;
    }

    /** The names in a list's rows (headers have none). */
    static List<String> names(AdapterView<?> list) {
        List<String> names = new ArrayList<>();
        // A null list or adapter yields an empty list; every position is built afresh through
        // row().
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            TextView name = (TextView) row(list, i).findViewById(R.id.app_name);
            // Rows without an app_name view are left out, so in the recommended list name index i
            // is adapter position i + 1, as detail() and the tile test allow for.
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }

    static View row(AdapterView<?> list, int i) {
        // A null convertView makes the adapter build and bind a new row each call, so clicks on it
        // run the listeners the adapter sets on the row.
        return list.getAdapter().getView(i, null, (ViewGroup) list);
    }

    private static List<String> tabs(View root) {
        List<String> tabs = new ArrayList<>();
        // Every child of the strip is cast to RadioButton, and the labels come back in strip
        // order.
        RadioGroup group = (RadioGroup) root.findViewById(R.id.rg_nav_content);
        for (int i = 0; i < group.getChildCount(); i++) {
            tabs.add(((RadioButton) group.getChildAt(i)).getText().toString());
        }
        return tabs;
    }

    /** The recommended list, with its load-more pull. */
    private AdapterView<?> recommended() {
        market();
        AdapterView<?> list = (AdapterView<?>) tab().getView().findViewById(R.id.list);
        // 15 rows is the whole first page.
        assertTrue(await(() -> names(list).size() == 15));
        return list;
    }

    /** An app's detail, opened by tapping its row in the recommended list. */
    private AppDetailActivity detail(String name) {
        AdapterView<?> list = recommended();
        // The +1 skips the header position in front of the first app.
        row(list, names(list).indexOf(name) + 1).performClick();
        return open(main, AppDetailActivity.class);
    }

    @Test
    public void marketTabShowsTheRecommendedAppsPageByPage() {
        AdapterView<?> list = recommended();
        assertTrue(tab() instanceof RecommentUIFragment);
        assertEquals(Color.parseColor("#E71A19"), ((TextView) main.findViewById(R.id.main_bottom4_txt)).getCurrentTextColor());
        assertEquals("消消乐园", names(list).get(0));
        XRefreshView more = (XRefreshView) tab().getView().findViewById(R.id.custom_view);
        // The second page adds two rows, 15 + 2 = 17, the last at index 16.
        more.startLoadMore();
        assertTrue(await(() -> names(list).size() == 17));
        assertEquals("团购优惠", names(list).get(16));
        // the page after the last is empty: the rows stay and the user is told
        more.startLoadMore();
        assertTrue(await(() -> "无更多数据".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(17, names(list).size());
    }

    @Test
    public void aPageThatFailedIsAskedAgainByTheNextPull() throws Exception {
        // serverDown() comes before market(), so the first request of every list fails.
        serverDown();
        market();
        // the recommended, chosen and first ranking lists all miss their first page
        List<AdapterView<?>> lists = new ArrayList<>();
        lists.add((AdapterView<?>) tab().getView().findViewById(R.id.list));
        main.findViewById(R.id.rb_homeApp).performClick();
        settle(300);
        lists.add((AdapterView<?>) tab().getView().findViewById(R.id.list));
        main.findViewById(R.id.rb_paihang).performClick();
        // The ranking tab builds its pages as child fragments, so the test waits until the require
        // page exists.
        assertTrue(await(() -> tab() instanceof RankingUiFragment && page(tab().getChildFragmentManager(), "tab=require") != null));
        lists.add(page(tab().getChildFragmentManager(), "tab=require"));
        for (AdapterView<?> list : lists) {
            // The list sits directly inside its XRefreshView, and the loading view is a sibling of
            // that XRefreshView.
            XRefreshView more = (XRefreshView) list.getParent();
            // A GONE loading view means the failed first request has been handled before the back
            // end comes back.
            assertTrue(await(() -> ((View) more.getParent()).findViewById(R.id.loading).getVisibility() == View.GONE));
            Backend.start();
            // With the first page missing, this pull must ask for page 1 again, giving exactly 15
            // rows.
            more.startLoadMore();
            assertTrue(await(() -> names(list).size() == 15));
            // This pull fails while the back end is down; the next pull, with the back end up,
            // must still move on to page 2 and add rows beyond 15.
            serverDown();
            more.startLoadMore();
            settle(1000);
            Backend.start();
            more.startLoadMore();
            assertTrue(await(() -> names(list).size() > 15));
        }
    }

    @Test
    public void theFiveSubTabsShowTheirLists() {
        market();
        main.findViewById(R.id.rb_homeApp).performClick();
        assertTrue(await(() -> tab() instanceof ChoseUIFragment));
        AdapterView<?> chosen = (AdapterView<?>) tab().getView().findViewById(R.id.list);
        assertTrue(await(() -> names(chosen).size() == 15));
        ((XRefreshView) tab().getView().findViewById(R.id.custom_view)).startLoadMore();
        // The chosen list's second page holds one app, so a pull gives 15 + 1 = 16.
        assertTrue(await(() -> names(chosen).size() == 16));

        main.findViewById(R.id.rb_homeGame).performClick();
        assertTrue(await(() -> tab() instanceof GameUIFragment));
        Fragment games = tab();
        // Each games category is a child page keyed by categoryId in its "arg"; the check waits
        // for the page with 11 to list its three apps.
        assertTrue(await(() -> names(page(games.getChildFragmentManager(), "categoryId=11")).size() == 3));
        assertEquals("[休闲益智, 动作冒险, 棋牌桌游]", tabs(games.getView()).toString());
        assertEquals("[消消乐园, 跳跳球, 数独大师]", names(page(games.getChildFragmentManager(), "categoryId=11")).toString());

        main.findViewById(R.id.rb_homeFlow).performClick();
        assertTrue(await(() -> tab() instanceof SofUIFragment));
        Fragment software = tab();
        assertTrue(await(() -> names(page(software.getChildFragmentManager(), "categoryId=21")).size() == 3));
        assertEquals("[社交通讯, 影音娱乐, 实用工具, 网上购物]", tabs(software.getView()).toString());

        main.findViewById(R.id.rb_paihang).performClick();
        assertTrue(await(() -> tab() instanceof RankingUiFragment));
        Fragment ranking = tab();
        assertEquals("[必备榜, 飙升榜, 网游榜, 热搜榜]", tabs(ranking.getView()).toString());
        assertTrue(await(() -> names(page(ranking.getChildFragmentManager(), "tab=require")).size() == 15));
        assertEquals("微聊", names(page(ranking.getChildFragmentManager(), "tab=require")).get(0));
        ((RadioGroup) ranking.getView().findViewById(R.id.rg_nav_content)).getChildAt(2).performClick();
        assertEquals(2, ((ViewPager) ranking.getView().findViewById(R.id.mViewPager)).getCurrentItem());
        assertTrue(await(() -> names(page(ranking.getChildFragmentManager(), "tab=online")).size() == 3));
        assertEquals("[欢乐斗地主, 勇者远征, 极速赛车]", names(page(ranking.getChildFragmentManager(), "tab=online")).toString());
    }

    /** The names of the apps that the back end answers at this URL. */
    private static List<String> servedNames(String url) {
        List<String> names = new ArrayList<>();
        // served() gives the back end's answer bytes for the URL, decoded as UTF-8; the names are
        // the appName of each element of the top-level "data" array, in answer order.
        for (JsonElement e : JsonParser.parseString(new String(served(url), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("data")) {
            names.add(e.getAsJsonObject().get("appName").getAsString());
        }
        return names;
    }

    @Test
    public void freeAppTabsShowOnlyTheirOwnAppsWhenAnAnswerComesAfterASwitch() {
        // Each apps/recent answer is held back one second, so several switches can happen before
        // one arrives.
        Backend.Route recentRoute = backend.routes.get("apps/recent");
        backend.routes.put("apps/recent", req -> {
            Thread.sleep(1000);
            return recentRoute.handle(req);
        });
        try {
            // Both requests ask for the first page of nine in category 1, so the expected lists
            // are exactly what the back end answers for that page.
            List<String> hot = servedNames("http://m.appvendor.example/1.b.1/apps/hot?categoryId=1&page=1&limit=9");
            List<String> recent = servedNames("http://m.appvendor.example/1.b.1/apps/recent?categoryId=1&page=1&limit=9");
            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FreeAppFragment()).commitNow();
            AdapterView<?> grid = (AdapterView<?>) host.findViewById(R.id.gridview);
            host.findViewById(R.id.hot_game).performClick();
            assertTrue(await(() -> names(grid).equals(hot)));
            // Waiting 1.5 s after the hot list shows lets any held-back recent answer arrive, and
            // the grid must still show the hot apps.
            settle(1500);
            assertEquals(hot, names(grid));
            // new, hot and new again before the new apps' answers: they show once
            for (int tab : new int[] {R.id.new_game, R.id.hot_game, R.id.new_game}) host.findViewById(tab).performClick();
            // Two recent requests are in flight, each delayed 1 s, with a hot one between them;
            // after 1.5 s both are back, and equals(recent) rules out both a doubled list and
            // leftover hot apps.
            assertTrue(await(() -> !names(grid).equals(hot)));
            settle(1500);
            assertEquals(recent, names(grid));
        } finally {
            // The original route is put back even when an assertion fails, so the delay does not
            // reach later tests that use the same backend.
            backend.routes.put("apps/recent", recentRoute);
        }
    }

    @Test
    public void aSubTabWhoseViewIsMadeAgainListsItsFirstPageOnceAndTurnsItsPicturesOncePerFiveSeconds() {
        market();
        // The list check runs only for sub-tabs whose view has a view with id list; the picture
        // check runs for all four.
        for (int id : new int[] {R.id.rb_homePage, R.id.rb_homeApp, R.id.rb_homeGame, R.id.rb_homeFlow}) {
            main.findViewById(id).performClick();
            settle(300);
            Fragment f = tab();
            View shown = f.getView().findViewById(R.id.list);
            if (shown != null) assertTrue(await(() -> names((AdapterView<?>) shown).size() == 15));
            // Detaching and attaching again destroys and recreates the fragment's view while the
            // fragment lives on; the new list must hold the first page once, 15 rows and not 30.
            f.getFragmentManager().beginTransaction().detach(f).commitNow();
            f.getFragmentManager().beginTransaction().attach(f).commitNow();
            View list = f.getView().findViewById(R.id.list);
            if (list != null) assertTrue(await(() -> names((AdapterView<?>) list).size() == 15));
            // mViewPager is a private field that each of these sub-tabs must have, read by
            // reflection.
            ViewPager pictures = ReflectionHelpers.getField(f, "mViewPager");
            int at = pictures.getCurrentItem();
            // Five seconds of looper time must move the pictures on by exactly one, so a rotation
            // set up again by the recreated view must not run twice.
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            assertEquals(f.getClass().getSimpleName(), at + 1, pictures.getCurrentItem());
        }
    }

    @Test
    public void answersThatComeAfterTheMarketClosedAreDropped() throws Exception {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        main.findViewById(R.id.market).performClick();
        settle(300);
        AdapterView<?> list = (AdapterView<?>) tab().getView().findViewById(R.id.list);
        assertTrue(await(() -> names(list).size() == 15));
        XRefreshView more = (XRefreshView) tab().getView().findViewById(R.id.custom_view);
        more.startLoadMore();
        assertTrue(await(() -> names(list).size() == 17));
        // Both routes are slowed by 500 ms, so their answers can only come after the screen is
        // destroyed.
        Backend.Route categories = backend.routes.get("categories/app"), recommend = backend.routes.get("apps/recommend");
        backend.routes.put("categories/app", req -> { Thread.sleep(500); return categories.handle(req); });
        backend.routes.put("apps/recommend", req -> { Thread.sleep(500); return recommend.handle(req); });
        try {
            // the games and software tabs ask for their categories, the list for its (empty) third page
            main.findViewById(R.id.rb_homeGame).performClick();
            main.findViewById(R.id.rb_homeFlow).performClick();
            more.startLoadMore();
            // Runs the work the clicks posted now, so the requests are sent before the lifecycle
            // ends.
            ShadowLooper.idleMainLooper();
            screen.pause().stop().destroy();
            // No assertion follows: the late answers reach a destroyed screen during this settle
            // and must be handled without throwing.
            settle(1500);
        } finally {
            backend.routes.put("categories/app", categories);
            backend.routes.put("apps/recommend", recommend);
        }
    }

    @Test
    public void searchFindsTheTypedWordsOrSaysNothingWasFound() {
        market();
        main.findViewById(R.id.search_to).performClick();
        AppSearchActivity search = open(main, AppSearchActivity.class);
        AdapterView<?> results = (AdapterView<?>) search.findViewById(R.id.search_list);
        ((EditText) search.findViewById(R.id.search_input)).setText("音乐");
        search.findViewById(R.id.search_btn).performClick();
        // The first word must find exactly one app, and search_empty stays GONE.
        assertTrue(await(() -> names(results).size() == 1));
        assertEquals("音乐盒", names(results).get(0));
        assertEquals(View.GONE, search.findViewById(R.id.search_empty).getVisibility());

        ((EditText) search.findViewById(R.id.search_input)).setText("没有这个");
        search.findViewById(R.id.search_btn).performClick();
        // A word that matches nothing empties the results and shows search_empty.
        assertTrue(await(() -> names(results).isEmpty()));
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_empty).getVisibility());
    }

    @Test
    public void freeDataShortcutOpensTheCategoriesWhosePagesFollowTheTabsAndKeepTheAccessToken() {
        // A fresh user is registered under a new phone, and that phone is saved in the UserInfo
        // preferences.
        Users.User user = backend.users.register(newPhone());
        SavePreferences.save("phone", user.phone, "UserInfo");
        market();
        main.findViewById(R.id.songflow).performClick();
        FlowSongActivity flow = open(main, FlowSongActivity.class);
        assertEquals("使用免流量", text(flow, R.id.title));
        FragmentManager fm = flow.getSupportFragmentManager();
        assertTrue(await(() -> names(page(fm, "categoryId=21")).size() == 3));
        assertEquals("[社交通讯, 影音娱乐, 实用工具, 网上购物]", tabs(flow.getWindow().getDecorView()).toString());
        assertEquals("[微聊, 邮箱助手, 通讯录备份]", names(page(fm, "categoryId=21")).toString());
        // The access token the back end gave this user must end up saved in UserInfo.
        assertTrue(await(() -> user.accesstoken.equals(SavePreferences.getString("accesstoken", "UserInfo"))));

        RadioGroup strip = (RadioGroup) flow.findViewById(R.id.rg_nav_content);
        ViewPager pager = (ViewPager) flow.findViewById(R.id.mViewPager);
        // The strip and the pager follow each other both ways: the third button moves the pager to
        // item 2, and moving the pager to item 1 checks radio button id 1.
        strip.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(await(() -> names(page(fm, "categoryId=23")).size() == 3));
        assertEquals("[手电筒, 文件管理, 天气预报]", names(page(fm, "categoryId=23")).toString());
        pager.setCurrentItem(1);
        assertEquals(1, strip.getCheckedRadioButtonId());

        // a category's second page is empty: its rows stay and the user is told
        AdapterView<?> list = page(fm, "categoryId=23");
        ((XRefreshView) ((View) list.getParent()).findViewById(R.id.custom_view)).startLoadMore();
        assertTrue(await(() -> "无更多数据".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(3, names(list).size());
    }

    @Test
    public void aCategoryPageThatComesAfterItsScreenClosedIsDropped() throws Exception {
        market();
        main.findViewById(R.id.songflow).performClick();
        // A controller is built from the started intent so that the test can destroy this screen
        // itself.
        ActivityController<FlowSongActivity> flow = Robolectric.buildActivity(FlowSongActivity.class, started(main, FlowSongActivity.class)).setup();
        FragmentManager fm = flow.get().getSupportFragmentManager();
        assertTrue(await(() -> names(page(fm, "categoryId=21")).size() == 3));
        AdapterView<?> list = page(fm, "categoryId=21");
        Backend.Route apps = backend.routes.get("apps/index");
        // apps/index answers are held back 500 ms, long enough for the destroy to come first.
        backend.routes.put("apps/index", req -> { Thread.sleep(500); return apps.handle(req); });
        try {
            // its second page is empty, and comes once the user has left
            ((XRefreshView) ((View) list.getParent()).findViewById(R.id.custom_view)).startLoadMore();
            flow.pause().stop().destroy();
            // The empty second page arrives during this settle, after the screen is gone, and must
            // be handled without throwing.
            settle(1500);
        } finally {
            backend.routes.put("apps/index", apps);
        }
    }

    @Test
    public void eachFreeAppTileLoadsItsOwnIcon() {
        AdapterView<?> list = recommended();
        // Two tiles are bound to the first two apps after the header, and each must be loading its
        // own icon.
        AppItemFrameLayout[] tiles = {new AppItemFrameLayout(main), new AppItemFrameLayout(main)};
        for (int i = 0; i < 2; i++) tiles[i].setAppMarketItem((AppMarketItem) list.getAdapter().getItem(i + 1));
        for (int i = 0; i < 2; i++) {
            String loading = ImageLoader.getInstance().getLoadingUriForView((ImageView) tiles[i].findViewById(R.id.app_img));
            // ImageLoader's key for a view is the image address followed by a size suffix, hence
            // startsWith rather than equals.
            assertTrue(loading, loading != null && loading.startsWith(((AppMarketItem) list.getAdapter().getItem(i + 1)).use.iconFile));
        }
    }

    @Test
    public void detailShowsTheAppItsScreenshotsAndRelatedAppsAndKeepsAVote() throws Exception {
        AppDetailActivity detail = detail("数独大师");
        assertEquals("数独大师", text(detail, R.id.game_name));
        assertEquals("经典数独，四种难度，每天一道新题。...", text(detail, R.id.detail_instroduce));
        assertEquals("作者：思维游戏", text(detail, R.id.game_outher));
        // Each of the app's two screenshots becomes a child of movieLayout.
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.movieLayout)).getChildCount());
        assertEquals("下载", text(detail, R.id.detail_main_down));
        AdapterView<?> related = (AdapterView<?>) detail.findViewById(R.id.re_griview);
        // Related apps load separately, so the test waits for three.
        assertTrue(await(() -> names(related).size() == 3));
        assertTrue(names(related).contains("消消乐园"));

        // The count shown before voting; after the vote, both the screen and the back end's stored
        // detail must show one more.
        int up = Integer.parseInt(text(detail, R.id.news_content_agreenum));
        detail.findViewById(R.id.app_detail_agree).performClick();
        assertTrue(await(() -> "好评".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("" + (up + 1), text(detail, R.id.news_content_agreenum));
        // The detail for ad 203 is asked again straight from the back end, which must now hold
        // voteUp raised by one.
        String kept = new String(served("http://m.appstore.example/1.b.1/apps/detail?adId=203"), "UTF-8");
        assertTrue(kept, kept.contains("\"voteUp\":" + (up + 1)));
    }

    @Test
    public void aVoteTheBackEndRefusesChangesNoCount() {
        // The item of a real detail is reused with materialId changed to 999 and opened in a
        // second detail screen.
        AppMarketItem unknown = (AppMarketItem) detail("数独大师").getIntent().getSerializableExtra("appMarketItem");
        unknown.materialId = 999;
        AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class,
                new Intent().putExtra("appMarketItem", unknown)).setup().get();
        String up = text(detail, R.id.news_content_agreenum);
        detail.findViewById(R.id.app_detail_agree).performClick();
        settle(1500);
        // No toast may appear at all, and the count keeps its old text.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(up, text(detail, R.id.news_content_agreenum));
    }

    @Test
    public void anInstalledAppsDetailOpensIt() {
        // With the package installed, the detail's button must read 打开 and start that package.
        installApp("com.example.game.shudu", "数独大师");
        AppDetailActivity detail = detail("数独大师");
        assertEquals("打开", text(detail, R.id.detail_main_down));
        detail.findViewById(R.id.detail_main_down).performClick();
        Intent open = nextStarted(detail);
        assertEquals("com.example.game.shudu", open.getComponent().getPackageName());
    }

    @Test
    public void anInstalledAppWithoutALauncherActivityOpensNothingAndTheScreensStay() throws Exception {
        // DownloadsTest.install puts the package on the device, and the button label shows that
        // the app sees it as installed.
        DownloadsTest.install("com.example.game.shudu", "数独大师", 1);
        AppDetailActivity detail = detail("数独大师");
        assertEquals("打开", text(detail, R.id.detail_main_down));
        detail.findViewById(R.id.detail_main_down).performClick();
        // the list's button opens it through the traffic record
        AdapterView<?> list = (AdapterView<?>) tab().getView().findViewById(R.id.list);
        row(list, names(list).indexOf("数独大师") + 1).findViewById(R.id.btn).performClick();
        // Every intent started from the detail, if any, must stay inside com.jalvilin, and neither
        // screen may finish.
        for (Intent i; (i = nextStarted(detail)) != null;) assertEquals("com.jalvilin", i.getComponent().getPackageName());
        assertTrue(!detail.isFinishing() && !main.isFinishing());
    }

    @Test
    public void tappingAnAppOpensItsDetailAndRecordsTheClickOrOpensItWhenInstalled() {
        installApp("com.example.game.xiaoxiao", "消消乐园");
        AdapterView<?> list = recommended();
        RecordAppDb records = new RecordAppDb(main);
        // 消消乐园 gives free data: its tap is recorded under its ad and first category
        int before = records.getRecord("201").record;
        row(list, 1).performClick();
        AppMarketItem item = (AppMarketItem) started(main, AppDetailActivity.class).getSerializableExtra("appMarketItem");
        assertEquals("消消乐园", item.appName);
        assertTrue(await(() -> records.getRecord("201").record == before + 1));
        assertEquals(1, records.getRecord("201").type);

        // installed, its button reads 打开 and opens it
        View installed = row(list, 1);
        assertEquals("打开", text(installed, R.id.btn));
        installed.findViewById(R.id.btn).performClick();
        assertEquals("com.example.game.xiaoxiao", nextStarted(main).getComponent().getPackageName());

        // 跳跳球 gives none: its detail opens, nothing is recorded
        row(list, 2).performClick();
        assertEquals("跳跳球", ((AppMarketItem) started(main, AppDetailActivity.class).getSerializableExtra("appMarketItem")).appName);
        // The settle gives any recording time to happen before the check that ad 202 has no
        // record.
        settle(300);
        assertTrue(!records.AdidExist("202"));
    }
}
