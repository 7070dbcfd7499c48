/*
 * These tests drive the chat screens and the Messages tab under Robolectric against the in-process
 * stub server `SERVER`, and check what the user actually sees. Each test seeds server state first,
 * such as likes, greetings, incoming IM messages or notices. It then reaches a screen by clicking
 * real views and taking the activity that was started, and waits for asynchronous answers with
 * `waitFor` before asserting on rendered text or view visibility. The helpers below all follow
 * this act-then-follow pattern, so a test can chain profile, chat and send steps.
 */
package com.obnelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.nimlib.local.LocalIm;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.obnelix.dialog.ToEditInfoDialog;
import com.obnelix.push.MfrMessageActivity;
import com.obnelix.ui.dynamic.people.OtherPeopleInfoNewActivity;
import com.obnelix.ui.main.MainActivity;
import com.obnelix.ui.message.LikeMeSessionActivity;
import com.obnelix.ui.message.SessionContentActivity;
import com.obnelix.ui.message.SessionListFragment;
import com.obnelix.ui.message.notify.SystemMessageActivity;
import com.obnelix.ui.mine.setting.SettingActivity;
import com.obtalio.tbcommon.base.activity.WebH5Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.server.StubServer;

/** Chat and the Messages tab: 1:1 chat, customer service and matchmaker, system notices. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends AppTestBase {

    /**
     * Records a like in both directions; `likes` holds "from>to" id strings, so users with ids 5
     * and 7 add "5>7" and "7>5", which is what makes the chat between them count as mutual.
     */
    private static void mutual(StubServer.User a, StubServer.User b) {
        SERVER.people.likes.add(a.id + ">" + b.id);
        SERVER.people.likes.add(b.id + ">" + a.id);
    }

    /**
     * Launches the profile through the companion starter from `main` and takes the activity that
     * start produced. It returns only once the nickname is on screen, so the profile request has
     * answered and its buttons can be clicked right away.
     */
    private static OtherPeopleInfoNewActivity profile(MainActivity main, StubServer.User u) {
        OtherPeopleInfoNewActivity.Companion.start(main, u.id);
        OtherPeopleInfoNewActivity p = (OtherPeopleInfoNewActivity) follow(main);
        waitFor(() -> screen(p).contains(u.nickname));
        return p;
    }

    /**
     * Takes whatever activity `from` just started and casts it to the chat screen. The always-true
     * `waitFor` condition waits on no content, so callers that need the loaded chat add their own
     * `waitFor`.
     */
    private static SessionContentActivity chat(Activity from) {
        SessionContentActivity c = (SessionContentActivity) follow(from);
        waitFor(() -> true);
        return c;
    }

    /**
     * Relies on the message input and the send button being the first `EditText` and the first
     * `Button` that `find` meets in the decor view.
     */
    private static void send(SessionContentActivity c, String text) {
        EditText input = find(c.getWindow().getDecorView(), EditText.class);
        input.setText(text);
        find(c.getWindow().getDecorView(), Button.class).performClick();
        waitFor(() -> true);
    }

    /**
     * Depth-first, pre-order search that tests the view itself before its children, in child index
     * order, so the first match in layout order wins; it returns null when nothing in the tree
     * matches.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    /**
     * Switches `main` to the Messages tab by clicking its radio button, then returns the session
     * list fragment's root; `requireView` throws if that fragment has no view yet.
     */
    private static View messagesTab(MainActivity main) {
        main.findViewById(R.id.mRbMessage).performClick();
        waitFor(() -> true);
        return fragment(main, SessionListFragment.class).requireView();
    }

    @Test
    public void chatWithMutualLikeSendsTwoTextsAndListsConversation() {
        StubServer.User me = loggedIn("13600000001", "阿明", "1");
        StubServer.User her = other("13600000002", "小红");
        mutual(me, her);
        MainActivity main = main();
        OtherPeopleInfoNewActivity p = profile(main, her);
        // In this flow the super-like button on a profile opens the chat, which the next line
        // picks up as the activity the profile started.
        p.findViewById(R.id.mLayoutSuperLike).performClick();
        SessionContentActivity c = chat(p);
        // With a mutual like, the input becomes available and the like bar is removed once the
        // relation check answers. Sending before this point would hit the locked chat.
        waitFor(() -> find(c.getWindow().getDecorView(), EditText.class) != null
                && c.findViewById(R.id.mLayoutLike).getVisibility() == View.GONE); // the mutual-like answer
        send(c, "你好");
        send(c, "周末有空吗");
        String shown = screen(c);
        // Checks in one expression that both texts are shown and that the first one sent sits
        // above the second; the screen text is passed as the failure message.
        assertTrue(shown, shown.indexOf("你好") >= 0 && shown.indexOf("你好") < shown.indexOf("周末有空吗"));
        // Closing the chat brings `main` back to the front, so the tab's conversation list can be
        // read.
        c.finish();

        View tab = messagesTab(main);
        waitFor(() -> screen(tab).contains("周末有空吗"));
        RecyclerView list = tab.findViewById(R.id.mRecyclerView);
        // Two messages to the same person must still give a single conversation row.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void oneSidedLikeLocksChatWithTip() {
        StubServer.User me = loggedIn("13600000011", "阿明", "1");
        StubServer.User her = other("13600000012", "小红");
        OtherPeopleInfoNewActivity p = profile(main(), her);
        p.findViewById(R.id.mLayoutSuperLike).performClick();
        // Waits until the server has stored the one-way like before the chat opens, so the lock
        // decision is made against it.
        waitFor(() -> SERVER.people.likes(me.id, her.id));
        SessionContentActivity c = chat(p);
        waitFor(() -> screen(c).contains("对方还没有喜欢你，互相喜欢后才能聊天"));
        assertEquals(View.VISIBLE, c.findViewById(R.id.mLayoutLike).getVisibility());
        // The like and decline buttons belong to answering a greeting, and this chat was opened by
        // the liker, so neither may be visible.
        assertFalse(c.findViewById(R.id.mTvLike).isShown() || c.findViewById(R.id.mTvCancelLike).isShown()); // a greeting's answers only
        // The input's parent row is gone, so nothing can be typed.
        assertEquals(View.GONE, ((View) find(c.getWindow().getDecorView(), EditText.class).getParent()).getVisibility());
    }

    @Test
    public void greetingsRowOpensGreetingsAnsweredByLikeAndDecline() {
        StubServer.User me = loggedIn("13600000051", "阿明", "1");
        StubServer.User first = other("13600000052", "小红"), second = other("13600000053", "小芳");
        SERVER.people.like(second, me);
        SERVER.people.like(first, me);
        MainActivity main = main();
        View tab = messagesTab(main);
        waitFor(() -> tab.findViewById(R.id.mLayoutGreet).isShown());
        // `getChildCount` counts the laid-out avatar rows in the greetings strip, one for each of
        // the two likes.
        assertEquals(2, ((RecyclerView) tab.findViewById(R.id.mRvGreet)).getChildCount());
        assertTrue(screen(tab), screen(tab).contains("2人向你打招呼"));
        tab.findViewById(R.id.mLayoutGreet).performClick();
        LikeMeSessionActivity greetings = (LikeMeSessionActivity) follow(main);
        waitFor(() -> screen(greetings).contains("小芳"));
        assertTrue(screen(greetings).indexOf("小红") < screen(greetings).indexOf("小芳"));

        RecyclerView list = greetings.findViewById(R.id.mRecyclerView);
        // Row 0 is the newest greeting, the first user, as the order check above established.
        list.getChildAt(0).performClick();
        SessionContentActivity c = chat(greetings);
        waitFor(() -> c.findViewById(R.id.mTvLike).isShown() && c.findViewById(R.id.mTvCancelLike).isShown());
        c.findViewById(R.id.mTvLike).performClick();
        // Answering with a like must show up on the server as a like from me to that user.
        waitFor(() -> SERVER.people.likes(me.id, first.id));
        c.finish();
        // An answered greeting leaves the list, and the unanswered one stays.
        waitFor(() -> !screen(greetings).contains("小红"));
        assertTrue(screen(greetings).contains("小芳"));

        // With the first greeting gone, row 0 is now the second user.
        list.getChildAt(0).performClick();
        SessionContentActivity c2 = chat(greetings);
        waitFor(() -> c2.findViewById(R.id.mTvCancelLike).isShown());
        c2.findViewById(R.id.mTvCancelLike).performClick();
        // Declining closes the chat by itself, and no like from me to the second user is recorded.
        waitFor(c2::isFinishing);
        assertFalse(SERVER.people.likes(me.id, second.id));
        greetings.finish();
        backTo(main);
        // With no greetings left, the tab hides its greetings row once `main` is in front again.
        waitFor(() -> !tab.findViewById(R.id.mLayoutGreet).isShown());
    }

    @Test
    public void noGreetingsNoRowNoToast() {
        loggedIn("13600000061", "阿明", "1");
        View tab = messagesTab(main());
        // The count text reading zero shows the greetings request has answered; only then are the
        // hidden row and the absence of any toast meaningful.
        waitFor(() -> "0人向你打招呼".equals(text(tab, R.id.mTvGreetCount))); // the greetings' answer
        assertEquals(View.GONE, tab.findViewById(R.id.mLayoutGreet).getVisibility());
        assertEquals(null, org.robolectric.shadows.ShadowToast.getLatestToast());
    }

    @Test
    public void unfinishedProfileCannotSendFromMessagesTab() {
        StubServer.User me = loggedIn("13600000021", "阿明", "1");
        // These two fields on the server record mark the profile as new and not filled in, which
        // is the state that blocks sending.
        me.info.addProperty("new_user", "1");
        me.info.addProperty("information_status", "0");
        StubServer.User her = other("13600000022", "小红");
        mutual(me, her);
        // Logs the local IM in as the other user to send a text to me, then logs out. The
        // conversation therefore exists before the app starts and shows up in the Messages tab.
        LocalIm.get().login(new LoginInfo(her.id, "t"));
        LocalIm.get().sendMessage(MessageBuilder.createTextMessage(me.id, SessionTypeEnum.P2P, "在吗"), false);
        LocalIm.get().logout();
        MainActivity main = main();
        View tab = messagesTab(main);
        waitFor(() -> screen(tab).contains("在吗"));
        ((RecyclerView) tab.findViewById(R.id.mRecyclerView)).getChildAt(0).performClick();
        SessionContentActivity c = chat(main);
        waitFor(() -> screen(c).contains("在吗"));
        gateAnswered(c);
        // Keeps the latest dialog so the assertion can tell that sending created a new one rather
        // than reusing an earlier dialog.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        send(c, "你好");
        android.app.Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip != before && tip instanceof ToEditInfoDialog);
        assertEquals("你还未完善资料", ((android.widget.TextView) tip.findViewById(R.id.mTv1)).getText().toString());
        // The message list still holds only the incoming text, so the blocked reply was never
        // added to the conversation.
        assertEquals("在吗", screen(find(c.getWindow().getDecorView(), RecyclerView.class)));
    }

    @Test
    public void customerServiceFromSettingsAndMatchmakerFromProfile() {
        loggedIn("13600000031", "阿明", "1");
        StubServer.User her = other("13600000032", "小红");
        MainActivity main = main();
        main.findViewById(R.id.mRbMine).performClick();
        waitFor(() -> true);
        main.findViewById(R.id.mIvSetting).performClick();
        SettingActivity settings = (SettingActivity) follow(main);
        waitFor(() -> true);
        settings.findViewById(R.id.mTvKF).performClick();
        // The customer-service entry in Settings starts a screen whose `account` and `name` extras
        // must carry the server's service account and its display name.
        Intent kf = started(settings);
        assertEquals(SERVER.chat.service.id, kf.getStringExtra("account"));
        assertEquals("系统客服", kf.getStringExtra("name"));

        messagesTab(main);
        OtherPeopleInfoNewActivity p = profile(main, her);
        // The matchmaker icon on a profile opens a chat with the matchmaker account, not with the
        // profile's owner, as the account extra below checks.
        p.findViewById(R.id.mIvHongniang).performClick();
        SessionContentActivity c = chat(p);
        assertEquals(SERVER.chat.matchmaker.id, c.getIntent().getStringExtra("account"));
        waitFor(() -> screen(c).contains("官方"));
        send(c, "请帮我介绍");
        // The text is searched inside the message list, so a copy still sitting in the input box
        // does not count.
        waitFor(() -> screen(find(c.getWindow().getDecorView(), RecyclerView.class)).contains("请帮我介绍"));
    }

    @Test
    public void systemNoticesFromPushNewestFirst() {
        StubServer.User me = loggedIn("13600000041", "阿明", "1");
        // One notice goes to me without a link, and one goes to everyone (null user) with a web
        // link; the link notice is created second.
        SERVER.chat.notice(me, "资料审核通过", "", "0");
        SERVER.chat.notice(null, "新活动上线", "https://example.org/act", "1");
        // The push payload is JSON whose `extra.type` of "5" routes the tap to system notices.
        Intent push = new Intent().putExtra("body", "{\"extra\":{\"type\":\"5\"}}");
        MfrMessageActivity click = start(MfrMessageActivity.class, push);
        // The push entry activity finishes at once and only hands off to the splash screen.
        assertTrue(click.isFinishing());
        Activity splash = follow(click);
        // Idles 1.6 s so the splash delay passes before it starts `main`, which in turn opens the
        // notices screen.
        idleFor(1600);
        MainActivity main = (MainActivity) follow(splash);
        SystemMessageActivity notices = (SystemMessageActivity) follow(main);
        waitFor(() -> screen(notices).contains("资料审核通过"));
        String shown = screen(notices);
        // The notice created later is listed first.
        assertTrue(shown, shown.indexOf("新活动上线") < shown.indexOf("资料审核通过"));
        ((RecyclerView) notices.findViewById(R.id.mRecyclerView)).getChildAt(0).performClick();
        Intent web = shadowOf(notices).getNextStartedActivity();
        assertEquals(WebH5Activity.class.getName(), web.getComponent().getClassName());
    }
}
