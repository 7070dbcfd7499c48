/*
 * Drives the app's square tab through Robolectric against a stub server. Each test seeds users and
 * posts on SERVER, logs in, opens the main screen and acts on views as a user would, then checks
 * both what is drawn and what the server recorded. The helpers square, row and rowView find a
 * seeded post by id in the feed adapter's data and scroll its row into layout. They re-read the
 * index on every call because later answers can rebind the list. Tests that tap a guarded button
 * twice call pause between taps. Tests whose flow reads the profile flags first store the user's
 * info on the device with cache.
 */
package com.obnelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnelix.adapter.DynamicListAdapter;
import com.obnelix.dialog.SignInSuccessDialog;
import com.obnelix.ui.main.MainActivity;
import com.obnelix.ui.square.DynamicListEntity;
import com.obnelix.ui.square.SquareHomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;
import stub.server.Square.Post;

/** The square: feed, topics, likes and collects, posting, comments, notices, check-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp") // a tall screen, so that lists lay out more rows
public class SquareTest extends AppTestBase {

    /** Opens the square tab and waits for its feed to show the given post. */
    private static View square(MainActivity main, Post post) {
        // Tapping the tab shows the square fragment. The post is then looked for by id through
        // waitFor rather than read at once, because the feed's data arrives after the tab is
        // shown.
        main.findViewById(R.id.mRbSquare).performClick();
        View root = fragment(main, SquareHomeFragment.class).getView();
        waitFor(() -> row(root, post) >= 0);
        idleFor(100); // a frame, to lay the rows out
        return root;
    }

    /** The feed's index of the post, -1 while absent. */
    private static int row(View square, Post post) {
        // Ids are compared with equals, so a post rebuilt from a fresh answer is still found. The
        // index is into the adapter's data list, and callers add one to it to reach a layout
        // position.
        java.util.List<DynamicListEntity> data = feed(square).getData();
        for (int i = 0; i < data.size(); i++) if (data.get(i).id.equals(post.id)) return i;
        return -1;
    }

    /** Scrolls the feed to the post, as a user does, and returns its row. */
    private static View rowView(View square, Post post) {
        RecyclerView list = square.findViewById(R.id.mRecyclerView);
        // Layout positions run one ahead of data indexes, so data index 2 is scrolled to as
        // position 3. The index is recomputed rather than kept because the data can be replaced
        // between calls.
        list.scrollToPosition(1 + row(square, post));
        View shown;
        // findViewByPosition returns null until that position is laid out. The outer loop repeats
        // the wait because a rebind after the wait succeeded can drop the view again before it is
        // read.
        while ((shown = list.getLayoutManager().findViewByPosition(1 + row(square, post))) == null) { // a late answer may rebind the list again
            waitFor(() -> list.getLayoutManager().findViewByPosition(1 + row(square, post)) != null); // laid out, after any header answer
        }
        return shown;
    }

    /**
     * The adapter is fetched from the list on each call, so whatever adapter the list holds now is
     * the one read.
     */
    private static DynamicListAdapter feed(View square) {
        return (DynamicListAdapter) ((RecyclerView) square.findViewById(R.id.mRecyclerView)).getAdapter();
    }

    /** Waits out the app's one-click-a-second guard (OnMultiClickListener reads the wall clock). */
    private static void pause() {
        try {
            // 1100 ms clears the one-second window with a margin. A real sleep is used because the
            // guard reads the wall clock, which idling the looper does not move.
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            // An interrupt is turned into an unchecked failure, so the helper needs no throws
            // clause.
            throw new IllegalStateException(e);
        }
    }

    /** The user as the log-in leaves it cached on the device (user/myInfo). */
    private static void cache(StubServer.User me) {
        // Only the id and the two profile flags are copied from the server's info into the cached
        // entity. unfinishedProfileMeetsTheGateBeforePosting sets those flags before calling this
        // and then expects the edit-info dialog.
        com.obnelix.ui.main.UserInfoEntity cached = new com.obnelix.ui.main.UserInfoEntity();
        cached.id = me.id;
        // JsonObject.get returns null for a missing key, so getAsString would throw. The user must
        // therefore come from the server with both fields present.
        cached.new_user = me.info.get("new_user").getAsString();
        cached.information_status = me.info.get("information_status").getAsString();
        com.obnelix.utils.CacheDataUtils.INSTANCE.setUserInfoData(cached);
    }

    /**
     * Creates an account on the stub server only, without logging it in, so posts can come from
     * someone other than the logged-in user.
     */
    private static StubServer.User author(String mobile, String nickname) {
        StubServer.User u = SERVER.newUser(mobile);
        u.nickname = nickname;
        return u;
    }

    @Test
    public void squareListsPostsNewestFirstAndTopicShowsItsPosts() {
        StubServer.User other = author("13911110001", "小红");
        // Posts are added in order. The assertion below expects the later post one data index
        // before the earlier one, for example second at index 0 and first at index 1.
        Post first = SERVER.square.add(other, "1", "第一条动态", "1", null);
        Post second = SERVER.square.add(other, "1", "第二条动态", "2", null);
        loggedIn("13911110002", "小明", "1");
        MainActivity main = startMain();
        View square = square(main, first);
        assertEquals(row(square, first) - 1, row(square, second));
        assertTrue(visibleText(rowView(square, second)).contains("第二条动态"));

        // The topic strip is looked up again inside the condition because it may not exist yet
        // when the feed shows. At least one topic must be listed before child 0 can be tapped.
        waitFor(() -> square.findViewById(R.id.mRecyclerViewTopic) != null
                && ((RecyclerView) square.findViewById(R.id.mRecyclerViewTopic)).getAdapter().getItemCount() > 0); // the topics' answer
        idleFor(100); // a frame, to lay them out
        ((RecyclerView) square.findViewById(R.id.mRecyclerViewTopic)).getChildAt(0).performClick();
        Activity topic = follow(main);
        RecyclerView list = topic.findViewById(R.id.mRecyclerView);
        // The topic screen's adapter can start empty and is filled by its answer, so its data is
        // read only once it is non-empty.
        waitFor(() -> ((DynamicListAdapter) list.getAdapter()).getData().size() > 0); // the answer replaces the list
        java.util.List<DynamicListEntity> shown = ((DynamicListAdapter) list.getAdapter()).getData();
        assertTrue(shown.stream().anyMatch(d -> d.id.equals(first.id)));
        // Each listed post must carry exactly one topic, with id 1. A post with another topic, or
        // with several topics, fails the check.
        assertTrue(shown.stream().allMatch(d -> d.topics.size() == 1 && "1".equals(d.topics.get(0).id)));
    }

    @Test
    public void likeFromTheFeedAndUndo() {
        // The author is not the viewer, so the like below produces a notice addressed to the
        // author.
        Post post = SERVER.square.add(author("13911110003", "小红"), "1", "求点赞", "", null);
        StubServer.User me = loggedIn("13911110004", "小明", "1");
        MainActivity main = startMain();
        View square = square(main, post);
        View row = rowView(square, post);
        TextView count = row.findViewById(R.id.mTvLike);
        row.findViewById(R.id.mLayoutLike).performClick();
        // Both the server's like set and the drawn count must change. The count is read from the
        // view captured before the tap.
        waitFor(() -> post.likes.contains(me.id) && "1".equals(count.getText().toString()));
        assertEquals("1", feed(square).getData().get(row(square, post)).is_like);
        // Notices are matched by the author object's identity and by type 1, so one like must
        // leave exactly one such notice.
        assertEquals(1, SERVER.square.notices.stream().filter(n -> n.to == post.author && "1".equals(n.type)).count());
        pause(); // the like button takes one click a second
        View shown = rowView(square, post); // the row as drawn now: the list may have rebound the post to another view since
        TextView now = shown.findViewById(R.id.mTvLike);
        shown.findViewById(R.id.mLayoutLike).performClick();
        waitFor(() -> !post.likes.contains(me.id) && "0".equals(now.getText().toString()));

        // The list hides its collect star; a post is collected from its page and the feed follows.
        shown.performClick();
        Activity detail = follow(main);
        waitFor(() -> visibleText(detail.getWindow().getDecorView()).contains("求点赞"));
        detail.findViewById(R.id.mIvCollect).performClick();
        // The collect is confirmed by the server's set and by the latest toast. The feed's
        // is_collect is asserted next, so the change must reach the square's data without the feed
        // being reopened.
        waitFor(() -> post.collects.contains(me.id) && "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", feed(square).getData().get(row(square, post)).is_collect);
        detail.findViewById(R.id.mIvCollect).performClick();
        // The second tap toggles the collect back. The check needs the collect set to be fully
        // empty, since only this user collected.
        waitFor(() -> post.collects.isEmpty() && "取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", feed(square).getData().get(row(square, post)).is_collect);
    }

    @Test
    public void dailyCheckInOncePerDay() {
        StubServer.User me = loggedIn("13911110005", "小明", "1");
        // The post is seeded only so that square() has something to wait for before the sign
        // button is used.
        Post seen = SERVER.square.add(author("13911110010", "小红"), "1", "签到啦", "", null);
        View square = square(startMain(), seen);
        square.findViewById(R.id.mIvSign).performClick();
        // The check-in dialog is picked from all shown dialogs by its type, so other dialogs shown
        // before it do not matter.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof SignInSuccessDialog));
        android.app.Dialog dialog = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof SignInSuccessDialog).findFirst().get();
        TextView reward = dialog.findViewById(R.id.mTvCount);
        // The reward drawn in the dialog must equal the server's CHECK_IN_YYD. The balance assert
        // below also expects it to equal the user's yyd, so that balance holds this one check-in
        // only.
        assertEquals(String.valueOf(stub.server.Square.CHECK_IN_YYD), reward.getText().toString());
        assertEquals(stub.server.Square.CHECK_IN_YYD, me.info.get("yyd").getAsInt());
        // The dialog is closed through its button. The pause then clears the click guard so that
        // the second tap reaches the app.
        dialog.findViewById(R.id.mTvGoTo).performClick();
        pause();
        square.findViewById(R.id.mIvSign).performClick();
        // String.valueOf turns a missing toast into the text null instead of throwing. The
        // unchanged balance asserted next shows that the repeat was not rewarded.
        waitFor(() -> "已签到".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(stub.server.Square.CHECK_IN_YYD, me.info.get("yyd").getAsInt());
    }

    /** Writes into the open comment dialog and sends. */
    private static void sendComment(Activity detail, String text) {
        // The comment dialog is a fragment added under the tag CommentDialog. The wait covers the
        // time before the fragment manager holds it.
        waitFor(() -> ((androidx.fragment.app.FragmentActivity) detail).getSupportFragmentManager().findFragmentByTag("CommentDialog") != null);
        View dialog = ((androidx.fragment.app.FragmentActivity) detail).getSupportFragmentManager().findFragmentByTag("CommentDialog").getView();
        gateAnswered(detail);
        ((TextView) dialog.findViewById(R.id.mEtComment)).setText(text);
        dialog.findViewById(R.id.mTvSend).performClick();
    }

    /** The comment row of the detail screen's list (row 0 is the post). */
    private static View commentRow(Activity detail, int row) {
        RecyclerView list = detail.findViewById(R.id.mRecyclerView);
        // Idles a frame first so that a newly added comment has been laid out. The lookup returns
        // null if that position is not on screen.
        idleFor(100);
        // Position 0 holds the post, so comment index n sits at position n + 1.
        return list.getLayoutManager().findViewByPosition(1 + row);
    }

    /** Long-presses an own comment, picks "删除" and confirms. */
    private static void deleteByLongPress(View comment) {
        comment.performLongClick();
        // The long press opens a popup. Its mTvReport view must read 删除 before it is tapped, so
        // the step fails if the popup offers anything else.
        android.widget.PopupWindow more = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("删除", ((TextView) more.getContentView().findViewById(R.id.mTvReport)).getText().toString());
        more.getContentView().findViewById(R.id.mTvReport).performClick();
        // The confirm dialog is read as the latest dialog, so no other dialog may open between the
        // popup tap and this click.
        ShadowDialog.getLatestDialog().findViewById(R.id.mTvRightBtn).performClick();
    }

    @Test
    public void shareAPostToWeChatThenCopyItsLinkThenBlockItsAuthor() throws Exception {
        StubServer.User me = loggedIn("13911110020", "小明", "1");
        cache(me);
        StubServer.User her = author("13911110021", "小美");
        Post post = SERVER.square.add(her, "1", "周末爬山", "", null);
        // Gives the device a screen in that package that answers plain-text ACTION_SEND, so the
        // share has a target to start.
        otherAppScreen("com.tencent.mm", new android.content.IntentFilter(android.content.Intent.ACTION_SEND, "text/plain"));
        MainActivity main = startMain();
        View square = square(main, post);
        rowView(square, post).performClick();
        Activity detail = follow(main);
        waitFor(() -> visibleText(detail.getWindow().getDecorView()).contains("周末爬山"));
        // This is the link expected in the share text, in the clipboard and in the server's share
        // log. For example, post id 7 and user id 3 give /h5/dynamic?target=7&uid=3.
        String link = "/h5/dynamic?target=" + post.id + "&uid=" + me.id;

        detail.findViewById(R.id.mIvMore).performClick();
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.mLayoutWeChat).performClick();
        // The share leaves as an intent aimed at that package, and its EXTRA_TEXT carries the
        // link. The intent is read from the detail screen that started it.
        android.content.Intent sent = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getPackage());
        assertTrue(sent.getStringExtra(android.content.Intent.EXTRA_TEXT).contains(link));
        // Each share log entry starts with the sharer's id and a space and ends with the link. The
        // match checks both ends.
        waitFor(() -> SERVER.vip.shares.stream().anyMatch(x -> x.startsWith(me.id + " ") && x.endsWith(link)));

        detail.findViewById(R.id.mIvMore).performClick();
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.mTvCopy).performClick();
        android.content.ClipboardManager clip = (android.content.ClipboardManager) detail.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        // Only the end of the clip is compared, so any prefix in front of the link is allowed.
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().endsWith(link));
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        // Blocking is done from the feed row's more button back on the square, while the detail
        // screen is still open.
        rowView(square, post).findViewById(R.id.mLayoutMore).performClick();
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.mTvBlock).performClick();
        // A block is recorded as the viewer's id, a greater-than sign, then the author's id.
        waitFor(() -> SERVER.people.blocks.contains(me.id + ">" + her.id));
    }

    @Test
    public void commentReplyLikeThenDeleteCommentAndPost() {
        StubServer.User me = loggedIn("13911110006", "小明", "1");
        cache(me);
        // The post is the user's own, and the test deletes it from its page at the end.
        Post post = SERVER.square.add(me, "1", "我的新动态", "", null);
        MainActivity main = startMain();
        View square = square(main, post);
        rowView(square, post).performClick();
        Activity detail = follow(main);
        waitFor(() -> visibleText(detail.getWindow().getDecorView()).contains("我的新动态"));

        // mLayoutSend opens the comment dialog that sendComment then fills and sends.
        detail.findViewById(R.id.mLayoutSend).performClick();
        sendComment(detail, "第一条评论");
        // Both the server's record and a drawn first comment row are needed before the comment is
        // read back.
        waitFor(() -> SERVER.square.comments.stream().anyMatch(c -> c.postId.equals(post.id)) && commentRow(detail, 0) != null);
        // This is the post's first comment. Its id later identifies the reply through parentId.
        stub.server.Square.Comment comment = SERVER.square.comments.stream().filter(c -> c.postId.equals(post.id)).findFirst().get();
        assertTrue(visibleText(commentRow(detail, 0)).contains("第一条评论"));
        assertTrue(visibleText(detail.getWindow().getDecorView()).contains("我的新动态")); // the post's text stays above its comments

        // Tapping the comment's content starts a reply to it, so the next send stores a comment
        // whose parentId is this comment's id.
        commentRow(detail, 0).findViewById(R.id.mLayoutContent).performClick();
        sendComment(detail, "回复一下");
        waitFor(() -> SERVER.square.comments.stream().anyMatch(c -> comment.id.equals(c.parentId))
                && visibleText(commentRow(detail, 0)).contains("回复一下"));

        // The like goes on the comment, not on the post.
        commentRow(detail, 0).findViewById(R.id.mTvCommentZan).performClick();
        waitFor(() -> comment.likes.contains(me.id));

        // The reply's row sits inside the comment's; each is deleted from its own long press.
        deleteByLongPress(commentRow(detail, 0).findViewById(R.id.mLayoutContent));
        // One comment left for the post, and the reply's text gone from the row, show that the
        // first long press removed the reply.
        waitFor(() -> SERVER.square.comments.stream().filter(c -> c.postId.equals(post.id)).count() == 1
                && !visibleText(commentRow(detail, 0)).contains("回复一下"));
        // The comment's own content view is picked from the row's direct children by id, so the
        // nested reply's view with the same id is not taken. If several direct children match, the
        // last one wins.
        View own = null;
        for (int i = 0; i < ((android.view.ViewGroup) commentRow(detail, 0)).getChildCount(); i++) {
            if (((android.view.ViewGroup) commentRow(detail, 0)).getChildAt(i).getId() == R.id.mLayoutContent) own = ((android.view.ViewGroup) commentRow(detail, 0)).getChildAt(i);
        }
        deleteByLongPress(own);
        // After the last delete, neither the server nor the detail adapter's data may hold any
        // comment of the post.
        waitFor(() -> SERVER.square.comments.stream().noneMatch(c -> c.postId.equals(post.id))
                && ((com.obnelix.adapter.DynamicDetailCommentAdapter) ((RecyclerView) detail.findViewById(R.id.mRecyclerView)).getAdapter()).getData().isEmpty());

        // The post is deleted through its confirm dialog's mTvDelete, after which the detail
        // screen finishes.
        detail.findViewById(R.id.mIvDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.mTvDelete).performClick();
        waitFor(detail::isFinishing);
        // This compares by identity, so the seeded Post object itself must be gone from the
        // server's list.
        assertTrue(SERVER.square.posts.stream().noneMatch(x -> x == post));
        // The square's feed must then drop the post as well.
        waitFor(() -> row(square, post) < 0);
    }

    @Test
    public void authorSeesCommentAndLikeInMessages() throws Exception {
        StubServer.User me = loggedIn("13911110007", "小明", "1");
        StubServer.User fan = author("13911110008", "小红");
        Post post = SERVER.square.add(me, "1", "有人看吗", "", null);
        // The like and the comment are placed on the server before the app starts, so the author
        // begins with two unread items.
        SERVER.square.like(fan, post);
        SERVER.square.addComment(fan, post, "写得真好", "0", "0");
        MainActivity main = startMain();
        View square = square(main, post);
        TextView unread = square.findViewById(R.id.mViewUnRead);
        // The badge must show 2, one item each for the like and the comment.
        waitFor(() -> "2".equals(unread.getText().toString()));
        assertEquals(View.VISIBLE, unread.getVisibility());

        square.findViewById(R.id.mLayoutMessage).performClick();
        Activity messages = follow(main);
        RecyclerView list = messages.findViewById(R.id.mRecyclerView);
        // Opening the message list must also bring the server's unread count for the author to
        // zero.
        waitFor(() -> list.getAdapter().getItemCount() >= 2 && SERVER.square.unread(me) == 0);
        String text = visibleText(list);
        assertTrue(text, text.contains("写得真好") && text.contains("小红") && text.contains("有人看吗"));
        View row = null;
        // The row is the last child whose text holds the comment; a later match overwrites an
        // earlier one.
        for (int i = 0; i < list.getChildCount(); i++) if (visibleText(list.getChildAt(i)).contains("写得真好")) row = list.getChildAt(i);
        View like = row.findViewById(R.id.iv_zan), open = row.findViewById(R.id.content_dynamic_view);
        assertTrue(like.getWidth() > 0 && like.getHeight() > 0 && open.getWidth() > 0 && open.getHeight() > 0); // within a finger's reach
        open.performClick();
        // Tapping the post area starts the detail screen, checked by the class name of the started
        // intent.
        assertEquals(com.obnelix.ui.dynamic.detail.DynamicDetailActivity.class.getName(), started(messages).getComponent().getClassName());
        // The like view in the message row marks the fan's comment as liked by the author.
        like.performClick();
        waitFor(() -> SERVER.square.comments.stream().anyMatch(c -> c.postId.equals(post.id) && c.likes.contains(me.id)));
    }

    /** The result the picture selector hands back: the chosen files as LocalMedia. */
    private static android.content.Intent picked(Activity screen, String... names) throws Exception {
        // Each name becomes a small file in the screen's cache directory holding "picture "
        // followed by the name. The upload check later matches that prefix.
        java.util.ArrayList<com.luck.picture.lib.entity.LocalMedia> media = new java.util.ArrayList<>();
        for (String name : names) {
            java.io.File f = new java.io.File(screen.getCacheDir(), name);
            java.nio.file.Files.write(f.toPath(), ("picture " + name).getBytes());
            com.luck.picture.lib.entity.LocalMedia m = new com.luck.picture.lib.entity.LocalMedia();
            m.setPath(f.getPath());
            m.setMimeType("image/jpeg");
            media.add(m);
        }
        // The list is returned under the extra key extra_result_media, in the form the selector
        // hands it back.
        return new android.content.Intent().putParcelableArrayListExtra("extra_result_media", media);
    }

    @Test
    public void postTextWithTwoPicturesAndTopic() throws Exception {
        StubServer.User me = loggedIn("13911110009", "小明", "1");
        Post seen = SERVER.square.add(author("13911110011", "小红"), "1", "早上好", "", null);
        MainActivity main = startMain();
        View square = square(main, seen);
        // Waits for the square fragment's gate before the post button is tapped.
        // postTappedBeforeThePostingRulesArriveWaitsForThem shows that a tap made before then
        // starts nothing.
        gateAnswered(fragment(main, SquareHomeFragment.class));
        square.findViewById(R.id.mLayoutDynamicRelease).performClick();
        Activity release = follow(main);
        // The release screen's mTopicAdapter field is read by reflection. Its topics must be
        // loaded before the topic popup is opened.
        waitFor(() -> ((com.obnelix.adapter.HotTopicChooseAdapter) field(release, "mTopicAdapter")).getItemCount() > 0);

        release.findViewById(R.id.mTvHuaTi).performClick();
        RecyclerView topics = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.mRecyclerView);
        // The popup's list is measured and laid out by hand at 1080 by 1000, so that child 0
        // exists to be tapped.
        topics.measure(0, 0);
        topics.layout(0, 0, 1080, 1000);
        topics.getChildAt(0).performClick();
        assertEquals("晒晒我的日常", ((TextView) release.findViewById(R.id.mTvHuaTi)).getText().toString());

        grantCameraAndStorage();
        release.findViewById(R.id.mIvAddImg).performClick();
        // The picker launch is captured as a for-result intent and answered with two files, as the
        // selector would answer it.
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(release).getNextStartedActivityForResult();
        shadowOf(release).receiveResult(pick.intent, Activity.RESULT_OK, picked(release, "a.jpg", "b.jpg"));
        // A data count of at least 2 means both picked files reached the picture adapter.
        waitFor(() -> ((com.obnelix.adapter.ReleaseDynamicSelectPicAdapter) ((RecyclerView) release.findViewById(R.id.mRecyclerViewPic)).getAdapter()).getDataCount() >= 2);

        // The first send, with empty text, is refused with a toast, and the screen stays open.
        tapRight(release);
        waitFor(() -> "请输入内容".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(release.isFinishing());
        ((TextView) release.findViewById(R.id.mEtContent)).setText("今天天气真好");
        tapRight(release);
        waitFor(release::isFinishing);
        // posts.get(0) is taken as the new post, so the server's list is expected to hold the
        // newest post first.
        Post post = SERVER.square.posts.get(0);
        assertEquals(me, post.author);
        assertEquals("今天天气真好", post.content);
        assertEquals("1", post.topicId);
        assertEquals(2, post.images.size());
        // The uploaded bytes of the second image must begin with the prefix that picked wrote, so
        // the real file contents reached the server.
        assertTrue(new String(SERVER.upload(post.images.get(1))).startsWith("picture "));
        // The new post must become data index 0 of the square feed.
        waitFor(() -> row(square, post) == 0);
        assertEquals(2, feed(square).getData().get(0).images.size());
        RecyclerView pictures = rowView(square, post).findViewById(R.id.mRvImage);
        assertEquals(2, pictures.getAdapter().getItemCount());
    }

    @Test
    public void postTappedBeforeThePostingRulesArriveWaitsForThem() {
        loggedIn("13911110030", "小明", "1");
        MainActivity main;
        SquareHomeFragment square;
        // Holding the server's lock keeps any answer from arriving while the tab opens and the
        // button is tapped, so authenticateType is still null at the tap.
        synchronized (SERVER) { // the server answers nothing until the tap is done
            main = startMain();
            main.findViewById(R.id.mRbSquare).performClick();
            square = fragment(main, SquareHomeFragment.class);
            assertEquals(null, field(square, "authenticateType"));
            square.requireView().findViewById(R.id.mLayoutDynamicRelease).performClick();
        }
        // The early tap must not have started any screen.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        gateAnswered(square);
        // After the gate has answered, a fresh tap opens the release screen.
        square.requireView().findViewById(R.id.mLayoutDynamicRelease).performClick();
        assertTrue(follow(main) instanceof com.obnelix.ui.dynamic.release.ReleaseDynamicActivity);
    }

    @Test
    public void unfinishedProfileMeetsTheGateBeforePosting() {
        StubServer.User me = loggedIn("13911110012", "小明", "1");
        // Marks the profile unfinished on the server before caching it, so the device copy carries
        // the same flags.
        me.info.addProperty("new_user", "1");
        me.info.addProperty("information_status", "0");
        cache(me);
        Post seen = SERVER.square.add(author("13911110013", "小红"), "1", "晚上好", "", null);
        MainActivity main = startMain();
        View square = square(main, seen);
        gateAnswered(fragment(main, SquareHomeFragment.class));
        // Launches queued so far are cleared, so the final null check concerns only the post tap.
        shadowOf(main).clearNextStartedActivities();
        square.findViewById(R.id.mLayoutDynamicRelease).performClick();
        // The tap must show the edit-info dialog with its title text and start no screen.
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.obnelix.dialog.ToEditInfoDialog);
        assertEquals("你还未完善资料", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.mTv1)).getText().toString());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }
}
