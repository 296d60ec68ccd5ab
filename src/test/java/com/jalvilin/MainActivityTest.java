package com.jalvilin;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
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

    private MainActivity activity;

    private Fragment shown() {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f != null && f.isAdded() && !f.isHidden()) return f;
        }
        return null;
    }

    @Test
    public void launcherStartsMainActivityAndItsTabsSwitch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.jalvilin");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        settle(500);
        assertTrue(shown() instanceof HomeFragment);

        activity.findViewById(R.id.campaigns).performClick();
        settle(500);
        assertTrue(shown() instanceof CampaignsFragment);
        assertEquals(Color.parseColor("#E71A19"),
                ((TextView) activity.findViewById(R.id.main_bottom3_txt)).getCurrentTextColor());
        assertEquals(Color.parseColor("#999999"),
                ((TextView) activity.findViewById(R.id.main_bottom1_txt)).getCurrentTextColor());

        activity.findViewById(R.id.personal).performClick();
        settle(500);
        assertTrue(shown() instanceof PersonalFragment);

        activity.findViewById(R.id.home).performClick();
        settle(500);
        assertTrue(shown() instanceof HomeFragment);
    }
}
