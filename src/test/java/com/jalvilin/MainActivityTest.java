/*
 * Checks two things: the launcher intent of the app's package resolves to MainActivity, and each
 * bottom tab swaps the fragment shown in its support fragment manager. Every tap is followed by
 * settle(500).
 */
package com.jalvilin;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.widget.TextView;

import com.jalvilin.ui.activity.MainActivity;
import com.jalvilin.ui.fragment.CampaignsFragment;
import com.jalvilin.ui.fragment.HomeFragment;
import com.jalvilin.ui.fragment.PersonalFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTest {

    @Test
    public void launcherStartsMainActivityAndItsTabsSwitch() {
        // The package manager answers from the manifest's launcher entry, so this fails if
        // MainActivity loses that entry.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.jalvilin");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        FragmentManager fm = activity.getSupportFragmentManager();
        settle(500);
        assertTrue(shown(fm) instanceof HomeFragment);

        activity.findViewById(R.id.campaigns).performClick();
        settle(500);
        assertTrue(shown(fm) instanceof CampaignsFragment);
        // The campaigns label takes the highlight colour, and the home label falls back to the
        // plain one.
        assertEquals(Color.parseColor("#E71A19"),
                ((TextView) activity.findViewById(R.id.main_bottom3_txt)).getCurrentTextColor());
        assertEquals(Color.parseColor("#999999"),
                ((TextView) activity.findViewById(R.id.main_bottom1_txt)).getCurrentTextColor());

        activity.findViewById(R.id.personal).performClick();
        settle(500);
        assertTrue(shown(fm) instanceof PersonalFragment);

        // Home comes last, so the test also checks that a tab can return to HomeFragment after the
        // others were shown.
        activity.findViewById(R.id.home).performClick();
        settle(500);
        assertTrue(shown(fm) instanceof HomeFragment);
    }
}
