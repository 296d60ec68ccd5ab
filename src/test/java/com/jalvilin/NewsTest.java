/*
 * Drives the news tab of the app's MainActivity and of the older com.jaldera.ellipsis shell
 * against the test backend. Each category header shows five rows under a four-page carousel, pulls
 * fetch the next page or reload page one, and taps open NewsActivity. A connectivity broadcast
 * reloads only a list that never loaded. Tests change backend.data and backend.routes, so the
 * fields added and index keep what restore puts back after each test. Helpers find the shown child
 * fragment's list, wait for its loading view to go, and count rows net of header views.
 */
package com.jalvilin;

import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jaldera.ellipsis.fragment.FreeNewsFragment;
import com.jaldera.ellipsis.util.FreeNewsUtil;
import com.jalvilin.constant.Data;
import com.jalvilin.entity.News;
import com.jalvilin.receiver.NetBroadcastReceiver;
import com.jalvilin.ui.activity.MainActivity;
import com.jalvilin.ui.activity.NewsActivity;
import com.jalvilin.ui.fragment.NewsFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news: the news tab, its six category lists, the article screen and the home feed. */
public class NewsTest extends AppTest {

    /**
     * Set by newsTab and the home-feed test; opened reads started intents from it, so it must be
     * set before opened is called.
     */
    private MainActivity main;
    /**
     * An item appended to the news data; restore removes it so later tests see the data unchanged.
     */
    private JsonObject added;
    /**
     * The original news/index route, saved before a test swaps in a failing or slow one; restore
     * puts it back even if the test stops midway.
     */
    private Backend.Route index;

    @After
    public void restore() {
        // Runs after every test, pass or fail; each field is null unless that test set it.
        if (added != null) backend.data("news").getAsJsonArray().remove(added);
        if (index != null) backend.routes.put("news/index", index);
    }

    private NewsFragment newsTab() {
        // A fresh MainActivity on each call; the click and settle let the tab switch and the first
        // load run.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.news).performClick();
        settle(300);
        // Several NewsFragments may be held by the manager; the one not hidden is returned, or
        // null when none is.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewsFragment && !f.isHidden()) return (NewsFragment) f;
        }
        return null;
    }

    /** The older shell's news tab. */
    private Fragment olderNewsTab() {
        // The fully qualified name keeps the older shell's MainActivity apart from the imported
        // one; both use the R.id.news button.
        com.jaldera.ellipsis.activity.MainActivity older = Robolectric.buildActivity(com.jaldera.ellipsis.activity.MainActivity.class).setup().get();
        older.findViewById(R.id.news).performClick();
        settle(300);
        return shown(older.getSupportFragmentManager());
    }

    /** Shows each category of the news tab, in the app and in the older shell, and then does this with its list. */
    private void eachList(Consumer<ListView> then) {
        // The six headers in display order; each click shows that category's child fragment before
        // its list is handed on.
        int[] headers = {R.id.news_top_hots, R.id.news_top_games, R.id.news_top_entertainments, R.id.news_top_seeks,
                R.id.news_top_sports, R.id.news_top_finances};
        // Both tabs are built first, so the consumer is given twelve lists in all, six from each
        // shell.
        for (Fragment news : new Fragment[] {newsTab(), olderNewsTab()}) {
            for (int h : headers) {
                news.getView().findViewById(h).performClick();
                then.accept(list(news));
            }
        }
    }

    /** The list of the category shown, once the answer for its first page is there. */
    private ListView list(Fragment news) {
        // Settling first lets the header click's fragment switch run before the visible child is
        // searched for.
        settle(100);
        for (Fragment f : news.getChildFragmentManager().getFragments()) {
            if (f != null && !f.isHidden()) {
                ListView list = (ListView) f.getView().findViewById(R.id.news_list);
                // The await's result is not asserted, so a list whose loading view never goes is
                // still returned and the caller's checks decide.
                await(() -> loading(list).getVisibility() == View.GONE);
                return list;
            }
        }
        return null;
    }

    private static int rows(ListView list) {
        // Header views are counted by the adapter, so they are subtracted: one header and five
        // items give a count of 6 and a result of 5. Without an adapter the list counts as empty.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    private static News.NewsItem row(ListView list, int i) {
        // Offset by the headers, so row 0 is the first news item and not the carousel.
        return (News.NewsItem) list.getItemAtPosition(i + list.getHeaderViewsCount());
    }

    /** The carousel's pages, by the titles they show. */
    private static List<String> carousel(ListView list) {
        // Adapter position 0 holds the carousel row, whose pager is read here.
        ViewPager pager = (ViewPager) list.getAdapter().getView(0, null, list).findViewById(R.id.image_carousel_scrollview);
        List<String> titles = new ArrayList<>();
        // A pager without an adapter yields no titles, which is why callers await a size of 4
        // instead of asserting it at once.
        for (int i = 0; pager.getAdapter() != null && i < pager.getAdapter().getCount(); i++) {
            // instantiateItem gives each page's view so its title can be read without scrolling
            // the pager.
            View page = (View) pager.getAdapter().instantiateItem(pager, i);
            titles.add(text(page, R.id.news_headlines_content));
        }
        return titles;
    }

    private JsonObject item(String title) {
        // Finds the backend's raw record by title; returns null when no record has it.
        for (JsonElement e : backend.data("news").getAsJsonArray()) {
            if (e.getAsJsonObject().get("title").getAsString().equals(title)) return e.getAsJsonObject();
        }
        return null;
    }

    /** A finger on the list row: down and up at its centre, once the screen is laid out. */
    private void tap(ListView list, int i) {
        // Idling first lets layout run, so the row has real bounds for the touch coordinates.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // getChildAt counts drawn children only, so the adapter position (item plus headers) is
        // offset by the first visible position. For example, item 0 with one header at the top of
        // the list is child 1.
        View row = list.getChildAt(i + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling afterwards lets the click posted by the up event run.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    private NewsActivity opened() {
        // A one-slot array lets the lambda keep the intent it found.
        Intent[] next = new Intent[1];
        // Each pass takes the next started intent, and the wait ends on one whose class name ends
        // in NewsActivity.
        assertTrue(await(() -> (next[0] = nextStarted(main)) != null
                && next[0].getComponent().getClassName().endsWith("NewsActivity")));
        try {
            // The class is loaded by the intent's name and checked to be a NewsActivity, so
            // whichever subclass was named is built with that intent's extras.
            return (NewsActivity) Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName())
                    .asSubclass(NewsActivity.class), next[0]).setup().get();
        } catch (ClassNotFoundException e) {
            // An intent naming an unloadable class is rethrown unchecked rather than treated as a
            // test outcome.
            throw new IllegalStateException(e);
        }
    }

    /** The news tab opened while news/index can't be had: the hot list is shown empty. */
    private ListView unloadedHotList() {
        NewsFragment news = newsTab();
        // Callers make news/index fail first; the second of settling lets the failed request
        // finish before the list is read.
        settle(1000);
        // Child fragment 0 is taken to be the hot list, the category shown when the tab opens.
        ListView list = (ListView) news.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.news_list);
        assertEquals(0, rows(list));
        assertEquals(View.GONE, loading(list).getVisibility());
        return list;
    }

    private static View loading(ListView list) {
        // The loading view is a sibling of the XRefreshView and is found through the refresh
        // view's parent.
        return ((View) pull(list).getParent()).findViewById(R.id.loading);
    }

    /** What the web engine tells when the page has loaded. */
    private static void loaded(WebView page) {
        // Robolectric's WebView loads nothing, so onPageFinished is called by hand with the last
        // URL, which triggers what the article does once loaded.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
    }

    private static XRefreshView pull(ListView list) {
        // Each news list sits directly in an XRefreshView. As the tests use it, release with a
        // negative offset pulls up for the next page and a positive one pulls down to reload page
        // one.
        return (XRefreshView) list.getParent();
    }

    /** The network Android reports, as ShadowConnectivityManager sets it. */
    private static void network(int type) {
        // The shadow's active network is what the app reads; here the type decides whether reading
        // traffic is shown, as the mobile and Wi-Fi cases check.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void newsButtonShowsTheNewsTabWithTheMostReadNews() {
        NewsFragment news = newsTab();
        assertNotNull(news);
        // Selecting the tab turns its label red and the first tab's label grey.
        assertEquals(Color.parseColor("#E71A19"), ((TextView) main.findViewById(R.id.main_bottom2_txt)).getCurrentTextColor());
        assertEquals(Color.parseColor("#999999"), ((TextView) main.findViewById(R.id.main_bottom1_txt)).getCurrentTextColor());
        ListView list = list(news);
        assertEquals(5, rows(list));
        // The highest accessTimes in the backend data; the first row must reach it, so the hot
        // list leads with the most read item.
        int most = 0;
        for (JsonElement e : backend.data("news").getAsJsonArray()) {
            most = Math.max(most, e.getAsJsonObject().get("accessTimes").getAsInt());
        }
        assertTrue(row(list, 0).accessTimes >= most);
        assertTrue(await(() -> carousel(list).size() == 4));
    }

    @Test
    public void eachHeaderShowsItsOwnCategoryWithItsCarousel() {
        NewsFragment news = newsTab();
        // Each entry holds the header id, the categoryId its rows and carousel pages must carry,
        // and the header's label id.
        int[][] headers = {{R.id.news_top_games, 2, R.id.news_top_games_name}, {R.id.news_top_entertainments, 3, R.id.news_top_entertainments_name},
                {R.id.news_top_seeks, 5, R.id.news_top_seeks_name}, {R.id.news_top_sports, 4, R.id.news_top_sports_name},
                {R.id.news_top_finances, 1, R.id.news_top_finances_name}};
        for (int[] h : headers) {
            news.getView().findViewById(h[0]).performClick();
            ListView list = list(news);
            assertEquals(5, rows(list));
            for (int i = 0; i < rows(list); i++) {
                assertEquals(h[1], row(list, i).categoryId);
            }
            assertTrue(await(() -> carousel(list).size() == 4));
            // Pages show only a title, so each is traced back to its backend record to check the
            // category.
            for (String title : carousel(list)) {
                assertEquals(h[1], item(title).get("categoryId").getAsInt());
            }
            assertEquals(Color.parseColor("#E71A19"), ((TextView) news.getView().findViewById(h[2])).getCurrentTextColor());
            // The hot label turns back to dark grey once another header is picked.
            assertEquals(Color.parseColor("#333333"), ((TextView) news.getView().findViewById(R.id.news_top_hot_name)).getCurrentTextColor());
        }
    }

    @Test
    public void pullUpAddsTheNextPageAndPullDownLoadsPageOneAgain() {
        NewsFragment news = newsTab();
        news.getView().findViewById(R.id.news_top_seeks).performClick();
        ListView list = list(news);
        assertEquals(5, rows(list));
        // Page 2 of this category adds a single row, giving 6.
        pull(list).release(-200);
        assertTrue(await(() -> rows(list) == 6));
        pull(list).release(-200); // page 3 is empty: the rows stay
        settle(500);
        assertEquals(6, rows(list));

        // A copy of an existing record with a new materialId, a new title and minutesAgo of 1
        // becomes the newest item; added lets restore remove it.
        added = item("探测器传回火星地表新照片").deepCopy();
        added.addProperty("materialId", 999);
        added.addProperty("title", "新发现的系外行星");
        added.addProperty("minutesAgo", 1);
        backend.data("news").getAsJsonArray().add(added);
        // Pull-down replaces the rows with page one, now led by the added item, so the count goes
        // back to 5.
        pull(list).release(200);
        assertTrue(await(() -> rows(list) == 5 && row(list, 0).title.equals("新发现的系外行星")));
    }

    @Test
    public void tappingARowOpensItsArticleWithTheTrafficUsedWhileReading() {
        ListView list = list(newsTab());
        News.NewsItem first = row(list, 0);
        // Mobile data plus a start count in Data.flowBegin set before the tap makes the article
        // show its traffic line once the page has loaded.
        network(ConnectivityManager.TYPE_MOBILE);
        Data.flowBegin = 5120;
        // A touch rather than performItemClick, so the list's own click path is what opens the
        // article.
        tap(list, 0);
        NewsActivity article = opened();
        assertEquals(first.title, text(article, R.id.news_detail_title));
        assertEquals(first.author + " " + first.publishAt, text(article, R.id.news_detail_source));
        assertEquals(first.contentQuick, text(article, R.id.news_detail_content));
        WebView page = (WebView) article.findViewById(R.id.news_detail_web);
        // The WebView loads the item's contentFile as its URL, and the traffic line stays hidden
        // until the page reports it has loaded.
        assertEquals(first.contentFile, shadowOf(page).getLastLoadedUrl());
        assertEquals(View.GONE, article.findViewById(R.id.news_detail_flow).getVisibility());
        loaded(page);
        // on mobile data: the app's traffic now less that when the row was tapped (none in the host)
        assertEquals("本次阅读已用流量 0.00 KB", text(article, R.id.news_detail_flow));
    }

    @Test
    public void aClickOnTheCarouselRowOpensNothing() {
        eachList(list -> {
            // the list's click on its header row, as the start command's news_list#0 makes it (a finger's tap
            // on that row clicks no row: the carousel in it can take focus)
            list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
            // Every intent started by the click is drained, and none may name a NewsActivity.
            for (Intent next; (next = nextStarted(main)) != null; ) {
                assertFalse(next.getComponent().getClassName().endsWith("NewsActivity"));
            }
        });
    }

    @Test
    public void theCarouselAndTheEntertainmentListOpenTheArticleToo() {
        NewsFragment news = newsTab();
        ListView list = list(news);
        assertTrue(await(() -> carousel(list).size() == 4));
        // The same pager that carousel() reads; its first page's headline view is clicked
        // directly.
        ViewPager pager = (ViewPager) list.getAdapter().getView(0, null, list).findViewById(R.id.image_carousel_scrollview);
        String title = carousel(list).get(0);
        network(ConnectivityManager.TYPE_MOBILE);
        Data.flowBegin = 5120;
        ((View) pager.getAdapter().instantiateItem(pager, 0)).findViewById(R.id.news_headlines_item).performClick();
        NewsActivity article = opened();
        assertEquals(title, text(article, R.id.news_detail_title));
        loaded((WebView) article.findViewById(R.id.news_detail_web));
        assertEquals("本次阅读已用流量 0.00 KB", text(article, R.id.news_detail_flow));

        // the older tree's list, on Wi-Fi: no traffic is counted
        network(ConnectivityManager.TYPE_WIFI);
        // The entertainment header of the same tab; list() returns its shown child list once
        // loaded.
        news.getView().findViewById(R.id.news_top_entertainments).performClick();
        ListView older = list(news);
        News.NewsItem second = row(older, 0);
        tap(older, 0);
        article = opened();
        assertEquals(second.title, text(article, R.id.news_detail_title));
        loaded((WebView) article.findViewById(R.id.news_detail_web));
        // On Wi-Fi the traffic line stays hidden even after the page has loaded.
        assertEquals(View.GONE, article.findViewById(R.id.news_detail_flow).getVisibility());
    }

    @Test
    public void homeFeedPagesUpAndMoreStartsAgain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each child of the home feed container is one news item, eight on page one.
        ViewGroup feed = (ViewGroup) main.findViewById(R.id.free_news_content);
        assertTrue(await(() -> feed.getChildCount() == 8));
        View scroll = main.findViewById(R.id.home_scrollview);
        for (int i = 0; i < 2; i++) { // page 2, then page 3, which is empty
            long t = SystemClock.uptimeMillis();
            // Scrolling past the end followed by a move and an up event is what makes the scroll
            // view ask for the next page.
            scroll.scrollTo(0, 100000);
            scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 300, 0));
            scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 10, 300, 0));
            settle(500);
        }
        // Page 2 added two children, page 3 none, and the load-more bar is hidden again.
        assertEquals(10, feed.getChildCount());
        assertEquals(View.GONE, main.findViewById(R.id.home_up_load_linearlayout).getVisibility());

        // news_more resets the feed to page one, back to 8 children.
        main.findViewById(R.id.news_more).performClick();
        assertTrue(await(() -> feed.getChildCount() == 8));

        View first = feed.getChildAt(0);
        String title = text(first, R.id.news_stree_title);
        first.findViewById(R.id.news_stree_linearlayout).performClick();
        assertEquals(title, text(opened(), R.id.news_detail_title));
    }

    @Test
    public void olderFeedReloadsOnANetworkChangeOnlyUntilItHasLoaded() throws Exception {
        NetBroadcastReceiver.mListeners.clear(); // the screens of earlier tests, never destroyed here
        serverDown();
        // A plain Activity hosts the framework FreeNewsFragment while the server is down, so the
        // feed starts empty.
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        FreeNewsFragment feed = new FreeNewsFragment();
        // A first fragment is added and then replaced, so the second one is the feed that the
        // broadcasts must reload.
        host.getFragmentManager().beginTransaction().replace(android.R.id.content, new FreeNewsFragment()).commitNow();
        host.getFragmentManager().beginTransaction().replace(android.R.id.content, feed).commitNow(); // the first one goes
        settle(500);
        ViewGroup content = (ViewGroup) feed.getView().findViewById(R.id.free_news_content);
        assertEquals(0, content.getChildCount());

        Backend.start();
        network(ConnectivityManager.TYPE_WIFI);
        // The first broadcast loads the feed; the second must leave it at 8 rather than load
        // again.
        for (int i = 0; i < 2; i++) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            settle(1000);
            assertEquals(8, content.getChildCount());
        }
    }

    @Test
    public void olderNewsReaderTellsItsHandlerThatTheRequestFailed() throws Exception {
        serverDown();
        int[] what = {-1};
        // With the server down, the request must reach the handler as a message whose what is 0.
        new FreeNewsUtil(RuntimeEnvironment.getApplication(), "http://m.appservice.example/1.b.1/news/index?tab=headline",
                new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        what[0] = msg.what;
                    }
                }).start();
        assertTrue(await(() -> what[0] == 0));
    }

    @Test
    public void connectivityChangeReloadsAListThatFailedToLoad() throws Exception {
        // With the server down the hot list opens empty with its loading view hidden.
        serverDown();
        ListView list = unloadedHotList();

        Backend.start();
        network(ConnectivityManager.TYPE_WIFI);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(await(() -> rows(list) == 5));
        assertEquals(View.GONE, loading(list).getVisibility());

        // a list that has loaded stays as it is; pulling still goes on
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle(500);
        assertEquals(5, rows(list));
        // Pulling up after the broadcast's reload still adds the next page, five more rows.
        pull(list).release(-200);
        assertTrue(await(() -> rows(list) == 10));
    }

    @Test
    public void connectivityChangeLeavesEveryLoadedListAsItIs() {
        network(ConnectivityManager.TYPE_WIFI);
        // Every list here has already loaded, so a broadcast must neither reload nor add to any of
        // them.
        eachList(list -> {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            settle(500);
            assertEquals(5, rows(list));
        });
    }

    @Test
    public void aFailingAnswerLeavesTheListAndTheNextPullLoadsIt() {
        index = backend.routes.get("news/index");
        // A failing route replaces the saved one; restore puts index back if the test stops early.
        backend.routes.put("news/index", req -> Backend.fail(500, "服务器错误"));
        ListView list = unloadedHotList();

        backend.routes.put("news/index", index);
        // With the route back, pulling down loads page one into the empty list.
        pull(list).release(200);
        assertTrue(await(() -> rows(list) == 5));

        backend.routes.put("news/index", req -> Backend.fail(500, "服务器错误"));
        // A failing pull-up leaves the five rows, and the next pull-up, with the route back, still
        // brings page 2.
        pull(list).release(-200);
        settle(500);
        assertEquals(5, rows(list));
        backend.routes.put("news/index", index);
        pull(list).release(-200);
        assertTrue(await(() -> rows(list) == 10));
    }

    @Test
    public void aFirstPageThatFailsShowsEveryListEmptyInsteadOfLoading() {
        index = backend.routes.get("news/index");
        backend.routes.put("news/index", req -> Backend.fail(500, "服务器错误"));
        eachList(list -> {
            assertEquals(0, rows(list));
            assertEquals(View.GONE, loading(list).getVisibility());
        });
    }

    @Test
    public void aFailedPullUpLeavesItsPageToTheNextOne() {
        index = backend.routes.get("news/index");
        List<Integer> views = new ArrayList<>();
        // All accessTimes, highest first; views.get(5) is the sixth most read, which page 2 of the
        // hot list must start with.
        for (JsonElement e : backend.data("news").getAsJsonArray()) views.add(e.getAsJsonObject().get("accessTimes").getAsInt());
        views.sort(Collections.reverseOrder());
        eachList(list -> {
            backend.routes.put("news/index", req -> Backend.fail(500, "服务器错误"));
            pull(list).release(-200);
            settle(500);
            backend.routes.put("news/index", index);
            pull(list).release(-200);
            // page 2: a category's sixth item; the hot list's five from the sixth most read on
            assertTrue(await(() -> rows(list) == 6 || rows(list) == 10 && row(list, 5).accessTimes == views.get(5)));
            // Pull-down resets each list to page one before the next category is shown.
            pull(list).release(200);
            assertTrue(await(() -> rows(list) == 5));
        });
    }

    @Test
    public void aFingerOnTheListWhilePullingDownReloadsItFindsNoGoneRow() {
        index = backend.routes.get("news/index");
        eachList(list -> {
            settle(1000); // the rows' pictures are in
            View first = list.getChildAt(list.getHeaderViewsCount());
            float x = first.getX() + first.getWidth() / 2f, y = first.getY() + first.getHeight() / 2f;
            // A route that answers a second late, so the touch below lands while the list is empty
            // and waiting.
            backend.routes.put("news/index", req -> {
                Thread.sleep(1000);
                return index.handle(req);
            });
            pull(list).release(200); // the rows go at once; page 1 comes back a second later
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            long t = SystemClock.uptimeMillis();
            // Down and up where the first row was: with that row gone the tap must not fail, and
            // page one must still arrive.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
            assertTrue(await(() -> rows(list) == 5));
            // Put back for each list so the next category loads at normal speed; restore covers a
            // failure midway.
            backend.routes.put("news/index", index);
        });
    }
}
