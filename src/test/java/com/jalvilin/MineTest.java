/*
 * Drives the personal (mine) tab of both MainActivity trees under Robolectric. It checks what
 * logged-out and logged-in users see, registration and login refusals, daily sign-in, the entry
 * screens and their list rows, settings with feedback and logout, the notice screen's sign and
 * welfare dialog, the welcome fragment and the older profile dialog. Most tests start from tab(),
 * which builds MainActivity and clicks the personal tab, then pass through RegisterActivity with
 * submit() and return with back() so the tab re-reads its state. user() reads the current account
 * back from the in-test back end by the saved access token, so it needs a login first.
 */
package com.jalvilin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.jaldera.ellipsis.constant.ConstantData;
import com.jaldera.ellipsis.fragment.personaldetails.FlowUserFragment;
import com.jaldera.ellipsis.fragment.personaldetails.WifiFragment;
import com.jaldera.ellipsis.widget.dialog.DialogPersonalInfo;
import com.jalvilin.entity.PersonalInfo;
import com.jalvilin.storage.preferences.SavePreferences;
import com.jalvilin.ui.activity.AnswerActivity;
import com.jalvilin.ui.activity.AppDetailActivity;
import com.jalvilin.ui.activity.FeebackActivity;
import com.jalvilin.ui.activity.FlowInqueryActivity;
import com.jalvilin.ui.activity.FreeRecordActivity;
import com.jalvilin.ui.activity.FriendSituationActivity;
import com.jalvilin.ui.activity.GiveRecordActivity;
import com.jalvilin.ui.activity.InviteActivity;
import com.jalvilin.ui.activity.MainActivity;
import com.jalvilin.ui.activity.NoticeActivity;
import com.jalvilin.ui.activity.RegisterActivity;
import com.jalvilin.ui.activity.SettingActivity;
import com.jalvilin.ui.activity.WebViewActivity;
import com.jalvilin.ui.fragment.PersonalFragment;
import com.jalvilin.ui.fragment.StarFragment;
import com.jalvilin.ui.fragment.personaldetails.ActionRecordFragment;
import com.jalvilin.ui.fragment.personaldetails.FlowQueryFragment;
import com.jalvilin.ui.widget.dialog.DialogSculpture;
import com.jalvilin.ui.widget.dialog.DialogSign;
import com.jalvilin.ui.widget.dialog.DialogWelfare;
import com.jalvilin.util.CommonUtil;
import com.jalvilin.util.SystemUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import backend.Backend;
import backend.Users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mine tab (both trees), registration and login, sign-in, its entries, notices, welfare, the welcome page. */
public class MineTest extends AppTest {

    /**
     * Set by tab(); back(), loggedIn() and the tests reach the running MainActivity through it, so
     * tab() must run before any of them.
     */
    private ActivityController<MainActivity> main;

    /** MainActivity with its mine tab shown; the tab's view. */
    private View tab() {
        // setup() takes the activity through create, start and resume, so the tab button's
        // listener exists before the click below.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.personal).performClick();
        // Lets the tab switch happen before view() searches the fragment manager for the personal
        // fragment.
        settle(300);
        return view(main.get(), PersonalFragment.class);
    }

    /**
     * Returns the view of the first attached fragment that is an instance of cls, or null when
     * none is; a caller then fails with a NullPointerException on its first findViewById.
     */
    private static View view(FragmentActivity activity, Class<? extends Fragment> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return f.getView();
        }
        return null;
    }

    /** Back on the tab from another screen. */
    private void back() {
        // Pausing and resuming the same controller sends the activity and its fragments through
        // onPause and onResume; the tests rely on that resume to make the tab re-read the login
        // state after another screen finished.
        main.pause().resume();
    }

    /**
     * Null until a toast has been shown since the last ShadowToast.reset(); submit() treats
     * non-null as the screen having answered.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Fills in RegisterActivity and taps register or login; true once it finished. */
    private static boolean submit(RegisterActivity r, String phone, String password, int button) {
        ((EditText) r.findViewById(R.id.register_phone)).setText(phone);
        ((EditText) r.findViewById(R.id.register_password)).setText(password);
        // Cleared first so a toast from an earlier attempt on the same screen cannot end the wait
        // below.
        ShadowToast.reset();
        r.findViewById(button).performClick();
        // Waits until the screen either finishes or shows a toast, then reports success only if it
        // finished. A refusal toast yields false and leaves the screen open, which lets one
        // RegisterActivity take several submits in a row.
        return await(() -> r.isFinishing() || toast() != null) && r.isFinishing();
    }

    /** Logs in (or registers) through the tab's login button and comes back to the tab. */
    private View loggedIn(String phone, int button) {
        View tab = tab();
        tab.findViewById(R.id.login).performClick();
        // Every account made or used through this helper gets the same password; the assertion
        // stops the test at once if the login was refused, instead of failing later on the tab.
        assertTrue(submit(open(main.get(), RegisterActivity.class), phone, "123456", button));
        back();
        return tab;
    }

    private Users.User user() {
        // The token comes from the UserInfo preferences under accesstoken, so this yields the
        // account of whoever logged in last and depends on a login having saved it.
        return backend.users.byToken(SavePreferences.getString("accesstoken", "UserInfo"));
    }

    @Test
    public void loggedOutTheTabShowsTheLoginButtonAndItsEntriesAskForALogin() {
        View tab = tab();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.login).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.personal_info).getVisibility());

        // Logged out, each of the three entries must both toast the register-first hint and open
        // RegisterActivity; the loop checks them in turn on the same tab.
        for (int entry : new int[] {R.id.sign, R.id.personal_see_invite, R.id.personal_give_inquery}) {
            tab.findViewById(entry).performClick();
            assertTrue(toast().contains("请先注册"));
            RegisterActivity register = open(main.get(), RegisterActivity.class);
            // The default of -1 makes a missing extra fail the check; the welcome-page test
            // expects 1 in this extra instead.
            assertEquals(0, register.getIntent().getIntExtra("entry", -1));
        }
    }

    @Test
    public void registeringShowsTheAccountItsAvatarAndThisMonthsSignIns() {
        // A fresh number, so register_submit is not refused as already registered the way the
        // existing account is below.
        String phone = newPhone();
        View tab = loggedIn(phone, R.id.register_submit);
        assertTrue(SystemUtil.LoginState());
        assertEquals(phone, SavePreferences.getString("phone", "UserInfo"));

        assertEquals(View.GONE, tab.findViewById(R.id.login).getVisibility());
        // The number and the sign-in line appear only after the tab loads them, hence the waits;
        // the invite count is read directly once the number is there.
        assertTrue(await(() -> text(tab, R.id.personal_number).equals(phone)));
        assertEquals("0", text(tab, R.id.personal_invite_number));
        assertTrue(await(() -> text(tab, R.id.sign_day).startsWith("本月已经签到 0 天")));
        ImageView avatar = (ImageView) tab.findViewById(R.id.two_dimensional_code);
        assertTrue(await(() -> {
            Drawable d = avatar.getDrawable();
            // The wait ends only for a bitmap drawable 64 pixels wide; no drawable, or a drawable
            // of another kind, keeps it going.
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 64;
        }));

        avatar.performClick();
        // The latest shadow dialog is the one the avatar tap just opened, and it must be a showing
        // DialogSculpture.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogSculpture);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void registrationAndLoginKeepWhatTheBackEndRefuses() {
        View tab = tab();
        tab.findViewById(R.id.login).performClick();
        RegisterActivity r = open(main.get(), RegisterActivity.class);

        // Four refusals in order: a five-digit phone, a five-character password, a wrong password
        // for an existing account, and registering that existing account again. Each must leave
        // the screen open with its own toast and store no login.
        assertFalse(submit(r, "12345", "123456", R.id.register_login));
        assertEquals("请输入正确的手机号码", toast());
        assertFalse(submit(r, "13800138001", "12345", R.id.register_login));
        assertEquals("密码至少为6位", toast());
        assertFalse(submit(r, "13800138001", "654321", R.id.register_login));
        assertEquals("手机号码或密码错误", toast());
        assertFalse(submit(r, "13800138001", "123456", R.id.register_submit));
        assertEquals("该手机号码已注册，请直接登录", toast());
        assertFalse(SystemUtil.LoginState());

        // The same screen then accepts the right pair, and the token it saved must belong to that
        // phone's account in the back end.
        assertTrue(submit(r, "13800138001", "123456", R.id.register_login));
        assertEquals(backend.users.byPhone("13800138001"), user());
    }

    @Test
    public void signingOnceHidesTheSignEntryAndASecondSignIsRefused() {
        View tab = loggedIn(newPhone(), R.id.register_submit);
        // A brand-new account starts with zero sign-ins this month, and a NoticeActivity built now
        // still offers its sign entry.
        assertTrue(await(() -> text(tab, R.id.sign_day).startsWith("本月已经签到 0 天")));
        NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        assertEquals(View.VISIBLE, notice.findViewById(R.id.sign).getVisibility());

        tab.findViewById(R.id.sign).performClick();
        // The sign entry opens DialogSign as an activity, which signs at once and reports the
        // traffic granted and one day signed this month.
        DialogSign sign = open(main.get(), DialogSign.class);
        assertTrue(await(() -> text(sign, R.id.days_sign).startsWith("签到成功，获得 1M 流量\n本月已签到 1 天")));
        // After the sign, the refreshed tab shows one day and a newly built NoticeActivity hides
        // its sign entry.
        assertTrue(CommonUtil.signToday());
        back();
        assertTrue(await(() -> text(tab, R.id.sign_day).startsWith("本月已经签到 1 天")));
        notice = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        assertEquals(View.GONE, notice.findViewById(R.id.sign).getVisibility());

        // A second DialogSign built directly must refuse with the already-signed text, and the
        // back end must still hold exactly one sign for the user.
        DialogSign again = Robolectric.buildActivity(DialogSign.class).setup().get();
        assertTrue(await(() -> text(again, R.id.days_sign).equals("今天已经签到过了")));
        assertEquals(1, user().signs.size());
    }

    @Test
    public void eachEntryOpensItsScreenWithItsRows() {
        // Logs into an existing account rather than registering, so the invite count, friends and
        // records below depend on data the back end already holds for it.
        View tab = loggedIn("13800138000", R.id.register_login);

        tab.findViewById(R.id.personal_see_invite).performClick();
        InviteActivity invite = open(main.get(), InviteActivity.class);
        // The invite link must end with the inviter query carrying the user's back-end id.
        assertTrue(await(() -> text(invite, R.id.invite_link).endsWith("user/share?inviter=" + user().id)));
        assertEquals("已成功邀请到的好友：2 位", text(invite, R.id.invite_count));

        tab.findViewById(R.id.personal_inquery_friends).performClick();
        ListView friends = (ListView) open(main.get(), FriendSituationActivity.class).findViewById(R.id.record_list);
        assertTrue(await(() -> friends.getAdapter() != null));
        // Three friend rows; the first row's view is built by calling the adapter's getView with
        // no recycled view, and its amount is shown with one decimal and an M suffix.
        assertEquals(3, friends.getAdapter().getCount());
        View first = friends.getAdapter().getView(0, null, friends);
        assertEquals("13800138001", text(first, R.id.friend_item_name));
        assertEquals("直接", text(first, R.id.friend_item_way));
        assertEquals("70.0M", text(first, R.id.friend_item_number));

        tab.findViewById(R.id.personal_free_inquery).performClick();
        // Records are compared as the strings rows() yields per row; the give list must hold one
        // arrived and one not-yet-arrived entry, the first with its title cut to a prefix and two
        // dots.
        assertTrue(rows(open(main.get(), FreeRecordActivity.class)).contains("微聊 20M"));
        tab.findViewById(R.id.personal_give_inquery).performClick();
        ArrayList<String> give = rows(open(main.get(), GiveRecordActivity.class));
        assertTrue(give.contains("新春流量红.. 30M 已到账"));
        assertTrue(give.contains("分享有礼 20M 未到账"));

        tab.findViewById(R.id.personal_flow_inquery).performClick();
        // Flow query and settings are only checked to open.
        open(main.get(), FlowInqueryActivity.class);
        tab.findViewById(R.id.setting).performClick();
        open(main.get(), SettingActivity.class);
    }

    @Test
    public void aNewUserHasNoRecordsAndNoFriends() {
        // A fresh account has no free records and no invited friends, so both screens must show
        // their hint texts in place of rows.
        loggedIn(newPhone(), R.id.register_submit);
        FreeRecordActivity free = Robolectric.buildActivity(FreeRecordActivity.class).setup().get();
        assertTrue(await(() -> free.findViewById(R.id.record_hint).getVisibility() == View.VISIBLE
                && text(free, R.id.record_hint).equals("暂无免流量记录")));
        FriendSituationActivity friends = Robolectric.buildActivity(FriendSituationActivity.class).setup().get();
        assertTrue(await(() -> text(friends, R.id.record_hint).equals("还没有邀请到好友，快去邀请吧")));
    }

    @Test
    public void aFreeRecordOfTheNoonHourShowsTwelve() {
        // signIn() yields the logged-in back-end user, so the record is added straight to its data
        // before the screen loads; the time is half past noon.
        signIn().addRecord("free", 209, 0, "微聊", 20).addProperty("recordAt", "2016-05-07 12:30:00");
        ListView list = (ListView) Robolectric.buildActivity(FreeRecordActivity.class).setup().get().findViewById(R.id.record_list);
        assertTrue(await(() -> list.getAdapter().getCount() == 1));
        // The row must show the hour as 12 in the HH:mm shape.
        assertEquals("12:30", text(list.getAdapter().getView(0, null, list), R.id.date));
    }

    @Test
    public void settingsAnswerSendFeedbackAndLogOut() throws Exception {
        View tab = loggedIn(newPhone(), R.id.register_submit);
        tab.findViewById(R.id.setting).performClick();
        SettingActivity settings = open(main.get(), SettingActivity.class);

        settings.findViewById(R.id.answer).performClick();
        open(settings, AnswerActivity.class);

        settings.findViewById(R.id.feedback).performClick();
        FeebackActivity feedback = open(settings, FeebackActivity.class);
        feedback.findViewById(R.id.feeback_submit).performClick();
        // An empty submission is refused with a toast and the screen stays open.
        assertEquals("请输入您的意见", toast());
        // The fresh number makes the text unique, so the check of the posts content can only match
        // this submission.
        String said = "签到按钮太小了 " + newPhone();
        ((EditText) feedback.findViewById(R.id.feeback_content)).setText(said);
        feedback.findViewById(R.id.feeback_submit).performClick();
        assertTrue(await(feedback::isFinishing));
        assertEquals("提交成功，感谢您的反馈", toast());
        // The posts content the back end gives back must contain the submitted text, decoded as
        // UTF-8 for its Chinese characters.
        assertTrue(new String(served("http://m.service.example/1.b.1/posts"), "UTF-8").contains(said));

        settings.findViewById(R.id.personal_quit).performClick();
        Dialog exit = ShadowDialog.getLatestDialog();
        // Logging out closes the dialog and clears the login state; after back() the tab shows its
        // logged-out layout again.
        exit.findViewById(R.id.exit_logout).performClick();
        assertFalse(exit.isShowing());
        assertFalse(SystemUtil.LoginState());
        back();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.login).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.personal_info).getVisibility());

        // Opened again while logged out, the exit dialog hides its logout button, and exiting the
        // app finishes both settings and the main screen.
        settings.findViewById(R.id.personal_quit).performClick();
        exit = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, exit.findViewById(R.id.exit_logout).getVisibility());
        exit.findViewById(R.id.exit_app).performClick();
        assertTrue(settings.isFinishing());
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void loggedOutNoticesSendTheSignToRegistrationAndTheWelfareAsksForALogin() {
        NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        // Logged out, the notice sign entry goes to RegisterActivity with entry 0; in the welfare
        // dialog the claim button only toasts, while the first task's play button opens
        // registration.
        notice.findViewById(R.id.sign).performClick();
        assertEquals(0, open(notice, RegisterActivity.class).getIntent().getIntExtra("entry", -1));

        notice.findViewById(R.id.welfare).performClick();
        DialogWelfare welfare = open(notice, DialogWelfare.class);
        welfare.findViewById(R.id.welfare_get).performClick();
        assertEquals("请先登陆", toast());
        welfare.findViewById(R.id.step1_play).performClick();
        open(welfare, RegisterActivity.class);
    }

    @Test
    public void theWelfareFollowsTheNewUsersTasksAndIsClaimedOnce() throws Exception {
        loggedIn(newPhone(), R.id.register_submit);
        cleartextDown(); // the tasks, their slots and the claim travel over TLS with the token
        NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        notice.findViewById(R.id.welfare).performClick();
        DialogWelfare welfare = open(notice, DialogWelfare.class);
        // Right after registration only the first task shows as done; the settle lets the other
        // two labels take their loaded text before they are read.
        assertTrue(await(() -> text(welfare, R.id.step1_finish).equals("已完成")));
        settle(300);
        assertEquals("未完成", text(welfare, R.id.step2_finish));
        assertEquals("未完成", text(welfare, R.id.step3_finish));
        welfare.findViewById(R.id.welfare_get).performClick();
        // Claiming before all three tasks are done is refused with the tasks message.
        assertTrue(await(() -> "领取流量失败，请先完成三个新手任务".equals(toast())));

        welfare.findViewById(R.id.step2_play).performClick();
        // Task two opens the campaign page with its title passed as an extra; task three opens an
        // app detail screen.
        assertEquals("新春流量红包", open(welfare, WebViewActivity.class).getIntent().getStringExtra("title"));
        welfare.findViewById(R.id.step3_play).performClick();
        open(welfare, AppDetailActivity.class);

        // what the user then did there: took the campaign and played the game
        user().addRecord("give", 101, 1, "新春流量红包", 30);
        user().addRecord("free", 201, 0, "消消乐园", 10);
        // A new DialogWelfare reads the two added records and must mark steps two and three done.
        DialogWelfare done = Robolectric.buildActivity(DialogWelfare.class).setup().get();
        assertTrue(await(() -> text(done, R.id.step2_finish).equals("已完成") && text(done, R.id.step3_finish).equals("已完成")));
        // Reset so the earlier refusal toast cannot end the wait for the success text.
        ShadowToast.reset();
        done.findViewById(R.id.welfare_get).performClick();
        assertTrue(await(() -> "领取流量成功".equals(toast())));
        // A successful claim leaves the back-end user marked active.
        assertTrue(user().active);

        notice = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        // Copied to a local that is never reassigned so the lambda can capture it; notice itself
        // is reassigned above and so cannot be captured.
        NoticeActivity n = notice;
        // Once claimed, a newly built notice screen hides its welfare entry.
        assertTrue(await(() -> n.findViewById(R.id.welfare).getVisibility() == View.GONE));
        DialogWelfare again = Robolectric.buildActivity(DialogWelfare.class).setup().get();
        // The settle lets the new dialog load its state before the claim, which must then be
        // refused as already taken.
        settle(500);
        again.findViewById(R.id.welfare_get).performClick();
        assertEquals("您已领取过该福利", toast());
    }

    @Test
    public void aWelfareTaskOrClaimThatFailsLetsTheScreenGoAndSaysSo() throws Exception {
        signIn();
        DialogWelfare welfare = Robolectric.buildActivity(DialogWelfare.class).setup().get();
        assertTrue(await(() -> text(welfare, R.id.step1_finish).equals("已完成")));
        // The apps/detail route is swapped for one that fails with 404 and put back in finally, so
        // the rest of this test sees the original route even if an assertion throws.
        Backend.Route detail = backend.routes.get("apps/detail");
        backend.routes.put("apps/detail", req -> Backend.fail(404, "没有这个应用"));
        try {
            welfare.findViewById(R.id.step3_play).performClick();
            Dialog loading = ShadowDialog.getLatestDialog();
            // The loading dialog shown for the request must close on failure, followed by the
            // retry-later toast.
            assertTrue(await(() -> !loading.isShowing()));
            assertEquals("加载失败，请稍后重试", toast());
        } finally {
            backend.routes.put("apps/detail", detail);
        }
        // With the server down, task two fails the same way, and the claim reports a network error
        // while its button stays clickable for another try.
        serverDown();
        ShadowToast.reset();
        welfare.findViewById(R.id.step2_play).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(await(() -> !loading.isShowing()));
        assertEquals("加载失败，请稍后重试", toast());
        welfare.findViewById(R.id.welfare_get).performClick();
        assertTrue(await(() -> "领取流量失败，请检查网络".equals(toast())));
        assertTrue(welfare.findViewById(R.id.welfare_get).isClickable());
    }

    @Test
    public void theWelcomePageSavesTheFirstRunAndOpensRegistrationOrTheMainScreen() {
        // Runs the same flow on the newer StarFragment and on the older one from the com.jaldera
        // tree, which use different login button ids.
        for (boolean older : new boolean[] {false, true}) {
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            // commitNow attaches the fragment synchronously, so its view can be searched right
            // away.
            host.getFragmentManager().beginTransaction()
                    .add(android.R.id.content, older ? new com.jaldera.ellipsis.fragment.StarFragment() : new StarFragment())
                    .commitNow();
            host.findViewById(older ? R.id.start_login_btn : R.id.register_login).performClick();
            // Tapping login must already have stored first as false in the First preferences, so a
            // later read gets false instead of the default true.
            assertFalse(host.getSharedPreferences("First", Context.MODE_PRIVATE).getBoolean("first", true));
            // The older LoginActivity is a RegisterActivity subtype, so submit() and the same
            // field ids work on it.
            Class<? extends RegisterActivity> login = older ? com.jaldera.ellipsis.activity.LoginActivity.class : RegisterActivity.class;
            Class<? extends Activity> next = older ? com.jaldera.ellipsis.activity.MainActivity.class : MainActivity.class;
            RegisterActivity register = open(host, login);
            // Opened from the welcome page, the entry extra must be 1; the default of 0 here would
            // make a missing extra fail.
            assertEquals(1, register.getIntent().getIntExtra("entry", 0));
            assertTrue(submit(register, "13800138002", "123456", R.id.register_login));
            // After a login from the welcome page, the screen goes on to that tree's own
            // MainActivity.
            open(register, next);

            // Skip finishes the host and opens the main screen directly, without a login.
            host.findViewById(R.id.start_skip_btn).performClick();
            assertTrue(host.isFinishing());
            open(host, next);
        }
    }

    @Test
    public void theOlderTabHostsItsFourDetailPagesInPlaceAndEditsTheProfile() {
        // Set to 0 before the activity is built; the older tab must then show its personal_login
        // button and hide login.
        ConstantData.LoginState = 0;
        // The shadow WifiManager is given an empty scan result list before the older MainActivity
        // is built.
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .setScanResults(new ArrayList<>());
        ActivityController<com.jaldera.ellipsis.activity.MainActivity> controller =
                Robolectric.buildActivity(com.jaldera.ellipsis.activity.MainActivity.class).setup();
        com.jaldera.ellipsis.activity.MainActivity older = controller.get();
        older.findViewById(R.id.personal).performClick();
        settle(300);
        View tab = view(older, com.jaldera.ellipsis.fragment.PersonalFragment.class);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.personal_login).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.login).getVisibility());

        tab.findViewById(R.id.personal_login).performClick();
        String phone = newPhone();
        assertTrue(submit(open(older, com.jaldera.ellipsis.activity.LoginActivity.class), phone, "123456", R.id.register_submit));
        // Pause and resume on the older controller plays the part back() plays for the newer one.
        controller.pause().resume();
        assertTrue(await(() -> text(tab, R.id.personal_number).equals(phone)));
        assertTrue(tab.findViewById(R.id.personal_number).isShown());
        assertTrue(tab.findViewById(R.id.personal_info_module).isShown());

        // The two arrays are parallel: clicking pages[i] must leave shown[i] as the visible child
        // of the main_content fragment.
        int[] pages = {R.id.personal_use_flow, R.id.personal_action_record, R.id.wifi_connect, R.id.personal_inquiry_flow};
        Class<?>[] shown = {FlowUserFragment.class, ActionRecordFragment.class, WifiFragment.class, FlowQueryFragment.class};
        for (int i = 0; i < pages.length; i++) {
            tab.findViewById(pages[i]).performClick();
            settle(200);
            Fragment page = null;
            // The last non-null, non-hidden child wins, so if two pages were visible at once the
            // later one in the list is the one checked.
            for (Fragment f : older.getSupportFragmentManager().findFragmentById(R.id.main_content)
                    .getChildFragmentManager().getFragments()) {
                if (f != null && !f.isHidden()) page = f;
            }
            assertTrue(shown[i].isInstance(page));
            // The page's view must sit directly inside personal_details, so it is shown within the
            // tab rather than on a new screen.
            assertEquals(R.id.personal_details, ((View) page.getView().getParent()).getId());
        }

        tab.findViewById(R.id.answer).performClick();
        open(older, com.jaldera.ellipsis.activity.AnswerActivity.class);
        tab.findViewById(R.id.feedback).performClick();
        open(older, com.jaldera.ellipsis.activity.FeebackActivity.class);

        // nothing in the older tab opens the edit-profile dialog: it runs as a host would show it
        Dialog edit = new DialogPersonalInfo(older, new PersonalInfo.Personal(), (v, d) -> d.dismiss());
        edit.show();
        ((EditText) edit.findViewById(R.id.dialog_username)).setText("张三");
        edit.findViewById(R.id.dialog_ensure).performClick();
        // Saving must reach the back end as the user's trueName; the callback passed in only
        // dismisses the dialog.
        assertTrue(await(() -> "张三".equals(user().trueName)));
    }

    @Test
    public void theOlderProfileDialogTakesAMobileOf186AndSaysWhenTheSaveFails() throws Exception {
        signIn();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog edit = new DialogPersonalInfo(host, new PersonalInfo.Personal(), (v, d) -> d.dismiss());
        edit.show();
        ((EditText) edit.findViewById(R.id.dialog_username)).setText("张三");
        ((EditText) edit.findViewById(R.id.dialog_phone)).setText("18612345678");
        edit.findViewById(R.id.dialog_ensure).performClick();
        assertTrue(await(() -> "张三".equals(user().trueName)));

        // With the server down, a second save must toast a network failure.
        serverDown();
        ((EditText) edit.findViewById(R.id.dialog_username)).setText("李四");
        edit.findViewById(R.id.dialog_ensure).performClick();
        // Taken right after the click, this is the loading dialog the save shows, which must be
        // closed once the failure toast appears.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(await(() -> "提交失败，请检查网络".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(loading.isShowing());
    }
}
