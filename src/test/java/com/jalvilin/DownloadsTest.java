/*
 * Exercises the market download flow under Robolectric. A signed-in user opens the list from
 * MainActivity, taps a row's download button and confirms the dialog, which stores an
 * AppDownLoadVO through AppDownLoadDAO and queues a start of DownloadService. Robolectric never
 * runs started services by itself, so each test calls runDownloadService to hand the queued
 * intents to one shared ServiceController before it expects progress, a file or a failure. Results
 * are then read back through the DAO, the list and management rows, TrafficDownDb, notifications
 * and the backend's recorded reports. The await and settle helpers from AppTest give background
 * threads and the main looper time to catch up.
 */
package com.jalvilin;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaldera.providers.downloads.AppDownLoadDAO;
import com.jaldera.providers.downloads.AppDownLoadVO;
import com.jaldera.providers.downloads.DownLoadEventManager;
import com.jaldera.providers.downloads.DownLoadListener;
import com.jaldera.providers.downloads.DownloadService;
import com.jalvilin.entity.TrafficDown;
import com.jalvilin.storage.db.traffic.TrafficDownDb;
import com.jalvilin.ui.activity.FlowSongActivity;
import com.jalvilin.ui.activity.MainActivity;
import com.jalvilin.ui.fragment.appmarket.AppManageBaseFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.Backend;
import backend.Users;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6: downloads from the app lists, the app-management screen and the finished download. */
public class DownloadsTest extends AppTest {

    /**
     * Created on the first DownloadService intent and reused afterwards, so every later start
     * reaches the same service instance rather than a fresh one; null until runDownloadService has
     * seen such an intent.
     */
    private ServiceController<DownloadService> downloads;

    /** Runs the download service for each start the app asked for, as Android would. */
    private void runDownloadService() {
        Intent i;
        // getNextStartedService removes each intent as it returns it, so the loop ends when the
        // queue is empty and a later call only handles starts made since the last one.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // Starts of any other service are taken off the queue here without being run.
            if (!i.getComponent().getClassName().equals(DownloadService.class.getName())) continue;
            if (downloads == null) downloads = Robolectric.buildService(DownloadService.class, i).create();
            // Every start is delivered with flags 0 and start id 1.
            downloads.withIntent(i).startCommand(0, 1);
        }
    }

    /** The market's "下载送流量" list, as the user opens it from the main screen. */
    private FlowSongActivity openDownloadList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.market).performClick();
        // Gives the market tab time to show its content before its R.id.xiasong button is looked
        // up and tapped.
        settle(300);
        main.findViewById(R.id.xiasong).performClick();
        FlowSongActivity list = open(main, FlowSongActivity.class);
        // The list fills asynchronously from the backend; without this wait, callers' row lookups
        // would get null.
        assertTrue(await(() -> row(list, R.id.app_list, 0) != null));
        return list;
    }

    /**
     * Returns null instead of throwing when the list is missing or has too few children, which
     * lets await poll it; getChildAt only counts laid-out rows, so for example i = 1 needs at
     * least two children.
     */
    private static View row(Activity a, int listId, int i) {
        ListView list = a.findViewById(listId);
        return list == null || list.getChildCount() <= i ? null : list.getChildAt(i);
    }

    /** Taps the row's download button and agrees to download off Wi-Fi; waits for the new row. */
    private static AppDownLoadVO tapDownload(Context context, View row) {
        row.findViewById(R.id.btn).performClick();
        // The dialog that appears after the tap is confirmed with its tv_dialogAlert_1 button,
        // which is what lets the download go ahead.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialogAlert_1).performClick();
        AppDownLoadDAO dao = new AppDownLoadDAO(context);
        String name = text(row, R.id.app_name);
        AppDownLoadVO[] vo = new AppDownLoadVO[1];
        assertTrue(await(() -> {
            // Matches on the name the row shows, not the package; if several records share that
            // name, the last one in findAll order wins.
            for (AppDownLoadVO v : dao.findAll(true)) if (v.appName.equals(name)) vo[0] = v;
            return vo[0] != null;
        }));
        // This is the record as first written; fields filled in later, such as savePath, need a
        // fresh findByPackName.
        return vo[0];
    }

    @Test
    public void downloadFromTheAppListFetchesTheFileWhileTheRowShowsItsProgress() throws Exception {
        signIn();
        FlowSongActivity list = openDownloadList();
        View row = row(list, R.id.app_list, 0);
        assertEquals("下载", text(row, R.id.btn));
        AppDownLoadVO vo = tapDownload(list, row);
        assertEquals(text(row, R.id.app_name), vo.appName);

        // Collects every text the button takes from here on, in order, so a 0% that is quickly
        // overwritten by later progress is still recorded.
        List<String> shown = new ArrayList<>();
        ((TextView) row.findViewById(R.id.btn)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            public void onTextChanged(CharSequence s, int a, int b, int c) {}
            public void afterTextChanged(Editable s) { shown.add(s.toString()); }
        });
        // holds the fetch at its first progress report until the row has shown it
        CountDownLatch seen = new CountDownLatch(1);
        // Only threads whose name starts with "Download " are held, so listener calls on the main
        // thread pass straight through; the download thread waits up to five seconds per report
        // until the latch opens.
        DownLoadListener hold = infos -> {
            if (Thread.currentThread().getName().startsWith("Download ")) {
                try {
                    seen.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        DownLoadEventManager.addDownLoadListenner(hold);
        runDownloadService();
        // The hold keeps the fetch from running on to completion before the row has had a chance
        // to show 0%.
        assertTrue(await(() -> shown.contains("0%")));
        // Opening the latch lets every later report pass at once, so the download can finish and
        // the button can reach its installed state.
        seen.countDown();
        assertTrue(await(() -> "安装".equals(text(row, R.id.btn))));

        // Reloaded because savePath and totalBytes are only written while the service runs.
        vo = new AppDownLoadDAO(list).findByPackName(vo.packageName);
        File file = new File(vo.savePath);
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), file.getParentFile());
        // The saved bytes must equal what the backend serves for the record's URL, byte for byte.
        assertArrayEquals(served(vo.downloadUrl), Files.readAllBytes(file.toPath()));
        assertEquals(file.length(), vo.totalBytes);
    }

    @Test
    public void twoDownloadsTappedTogetherKeepEachItsOwnAd() {
        signIn();
        FlowSongActivity list = openDownloadList();
        // Both taps and confirmations happen before any wait, so the two requests are in flight
        // together.
        for (int i = 0; i < 2; i++) {
            row(list, R.id.app_list, i).findViewById(R.id.btn).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialogAlert_1).performClick();
        }
        AppDownLoadDAO dao = new AppDownLoadDAO(list);
        // findAll(true) must hold exactly two records once both requests have been answered.
        assertTrue(await(() -> dao.findAll(true).size() == 2));
        for (AppDownLoadVO vo : dao.findAll(true)) {
            for (JsonElement app : backend.data("apps").getAsJsonArray()) {
                if (app.getAsJsonObject().get("packageName").getAsString().equals(vo.packageName)) {
                    // versionCode carries the ad id; each record must hold the adId of its own app
                    // from the backend's apps data, not the other app's.
                    assertEquals(app.getAsJsonObject().get("adId").getAsInt(), vo.versionCode);
                }
            }
        }
    }

    @Test
    public void openingADownloadedAppCountsItsDownloadOverTls() throws Exception {
        Users.User u = signIn();
        FlowSongActivity list = openDownloadList();
        row(list, R.id.app_list, 0).findViewById(R.id.btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialogAlert_1).performClick();
        AppDownLoadDAO dao = new AppDownLoadDAO(list);
        assertTrue(await(() -> dao.findAll(true).size() == 1));
        // Counted just before the app is opened, so exactly one new record on the user is
        // required.
        int before = u.records.size();
        cleartextDown();
        // Opens the downloaded package by name, as the row would; this is what sends the count to
        // the backend.
        com.jalvilin.util.SystemUtil.startApp(dao.findAll(true).get(0).packageName, list);
        assertTrue(await(() -> u.records.size() == before + 1));
    }

    /** The app-management screen, opened by the list's "管理" button. */
    private static AppManageBaseFragment openManagement(Activity list) {
        // The management screen is an activity started by the manage button; open fetches it from
        // the started intent.
        list.findViewById(R.id.manage).performClick();
        AppManageBaseFragment manage = open(list, AppManageBaseFragment.class);
        settle(200);
        return manage;
    }

    /** Whether the running row reads this once the service has had its turn. */
    private boolean running(Activity manage, String state) {
        // Control clicks only queue a service start, so the service is run first; the row is then
        // polled until its R.id.rowProgress shows the expected text.
        runDownloadService();
        return await(() -> state.equals(text(row(manage, R.id.mlist, 0), R.id.rowProgress)));
    }

    @Test
    public void theManagementRowPausesResumesRestartsAfterAFailureAndDeletes() throws Exception {
        signIn();
        FlowSongActivity list = openDownloadList();
        // Two downloads are queued so the second waits behind the first; the second becomes row 1
        // in the management list.
        AppDownLoadVO first = tapDownload(list, row(list, R.id.app_list, 0));
        AppDownLoadVO vo = tapDownload(list, row(list, R.id.app_list, 1));
        AppManageBaseFragment manage = openManagement(list);
        View row = row(manage, R.id.mlist, 1);
        assertEquals(vo.appName, text(row, R.id.downloadName));
        // A queued download that has not started yet shows 等待.
        assertEquals("等待", text(row, R.id.rowProgress));

        // paused while the first one finishes: its row takes the first one's place in the list
        row.findViewById(R.id.downloadControl).performClick();
        // Running the service finishes the first download and leaves the second reported as
        // paused.
        assertTrue(running(manage, "暂停"));
        assertTrue(await(() -> row(manage, R.id.complte_list, 0) != null));
        assertEquals(first.appName, text(row(manage, R.id.complte_list, 0), R.id.downloadName));
        assertEquals(vo.appName, text(row(manage, R.id.mlist, 0), R.id.downloadName));
        assertEquals(View.VISIBLE, row(manage, R.id.mlist, 0).findViewById(R.id.downloadControl).getVisibility());
        AppDownLoadDAO dao = new AppDownLoadDAO(manage);
        // Paused before any bytes were written, the second download has no savePath recorded yet.
        assertNull(dao.findByPackName(vo.packageName).savePath);

        // The files route is swapped for a 404 so that resuming fails; the finally block puts the
        // original route back whether or not the assertion passes, so the restart below can fetch
        // the file.
        Backend.Route files = backend.routes.get("files/*");
        backend.routes.put("files/*", req -> Backend.fail(404, "没有这个文件"));
        try {
            row(manage, R.id.mlist, 0).findViewById(R.id.downloadControl).performClick();
            assertTrue(running(manage, "失败"));
        } finally {
            backend.routes.put("files/*", files);
        }
        // A further tap on the same control restarts the failed download against the restored
        // route.
        row(manage, R.id.mlist, 0).findViewById(R.id.downloadControl).performClick();
        runDownloadService();
        assertTrue(await(() -> row(manage, R.id.complte_list, 1) != null));
        View done = row(manage, R.id.complte_list, 1);
        assertEquals(vo.appName, text(done, R.id.downloadName));
        assertEquals("已完成点击安装", text(done, R.id.rowProgress));
        // With nothing left running, the R.id.run_task section is hidden.
        assertEquals(View.GONE, manage.findViewById(R.id.run_task).getVisibility());
        // The record is read again here because savePath was only filled in by the completed
        // download.
        File file = new File(dao.findByPackName(vo.packageName).savePath);
        assertTrue(file.exists());

        done.findViewById(R.id.btnDelete).performClick();
        // Deletion only happens once the confirmation dialog is accepted.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialogAlert_1).performClick();
        settle(200);
        assertNull(dao.findByPackName(vo.packageName));
        assertFalse(file.exists());
        // Only the first download's finished row remains after the delete, so the count is 1.
        assertEquals(1, ((ListView) manage.findViewById(R.id.complte_list)).getAdapter().getCount());
    }

    /** Installs an app of this size (M) on the device. */
    static void install(String pkg, String label, int megabytes) throws Exception {
        File apk = File.createTempFile(pkg, ".apk");
        Files.write(apk.toPath(), new byte[megabytes * 1024 * 1024]);
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = pkg;
        p.applicationInfo.nonLocalizedLabel = label;
        // Both sourceDir and publicSourceDir point at the temp file, which is where the shown size
        // is taken from.
        p.applicationInfo.publicSourceDir = p.applicationInfo.sourceDir = apk.getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
    }

    @Test
    public void theManagementScreenSwitchesToTheInstalledAppsWhichUninstall() throws Exception {
        install("com.example.app.weiliao", "微聊", 3);

        // AppManageBaseFragment is an Activity, so it is built directly without going through the
        // list.
        AppManageBaseFragment manage = Robolectric.buildActivity(AppManageBaseFragment.class).setup().get();
        TextView downloads = manage.findViewById(R.id.tab_1), installed = manage.findViewById(R.id.tab_2);
        assertEquals("下载管理", downloads.getText().toString());
        installed.performClick();
        settle(300);
        // Tapping the second tab moves the pager to page index 1.
        assertEquals(1, ((ViewPager) manage.findViewById(R.id.vPager)).getCurrentItem());
        // The selected tab takes the home_page_top colour and the other tab the normal title
        // colour.
        assertEquals(manage.getResources().getColor(R.color.home_page_top), installed.getCurrentTextColor());
        assertEquals(manage.getResources().getColor(R.color.tab_title_normal_color), downloads.getCurrentTextColor());
        ListView apps = manage.findViewById(R.id.download_list);
        View[] found = new View[1];
        // Scans the rows that have been laid out for the one labelled 微聊, polling until it
        // appears.
        assertTrue(await(() -> {
            for (int i = 0; i < apps.getChildCount(); i++) {
                if (text(apps.getChildAt(i), R.id.unistall_name).equals("微聊")) found[0] = apps.getChildAt(i);
            }
            return found[0] != null;
        }));
        View row = found[0];
        // The 3 MB file from install is shown as 3M.
        assertEquals("大小：3M", text(row, R.id.unistall_size));
        row.findViewById(R.id.unistall_btn).performClick();
        // The uninstall button starts an ACTION_DELETE intent whose data is a package: URI for the
        // app.
        Intent uninstall = nextStarted(manage);
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.app.weiliao", uninstall.getDataString());
    }

    /**
     * Fetches the backend's list of behaviour reports for one ad id and returns the entries of its
     * data array; tests compare its size before and after an action.
     */
    static List<JsonObject> reports(int adId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(new String(served("http://m.appsvc.example/1.b.1/apps/havior?adId=" + adId),
                StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("data")) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    @Test
    public void aFinishedDownloadKeepsItsRewardReportsItAsksToInstallAndItsNotificationOpensTheManagement() throws Exception {
        signIn();
        FlowSongActivity list = openDownloadList();
        AppDownLoadVO vo = tapDownload(list, row(list, R.id.app_list, 0));
        // versionCode holds the ad id; the report count is taken before the service runs, so only
        // reports sent by this download are compared.
        int ad = vo.versionCode, before = reports(ad).size();
        runDownloadService();
        // Finishing the download starts the installer, whose data path must be the saved file.
        Intent install = installerStarted(list);
        vo = new AppDownLoadDAO(list).findByPackName(vo.packageName);
        assertEquals(vo.savePath, install.getData().getPath());
        assertEquals(vo.appName + "下载完成！", ShadowToast.getTextOfLatestToast());

        // The finished download leaves a reward entry in the not-yet-installed list of
        // TrafficDownDb.
        TrafficDown reward = new TrafficDownDb(list).getUnInstall().get(0);
        assertEquals(vo.packageName, reward.packname);
        assertEquals(vo.versionCode + "", reward.adid);
        // give is compared as a number, so text forms of the same value such as 1 and 1.0 still
        // match.
        assertEquals(Double.parseDouble(vo.give), Double.parseDouble(reward.give), 0);
        // A finished download sends exactly two new reports for its ad.
        assertTrue(await(() -> reports(ad).size() == before + 2));
        List<String> sent = new ArrayList<>();
        for (JsonObject r : reports(ad).subList(before, before + 2)) sent.add(r.get("haviorId").getAsString());
        // Sorted because the two reports may arrive in either order; their haviorId values must be
        // 2 and 3.
        Collections.sort(sent);
        assertEquals(List.of("2", "3"), sent);

        NotificationManager nm = (NotificationManager) list.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification done = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("下载完成", shadowOf(done).getContentText().toString());
        // Sending the notification's content intent must start the management screen.
        done.contentIntent.send();
        started(list, AppManageBaseFragment.class);
    }

    @Test
    public void anOlderDownloadWithNoRewardStillShowsItsFinishedNotification() {
        Context app = RuntimeEnvironment.getApplication();
        String url = "https://m.appservice.example/1.b.1/files/org.example.notes.apk";
        // The entity carries no reward data, only an id, URL and names, and is sent to the
        // ellipsis DownloadService with ACTION_ADD_TO_DOWNLOAD.
        com.jaldera.ellipsis.download.text.DownloadEntity e = new com.jaldera.ellipsis.download.text.DownloadEntity();
        e.setId(url);
        e.setUrl(url);
        e.setName("notes.apk");
        e.setFileName("便签");
        Intent add = new Intent(app, com.jaldera.ellipsis.download.text.DownloadService.class)
                .setAction(com.jaldera.ellipsis.download.text.DownloadService.ACTION_ADD_TO_DOWNLOAD)
                .putExtra(com.jaldera.ellipsis.download.text.DownloadService.EXTRA_MEDIAITEM_ENTRY, e);
        // This service is started directly instead of going through runDownloadService, which only
        // runs the other DownloadService.
        Robolectric.buildService(com.jaldera.ellipsis.download.text.DownloadService.class, add).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        int size = served(url).length; // the finished notification's id
        // The notification appears only after the service's download finishes, so it is polled.
        assertTrue(await(() -> shadowOf(nm).getNotification(size) != null));
        assertEquals("便签下载完成", shadowOf(nm).getNotification(size).tickerText.toString());
    }

    @Test
    public void aLoggedOutUserGetsNoDownloadLink() {
        // No signIn here: the download link request is made without a signed-in user.
        FlowSongActivity list = openDownloadList();
        row(list, R.id.app_list, 0).findViewById(R.id.btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialogAlert_1).performClick();
        // The link request fails and a toast reports it.
        assertTrue(await(() -> "获取下载链接失败".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(new AppDownLoadDAO(list).findAll(true).isEmpty());
        // Nothing is stored and the row's button keeps its initial text.
        assertEquals("下载", text(row(list, R.id.app_list, 0), R.id.btn));
    }
}
