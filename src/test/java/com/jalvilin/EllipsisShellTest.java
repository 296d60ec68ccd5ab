package com.jalvilin;

import android.support.v4.app.Fragment;

import com.jaldera.ellipsis.activity.MainActivity;
import com.jaldera.ellipsis.fragment.CampaignsFragment;
import com.jaldera.ellipsis.fragment.NewsFragment;
import com.jaldera.ellipsis.fragment.PersonalFragment;
import com.jaldera.ellipsis.fragment_appmarket.MarketFragment;
import com.jalvilin.ui.fragment.HomeFragment;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.os.Bundle;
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

import org.junit.Test;

import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The older version's shell and its remaining classes. */
public class EllipsisShellTest extends AppTest {

    @Test
    public void olderShellSwitchesItsFiveTabs() {
        MainActivity shell = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(300);
        assertTrue(shown(shell.getSupportFragmentManager()) instanceof HomeFragment);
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
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null));
        Dialog alert = ShadowDialog.getLatestDialog();
        alert.findViewById(R.id.tv_dialogAlert_1).performClick();
        installerStarted(shell);

        assertTrue(shell.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(!shell.isFinishing());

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
        args.putSerializable(GameUIFragment.ARGUMENTS_NAME, "http://m.appservice.example/1.b.1/apps/index?categoryId=3");
        CommonUIFragment common = new CommonUIFragment();
        common.setArguments(args);
        Fragment[] support = {new TitleFragment(), new ManegeUIFragment(), new Marketapp_towFragment(), common};
        for (Fragment f : support) {
            host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, f).commitNow();
            settle(300);
            assertTrue(f.getClass().getSimpleName(), f.getView().isShown());
        }
        android.app.Fragment[] framework = {new FreeAppFragment(), new FreeGameFragment(), new FreeNewsFragment()};
        for (android.app.Fragment f : framework) {
            host.getFragmentManager().beginTransaction().replace(android.R.id.content, f).commitNow();
            settle(300);
            assertTrue(f.getClass().getSimpleName(), f.getView().isShown());
        }
        DialogDownHint hint = new DialogDownHint(host, (v, dialog) -> dialog.dismiss());
        hint.show();
        hint.findViewById(R.id.down_hint_true).performClick();
        assertTrue(!hint.isShowing());
        DialogDownHint1 hint1 = new DialogDownHint1(host, (v, dialog) -> dialog.dismiss());
        hint1.show();
        hint1.findViewById(R.id.down_hint1_false).performClick();
    }

    @Test
    public void biddingAdapterTurnsTheStandInSdksAdsIntoRows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdViewManager manager = new AdViewManager();
        manager.requestNativeAd(activity, "998_native", "appKey", "posId", 3);
        assertTrue(await(() -> manager.getNativeAdList("998_native") != null));
        List rows = manager.getNativeAdList("998_native");
        assertEquals(3, rows.size());
        NativeAdInfo first = (NativeAdInfo) rows.get(0);
        assertNotNull(first.getTitle());
        assertTrue(first.getImageWidth() > 0 && first.getImageHeight() > 0);
        assertTrue(first.getIconWidth() > 0 && first.getIconHeight() > 0);
    }
}
