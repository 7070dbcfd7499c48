/*
 * Drives the app under Robolectric through the personals corner, reached from the square tab's
 * header, and through the group activities list, reached from the header's ad image. Each test
 * checks both the screens and the records held by the SERVER fixture. Before starting
 * MainActivity, every test seeds the server and logs a user in. The helpers chain in order: square
 * opens the tab, personals enters the corner and waits for its list, quota and plan, and fill
 * opens the publish form and types into its rows. Because the app and the assertions share that
 * server state, tests read posts, quotas and orders straight after UI steps.
 */
package com.obnelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.netease.nim.uikit.business.session.fragment.MessageFragment;
import com.obnelix.adapter.DynamicListAdapter;
import com.obnelix.dialog.UserYydUseDialogNew;
import com.obnelix.ui.main.MainActivity;
import com.obnelix.ui.square.DynamicListEntity;
import com.obnelix.ui.square.SquareHomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

import stub.server.StubServer;
import stub.server.Vip;
import stub.server.Square.Post;

/** The personals corner and group activities. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp") // a tall screen, so that lists lay out all their rows
public class PersonalsTest extends AppTestBase {
    /**
     * One input-type field as a JSON array, used as the seeded post's content so the corner's list
     * holds a known entry before the test user posts anything.
     */
    private static final String SEEDED = "[{\"key\":\"基本情况\",\"type\":\"input\",\"value\":\"30岁 工程师\"}]";

    /** Starts the app, opens the square tab and waits for its header to be answered. */
    private static View square(MainActivity main) {
        main.findViewById(R.id.mRbSquare).performClick();
        View root = fragment(main, SquareHomeFragment.class).getView();
        // Waiting for the ad image lets the callers' later clicks on header views, such as
        // mIvGame, land after the header's answer.
        waitFor(() -> root.findViewById(R.id.mIvAd).getVisibility() == View.VISIBLE);
        return root;
    }

    private static List<DynamicListEntity> list(Activity screen) {
        // The casts assume the screen's mRecyclerView holds a DynamicListAdapter; getData is the
        // adapter's own list, so repeated calls see entries as they load.
        return ((DynamicListAdapter) ((RecyclerView) screen.findViewById(R.id.mRecyclerView)).getAdapter()).getData();
    }

    /** Opens the personals corner from the square header and waits for its list and quota answer. */
    private static Activity personals(MainActivity main, Post seeded) throws InterruptedException {
        Thread.sleep(1100); // the entrance takes one click a second (OnMultiClickListener reads the wall clock)
        // square runs again on every call, so a second visit, as in the quota test, switches back
        // to the tab before clicking the entrance.
        square(main).findViewById(R.id.mIvGame).performClick();
        Activity corner = follow(main);
        // The seeded post's id showing up means the corner's first page has come back from the
        // server.
        waitFor(() -> list(corner).stream().anyMatch(d -> d.id.equals(seeded.id)));
        gateAnswered(corner);
        waitFor(() -> field(corner, "yydUsePlansEntity") != null); // the bean offer's plan
        return corner;
    }

    /** Opens the publish form, once the free post's check has answered, and fills its text fields (null leaves one empty). */
    private static Activity fill(Activity corner, String... values) {
        // The send button is pressed only after canSend turns true.
        waitFor(() -> (Boolean) field(corner, "canSend"));
        corner.findViewById(R.id.mTvSend).performClick();
        Activity form = follow(corner);
        RecyclerView fields = form.findViewById(R.id.mRecyclerView);
        // The form has three rows, and values[i] goes into row i, so at most three values can be
        // passed.
        waitFor(() -> fields.getAdapter().getItemCount() == 3);
        // The idle pause lets the rows lay out; otherwise findViewByPosition can return null.
        idleFor(100);
        for (int i = 0; i < values.length; i++) {
            // A null value leaves that row's text as it is, which the refusal test uses to leave
            // the first required field empty.
            if (values[i] != null) ((TextView) fields.getLayoutManager().findViewByPosition(i).findViewById(R.id.mEtValue)).setText(values[i]);
        }
        // The form is returned straight after saving, so callers wait for it to finish or for a
        // toast.
        form.findViewById(R.id.mTvSave).performClick();
        return form;
    }

    private static Post seed(String mobile) {
        StubServer.User other = SERVER.newUser(mobile);
        other.nickname = "小红";
        // Adds a category "2" post by another user with the SEEDED content; its id is what
        // personals waits for.
        return SERVER.square.add(other, "2", SEEDED, "", null);
    }

    @Test
    public void personalsCornerListsAndPublishesToTheTop() throws Exception {
        // Each test uses its own mobile numbers so users from different tests never collide in
        // SERVER.
        Post seeded = seed("13922220001");
        StubServer.User me = loggedIn("13922220002", "小明", "1");
        MainActivity main = startMain();
        Activity corner = personals(main, seeded);

        Activity form = fill(corner, "28岁 本科 教师", "真诚善良");
        // The form finishing is the sign that the save went through.
        waitFor(form::isFinishing);
        // The new post is expected at index 0 of the server's posts, which is the "to the top"
        // part of the test name.
        Post mine = SERVER.square.posts.get(0);
        assertEquals(me, mine.author);
        assertEquals("2", mine.category);
        assertTrue(mine.content.contains("28岁 本科 教师") && mine.content.contains("真诚善良"));
        // Checks both that the list puts the new post first and that its text is rendered in the
        // visible rows.
        waitFor(() -> !list(corner).isEmpty() && list(corner).get(0).id.equals(mine.id)
                && visibleText(corner.findViewById(R.id.mRecyclerView)).contains("28岁 本科 教师"));
        // One post uses up the free quota, so canPost turns false.
        assertFalse(SERVER.personals.canPost(me));
    }

    @Test
    public void emptyRequiredFieldIsRefusedAndPastTheQuotaTheBeanOfferShows() throws Exception {
        Post seeded = seed("13922220003");
        StubServer.User me = loggedIn("13922220004", "小明", "1");
        MainActivity main = startMain();
        Activity corner = personals(main, seeded);

        Activity form = fill(corner, null, "真诚善良");
        // String.valueOf turns a missing toast into "null", so the comparison fails instead of
        // throwing.
        waitFor(() -> "请填写基本情况".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The refusal keeps the form open, and no post by this user reaches the server.
        assertFalse(form.isFinishing());
        assertTrue(SERVER.square.posts.stream().noneMatch(x -> x.author == me));

        // Spends the free post directly on the server, so the next visit to the corner sees no
        // quota left.
        SERVER.personals.countPost(me); // the free post is used
        form.finish();
        // Reopening runs personals again, so the corner reloads its quota and plan.
        Activity again = personals(main, seeded);
        again.findViewById(R.id.mTvSend).performClick();
        // With no quota left, the send button shows the bean-offer dialog tagged "yydUse" instead
        // of opening the form; the next assert checks that no activity was started.
        waitFor(() -> ((androidx.fragment.app.FragmentActivity) again).getSupportFragmentManager().findFragmentByTag("yydUse") instanceof UserYydUseDialogNew);
        assertEquals(null, shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void freeActivitySignUpAndPaidOneGoesToPayment() throws Exception {
        StubServer.User me = loggedIn("13922220005", "小明", "1");
        MainActivity main = startMain();
        square(main).findViewById(R.id.mIvAd).performClick();
        Activity all = follow(main);
        RecyclerView list = all.findViewById(R.id.mRecyclerView);
        // The test assumes row 0 is the free activity and row 1 the paid one.
        waitFor(() -> list.getAdapter().getItemCount() >= 2);
        idleFor(100);
        assertTrue(visibleText(list).contains("周末户外徒步交友") && visibleText(list).contains("单身游艇派对"));

        list.getLayoutManager().findViewByPosition(0).performClick();
        Activity free = follow(all);
        TextView confirm = free.findViewById(R.id.mTvConfirm);
        waitFor(() -> "免费报名".equals(confirm.getText().toString()));
        gateAnswered(free);
        confirm.performClick();
        // After sign-up the button text changes to the review state, and the server records the
        // user in joined.
        waitFor(() -> "正在审核".equals(confirm.getText().toString()));
        assertEquals("申请成功，请耐心等待审核", ShadowToast.getTextOfLatestToast());
        assertTrue(SERVER.personals.activity("1").joined.contains(me));
        SERVER.personals.activity("1").approved.add(me); // the organiser approves the sign-up
        free.finish();
        // Reopening the detail makes it read the approval that was just added.
        list.getLayoutManager().findViewByPosition(0).performClick();
        Activity approved = follow(all);
        TextView chat = approved.findViewById(R.id.mTvConfirm);
        waitFor(() -> "进入群聊".equals(chat.getText().toString()));
        chat.performClick();
        Activity team = follow(approved);
        assertEquals("com.obnelix.ui.message.session.SessionTeamMessageActivity", team.getClass().getName());
        ActivityController<?> teamChat = controller(team);
        // Delivers a second group's intent to the running chat and recreates it; exactly one
        // MessageFragment must remain, and it must hold team2's account.
        teamChat.newIntent(new Intent().putExtra("account", "team2")); // another group's chat, opened over this one
        teamChat.recreate();
        List<Fragment> chats = ((FragmentActivity) teamChat.get()).getSupportFragmentManager().getFragments()
                .stream().filter(f -> f instanceof MessageFragment).collect(Collectors.toList());
        assertEquals(1, chats.size());
        assertEquals("team2", chats.get(0).requireArguments().getString("account"));

        // tapRight opens the list of activities the user has joined, which should show only the
        // free one.
        tapRight(all);
        Activity mine = follow(all);
        RecyclerView joined = mine.findViewById(R.id.mRecyclerView);
        waitFor(() -> ((BaseQuickAdapter<?, ?>) joined.getAdapter()).getData().size() == 1); // the empty view counts as an item too
        idleFor(100);
        assertTrue(visibleText(joined).contains("周末户外徒步交友"));

        list.getLayoutManager().findViewByPosition(1).performClick();
        Activity paid = follow(all);
        TextView pay = paid.findViewById(R.id.mTvConfirm);
        waitFor(() -> "立即报名".equals(pay.getText().toString()));
        gateAnswered(paid);
        pay.performClick();
        // getNextStartedActivity takes the intent off the queue, so the payment screen is then
        // started by hand with that same intent.
        Intent payment = shadowOf(paid).getNextStartedActivity();
        assertEquals("com.obnelix.ui.pay.SelectPayActivity", payment.getComponent().getClassName());
        Activity payScreen = start(com.obnelix.ui.pay.SelectPayActivity.class, payment);
        payScreen.findViewById(R.id.mTvPay).performClick();
        // Pressing pay creates an order for this user on the server; it stays unpaid, and the user
        // is not added to activity 2.
        waitFor(() -> SERVER.vip.orders.stream().anyMatch(o -> o.userId.equals(me.id)));
        Vip.Order order = SERVER.vip.orders.stream().filter(o -> o.userId.equals(me.id)).findFirst().get();
        assertEquals("6 2 99", order.type + " " + order.dataId + " " + order.amount); // the activity's fee, unpaid
        assertFalse(order.paid);
        assertFalse(SERVER.personals.activity("2").joined.contains(me));
    }
}
