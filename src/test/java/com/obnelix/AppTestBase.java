package com.obnelix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.obnelix.ui.account.AccountNewActivity;
import com.obnelix.ui.account.TelLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;

/** What the tests share: the server stand-in, started once and named to the app, and looper helpers. */
public abstract class AppTestBase {
    protected static final StubServer SERVER = new StubServer();
    /** The server's address (each Robolectric sandbox has its own server; the property names the newest). */
    protected static final String SERVER_URL;

    static {
        try {
            SERVER_URL = "http://127.0.0.1:" + SERVER.start(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("obnelix.server", SERVER_URL);
    }

    /**
     * A user of the server stand-in with a finished, approved profile, logged in on this device as the
     * app's log-in leaves it (token, IM account, consent), so that the next start opens the main screen.
     */
    protected static StubServer.User loggedIn(String mobile, String nickname, String sex) {
        StubServer.User u = SERVER.newUser(mobile);
        u.nickname = nickname;
        u.sex = sex;
        u.self = "1";
        u.step = "3";
        u.info.addProperty("new_user", "0");
        u.info.addProperty("information_status", "1");
        com.google.gson.JsonObject login = SERVER.login(u);
        com.obnelix.utils.CacheDataUtils.INSTANCE.setUserAgree(true);
        com.obnelix.utils.CacheDataUtils.INSTANCE.setToken(login.get("token").getAsString());
        com.obnelix.im.YunxinLoginInfo im = new com.obnelix.im.YunxinLoginInfo();
        im.setAccount(u.id);
        im.setToken(login.get("wyyx_token").getAsString());
        com.obnelix.utils.CacheDataUtils.INSTANCE.setImLoginInfo(im);
        // The application started before this state was written: its start-up for an agreed user.
        Apps.getInstance().initConfig();
        return u;
    }

    /** Starts the app as a user does and follows the splash to the main screen. */
    protected static com.obnelix.ui.main.MainActivity startMain() {
        Activity splash = start(com.obnelix.ui.start.StartActivity.class);
        idleFor(1600);
        com.obnelix.ui.main.MainActivity main = (com.obnelix.ui.main.MainActivity) follow(splash);
        waitFor(() -> true);
        return main;
    }

    /** The main screen on a phone that has been up a while (MainActivity loads the user's data on a resume 5 minutes after the last). */
    protected static com.obnelix.ui.main.MainActivity main() {
        // The IM logs in with the cached account as Apps does at a start (loggedIn wrote it after Apps began).
        com.netease.nimlib.local.LocalIm.get().login(com.obnelix.utils.CacheDataUtils.INSTANCE.getImLoginInfo());
        idleFor(6 * 60_000);
        com.obnelix.ui.main.MainActivity main = startMain();
        waitFor(() -> com.obnelix.utils.CacheDataUtils.INSTANCE.getUserInfoData() != null); // the user's own data, which the screens' gates read
        return main;
    }

    /** Another member with a finished profile, not logged in here. */
    protected static StubServer.User other(String mobile, String nickname) {
        StubServer.User u = SERVER.newUser(mobile);
        u.nickname = nickname;
        u.sex = "2";
        u.self = "1";
        u.step = "3";
        u.info.addProperty("new_user", "0");
        u.info.addProperty("age", "26");
        return u;
    }

    /** The SMS log-in screen, reached from the account screen with the agreement ticked. */
    protected static TelLoginActivity telLogin() {
        AccountNewActivity account = start(AccountNewActivity.class);
        ((CheckBox) account.findViewById(R.id.mCbAgree)).setChecked(true);
        account.findViewById(R.id.mLayoutTel).performClick();
        return (TelLoginActivity) follow(account);
    }

    /** Asks for a code on the screen and types the one the server sent, as a user reads the SMS. */
    protected static void codeFor(Activity a, String mobile) {
        type(a, R.id.mEtPhone, mobile);
        a.findViewById(R.id.mTvVerifyCode).performClick();
        waitFor(() -> SERVER.sentCode(mobile) != null);
        type(a, R.id.mEtVerifyCode, SERVER.sentCode(mobile));
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** The text a user sees on a screen, laid out at phone size. */
    protected static String screen(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return visibleText(root);
    }

    protected static String screen(Activity a) {
        return screen(a.getWindow().getDecorView());
    }

    /** Taps the action bar's right text, as a finger does: the layout around it takes the click. */
    protected static void tapRight(Activity screen) {
        View v = ((com.obtalio.tbcommon.base.activity.BaseActionBarActivity) screen).getRightTextView();
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    /** A screen's fragment of the given class (null while it has none). */
    protected static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    /** The picture selector ignores a second opening within 800 ms (by either clock). */
    protected static void selectorPause() {
        idleFor(1000);
        try {
            Thread.sleep(900);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Picks a picture through the screen's picker: the selector's result as it returns it. */
    protected static void choosePicture(Activity a, File file) {
        Intent selector = shadowOf(a).getNextStartedActivityForResult().intent;
        org.junit.Assert.assertEquals("com.luck.picture.lib.PictureSelectorActivity", selector.getComponent().getClassName());
        LocalMedia media = new LocalMedia();
        media.setPath(file.getPath());
        media.setAndroidQToPath(file.getPath());
        shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(selector, Activity.RESULT_OK,
                PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
    }

    /** The user allows the camera and all-files access on a device with shared storage. */
    protected static void grantCameraAndStorage() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        org.robolectric.shadows.ShadowEnvironment.addExternalDir(new File(app.getCacheDir(), "sdcard").getPath());
        shadowOf(app).grantPermissions(android.Manifest.permission.MANAGE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
    }

    /** A field of a screen, to wait for the screen's own handling of a server answer that shows nowhere yet. */
    protected static Object field(Object screen, String name) {
        try {
            java.lang.reflect.Field f = screen.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean holds(BooleanSupplier done) {
        synchronized (SERVER) {
            return done.getAsBoolean();
        }
    }

    /** Waits for a screen's gate answer (dynamicAuthenticateType), which its publish and sign-up buttons read. */
    protected static void gateAnswered(Object screen) {
        waitFor(() -> field(screen, "authenticateType") != null);
    }

    /** Runs the main looper (its clock too) until the condition holds, as the app's HTTP answers arrive; the condition reads the server's state between its requests. */
    protected static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!holds(done)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** WeChat's answer, delivered as its SDK does: to the app's callback screen by name (".wxapi.WXEntryActivity", ".wxapi.WXPayEntryActivity"). */
    protected static Activity weChatAnswers(Activity app, String screen, com.tencent.mm.opensdk.modelbase.BaseResp resp) {
        android.os.Bundle answer = new android.os.Bundle();
        resp.toBundle(answer);
        answer.putString("wx_token_key", "com.tencent.mm.openapi.token");
        com.tencent.mm.opensdk.channel.MMessageActV2.Args args = new com.tencent.mm.opensdk.channel.MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + screen;
        args.bundle = answer;
        com.tencent.mm.opensdk.channel.MMessageActV2.send(app, args);
        return follow(app);
    }

    /** Another app's screen that answers the filter, installed as a phone has it. */
    protected static void otherAppScreen(String pkg, android.content.IntentFilter filter) {
        android.content.ComponentName screen = new android.content.ComponentName(pkg, pkg + ".Screen");
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(screen);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(screen, filter);
    }

    private static final List<ActivityController<?>> STARTED = new ArrayList<>();

    /** Starting a screen resolves it as a phone does, so that one the manifest leaves out fails. */
    @Before
    public void resolveScreens() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    /** Ends the screens a test started, as the system does with the app's process, so that none of their requests or event subscriptions outlives the test. */
    @After
    public void endScreens() {
        for (int i = STARTED.size() - 1; i >= 0; i--) STARTED.get(i).close();
        STARTED.clear();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent());
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), type);
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        STARTED.add(c);
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    /** The controller that runs a screen started here. */
    protected static ActivityController<?> controller(Activity a) {
        for (ActivityController<?> c : STARTED) if (c.get() == a) return c;
        throw new AssertionError("not started here: " + a);
    }

    /** Back on a screen that stayed below another: it pauses and resumes, as the system runs it. */
    protected static void backTo(Activity a) {
        controller(a).pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the screen that the given one starts (some start it on a server's answer) and takes its intent. */
    protected static Intent started(Activity from) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** Starts the activity that the given one started last, as the system would. */
    protected static Activity follow(Activity from) {
        Intent next = started(from);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return start(type, next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The text a user sees in a view tree. */
    protected static String visibleText(View v) {
        StringBuilder b = new StringBuilder();
        collect(v, b);
        return b.toString().trim();
    }

    private static void collect(View v, StringBuilder b) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) b.append(t).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), b);
        }
    }
}
