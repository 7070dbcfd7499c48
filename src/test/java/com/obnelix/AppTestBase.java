package com.obnelix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.time.Duration;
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
        return startMain();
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

    /** Waits for a screen's gate answer (dynamicAuthenticateType), which its publish and sign-up buttons read. */
    protected static void gateAnswered(Object screen) {
        waitFor(() -> field(screen, "authenticateType") != null);
    }

    /** Runs the main looper (its clock too) until the condition holds, as the app's HTTP answers arrive. */
    protected static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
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

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent());
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), type);
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    /** Starts the activity that the given one started last, as the system would. */
    protected static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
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
