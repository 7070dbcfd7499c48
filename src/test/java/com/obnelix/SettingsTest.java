/*
 * Exercises the recruiter centre, earnings and withdrawal, password and phone changes, cache
 * clearing, logout and account cancellation through the app's screens, checking both the UI and
 * the SERVER fixture. Each test logs a user in, starts MainActivity and reaches its screens from
 * the Me tab. There, meTab waits until the cached profile carries the expected recruiter status,
 * tapRow finds a list row by its visible text and clicks it, and settings opens the settings
 * screen. Results are read back from toasts, view text, CacheDataUtils and server fields, so each
 * assertion comes after the UI step that causes it.
 */
package com.obnelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnelix.ui.account.AccountNewActivity;
import com.obnelix.ui.account.PsdLoginActivity;
import com.obnelix.ui.account.TelLoginActivity;
import com.obnelix.ui.main.MainActivity;
import com.obnelix.ui.mine.MineHomeFragment;
import com.obnelix.ui.mine.user.zmg.ZmgCenterActivity;
import com.obnelix.ui.start.StartActivity;
import com.obnelix.ui.start.guide.ChooseUseTypeActivity;
import com.obnelix.utils.CacheDataUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stub.server.StubServer;

/** Recruiter, settings and account. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {

    private static void toast(String msg) {
        // Waits rather than asserting once, because most toasts follow a server answer; calling
        // equals on msg also copes with a null latest toast.
        waitFor(() -> msg.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opens the Me tab and waits for the profile it refreshes (with the given recruiter status). */
    private static View meTab(MainActivity main, String zmgStatus) {
        main.findViewById(R.id.mRbMine).performClick();
        // The null check comes first because the cache is empty until the first profile load.
        // Comparing zmg_status tells a stale profile from the refreshed one: after applying,
        // meTab(main, "2") waits until the cache shows "2".
        waitFor(() -> CacheDataUtils.INSTANCE.getUserInfoData() != null
                && zmgStatus.equals(CacheDataUtils.INSTANCE.getUserInfoData().zmg_status));
        return fragment(main, MineHomeFragment.class).requireView();
    }

    /** Taps the row (of a list) that shows the given text, and returns the screen it opens. */
    private static Activity tapRow(Activity from, View root, String label) {
        // find returns the matching TextView; the loop climbs parents to the row that is a direct
        // child of a RecyclerView, which is the view that handles the click. If the label is
        // missing, v is null and the loop throws a NullPointerException.
        View v = find(root, label);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        v.performClick();
        return follow(from);
    }

    private static View find(View v, String label) {
        // Depth-first search in child order that returns the first TextView whose text equals the
        // label exactly; partial text does not match.
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), label);
                if (f != null) return f;
            }
        }
        // Returns null when no view in the subtree matches.
        return null;
    }

    private static Activity settings(MainActivity main) {
        // Waits for status "0"; the tests that call this use users who have not applied as
        // recruiters.
        meTab(main, "0").findViewById(R.id.mIvSetting).performClick();
        return follow(main);
    }

    @Test
    public void applyingAsRecruiterShowsTheReviewOnMeAndCenter() {
        StubServer.User u = loggedIn("13720000001", "小李", "1");
        // The profile's verified job status makes the centre show the verified label and accept
        // the application.
        u.info.addProperty("profession_status", "1");
        MainActivity main = startMain();
        Activity center = tapRow(main, meTab(main, "0"), "脱单招募官");
        assertEquals("已认证", text(center, R.id.mTvJobStatus));
        assertEquals("申请成为红娘招募官", text(center, R.id.mTvSave));
        center.findViewById(R.id.mTvSave).performClick();
        toast("申请成功，正在审核中");
        // Applying stores "2" on the server, and the button switches to the review text.
        assertEquals("2", u.info.get("zmg_status").getAsString());
        assertEquals("正在审核…", text(center, R.id.mTvSave));

        // meTab waits for the profile to show "2"; the reopened centre must then show the review
        // state as well.
        Activity again = tapRow(main, meTab(main, "2"), "脱单招募官");
        assertTrue(again instanceof ZmgCenterActivity);
        assertEquals("正在审核…", text(again, R.id.mTvSave));
    }

    @Test
    public void recruiterApplicationNeedsJobVerification() {
        StubServer.User u = loggedIn("13720000002", "小周", "1");
        MainActivity main = startMain();
        Activity center = tapRow(main, meTab(main, "0"), "脱单招募官");
        assertEquals("去认证", text(center, R.id.mTvJobStatus));
        center.findViewById(R.id.mTvSave).performClick();
        toast("请先完成职业认证");
        // Without job verification the server stores no zmg_status, and the button keeps its apply
        // text.
        assertFalse(u.info.has("zmg_status"));
        assertEquals("申请成为红娘招募官", text(center, R.id.mTvSave));
    }

    @Test
    public void earningsAwardsAndWithdrawalWithinTheBalance() {
        StubServer.User u = loggedIn("13720000003", "小王", "1");
        // An approved recruiter's profile shows status "1", which is the status meTab waits for
        // below.
        SERVER.settings.reviewRecruiter(u, true);
        StubServer.User invitee = SERVER.newUser("13720000013");
        invitee.nickname = "小新";
        // Two awards, 200 and 100, make the 300 total that the detail and withdrawal screens must
        // show.
        SERVER.settings.award(u, invitee, "zlrz", 200);
        SERVER.settings.award(u, invitee, "zyrz", 100);
        MainActivity main = startMain();
        Activity detail = tapRow(main, meTab(main, "1"), "脱单招募官");
        waitFor(() -> "300".equals(text(detail, R.id.mTvPrice)));
        waitFor(() -> visibleText(detail.getWindow().getDecorView()).contains("小新"));
        // Expanding the details makes the per-award rows visible; visibleText joins texts with
        // newlines, hence the newline-separated expected string.
        find(detail.getWindow().getDecorView(), "展开明细").performClick();
        idleFor(100);
        assertTrue(visibleText(detail.getWindow().getDecorView()).contains("资料认证\n已获得一次性奖励\n200"));

        detail.findViewById(R.id.mTvTiXian).performClick();
        Activity withdraw = follow(detail);
        waitFor(() -> "300".equals(text(withdraw, R.id.mTvPrice)));
        type(withdraw, R.id.mEtPrice, "200");
        withdraw.findViewById(R.id.mTvSave).performClick();
        toast("提现申请已提交，客服微信号已复制，请添加客服领取");
        // 300 minus the 200 withdrawn leaves a balance of 100, and one withdrawal of 200 is
        // recorded.
        assertEquals(100, SERVER.settings.cash(u));
        assertEquals("200", SERVER.settings.withdrawals(u).get(0).get("cash").getAsString());
        ClipboardManager clip = (ClipboardManager) withdraw.getSystemService(Context.CLIPBOARD_SERVICE);
        // A successful withdrawal also copies a customer-service id to the clipboard.
        assertEquals("yy_kefu01", clip.getPrimaryClip().getItemAt(0).getText().toString());

        // The screen still shows 300, so a second 200 passes its check; the server refuses it.
        type(withdraw, R.id.mEtPrice, "200");
        withdraw.findViewById(R.id.mTvSave).performClick();
        toast("提现金额超过奖励余额");
        // The refused second request leaves both the balance and the withdrawal count unchanged.
        assertEquals(100, SERVER.settings.cash(u));
        assertEquals(1, SERVER.settings.withdrawals(u).size());
    }

    @Test
    public void changedPasswordLogsIn() {
        StubServer.User u = loggedIn("13720000004", "小赵", "1");
        // Sets the old password directly on the server user.
        u.password = "old111";
        Activity settings = settings(startMain());
        settings.findViewById(R.id.mTvUpdatePassword).performClick();
        Activity update = follow(settings);
        update.findViewById(R.id.mTvSave).performClick();
        // The missing code is refused on the spot, so the toast is checked without waiting.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        update.findViewById(R.id.mTvVerifyCode).performClick();
        // sentCode stays null until the screen requests a code, so waiting for it confirms the
        // request was sent.
        waitFor(() -> SERVER.sentCode(u.mobile) != null);
        type(update, R.id.mEtVerifyCode, SERVER.sentCode(u.mobile));
        type(update, R.id.mEtPassword, "new222");
        update.findViewById(R.id.mTvSave).performClick();
        toast("密码修改成功");
        assertEquals("new222", u.password);
        // After the change the form finishes, and logging in with the new password leads to
        // MainActivity.
        assertTrue(update.isFinishing());

        PsdLoginActivity psd = start(PsdLoginActivity.class);
        type(psd, R.id.mEtPhone, u.mobile);
        type(psd, R.id.mEtPassword, "new222");
        psd.findViewById(R.id.mTvVerifyCodeLogin).performClick();
        assertEquals(MainActivity.class.getName(), started(psd).getComponent().getClassName());
    }

    @Test
    public void phoneNumberChangesWithSmsCode() {
        StubServer.User u = loggedIn("13720000005", "小钱", "1");
        Activity settings = settings(startMain());
        settings.findViewById(R.id.mTvSafe).performClick();
        Activity safe = follow(settings);
        // The number is shown with its middle four digits masked.
        assertEquals("137****0005", text(safe, R.id.mTvTel));
        safe.findViewById(R.id.mTvChangeTel).performClick();
        Activity change = follow(safe);
        type(change, R.id.mEtPhone, "13720000015");
        change.findViewById(R.id.mTvVerifyCode).performClick();
        waitFor(() -> SERVER.sentCode("13720000015") != null);
        // Adding a digit makes the code wrong, so the mobile number stays unchanged.
        type(change, R.id.mEtVerifyCode, SERVER.sentCode("13720000015") + "9");
        change.findViewById(R.id.mTvSave).performClick();
        toast("验证码错误");
        assertEquals("13720000005", u.mobile);

        type(change, R.id.mEtVerifyCode, SERVER.sentCode("13720000015"));
        change.findViewById(R.id.mTvSave).performClick();
        toast("手机号更换成功");
        assertEquals("13720000015", u.mobile);
        // A successful change updates both the server user and the cached profile's username.
        assertEquals("13720000015", CacheDataUtils.INSTANCE.getUserInfoData().username);
        assertTrue(change.isFinishing());
    }

    @Test
    public void clearingTheCacheDeletesCachedPictures() throws Exception {
        loggedIn("13720000006", "小孙", "1");
        Activity settings = settings(startMain());
        // The file sits in the app's external pictures directory, which clearing the cache is
        // expected to empty.
        File cached = new File(settings.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "crop.jpg");
        assertTrue(cached.createNewFile());
        settings.findViewById(R.id.mTvClearCache).performClick();
        assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());
        assertFalse(cached.exists());
    }

    @Test
    public void loggingOutForgetsTheTokenAndStartsAtLogIn() {
        loggedIn("13720000007", "小吴", "1");
        Activity settings = settings(startMain());
        settings.findViewById(R.id.mTvLoginOut).performClick();
        // Confirms the logout dialog with its right-hand button.
        ShadowDialog.getLatestDialog().findViewById(R.id.mTvRightBtn).performClick();
        // Logging out leaves an empty token and no cached profile, and the next screen is the
        // account screen.
        assertEquals("", CacheDataUtils.INSTANCE.getToken());
        assertNull(CacheDataUtils.INSTANCE.getUserInfoData());
        assertEquals(AccountNewActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        Activity splash = start(StartActivity.class);
        // Given its idle time, the splash goes to the account screen, since no token remains.
        idleFor(1600);
        assertEquals(AccountNewActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancelledAccountIsRemovedAndTheNumberStartsAfresh() {
        StubServer.User u = loggedIn("13720000008", "小郑", "1");
        Activity settings = settings(startMain());
        settings.findViewById(R.id.mTvSafe).performClick();
        Activity safe = follow(settings);
        safe.findViewById(R.id.mTvZhuXiao).performClick();
        Activity cancel = follow(safe);
        RecyclerView reasons = cancel.findViewById(R.id.rvLogoutOptions);
        // The cancel screen lists three reasons; saving with none selected is refused.
        waitFor(() -> reasons.getAdapter().getItemCount() == 3);
        idleFor(100);
        cancel.findViewById(R.id.mTvSave).performClick();
        assertEquals("请选择原因", ShadowToast.getTextOfLatestToast());

        View row = find(reasons, "不想用了");
        while (row.getParent() != reasons) row = (View) row.getParent();
        row.performClick();
        cancel.findViewById(R.id.mTvSave).performClick();
        Dialog agree = ShadowDialog.getLatestDialog();
        // Confirms the agreement dialog that appears after saving.
        agree.findViewById(R.id.mTvOk).performClick();
        toast("账号已注销");
        // The server forgets the user, and the newest entry in cancelled holds "2" at index 1.
        assertNull(SERVER.userByMobile("13720000008"));
        assertEquals("2", SERVER.settings.cancelled.get(SERVER.settings.cancelled.size() - 1)[1]);
        assertEquals("", CacheDataUtils.INSTANCE.getToken());
        assertEquals(AccountNewActivity.class.getName(), shadowOf(cancel).getNextStartedActivity().getComponent().getClassName());

        // Logging in again with the same number goes through the new-user path to
        // ChooseUseTypeActivity, and the new account gets a different id.
        TelLoginActivity tel = telLogin();
        codeFor(tel, "13720000008");
        tel.findViewById(R.id.mTvVerifyCodeLogin).performClick();
        assertEquals(ChooseUseTypeActivity.class.getName(), started(tel).getComponent().getClassName());
        assertNotEquals(u.id, SERVER.userByMobile("13720000008").id);
    }
}
