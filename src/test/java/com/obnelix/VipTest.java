/*
 * Robolectric tests that drive the app's screens against a stub server, whose state they read back
 * through SERVER.vip and the users' info objects. One test buys a VIP plan and sees both payment
 * types end with no paid order and no VIP state. A second shows the bean wallet's balance, has
 * check-in add 5 beans once, and sees a failed bean-pack purchase leave the balance alone. A third
 * counts a friend who logs in through a stored share link. The helpers meTab, row and payForPlan
 * hold the shared navigation, and each test begins from loggedIn before startMain.
 */
package com.obnelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obnelix.ui.main.MainActivity;
import com.obnelix.ui.mine.MineHomeFragment;
import com.obnelix.ui.pay.SelectPayActivity;
import com.obnelix.utils.CacheDataUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;
import stub.server.Vip;

/** VIP, payment, beans and the invite centre. */
@RunWith(RobolectricTestRunner.class)
public class VipTest extends AppTestBase {

    /**
     * Taps the Me tab and returns MineHomeFragment's view only once cached user info is non-null,
     * so callers look up views after the profile has arrived.
     */
    private static View meTab(MainActivity main) {
        main.findViewById(R.id.mLayoutMine).performClick();
        waitFor(() -> CacheDataUtils.INSTANCE.getUserInfoData() != null);
        return fragment(main, MineHomeFragment.class).requireView();
    }

    /**
     * Returns the item view at an adapter position, first waiting until the adapter holds more
     * than position items; for position 7 that means at least 8.
     */
    private static View row(RecyclerView list, int position) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        idleFor(100);
        // A list that was never laid out has no bound holders, so an exact 1080x1920 measure and
        // layout binds the rows that fit on that screen.
        if (list.findViewHolderForAdapterPosition(position) == null) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
        }
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(position);
        // Rows still unbound (for example, ones below 1920 px) fail with the list's size, child
        // count, attach state and layout manager, which helps tell a missing row from an unlaid
        // list.
        if (h == null) throw new AssertionError("row " + position + " of " + list.getAdapter().getItemCount()
                + " children " + list.getChildCount() + " size " + list.getWidth() + "x" + list.getHeight()
                + " attached " + list.isAttachedToWindow() + " lm " + list.getLayoutManager());
        return h.itemView;
    }

    /** Me tab, VIP banner, "获取特权", a plan: the pay screen for it. */
    private static SelectPayActivity payForPlan(MainActivity main, int plan) {
        meTab(main).findViewById(R.id.mTvVipPic).performClick();
        Activity vip = follow(main);
        RecyclerView rights = vip.findViewById(R.id.mRecyclerView);
        // The three rights rows must load before tapping buy, or the dialog could open before the
        // screen's data is ready.
        waitFor(() -> rights.getAdapter().getItemCount() == 3);
        vip.findViewById(R.id.mTvBuy).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The privileges list is the banner's first child, matching ConvenientBanner, which adds
        // its RecyclerView before the dots layout.
        RecyclerView privileges = (RecyclerView) ((ViewGroup) dialog.findViewById(R.id.mConvenientBanner)).getChildAt(0);
        waitFor(() -> privileges.getAdapter().getItemCount() > 0);
        // The plan list's id comes from the tbcommon module's R, not from the app's.
        RecyclerView plans = dialog.findViewById(com.obtalio.tbcommon.R.id.mRecyclerView);
        row(plans, plan).performClick();
        dialog.findViewById(R.id.mTvBuy).performClick();
        return (SelectPayActivity) follow(vip);
    }

    @Test
    public void payingEndsUnpaidAndTheUserStaysNonVip() {
        StubServer.User u = loggedIn("13900002002", "阿楠", "1");
        MainActivity main = startMain();
        // Plan row 2 maps to planId "3" at 498, as the next asserts show.
        SelectPayActivity pay = payForPlan(main, 2);
        assertEquals("3", pay.getIntent().getStringExtra("planId"));
        assertEquals("498", text(pay, R.id.mTvPrice));
        assertEquals("会员特权", text(pay, R.id.mTvInfo));

        pay.findViewById(R.id.mTvPay).performClick();
        // Checks the last order's user id, so an older order already in the list isn't taken for
        // this payment.
        waitFor(() -> SERVER.vip.orders.size() > 0 && SERVER.vip.orders.get(SERVER.vip.orders.size() - 1).userId.equals(u.id));
        Vip.Order wechat = SERVER.vip.orders.get(SERVER.vip.orders.size() - 1);
        assertEquals("2", wechat.paymentType);
        assertEquals("498", wechat.amount);
        // A WeChat response carrying ERR_USER_CANCEL is handed to WXPayEntryActivity to play the
        // user backing out of the payment.
        com.tencent.mm.opensdk.modelpay.PayResp cancelled = new com.tencent.mm.opensdk.modelpay.PayResp();
        cancelled.errCode = com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode.ERR_USER_CANCEL;
        weChatAnswers(pay, ".wxapi.WXPayEntryActivity", cancelled);
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());

        // Switching to the Alipay option and paying again makes a second order, whose paymentType
        // "1" sets it apart from WeChat's "2".
        pay.findViewById(R.id.mLayoutZfb).performClick();
        pay.findViewById(R.id.mTvPay).performClick();
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        Vip.Order alipay = SERVER.vip.orders.get(SERVER.vip.orders.size() - 1);
        assertEquals("1", alipay.paymentType);
        // Neither attempt may mark an order paid, close the pay screen, grant the cached VIP
        // privilege or create a server membership.
        assertFalse(wechat.paid || alipay.paid);
        assertFalse(pay.isFinishing());
        assertFalse(CacheDataUtils.INSTANCE.hasVipPrivilege());
        assertNull(SERVER.vip.members.get(u.id));
    }

    @Test
    public void beanWalletShowsBalanceTasksAndCheckInAddsTheReward() {
        StubServer.User u = loggedIn("13900002003", "小雨", "2");
        // Seeds the server balance with 12 before the app starts, so the first wallet load shows
        // 12.
        u.info.addProperty("yyd", 12);
        MainActivity main = startMain();
        meTab(main).findViewById(R.id.mIvRight).performClick();
        androidx.fragment.app.FragmentActivity wallet = (androidx.fragment.app.FragmentActivity) follow(main);
        View root = wallet.getWindow().getDecorView();
        waitFor(() -> "12".equals(text(root, R.id.mTvYydCount)));

        wallet.findViewById(R.id.mTvFree).performClick();
        // The task list lives in a PopupWindow, so it is read from the application's latest popup
        // rather than from the activity.
        View popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        RecyclerView tasks = popup.findViewById(R.id.mRecyclerView);
        waitFor(() -> tasks.getAdapter().getItemCount() == 8);
        // Row 7 is the last of the 8 tasks, the check-in; its reward takes the balance from 12 to
        // 17, which is 5 beans.
        row(tasks, 7).findViewById(R.id.mTvTaskState).performClick();
        waitFor(() -> "17".equals(text(root, R.id.mTvYydCount)));
        assertEquals(17, u.info.get("yyd").getAsInt());

        // Checked in: the task shows it, and tapping it again the same day adds nothing.
        waitFor(() -> "已签到".equals(text(row(tasks, 7), R.id.mTvStatus)));
        row(tasks, 7).findViewById(R.id.mTvTaskState).performClick();
        // Idling 500 ms gives the second tap's request time to finish, so an unchanged 17 means
        // nothing was added rather than a request still pending.
        idleFor(500);
        assertEquals(17, u.info.get("yyd").getAsInt());

        wallet.findViewById(R.id.mTvBuy).performClick();
        // The bean-pack picker is a DialogFragment tagged "yyd", so its view only exists after the
        // fragment manager has added it.
        waitFor(() -> wallet.getSupportFragmentManager().findFragmentByTag("yyd") != null);
        View dialog = wallet.getSupportFragmentManager().findFragmentByTag("yyd").requireView();
        RecyclerView packs = dialog.findViewById(com.obtalio.tbcommon.R.id.mRecyclerView);
        row(packs, 1).performClick();
        dialog.findViewById(R.id.mTvBuy).performClick();
        SelectPayActivity pay = (SelectPayActivity) follow(wallet);
        assertEquals("30", text(pay.getWindow().getDecorView(), R.id.mTvPrice));
        pay.findViewById(R.id.mLayoutZfb).performClick();
        pay.findViewById(R.id.mTvPay).performClick();
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // The failed Alipay payment for the 30 pack must leave the balance at 17.
        assertEquals(17, u.info.get("yyd").getAsInt());
    }

    @Test
    public void inviteCentreListsInvitedUsersAndTiers() {
        StubServer.User inviter = loggedIn("13900002004", "大可", "1");
        StubServer.User friend = SERVER.newUser("13900002005");
        friend.nickname = "小可";
        friend.self = "1";
        // The friend opened the inviter's shared link (kept by the splash) and logs in by SMS code.
        com.obtalio.tbcommon.utils.SPUtils.saveString("shareParams",
                "{\"path\":\"/main/users/userdetail\",\"queryJson\":{\"uid\":\"" + inviter.id
                        + "\",\"type\":\"1\",\"target\":\"0\",\"channel\":\"1\"}}");
        Activity tel = telLogin();
        codeFor(tel, friend.mobile);
        tel.findViewById(R.id.mTvVerifyCodeLogin).performClick();
        // getOrDefault keeps the wait from failing on null before the server has any invite list
        // for the inviter.
        waitFor(() -> !SERVER.vip.invited.getOrDefault(inviter.id, java.util.Collections.emptyList()).isEmpty());
        idleFor(600);

        // The inviter, on this device later, opens the invite centre from the Me tab.
        com.obtalio.tbcommon.utils.SPUtils.saveString("shareParams", "");
        // Switches the device to the inviter by storing a fresh token and IM account.
        CacheDataUtils.INSTANCE.setToken(SERVER.login(inviter).get("token").getAsString());
        com.obnelix.im.YunxinLoginInfo im = new com.obnelix.im.YunxinLoginInfo();
        im.setAccount(inviter.id);
        im.setToken(inviter.imToken);
        CacheDataUtils.INSTANCE.setImLoginInfo(im);
        // Clearing the cached user info makes meTab wait for the inviter's profile; otherwise the
        // friend's cached data would end the wait at once.
        CacheDataUtils.INSTANCE.setUserInfoData(null);
        MainActivity main = startMain();
        // Row 4 of the Me tab's list opens the invite centre.
        row(meTab(main).findViewById(R.id.mRecyclerView), 4).performClick();
        Activity share = follow(main);
        View root = share.getWindow().getDecorView();
        waitFor(() -> "1".equals(text(root, R.id.mTvInvateCount)));
        assertEquals("15豆/人", text(root, R.id.mTvShareGet1));
        assertEquals("30豆/人", text(root, R.id.mTvShareGet3));
        assertEquals("小可", text(row(share.findViewById(R.id.mRecyclerView), 0), R.id.mTvName));
        // The inviter's server balance reads 5 after the one invite.
        assertEquals(5, inviter.info.get("yyd").getAsInt());
    }
}
