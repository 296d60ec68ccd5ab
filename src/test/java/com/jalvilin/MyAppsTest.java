/*
 * Drives the my-apps screen through Robolectric. It checks that installed packages are split
 * between the choice grid and the other grid, and that each more button opens the full list. It
 * checks that recommendations leave out what is installed and that a tap on a row toggles the
 * package in UserDefinedDb. UserDefinedFragment is hosted alone so its tiles can be read after a
 * traffic refresh. A tile records a use, starts TrafficService with the package and opens
 * AdActivity, which starts the app only once the main looper has been idled. Tests write to the
 * app's database and preferences before opening screens.
 */
package com.jalvilin;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.jaldera.ellipsis.activity.AdActivity;
import com.jaldera.ellipsis.service.TrafficService;
import com.jalvilin.entity.UserDefinedSoftware;
import com.jalvilin.storage.db.UserDefinedDb;
import com.jalvilin.storage.preferences.SavePreferences;
import com.jalvilin.ui.activity.AllFreeActivity;
import com.jalvilin.ui.activity.AllInstallActivity;
import com.jalvilin.ui.activity.UserAppActivity;
import com.jalvilin.ui.fragment.UserDefinedFragment;
import com.jalvilin.util.NetworkUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.Users;

import static com.jalvilin.MarketTest.names;
import static com.jalvilin.MarketTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My apps (issue 11): the installed apps, customised or not, the recommendations, the chosen apps' tiles. */
public class MyAppsTest extends AppTest {

    /** UserAppActivity as the host starts it: by its declared name. */
    private static UserAppActivity open() {
        // The component is named by string rather than by class, so the resolve check below fails
        // if the manifest stops declaring the activity under that name.
        Intent intent = new Intent().setClassName("com.jalvilin", UserAppActivity.class.getName());
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        // setup() runs create, start and resume, so the grids have begun loading when the activity
        // is returned; callers still wait for the rows to appear.
        return Robolectric.buildActivity(UserAppActivity.class, intent).setup().get();
    }

    /**
     * The cast lets MarketTest.names and row read any grid by id; it throws if the id points at a
     * view that is not an AdapterView.
     */
    private static AdapterView<?> grid(android.app.Activity a, int id) {
        return (AdapterView<?>) a.findViewById(id);
    }

    /**
     * Used where only membership is asserted, so grid order does not matter.
     */
    private static HashSet<String> set(String... names) {
        return new HashSet<>(Arrays.asList(names));
    }

    /** The chosen apps' tiles that UserDefinedFragment shows, in a screen that holds it. */
    private static ViewGroup tiles(UserDefinedFragment fragment) {
        // getView() is null until the fragment's view is created, so this is used only on
        // fragments added through shownChosenApps.
        return (ViewGroup) fragment.getView().findViewById(R.id.user_defined_content);
    }

    private static List<String> tileNames(UserDefinedFragment fragment) {
        // Each child of the container is one tile, read by its free_app_name text, so the list
        // keeps the drawn order and indexOf on it picks the tile to click.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tiles(fragment).getChildCount(); i++) {
            names.add(text(tiles(fragment).getChildAt(i), R.id.free_app_name));
        }
        return names;
    }

    private static UserDefinedFragment shownChosenApps() {
        // A bare FragmentActivity hosts the fragment, so no other screen adds tiles to what is
        // read.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UserDefinedFragment fragment = new UserDefinedFragment();
        // commitNow runs the transaction synchronously, so the fragment's view exists as soon as
        // this returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void installedAppsAreSplitByWhatTheMarketCustomisesAndMoreShowsThemAll() {
        // The two com.example.app packages are expected in the choice grid and the org.example one
        // among the others.
        installApp("com.example.app.weiliao", "微聊");
        installApp("com.example.app.shipin", "视频播放器");
        installApp("org.example.notes", "笔记");
        UserAppActivity apps = open();
        // The choice grid fills after open returns, so its size is awaited before the sets are
        // compared.
        assertTrue(await(() -> names(grid(apps, R.id.app_choice_gridView)).size() == 2));
        assertEquals(set("微聊", "视频播放器"), new HashSet<>(names(grid(apps, R.id.app_choice_gridView))));
        assertTrue(names(grid(apps, R.id.app_unable_gridView)).contains("笔记"));
        assertFalse(names(grid(apps, R.id.app_unable_gridView)).contains("微聊"));

        // Each more button must start its full-list screen, whose grid is then compared with the
        // short grid it extends.
        apps.findViewById(R.id.more_definde).performClick();
        AllInstallActivity all = open(apps, AllInstallActivity.class);
        assertEquals(set("微聊", "视频播放器"), new HashSet<>(names(grid(all, R.id.all_app_gridView))));
        apps.findViewById(R.id.more_free).performClick();
        AllFreeActivity free = open(apps, AllFreeActivity.class);
        // Compared as lists, so the free screen must hold the same entries in the same order as
        // the unable grid.
        assertEquals(names(grid(apps, R.id.app_unable_gridView)), names(grid(free, R.id.all_app_gridView)));
    }

    @Test
    public void theGridsShowEightAndFourWhileMoreShowsTheRest() {
        // Nine com.example packages and four others are more than either grid shows, so each
        // grid's cap can be told apart from its full list.
        String[] known = {"xiaoxiao", "tiaoqiu", "shudu", "yongzhe", "saiche", "xingji", "doudizhu", "xiangqi", "weiliao"};
        for (String app : known) installApp("com.example." + (app.equals("weiliao") ? "app." : "game.") + app, app);
        for (int i = 0; i < 4; i++) installApp("org.example.other" + i, "other" + i);
        UserAppActivity apps = open();
        // The choice grid stops at 8 of the 9 and the unable grid at 4.
        assertTrue(await(() -> names(grid(apps, R.id.app_choice_gridView)).size() == 8));
        assertEquals(4, names(grid(apps, R.id.app_unable_gridView)).size());
        // The static lists hold everything the grids were cut from: 9 chosen-capable apps, and 4
        // others plus this app, which gives 5.
        assertEquals(9, UserAppActivity.enableLists.size());
        assertEquals(5, UserAppActivity.unableLists.size()); // with this app itself
    }

    @Test
    public void recommendedFreeDataAppsLeaveOutTheInstalledOnes() {
        installApp("com.example.app.weiliao", "微聊");
        UserAppActivity apps = open();
        assertTrue(await(() -> names(grid(apps, R.id.app_recommend)).size() > 0));
        // The expected string fixes both which apps are recommended and their order; the installed
        // one must be absent.
        assertEquals("[邮箱助手, 视频播放器, 音乐盒, 文件管理, 天气预报, 掌上商城, 团购优惠]",
                names(grid(apps, R.id.app_recommend)).toString());
    }

    @Test
    public void choosingAnAppKeepsItAndTheTrafficRefreshShowsTheChosenApps() {
        // A registered user's token is saved under UserInfo before the screen opens, so the app's
        // requests carry it.
        Users.User user = backend.users.register(newPhone());
        SavePreferences.save("accesstoken", user.accesstoken, "UserInfo");
        installApp("com.example.app.yinyue", "音乐盒");
        UserAppActivity apps = open();
        UserDefinedFragment chosen = shownChosenApps();
        AdapterView<?> choice = grid(apps, R.id.app_choice_gridView);
        assertTrue(await(() -> names(choice).contains("音乐盒")));
        UserDefinedDb db = new UserDefinedDb(apps);
        // The starting state is read rather than assumed, so each tap is checked only as a flip of
        // it.
        boolean was = db.PacKNameIsEnabled("com.example.app.yinyue");

        // row comes from MarketTest and returns the drawn row at that index; the click goes to its
        // whole view.
        row(choice, names(choice).indexOf("音乐盒")).findViewById(R.id.whole).performClick();
        assertEquals(!was, db.PacKNameIsEnabled("com.example.app.yinyue"));
        // After each toggle the test calls getTrafficResult and then waits for the tiles to match
        // the database.
        NetworkUtil.getTrafficResult(apps);
        assertTrue(await(() -> tileNames(chosen).contains("音乐盒") == !was));

        // a tap on the row as it is now drawn takes the choice back
        row(choice, names(choice).indexOf("音乐盒")).findViewById(R.id.whole).performClick();
        assertEquals(was, db.PacKNameIsEnabled("com.example.app.yinyue"));
        NetworkUtil.getTrafficResult(apps);
        assertTrue(await(() -> tileNames(chosen).contains("音乐盒") == was));
    }

    /** A chosen app, kept in tb_user_defined. */
    private static void choose(String packageName, String name) {
        // Written straight into the app's UserDefinedDb, so tile tests start with the app already
        // chosen without using the my-apps screen.
        UserDefinedSoftware app = new UserDefinedSoftware();
        app.appName = name;
        app.packName = packageName;
        new UserDefinedDb(RuntimeEnvironment.getApplication()).addSoftware(app);
    }

    @Test
    public void aChosenAppsTileRecordsTheUseAndOpensTheAppAfterTheAd() {
        installApp("com.example.app.wenjian", "文件管理");
        choose("com.example.app.wenjian", "文件管理");
        // Use counts are read from the com.jaldera.ellipsis.db class of the same name, opened on
        // the application context.
        com.jaldera.ellipsis.db.UserDefinedDb uses = new com.jaldera.ellipsis.db.UserDefinedDb(RuntimeEnvironment.getApplication());
        int before = uses.querySoftware("com.example.app.wenjian").getUseTimes();
        UserDefinedFragment chosen = shownChosenApps();
        // The tile is found by its name's position among the container's children, and the click
        // goes to its free_app_normal_module view.
        tiles(chosen).getChildAt(tileNames(chosen).indexOf("文件管理")).findViewById(R.id.free_app_normal_module).performClick();

        assertEquals(before + 1, uses.querySoftware("com.example.app.wenjian").getUseTimes());
        // The first started service must be TrafficService, carrying the tapped package as its
        // packageName extra.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(TrafficService.class.getName(), service.getComponent().getClassName());
        assertEquals("com.example.app.wenjian", service.getStringExtra("packageName"));
        AdActivity ad = open(chosen.getActivity(), AdActivity.class);
        assertEquals("即将打开 文件管理", text(ad, R.id.ad_app_name));
        // Right after the ad opens nothing has been started; only after three seconds of
        // main-looper time does the app's own launch appear and the ad finish.
        assertNull(nextStarted(ad));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("com.example.app.wenjian", nextStarted(ad).getComponent().getPackageName());
        assertTrue(ad.isFinishing());
    }

    @Test
    public void aChosenAppSinceUninstalledSaysSoAndOpensNothing() {
        // The package is chosen but never installed, as if it had been removed since it was
        // chosen.
        choose("com.example.app.tongxunlu", "通讯录备份");
        UserDefinedFragment chosen = shownChosenApps();
        tiles(chosen).getChildAt(tileNames(chosen).indexOf("通讯录备份")).findViewById(R.id.free_app_normal_module).performClick();
        // The tile reports the missing app in a toast and starts no activity.
        assertEquals("该软件已被您卸载", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(chosen.getActivity()));
    }
}
