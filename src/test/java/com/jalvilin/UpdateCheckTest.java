package com.jalvilin;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalvilin.entity.AppUpdate;
import com.jalvilin.ui.activity.MainActivity;
import com.jalvilin.ui.activity.SettingActivity;
import com.jalvilin.ui.widget.dialog.DialogVersion;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update check: MainActivity at start, Settings' version entry, the update dialog. */
public class UpdateCheckTest extends AppTest {

    private String proxyPort;

    private JsonObject version() {
        return backend.data("version").getAsJsonObject();
    }

    @After
    public void restore() {
        version().addProperty("version", "V2");
        if (proxyPort != null) System.setProperty("http.proxyPort", proxyPort);
    }

    @Test
    public void newerVersionOpensTheUpdateDialogWhoseButtonFetchesAndInstallsIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent[] started = new Intent[1];
        assertTrue(await(() -> (started[0] = nextStarted(main)) != null
                && started[0].getComponent().getClassName().equals(DialogVersion.class.getName())));
        AppUpdate update = (AppUpdate) started[0].getExtras().getSerializable("data");
        assertEquals("V2", update.version);

        DialogVersion dialog = Robolectric.buildActivity(DialogVersion.class, started[0]).setup().get();
        assertEquals("【2.0】 新版上线", ((TextView) dialog.findViewById(R.id.version)).getText().toString());
        dialog.findViewById(R.id.update).performClick();
        assertTrue(dialog.isFinishing());
        Intent[] install = new Intent[1];
        assertTrue(await(() -> (install[0] = nextStarted(dialog)) != null
                && Intent.ACTION_VIEW.equals(install[0].getAction())));
        assertEquals("application/vnd.android.package-archive", install[0].getType());
    }

    @Test
    public void sameVersionSaysTheAppIsCurrent() {
        version().addProperty("version", "V1");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.version_check).performClick();
        assertTrue(await(() -> ShadowToast.getTextOfLatestToast() != null));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("已经是最新版本"));
        assertNull(nextStarted(settings));
    }

    @Test
    public void serverDownLeavesTheScreenAsItWas() throws Exception {
        proxyPort = System.getProperty("http.proxyPort");
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", "" + closed.getLocalPort());
        }
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.version_check).performClick();
        settle(1500);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(settings));
        assertTrue(!settings.isFinishing());
    }
}
