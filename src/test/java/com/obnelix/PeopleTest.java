/*
 * Exercises another member's profile and the actions reached from it: opening it, liking, love
 * letters, the likes and visitors lists, blocking, reporting and the share popup. Each test checks
 * both the screen and the records held in SERVER. profile() opens a profile the way the home cards
 * do and waits for both the user's data and the bean plans. share() opens the popup behind
 * mIvReport and clicks one entry. list() forces measure and layout on a RecyclerView so its rows
 * exist to be found or clicked.
 */
package com.obnelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.netease.nimlib.local.LocalIm;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import com.obnelix.dialog.CommonDialog2;
import com.obnelix.dialog.LikeMatchSuccessDialog;
import com.obnelix.dialog.LoveLetterReadDialog;
import com.obnelix.dialog.UserYydUseDialogNew;
import com.obnelix.ui.dynamic.people.OtherPeopleInfoHbActivity;
import com.obnelix.ui.dynamic.people.OtherPeopleInfoNewActivity;
import com.obnelix.ui.dynamic.people.WritingLoveLettersActivity;
import com.obnelix.ui.dynamic.report.ReportActivity;
import com.obnelix.ui.main.MainActivity;
import com.obnelix.ui.message.SessionContentActivity;
import com.obnelix.ui.mine.envelope.MyEnvelopeActivity;
import com.obnelix.ui.mine.look.LookActivity;
import com.obnelix.ui.mine.look.MyLikeActivity;
import com.obnelix.ui.mine.setting.BlackListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import stub.server.People;
import stub.server.StubServer;

/** Other people: profile, like, love letters, likes and visitors, block, report, share. */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest extends AppTestBase {

    /** Opens a user's profile as the Home tab's cards do, and waits for the server's data. */
    private static OtherPeopleInfoNewActivity profile(MainActivity main, StubServer.User u) {
        // Companion.start starts the profile from the main screen, and follow returns the started
        // instance.
        OtherPeopleInfoNewActivity.Companion.start(main, u.id);
        OtherPeopleInfoNewActivity p = (OtherPeopleInfoNewActivity) follow(main);
        // The wait also ends when the profile finishes itself, as it does for a blocked member, so
        // callers check isFinishing.
        waitFor(() -> p.isFinishing() || u.nickname.equals(text(p, R.id.mTvNickname)));
        // Read by reflection through field(). The screen's yydUsePlansEntity becomes non-null once
        // that answer has been handled.
        waitFor(() -> field(p, "yydUsePlansEntity") != null); // the bean plans answer too
        return p;
    }

    private static void click(Activity a, int id) {
        // The always-true wait after the click gives queued work a turn before returning.
        a.findViewById(id).performClick();
        waitFor(() -> true);
    }

    /** Opens the profile's share popup ("more") and clicks one of its views. */
    private static void share(OtherPeopleInfoNewActivity p, int id) {
        click(p, R.id.mIvReport);
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(id).performClick();
        waitFor(() -> true);
    }

    /** The bean-exchange dialog (a dialog fragment) the screen shows, or null. */
    private static UserYydUseDialogNew yydDialog(Activity a) {
        // Looks up the dialog fragment by the tag "yydUse" and returns null when none is attached.
        return (UserYydUseDialogNew) ((androidx.fragment.app.FragmentActivity) a).getSupportFragmentManager()
                .findFragmentByTag("yydUse");
    }

    private static RecyclerView list(Activity a) {
        RecyclerView r = a.findViewById(R.id.mRecyclerView);
        // Measures with zero specs and lays out at 1080x1920, so the recycler binds rows that
        // findViewById and getChildAt can reach.
        r.measure(0, 0);
        r.layout(0, 0, 1080, 1920);
        return r;
    }

    @Test
    public void profileShowsServerDataAndRecordsVisit() {
        StubServer.User me = loggedIn("13700000001", "阿明", "1");
        StubServer.User her = other("13700000002", "小红");
        // One answered question, whose answer must appear in the rvQa list.
        her.info.add("q_a", com.google.gson.JsonParser.parseString(
                "[{\"id\":\"2\",\"question\":\"你理想中的另一半是什么样的？\",\"answer\":[\"真诚善良\"],\"flag\":0}]"));
        String picture = SERVER_URL + "/uploads/sea.jpg";
        SERVER.square.add(her, "1", "周末去海边", "", java.util.Collections.singletonList(picture));
        OtherPeopleInfoNewActivity p = profile(main(), her);
        assertEquals("ID:" + her.id, text(p, R.id.mLayoutUserId));
        // A fresh account shows 3 likes left on the like button.
        assertEquals("认识一下（3）", text(p, R.id.mTvSuperLike));
        // Her age row, her answer and the pictures of her posts, as the profile's lists draw them.
        waitFor(() -> visibleText(p.findViewById(R.id.rvUserInfo)).contains("26岁")
                && visibleText(p.findViewById(R.id.rvQa)).contains("真诚善良"));
        RecyclerView pictures = p.findViewById(R.id.rvDynamicImg);
        waitFor(() -> pictures.getChildCount() == 1);
        // Exactly the one picture of her post is bound in the pictures list.
        assertEquals(java.util.Collections.singletonList(picture), ((BaseQuickAdapter<?, ?>) pictures.getAdapter()).getData());
        // Opening the profile records a visit from me to her.
        assertTrue(SERVER.people.visits.stream().anyMatch(v -> v[0].equals(me.id) && v[1].equals(her.id)));
    }

    @Test
    public void likeOpensChatThenCancelFromShareSheet() {
        StubServer.User me = loggedIn("13700000021", "阿明", "1");
        StubServer.User her = other("13700000022", "小红");
        OtherPeopleInfoNewActivity p = profile(main(), her);
        // Liking changes the button to the waiting text, records me>her on the server and starts
        // the chat screen.
        click(p, R.id.mLayoutSuperLike);
        waitFor(() -> "等待对方回复".equals(text(p, R.id.mTvSuperLike)));
        assertTrue(SERVER.people.likes(me.id, her.id));
        assertEquals(SessionContentActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        List<RecentContact> chats = new ArrayList<>();
        // The recent-contacts query answers through a callback. Its first chat must be with her
        // and carry a custom message.
        LocalIm.get().queryRecentContacts().setCallback(
                new RequestCallbackWrapper<List<RecentContact>>() {
                    @Override
                    public void onResult(int code, List<RecentContact> r, Throwable e) {
                        chats.addAll(r);
                    }
                });
        waitFor(() -> !chats.isEmpty());
        assertEquals(her.id + ":custom", chats.get(0).getContactId() + ":" + chats.get(0).getMsgType());

        // mTvConfirm in the share popup cancels the like. The button returns to its like text, a
        // toast confirms it, and the server drops the like.
        share(p, R.id.mTvConfirm);
        waitFor(() -> text(p, R.id.mTvSuperLike).startsWith("认识一下"));
        assertEquals("已取消认识", ShadowToast.getTextOfLatestToast());
        assertFalse(SERVER.people.likes(me.id, her.id));
    }

    @Test
    public void likeBackShowsMatchDialog() {
        StubServer.User me = loggedIn("13700000031", "阿明", "1");
        StubServer.User her = other("13700000032", "小红");
        // Her earlier like of me turns my like into a match, which shows the match dialog and
        // switches the button to chat.
        SERVER.people.likes.add(her.id + ">" + me.id);
        OtherPeopleInfoNewActivity p = profile(main(), her);
        click(p, R.id.mLayoutSuperLike);
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof LikeMatchSuccessDialog));
        assertEquals("去聊天", text(p, R.id.mTvSuperLike));
        assertTrue(SERVER.people.likes(me.id, her.id));
    }

    @Test
    public void noLikesLeftThenBeansBuyOne() {
        StubServer.User me = loggedIn("13700000041", "阿明", "1");
        // 20 beans to spend once the free likes are used up.
        me.info.addProperty("yyd", 20);
        MainActivity main = main();
        // Uses every free like on a different member. Each mobile is built from the loop index, so
        // each one is a separate account.
        for (int i = 0; i < People.FREE_LIKES; i++) {
            StubServer.User passer = other("1370000005" + i, "路人" + i);
            OtherPeopleInfoNewActivity seen = profile(main, passer);
            seen.findViewById(R.id.mLayoutSuperLike).performClick();
            started(seen); // the chat the like opens once its answer is handled
            assertTrue(SERVER.people.likes(me.id, passer.id));
        }
        StubServer.User her = other("13700000042", "小红");
        OtherPeopleInfoNewActivity p = profile(main, her);
        // With no likes left, the count reads 0 and a click shows the bean dialog instead of
        // liking.
        assertEquals("认识一下（0）", text(p, R.id.mTvSuperLike));
        click(p, R.id.mLayoutSuperLike);
        assertFalse(SERVER.people.likes(me.id, her.id));
        // mTvLockd buys one like: the count goes to 1 and beans fall from 20 to 10, so one like
        // costs 10 here.
        yydDialog(p).requireView().findViewById(R.id.mTvLockd).performClick();
        waitFor(() -> "认识一下（1）".equals(text(p, R.id.mTvSuperLike)));
        assertEquals(10, me.info.get("yyd").getAsInt());
        click(p, R.id.mLayoutSuperLike);
        waitFor(() -> SERVER.people.likes(me.id, her.id));
    }

    @Test
    public void loveLetterBlankRefusedThenSent() {
        StubServer.User me = loggedIn("13700000061", "阿明", "1");
        StubServer.User her = other("13700000062", "小红");
        OtherPeopleInfoNewActivity p = profile(main(), her);
        click(p, R.id.mIvWritingLoveLetters);
        WritingLoveLettersActivity w = (WritingLoveLettersActivity) follow(p);
        waitFor(() -> Boolean.TRUE.equals(field(w, "canSend"))); // the server (yyd/check) lets a letter go
        View send = w.findViewById(R.id.mLayoutSend);
        // Send reacts to a touch-up event, so an ACTION_UP MotionEvent is dispatched directly.
        // With empty text, the enter-content toast appears.
        send.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        ((EditText) w.findViewById(R.id.mEtContent)).setText("很高兴认识你");
        send.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Waits for the server to hold a letter from me and for a dialog to be showing.
        waitFor(() -> SERVER.people.letters.stream().anyMatch(x -> x.from.equals(me.id))
                && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        People.Letter l = SERVER.people.letters.stream().filter(x -> x.from.equals(me.id)).findFirst().get();
        assertEquals(me.id + ">" + her.id + ":很高兴认识你", l.from + ">" + l.to + ":" + l.content);
    }

    @Test
    public void receivedLetterTurnsReadAndReplyReachesWriter() {
        StubServer.User me = loggedIn("13700000071", "阿明", "1");
        StubServer.User her = other("13700000072", "小红");
        // A letter from her to me with no parent, added before the main screen starts. Reading it
        // sets its status to "1".
        People.Letter in = new People.Letter();
        in.id = "L" + her.id;
        in.from = her.id;
        in.to = me.id;
        in.parent = "";
        in.content = "你好呀";
        in.created = "2026-12-17 09:00:00";
        SERVER.people.letters.add(in);
        MainActivity main = main();
        main.findViewById(R.id.mRbMine).performClick();
        waitFor(() -> true);
        main.findViewById(R.id.mIvMyEnvelope).performClick();
        MyEnvelopeActivity env = (MyEnvelopeActivity) follow(main);
        RecyclerView r = list(env);
        // list(env) runs again inside the wait, so each poll lays out and binds the rows anew.
        waitFor(() -> r.getAdapter().getItemCount() > 0 && list(env).findViewById(R.id.savePicFl) != null);
        r.findViewById(R.id.savePicFl).performClick();
        waitFor(() -> "1".equals(in.status));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof LoveLetterReadDialog);
        assertEquals("你好呀", ((TextView) d.findViewById(R.id.mTvContent)).getText().toString());
        // Reply in the read dialog opens the writer. The reply's parent is the received letter's
        // id, and the received letter's replied flag turns true.
        d.findViewById(R.id.mTvReply).performClick();
        WritingLoveLettersActivity w = (WritingLoveLettersActivity) follow(env);
        ((EditText) w.findViewById(R.id.mEtContent)).setText("你也好");
        w.findViewById(R.id.mLayoutSend).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        waitFor(() -> in.replied);
        People.Letter reply = SERVER.people.letters.get(SERVER.people.letters.size() - 1);
        assertEquals(me.id + ">" + her.id + ":" + in.id, reply.from + ">" + reply.to + ":" + reply.parent);
    }

    @Test
    public void likesAndVisitorsListServerRecordsAndUnlockWithBeans() {
        StubServer.User me = loggedIn("13700000081", "阿明", "1");
        me.info.addProperty("yyd", 20);
        StubServer.User fan = other("13700000082", "小红"), mine = other("13700000083", "小兰");
        SERVER.people.likes.add(fan.id + ">" + me.id);
        SERVER.people.likes.add(me.id + ">" + mine.id);
        // One visit from the fan to me, dated today.
        SERVER.people.visits.add(new String[]{fan.id, me.id, LocalDate.now().toString()});
        MainActivity main = main();
        main.findViewById(R.id.mRbMine).performClick();
        waitFor(() -> true);

        main.findViewById(R.id.mLayoutLikeMe).performClick();
        Activity likeMe = follow(main);
        idleFor(1100);
        waitFor(() -> screen(likeMe).contains("小红"));

        main.findViewById(R.id.mLayoutMyLike).performClick();
        Activity myLike = follow(main);
        assertTrue(myLike instanceof MyLikeActivity);
        waitFor(() -> screen(myLike).contains("小兰"));

        main.findViewById(R.id.mLayoutLookMe).performClick();
        LookActivity look = (LookActivity) follow(main);
        idleFor(1100);
        waitFor(() -> !((BaseQuickAdapter<?, ?>) list(look).getAdapter()).getData().isEmpty()
                && look.getYydUsePlansEntity() != null); // the unlock price answers too
        // Visitor rows show the visit date, so today's date must appear on the screen.
        assertTrue(screen(look).contains(LocalDate.now().toString()));
        // Each visitor row has its own RecyclerView, whose id comes from the com.obtalio.tbcommon
        // R class. Its first child is the entry clicked to unlock.
        RecyclerView inner = list(look).getChildAt(0).findViewById(com.obtalio.tbcommon.R.id.mRecyclerView);
        inner.getChildAt(0).performClick();
        waitFor(() -> yydDialog(look) != null && yydDialog(look).getView() != null);
        yydDialog(look).getView().findViewById(R.id.mTvLockd).performClick();
        // Unlocking records the fan under my id in unlocked and costs 5 beans, taking me from 20
        // to 15.
        waitFor(() -> SERVER.people.unlocked.containsKey(me.id));
        assertTrue(SERVER.people.unlocked.get(me.id).contains(fan.id));
        assertEquals(15, me.info.get("yyd").getAsInt());
        waitFor(() -> "解锁成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void blockFromProfileClosesItThenUnblockInBlackList() {
        StubServer.User me = loggedIn("13700000091", "阿明", "1");
        StubServer.User her = other("13700000092", "小红");
        MainActivity main = main();
        OtherPeopleInfoNewActivity p = profile(main, her);
        // mTvBlackList asks for confirmation in a CommonDialog2, and mTvGoTo confirms it.
        share(p, R.id.mTvBlackList);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof CommonDialog2);
        confirm.findViewById(R.id.mTvGoTo).performClick();
        waitFor(() -> SERVER.people.blocks.contains(me.id + ">" + her.id));
        waitFor(p::isFinishing); // a second after the answer
        assertEquals("拉黑成功", ShadowToast.getTextOfLatestToast());
        // Reopening a blocked member's profile finishes it at once and adds no visit, checked by
        // comparing the visit count before and after.
        int visits = SERVER.people.visits.size();
        assertTrue(profile(main, her).isFinishing());
        assertEquals(visits, SERVER.people.visits.size());

        main.findViewById(R.id.mRbMine).performClick();
        main.findViewById(R.id.mIvSetting).performClick();
        Activity settings = follow(main);
        settings.findViewById(R.id.mTvBlackName).performClick();
        BlackListActivity black = (BlackListActivity) follow(settings);
        waitFor(() -> screen(black).contains("小红"));
        // mTvRemove on the bound row unblocks her, and both the server record and the list entry
        // go away.
        list(black).findViewById(R.id.mTvRemove).performClick();
        waitFor(() -> !SERVER.people.blocks.contains(me.id + ">" + her.id));
        waitFor(() -> !screen(black).contains("小红"));
    }

    @Test
    public void reportUserWithReason() {
        StubServer.User me = loggedIn("13700000101", "阿明", "1");
        StubServer.User her = other("13700000102", "小红");
        OtherPeopleInfoNewActivity p = profile(main(), her);
        share(p, R.id.mTvReport);
        ReportActivity r = (ReportActivity) follow(p);
        waitFor(() -> list(r).getChildCount() > 0);
        // Child 1 is the second reason. One click picks it and submits it, and the screen then
        // closes.
        list(r).getChildAt(1).performClick();
        waitFor(r::isFinishing);
        assertEquals("举报成功，我们会尽快处理", ShadowToast.getTextOfLatestToast());
        String[] report = SERVER.people.reports.get(SERVER.people.reports.size() - 1);
        // A report is stored as reporter, reported, reason text, reason id 2 and kind "user".
        assertEquals(me.id + "," + her.id + ",广告骚扰,2,user", String.join(",", report));
    }

    @Test
    public void shareSheetMakesPosterAndOffersNoCopyOnProfile() {
        loggedIn("13700000111", "阿明", "1");
        StubServer.User her = other("13700000112", "小红");
        OtherPeopleInfoNewActivity p = profile(main(), her);
        click(p, R.id.mIvReport);
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // On a profile, the copy entry of the share popup is hidden.
        assertEquals(View.GONE, popup.getContentView().findViewById(R.id.mTvCopy).getVisibility());
        popup.getContentView().findViewById(R.id.mTvSaveImg).performClick();
        Activity poster = follow(p);
        assertTrue(poster instanceof OtherPeopleInfoHbActivity);
        assertEquals("小红", text(poster, R.id.mTvNickname));
        assertEquals("(ID:" + her.id + ")", text(poster, R.id.mTvUserId));

        grantCameraAndStorage();
        poster.findViewById(R.id.mLayoutSaveImg).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("保存在"));
        String saved = ShadowToast.getTextOfLatestToast().toString();
        // The toast text carries a three-character prefix and one trailing character. substring(3,
        // length - 1) leaves the file path, and that file must be non-empty.
        assertTrue(new java.io.File(saved.substring(3, saved.length() - 1)).length() > 0);
    }
}
