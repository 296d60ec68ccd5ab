/*
 * In @Before, each test calls Backend.start and clears the app's static database helpers, then
 * drives activities on Robolectric's main looper. Network answers arrive on background threads, so
 * await and settle alternate between idling the main looper and short sleeps until a condition
 * holds or time runs out. The navigation helpers read the intents Robolectric records as started
 * and build the wanted activity from them. The outage helpers move the http and https proxy port
 * properties, which Backend.start resets.
 */
package com.jalvilin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import com.jaldera.providers.downloads.AppDownloadDataBaseHelper;
import com.jalvilin.storage.db.DBOpenHelper;
import com.jalvilin.storage.preferences.SavePreferences;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import com.squareup.okhttp.ConnectionPool;

import backend.Backend;
import backend.Users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: starts the back end's stand-in (once per sandbox), gives each test fresh
 * databases, waits for the answers that come back on background threads, and holds what the test
 * classes share (users, the activities started, the texts shown).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Backend backend;
    /**
     * The seed is the clock in seconds modulo one million, so numbers differ between runs. The
     * field is static, so numbers also differ between tests within one run.
     */
    private static int phones = (int) (System.currentTimeMillis() / 1000 % 1000000);

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        // the app keeps its database helpers in statics: each test opens its own fresh databases
        ReflectionHelpers.setStaticField(DBOpenHelper.class, "mInstance", null);
        // The download database helper is cleared in the same way, for the same reason.
        ReflectionHelpers.setStaticField(AppDownloadDataBaseHelper.class, "databaseHelper", null);
    }

    /** A phone number that no test has used yet. */
    protected static String newPhone() {
        // The result is the prefix 139 plus eight zero-padded digits. With phones at 123456, the
        // next call returns "13900123457", eleven digits in all.
        return String.format("139%08d", ++phones);
    }

    /** A registered user, signed in on this phone. */
    protected Users.User signIn() {
        Users.User u = backend.users.register(newPhone());
        // The phone and token are stored where the app keeps a real login, so the app treats this
        // user as signed in.
        SavePreferences.save("phone", u.phone, "UserInfo");
        SavePreferences.save("accesstoken", u.accesstoken, "UserInfo");
        return u;
    }

    /**
     * Points the app's proxy at a port where nothing answers, and drops OkHttp's kept connections;
     * Backend.start() points it back.
     */
    protected static void serverDown() throws IOException {
        // Port 0 lets the system pick a free port. The socket closes on leaving the try block, so
        // later connections to that port are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", "" + closed.getLocalPort());
            System.setProperty("https.proxyPort", "" + closed.getLocalPort());
        }
        // Without this, pooled connections to the live proxy would be reused and the outage would
        // go unnoticed.
        ConnectionPool.getDefault().evictAll();
    }

    /** Only the back end's TLS side answers: nothing listens behind the cleartext proxy. */
    protected void cleartextDown() throws IOException {
        serverDown();
        // Only the https port is pointed back at the running back end. http still goes to the
        // closed port.
        System.setProperty("https.proxyPort", "" + backend.port);
    }

    /** What the back end answers at this URL. */
    protected static byte[] served(String url) {
        // This reads through the JVM's own URL stream, outside the app. Any IOException is
        // rethrown unchecked, so callers need no throws clause.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static boolean await(BooleanSupplier condition) {
        // The deadline is ten seconds. On timeout it returns false instead of failing, so callers
        // wrap it in assertTrue.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            step();
        }
        return true;
    }

    /** Runs the main looper for a while, so that the answers that may come have come. */
    protected static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // It keeps stepping for the full time even when nothing is pending, so any late answers
        // are also run.
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    private static void step() {
        // The main looper is idled before and after the sleep. The first idle runs what is queued,
        // the 20 ms sleep lets background threads post their results, and the second idle runs
        // what they posted.
        ShadowLooper.idleMainLooper();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Installs an app with this label and a launcher activity on Robolectric's package manager. */
    static void installApp(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // Both source dirs point at the same path under /data/app.
        info.applicationInfo.publicSourceDir = info.applicationInfo.sourceDir = "/data/app/" + packageName + ".apk";
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        pm.addActivityIfNotPresent(main);
        // The MAIN and LAUNCHER filter makes the activity appear in launcher queries to the
        // package manager.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /** The next activity the application or this activity started, or null. */
    protected static Intent nextStarted(Activity from) {
        // Starts recorded on the application are checked first, then those on the activity. Each
        // call consumes the intent it returns.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next != null ? next : shadowOf(from).getNextStartedActivity();
    }

    /** The next activity of this class that was started (others started meanwhile are passed over). */
    protected static Intent started(Activity from, Class<?> cls) {
        // The lambda cannot assign a local variable but can store into an array element, so a
        // one-element array carries the result out.
        Intent[] found = new Intent[1];
        assertTrue("no " + cls.getSimpleName(), await(() -> {
            Intent i = nextStarted(from);
            // Intents that do not match are consumed on each poll and are gone afterwards.
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) found[0] = i;
            return found[0] != null;
        }));
        return found[0];
    }

    /** The package installer, once the app has asked it to install a file: the intent that asked. */
    protected static Intent installerStarted(Activity from) {
        Intent[] install = new Intent[1];
        // Started intents are consumed until one has ACTION_VIEW, and that one must carry the APK
        // MIME type.
        assertTrue(await(() -> (install[0] = nextStarted(from)) != null && Intent.ACTION_VIEW.equals(install[0].getAction())));
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        return install[0];
    }

    /** The next activity of this class that was started, created as Android would. */
    protected static <T extends Activity> T open(Activity from, Class<T> cls) {
        // setup takes the activity through create, start, post-create, resume and visible, using
        // the started intent.
        return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Each row of a record list: its name, count and (give records) arrival. */
    protected static ArrayList<String> rows(Activity records) {
        ListView list = (ListView) records.findViewById(R.id.record_list);
        // The list is filled only after the back end's answer has been posted to the main looper,
        // hence the wait.
        assertTrue(await(() -> list.getAdapter().getCount() > 0));
        ArrayList<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build every row fresh.
            View row = list.getAdapter().getView(i, null, list);
            // Rows have either a single number view or num and result views. The latter are joined
            // with a space.
            String number = row.findViewById(R.id.number) != null ? text(row, R.id.number)
                    : text(row, R.id.num) + " " + text(row, R.id.result);
            rows.add(text(row, R.id.name) + " " + number);
        }
        return rows;
    }

    /** The fragment on show. */
    protected static Fragment shown(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            // Null entries are skipped, and the first fragment that is added and not hidden is
            // returned. If none qualifies, the result is null.
            if (f != null && f.isAdded() && !f.isHidden()) return f;
        }
        return null;
    }
}
