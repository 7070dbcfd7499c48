/*
 * These tests drive the log-in screens against the stub server: SMS code for new and known users,
 * wrong codes, password log-in, password reset, WeChat log-in with phone binding, and token
 * expiry. Each test types into real views and clicks, then checks the screen that was started
 * through `nextScreen` or `started`. It also checks what the server recorded (account, password,
 * unionid) and what `CacheDataUtils` cached (token, IM account).
 */
package com.obnelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.obnelix.ui.account.AccountNewActivity;
import com.obnelix.ui.account.BindTelLoginActivity;
import com.obnelix.ui.account.ForgetPsdActivity;
import com.obnelix.ui.account.PsdLoginActivity;
import com.obnelix.ui.account.PsdResetActivity;
import com.obnelix.ui.account.TelLoginActivity;
import com.obnelix.ui.main.MainActivity;
import com.obnelix.ui.start.guide.ChooseUseTypeActivity;
import com.obnelix.utils.CacheDataUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/** Log-in by SMS code, WeChat with phone binding, password, forgotten password; token expiry. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    /**
     * Class name of the activity `a` started; this throws when nothing was started, which fails
     * the test.
     */
    private static String nextScreen(Activity a) {
        return started(a).getComponent().getClassName();
    }

    @Test
    public void smsCodeCreatesAccountAndOpensOnboarding() {
        TelLoginActivity tel = telLogin();
        codeFor(tel, "13800000001");
        tel.findViewById(R.id.mTvVerifyCodeLogin).performClick();
        // A number the server has not seen creates an account and leads to onboarding. The cached
        // IM account must equal the new server id, and a non-empty token must be stored.
        assertEquals(ChooseUseTypeActivity.class.getName(), nextScreen(tel));
        StubServer.User u = SERVER.userByMobile("13800000001");
        assertNotNull(u);
        assertEquals(u.id, CacheDataUtils.INSTANCE.getImLoginInfo().getAccount());
        assertTrue(CacheDataUtils.INSTANCE.getToken().length() > 0);
    }

    @Test
    public void smsCodeOfKnownUserOpensMain() {
        // With `self` set to "1" on the server record, the same SMS flow leads to `main` instead
        // of onboarding.
        SERVER.newUser("13800000002").self = "1";
        TelLoginActivity tel = telLogin();
        codeFor(tel, "13800000002");
        tel.findViewById(R.id.mTvVerifyCodeLogin).performClick();
        assertEquals(MainActivity.class.getName(), nextScreen(tel));
    }

    @Test
    public void wrongCodeShowsServerMessageAndStays() {
        TelLoginActivity tel = telLogin();
        codeFor(tel, "13800000003");
        // Prefixing "x" keeps the code the server sent but makes it wrong.
        type(tel, R.id.mEtVerifyCode, "x" + SERVER.sentCode("13800000003"));
        tel.findViewById(R.id.mTvVerifyCodeLogin).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // No screen is started and no token is stored after the rejected code.
        assertNull(shadowOf(tel).getNextStartedActivity());
        assertEquals("", CacheDataUtils.INSTANCE.getToken());
    }

    @Test
    public void passwordLogin() {
        StubServer.User u = SERVER.newUser("13800000004");
        u.password = "secret1";
        u.self = "1";
        TelLoginActivity tel = telLogin();
        tel.findViewById(R.id.mTvPsd).performClick();
        PsdLoginActivity psd = (PsdLoginActivity) follow(tel);
        type(psd, R.id.mEtPhone, "13800000004");
        type(psd, R.id.mEtPassword, "wrong");
        psd.findViewById(R.id.mTvVerifyCodeLogin).performClick();
        // A wrong password shows the server's error, and the same screen is then reused for the
        // correct attempt.
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));

        type(psd, R.id.mEtPassword, "secret1");
        psd.findViewById(R.id.mTvVerifyCodeLogin).performClick();
        assertEquals(MainActivity.class.getName(), nextScreen(psd));
    }

    @Test
    public void forgottenPasswordIsResetBySmsCode() {
        SERVER.newUser("13800000005");
        PsdLoginActivity psd = start(PsdLoginActivity.class);
        psd.findViewById(R.id.mTvForget).performClick();
        ForgetPsdActivity forget = (ForgetPsdActivity) follow(psd);
        codeFor(forget, "13800000005");
        forget.findViewById(R.id.mTvNext).performClick();
        PsdResetActivity reset = (PsdResetActivity) follow(forget);
        // On the reset screen the `mEtPhone` and `mEtPassword` ids hold the new password and its
        // repeat, so both get the same text.
        type(reset, R.id.mEtPhone, "newpass9");
        type(reset, R.id.mEtPassword, "newpass9");
        reset.findViewById(R.id.mTvVerifyCodeLogin).performClick();
        assertEquals(PsdLoginActivity.class.getName(), nextScreen(reset));
        // The reset leads back to password log-in and changes the password in the server's record.
        assertEquals("newpass9", SERVER.userByMobile("13800000005").password);
    }

    @Test
    public void wechatWithoutAppThenBindsPhone() {
        ActivityController<AccountNewActivity> c = Robolectric.buildActivity(AccountNewActivity.class).setup();
        AccountNewActivity account = c.get();
        ((CheckBox) account.findViewById(R.id.mCbAgree)).setChecked(true);
        account.findViewById(R.id.mLayoutWx).performClick();
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());

        // With no WeChat client installed, this test builds the authorization answer itself: its
        // code and the `state` the app checks.
        com.tencent.mm.opensdk.modelmsg.SendAuth.Resp login = new com.tencent.mm.opensdk.modelmsg.SendAuth.Resp();
        login.code = "wx-code-1";
        login.state = "yy_wechat_login";
        // The answer is delivered to the app's WeChat entry activity, and the intent that activity
        // starts is fed back to the account screen as a new intent.
        Activity callback = weChatAnswers(account, ".wxapi.WXEntryActivity", login);
        c.newIntent(started(callback));
        Intent bind = started(account);
        assertEquals(BindTelLoginActivity.class.getName(), bind.getComponent().getClassName());
        BindTelLoginActivity bindTel = start(BindTelLoginActivity.class, bind);
        codeFor(bindTel, "13800000006");
        bindTel.findViewById(R.id.mTvVerifyCodeLogin).performClick();
        assertEquals(ChooseUseTypeActivity.class.getName(), nextScreen(bindTel));
        // Binding a phone after WeChat log-in creates the account with the WeChat unionid
        // recorded.
        assertNotNull(SERVER.userByMobile("13800000006").unionid);
    }

    @Test
    public void expiredTokenLogsOutToLogin() {
        // Agreement is set and the token `"expired"` is stored, so opening Settings makes an
        // authorized request that the server rejects.
        CacheDataUtils.INSTANCE.setUserAgree(true);
        CacheDataUtils.INSTANCE.setToken("expired");
        Activity setting = start(com.obnelix.ui.mine.setting.SettingActivity.class);
        // On that rejection the app clears the token, finishes the current screen and starts the
        // account log-in screen.
        waitFor(() -> CacheDataUtils.INSTANCE.getToken().isEmpty());
        assertTrue(setting.isFinishing());
        Intent next = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AccountNewActivity.class.getName(), next.getComponent().getClassName());
    }
}
