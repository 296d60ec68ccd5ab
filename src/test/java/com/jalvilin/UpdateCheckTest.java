/*
 * Checks the app's update check against the test backend's version route: at start of the main
 * screen, from the settings' version entry, from the menus and from the older shell. The answer
 * can be a newer version, one that is not JSON, the same version, or no answer at all. The tests
 * change the route's data through version() or replace the route outright, and restore it
 * afterwards. A newer version opens DialogVersion, whose button fetches and installs the file; the
 * older shell instead shows its own alert dialogs, which offers() counts.
 */
package com.jalvilin;


import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalvilin.entity.AppUpdate;
import com.jalvilin.ui.activity.MainActivity;
import com.jalvilin.ui.activity.SettingActivity;
import com.jalvilin.ui.widget.dialog.DialogMenu;
import com.jalvilin.ui.widget.dialog.DialogVersion;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update check: MainActivity at start, Settings' version entry, the update dialog. */
public class UpdateCheckTest extends AppTest {

    /**
     * Returns the backend's live version object, so changing it changes what the version route
     * answers until restore puts V2 back.
     */
    private JsonObject version() {
        return backend.data("version").getAsJsonObject();
    }

    @After
    public void restore() {
        version().addProperty("version", "V2");
    }

    @Test
    public void newerVersionOpensTheUpdateDialogWhoseButtonFetchesAndInstallsIt() throws Exception {
        // the check and the file travel over TLS
        cleartextDown();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DialogVersion dialog = open(main, DialogVersion.class);
        // The dialog receives the update as a Serializable extra named data.
        AppUpdate update = (AppUpdate) dialog.getIntent().getExtras().getSerializable("data");
        assertEquals("V2", update.version);
        assertEquals("【2.0】 新版上线", text(dialog, R.id.version));
        dialog.findViewById(R.id.update).performClick();
        // The update button closes the dialog before the download and install start.
        assertTrue(dialog.isFinishing());
        installerStarted(dialog);
    }

    @Test
    public void theMenusAndTheOlderShellsChecksAskOverTlsToo() throws Exception {
        cleartextDown();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each check must start the update dialog, both at start and from the menu's update entry.
        started(main, DialogVersion.class);
        DialogMenu menu = new DialogMenu(main);
        menu.show();
        menu.findViewById(R.id.menu_update).performClick();
        started(main, DialogVersion.class);
        // the older shell asks at start, in its menu and on its mine tab
        com.jaldera.ellipsis.activity.MainActivity older = Robolectric.buildActivity(com.jaldera.ellipsis.activity.MainActivity.class).setup().get();
        // The older shell's offers are alert dialogs. Their count grows by one with the start
        // check, the menu check and the mine tab check.
        assertTrue(await(() -> offers() == 1));
        com.jaldera.ellipsis.widget.dialog.DialogMenu olderMenu = new com.jaldera.ellipsis.widget.dialog.DialogMenu(older);
        olderMenu.show();
        olderMenu.findViewById(R.id.menu_update).performClick();
        assertTrue(await(() -> offers() == 2));
        older.findViewById(R.id.personal).performClick();
        // The mine tab's version entry appears only after the tab has loaded, so it is awaited
        // before the tap.
        assertTrue(await(() -> older.findViewById(R.id.version_check) != null));
        older.findViewById(R.id.version_check).performClick();
        assertTrue(await(() -> offers() == 3));
    }

    /** The older shell's update offers shown. */
    private static long offers() {
        // Counts every dialog ever shown whose message view reads the new-version text, so the
        // count only grows over the test.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.tv_dialogAlert_message) != null
                && ((TextView) d.findViewById(R.id.tv_dialogAlert_message)).getText().toString().equals("检测到新版本")).count();
    }

    @Test
    public void anUpdateAnswerThatIsNoJsonLeavesTheScreensAsTheyWere() {
        // An HTML error page in place of JSON. The settings entry, the menu and both shells' start
        // checks must all ignore it without starting or closing a screen.
        Backend.Route version = backend.routes.put("version", req -> "<html><body>网关错误</body></html>");
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
            settings.findViewById(R.id.version_check).performClick();
            DialogMenu menu = new DialogMenu(main);
            menu.show();
            menu.findViewById(R.id.menu_update).performClick();
            // the older shell checks at start
            Robolectric.buildActivity(com.jaldera.ellipsis.activity.MainActivity.class).setup();
            // Gives every asynchronous check time to answer before the assertions.
            settle(1500);
            assertNull(nextStarted(settings));
            assertTrue(!main.isFinishing() && !settings.isFinishing());
        } finally {
            backend.routes.put("version", version);
        }
    }

    @Test
    public void sameVersionSaysTheAppIsCurrent() {
        // With the server answering V1, the check toasts that the app is current and starts
        // nothing.
        version().addProperty("version", "V1");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.version_check).performClick();
        assertTrue(await(() -> ShadowToast.getTextOfLatestToast() != null));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("已经是最新版本"));
        assertNull(nextStarted(settings));
    }

    @Test
    public void serverDownLeavesTheScreenAsItWas() throws Exception {
        serverDown();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.version_check).performClick();
        settle(1500);
        // With the server down, the check shows no toast, starts no screen and leaves settings
        // open.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(settings));
        assertTrue(!settings.isFinishing());
    }
}
