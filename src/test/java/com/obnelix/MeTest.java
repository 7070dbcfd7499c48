/*
 * Drives the Me tab and the profile editor through the UI, and checks both what the screens show
 * and what SERVER records. Each test seeds a logged-in user with user(), starts the main screen,
 * and reaches the editor through meTab() and then editor(). section() opens one editor section
 * that is started for a result and keeps its intent in the static opened field. back() then pairs
 * that intent with the section's result code and data so the editor receives them, which means
 * each back() must follow its own section() call. Tests then read the user's server-side info to
 * confirm a save arrived, and some reopen the profile page to check that the cache was refreshed.
 */
package com.obnelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;
import com.obnelix.dialog.ToEditInfoDialog;
import com.obnelix.ui.main.MainActivity;
import com.obnelix.ui.mine.MineHomeFragment;
import com.obnelix.ui.mine.user.edit.PersonCenterActivity;
import com.obnelix.utils.CacheDataUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import stub.server.StubServer;
import stub.server.Vip;

/** The Me tab, my profile page, editing it, my posts and collections. */
@RunWith(RobolectricTestRunner.class)
public class MeTest extends AppTestBase {

    /**
     * Well over thirty characters, so it enables the introduction screen's save where a
     * three-character text does not. It is reused so the same string can be compared on the
     * server, in the cache and on the profile page.
     */
    private static final String INTRO = "我是一个热爱生活的人，喜欢旅行和美食，周末常去爬山，希望遇到真诚善良的你一起看世界。";

    /**
     * Logs the account in through loggedIn, then adds birthday, height, province id and address
     * text to the server-side info object. Profile screens therefore have these fields to show,
     * and the age on the profile page is derived from this birthday.
     */
    private static StubServer.User user(String mobile, String nickname) {
        StubServer.User u = loggedIn(mobile, nickname, "1");
        u.info.addProperty("birthday", "1995-06-01");
        u.info.addProperty("height", "175");
        u.info.addProperty("province_id", "110000");
        u.info.addProperty("address_text", "北京");
        return u;
    }

    /** Opens the Me tab and returns its view once the server's profile is shown. */
    private static View meTab(MainActivity main, String nickname) {
        main.findViewById(R.id.mLayoutMine).performClick();
        View v = fragment(main, MineHomeFragment.class).requireView();
        // The wait ends only when the nickname view shows this user's name, so callers can read
        // the tab's other server-backed fields right away.
        waitFor(() -> nickname.equals(text(v, R.id.mTvNickname)));
        return v;
    }

    /**
     * Clicks the edit icon and follows the started activity. It waits for both the cached user
     * data and a non-empty nickname, so the editor's fields are filled before any section is
     * opened.
     */
    private static PersonCenterActivity editor(MainActivity main, View me) {
        me.findViewById(R.id.mIvEdit).performClick();
        PersonCenterActivity pc = (PersonCenterActivity) follow(main);
        waitFor(() -> CacheDataUtils.INSTANCE.getUserInfoData() != null
                && !text(pc.getWindow().getDecorView(), R.id.mTvNickname).isEmpty());
        return pc;
    }

    /**
     * Intent of the section most recently opened by section(). back() uses it to route that
     * section's result to the editor, so opening a second section before calling back() would
     * replace it.
     */
    private static Intent opened;

    /** Opens a section of the editor (a screen started for its result). */
    private static Activity section(Activity pc, int id) {
        // Advances the clock by 1100 ms before each click, so two section opens in a row are
        // always at least that far apart.
        idleFor(1100);
        pc.findViewById(id).performClick();
        // Robolectric records startActivityForResult instead of launching the activity. The
        // recorded intent is taken here and started by hand with start().
        opened = shadowOf(pc).getNextStartedActivityForResult().intent;
        return start(activityClass(opened), opened);
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> activityClass(Intent i) {
        try {
            return (Class<Activity>) Class.forName(i.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Hands a finished section's result back to the editor. */
    private static void back(Activity section, Activity pc) {
        // The section is expected to have finished itself on save. This check fails before
        // anything is forwarded if it did not.
        assertTrue(section.isFinishing());
        // receiveResult delivers the section's result code and data to the editor's
        // onActivityResult, paired with the intent that opened the section.
        shadowOf(pc).receiveResult(opened, shadowOf(section).getResultCode(), shadowOf(section).getResultIntent());
    }

    /**
     * Grants the listed runtime permissions to the application's shadow and registers an external
     * directory named sdcard, so code that asks for external storage gets a path.
     */
    private static void grant(String... permissions) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Maps the current uid to the app's package in the package-manager shadow, so lookups of
        // packages by uid find this app.
        shadowOf(app.getPackageManager()).setPackagesForUid(android.os.Process.myUid(), app.getPackageName());
        shadowOf(app).grantPermissions(permissions);
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard");
    }

    @Test
    public void meTabAndProfilePageShowTheServersProfile() {
        // Seeds likes, visits and a paid membership before the main screen starts, then checks the
        // Me tab's counters, its VIP badge and the profile page.
        StubServer.User u = user("13900001001", "小林");
        u.info.addProperty("introduction", INTRO);
        // I like two members; one of them liked me today, the other earlier; two visits today, one yesterday.
        StubServer.User a = other("13900001011", "小美"), b = other("13900001012", "小丽");
        // Likes are stored as "from>to" strings. Here the user likes both members, b likes the
        // user directly, and a's like goes through like(). The tab then shows 2 people liking the
        // user, with +1 for today.
        SERVER.people.likes.add(u.id + ">" + a.id);
        SERVER.people.likes.add(u.id + ">" + b.id);
        SERVER.people.likes.add(b.id + ">" + u.id);
        SERVER.people.like(a, u);
        String today = java.time.LocalDate.now().toString();
        // Visits are [visitor, visited, date] triples. Two dated today and one dated yesterday
        // give the total of 3 and the today delta of +2 checked below.
        SERVER.people.visits.add(new String[]{a.id, u.id, today});
        SERVER.people.visits.add(new String[]{a.id, u.id, today});
        SERVER.people.visits.add(new String[]{b.id, u.id, java.time.LocalDate.now().minusDays(1).toString()});
        // A membership order for this user, looked up by its number T1 and marked paid. The main
        // screen then waits for hasVipPrivilege, and the VIP badge is asserted visible.
        Vip.Order paid = new Vip.Order();
        paid.no = "T1";
        paid.userId = u.id;
        paid.type = "1";
        paid.dataId = "1";
        SERVER.vip.orders.add(paid);
        SERVER.vip.markPaid("T1");
        idleFor(300_000); // the device has been up a while: the main screen refreshes on its first resume
        MainActivity main = startMain();
        waitFor(CacheDataUtils.INSTANCE::hasVipPrivilege);
        View me = meTab(main, "小林");
        assertEquals("ID:" + u.id, text(me, R.id.mTvUserId));
        assertEquals("2人我关注的", text(me, R.id.mTvLikeNum));
        assertEquals("2人关注我", text(me, R.id.mTvLikeMe));
        // The expected text ends with a space, and it is matched exactly.
        assertEquals("3次看过我 ", text(me, R.id.mTvBrowse));
        waitFor(() -> "+2".equals(text(me, R.id.mTvCurrentDayLookMe))); // today's counts answer
        assertEquals("+1", text(me, R.id.mTvCurrentDayLikeMe));
        assertEquals(View.VISIBLE, me.findViewById(R.id.mIvVip).getVisibility());

        me.findViewById(R.id.mIvAvatar).performClick();
        Activity page = follow(main);
        idleFor(200);
        assertEquals("小林", text(page.getWindow().getDecorView(), R.id.mTvNickname));
        assertEquals(INTRO, text(page.getWindow().getDecorView(), R.id.mTvAboutUs));
        // Age is checked as the start of the info list's visible text, which is derived from the
        // birthday set in user().
        assertTrue(visibleText(page.findViewById(R.id.rvUserInfo)).startsWith("31岁"));
    }

    @Test
    public void refusedProfileShowsTheReasonTheServerHolds() {
        // An information_status of 3 together with a reason. Opening the Me tab should show a
        // ToEditInfoDialog whose mTv2 view holds that reason text.
        StubServer.User u = user("13900001008", "小何");
        u.info.addProperty("information_status", "3");
        u.info.addProperty("reason", "头像不是本人照片，请重新上传");
        MainActivity main = startMain();
        meTab(main, "小何");
        // Other dialogs may open as well, so the test waits for any shown ToEditInfoDialog and
        // takes the first one instead of the latest dialog.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ToEditInfoDialog));
        android.app.Dialog refused = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ToEditInfoDialog).findFirst().get();
        assertEquals("头像不是本人照片，请重新上传", text(refused.getWindow().getDecorView(), R.id.mTv2));
    }

    @Test
    public void editNicknameAndIntroductionGoToTheServer() {
        StubServer.User u = user("13900001002", "小周");
        MainActivity main = startMain();
        PersonCenterActivity pc = editor(main, meTab(main, "小周"));

        // cLayout1 opens the nickname screen. Its own save writes the nickname to the server, so
        // the test checks the server directly and calls no back().
        Activity jc = section(pc, R.id.cLayout1);
        ((EditText) jc.findViewById(R.id.mTvNickname)).setText("周周");
        jc.findViewById(R.id.mTvSave).performClick();
        waitFor(jc::isFinishing);
        assertEquals("周周", u.nickname);

        // cLayout3 opens the introduction screen. Three characters show the count 3/30 and leave
        // save unclickable, while INTRO makes it clickable.
        Activity db = section(pc, R.id.cLayout3);
        EditText about = db.findViewById(R.id.mEtAbout);
        about.setText("太短了");
        assertEquals("3/30", text(db.getWindow().getDecorView(), R.id.mTvCount));
        assertFalse(db.findViewById(R.id.mTvSave).isClickable());
        about.setText(INTRO);
        assertTrue(db.findViewById(R.id.mTvSave).isClickable());
        db.findViewById(R.id.mTvSave).performClick();
        // The introduction reaches the server only when the editor itself saves. So the section's
        // result goes back to the editor first, and the editor's save follows.
        back(db, pc);
        pc.findViewById(R.id.mTvSave).performClick();
        waitFor(pc::isFinishing);
        // The new text is expected under review_info, not as the top-level introduction field.
        assertEquals(INTRO, u.info.getAsJsonObject("review_info").get("introduction").getAsString());

        // Waits until the cached user data holds the new introduction, then reopens the Me tab
        // under the new nickname and opens the profile page.
        waitFor(() -> INTRO.equals(CacheDataUtils.INSTANCE.getUserInfoData().introduction));
        meTab(main, "周周").findViewById(R.id.mIvAvatar).performClick();
        Activity page = follow(main);
        assertEquals(INTRO, text(page.getWindow().getDecorView(), R.id.mTvAboutUs));
    }

    /**
     * Waits until the adapter has more than position items and idles 100 ms for layout, then
     * returns that row's item view. findViewHolderForAdapterPosition gives null for a row that has
     * not been laid out, which would throw here.
     */
    private static View row(RecyclerView list, int position) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        idleFor(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Picks a picture for an album slot: the selector's result, a small image written here. */
    private static void pick(Activity photo, RecyclerView slots, int slot, String name) throws Exception {
        selectorPause();
        row(slots, slot).findViewById(R.id.mIvPic).performClick();
        // A four-byte file written into the activity's cache directory is handed to choosePicture
        // as the selected picture.
        File file = new File(photo.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        choosePicture(photo, file);
        // Done when the adapter's item for this slot has a non-null image, meaning the pick was
        // applied to that slot.
        waitFor(() -> ((com.obnelix.adapter.PersonCenterPhotoAdapter) slots.getAdapter()).getItem(slot).image != null);
    }

    @Test
    public void twoPhotosAddedAndReorderedAreTheAlbum() throws Exception {
        StubServer.User u = user("13900001003", "小吴");
        MainActivity main = startMain();
        PersonCenterActivity pc = editor(main, meTab(main, "小吴"));
        Activity photo = section(pc, R.id.cLayout2);
        // Camera and storage permissions are granted after the photo section opens and before the
        // first pick.
        grant(Manifest.permission.CAMERA, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        RecyclerView slots = photo.findViewById(R.id.mRecyclerView);
        pick(photo, slots, 0, "a.jpg");
        pick(photo, slots, 1, "b.jpg");
        com.obnelix.adapter.PersonCenterPhotoAdapter album = (com.obnelix.adapter.PersonCenterPhotoAdapter) slots.getAdapter();
        // The two image values are captured before the move, so the saved order can be compared
        // against them.
        String first = album.getItem(0).image, second = album.getItem(1).image;
        // The user drags the first photo onto the second: the drag helper's move.
        new com.obnelix.ui.mine.user.edit.SimpleItemTouchHelperCallback(album).onMove(slots,
                slots.findViewHolderForAdapterPosition(0), slots.findViewHolderForAdapterPosition(1));
        // After the move, the server's photo_albums is expected to hold the second picture first
        // and the first picture second, and review_info is expected to hold an equal array.
        photo.findViewById(R.id.mTvSave).performClick();
        back(photo, pc);
        pc.findViewById(R.id.mTvSave).performClick();
        waitFor(pc::isFinishing);
        com.google.gson.JsonArray albums = u.info.getAsJsonArray("photo_albums");
        assertEquals(2, albums.size());
        assertEquals(second, albums.get(0).getAsJsonObject().get("image").getAsString());
        assertEquals(first, albums.get(1).getAsJsonObject().get("image").getAsString());
        assertEquals(albums, u.info.getAsJsonObject("review_info").getAsJsonArray("photo_albums"));
    }

    @Test
    public void tagsAndAnAnswerGoToTheServerAndTheProfilePage() {
        StubServer.User u = user("13900001004", "小郑");
        // The profile starts with one disposition, id 101. Per the comment at the second-row
        // click, that row is the tag the profile already had, so clicking it unticks it.
        u.info.add("dispositions", JsonParser.parseString("[{\"id\":\"101\",\"name\":\"开朗\"}]"));
        MainActivity main = startMain();
        PersonCenterActivity pc = editor(main, meTab(main, "小郑"));
        Activity tags = section(pc, R.id.cLayout4);
        RecyclerView first = null;
        // The tag screen can hold several fragments. The list comes from the first fragment that
        // has a view, and later fragments are ignored.
        for (Fragment f : ((androidx.fragment.app.FragmentActivity) tags).getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && first == null) first = f.requireView().findViewById(R.id.rvTag);
        }
        RecyclerView rv = first;
        row(rv, 0).performClick();
        row(rv, 1).performClick(); // unticks the tag the profile had
        row(rv, 2).performClick();
        tags.findViewById(R.id.mTvSave).performClick();
        waitFor(tags::isFinishing);
        String picked = u.info.getAsJsonArray("dispositions").toString();
        // The saved dispositions must contain both newly ticked tags and must not contain the
        // original tag.
        assertTrue(picked, picked.contains("温柔") && picked.contains("稳重") && !picked.contains("开朗"));

        // cLayout5 opens the question screen. The answer is typed into the second question's row,
        // and the screen's own save sends it to the server.
        Activity qa = section(pc, R.id.cLayout5);
        RecyclerView questions = qa.findViewById(R.id.mRecyclerView);
        ((EditText) row(questions, 1).findViewById(R.id.mEditText)).setText("真诚善良");
        qa.findViewById(R.id.mTvSave).performClick();
        waitFor(qa::isFinishing);
        assertTrue(u.info.getAsJsonArray("q_a").toString().contains("真诚善良"));

        // One q_a entry in the cache means the answer reached it. After 1100 ms the editor is
        // finished and the Me tab is reopened, so the profile page is read fresh.
        waitFor(() -> CacheDataUtils.INSTANCE.getUserInfoData().q_a.size() == 1);
        idleFor(1100);
        pc.finish();
        meTab(main, "小郑").findViewById(R.id.mIvAvatar).performClick();
        String page = visibleText(follow(main).getWindow().getDecorView());
        assertTrue(page, page.contains("温柔") && page.contains("稳重") && page.contains("真诚善良"));
    }

    @Test
    public void previewShowsNoTagForWhatTheProfileLacks() {
        // The user from user() has only the basic fields. The preview page must show the address
        // text and never the literal text "null" for the missing ones.
        user("13900001015", "小杨");
        MainActivity main = startMain();
        PersonCenterActivity pc = editor(main, meTab(main, "小杨"));
        pc.findViewById(R.id.mTvUserPeriview).performClick();
        String page = visibleText(follow(pc).getWindow().getDecorView());
        assertTrue(page, page.contains("北京") && !page.contains("null"));
    }

    @Test
    public void recordedVoiceIntroductionIsUploadedAndSaved() throws Exception {
        StubServer.User u = user("13900001005", "小冯");
        MainActivity main = startMain();
        PersonCenterActivity pc = editor(main, meTab(main, "小冯"));
        Activity db = section(pc, R.id.cLayout3);
        grant(Manifest.permission.RECORD_AUDIO, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        // rdbt_4 switches the introduction screen to its voice mode. Its DuBaiVoiceFragment is
        // then found by type among the activity's fragments, and the last match wins.
        db.findViewById(R.id.rdbt_4).performClick();
        Fragment voice = null;
        for (Fragment f : ((androidx.fragment.app.FragmentActivity) db).getSupportFragmentManager().getFragments()) {
            if (f instanceof com.obnelix.ui.mine.user.edit.DuBaiVoiceFragment) voice = f;
        }
        View v = voice.requireView();
        v.findViewById(R.id.mLayoutRecording).performClick();
        // 6500 ms pass between the two taps on the record layout. The duration saved to the server
        // is later expected to be 6.
        idleFor(6500);
        v.findViewById(R.id.mLayoutRecording).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.mLayoutSave).getVisibility());
        // What the microphone recorded, as the device's recorder leaves it in the file.
        java.lang.reflect.Field f = voice.getClass().getDeclaredField("mMediaRecorderUtils");
        f.setAccessible(true);
        String path = ((com.obnelix.utils.MediaRecorderUtils) f.get(voice)).getVoicePath();
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(new byte[64]);
        }
        v.findViewById(R.id.mLayoutSave).performClick();
        // Save is done when SERVER.profile.audio has an upload and the playback layout is visible.
        waitFor(() -> SERVER.profile.audio.size() > 0 && v.findViewById(R.id.mLayoutVoiceYL).getVisibility() == View.VISIBLE);
        db.findViewById(R.id.mTvSave).performClick();
        back(db, pc);
        pc.findViewById(R.id.mTvSave).performClick();
        waitFor(pc::isFinishing);
        // The last uploaded audio entry is what the editor's save stores as voice_introduction.
        assertEquals(SERVER.profile.audio.get(SERVER.profile.audio.size() - 1), u.info.get("voice_introduction").getAsString());
        assertEquals(6, u.info.get("voice_introduction_time").getAsInt());
    }

    @Test
    public void myPostsAndMyCollectionsListWhatTheServerHolds() {
        StubServer.User u = user("13900001006", "小陈");
        StubServer.User other = SERVER.newUser("13900001007");
        other.nickname = "阿美";
        // One post is the user's own. The other member's post gets the user's id in its collects
        // list, which makes it the user's only collection.
        SERVER.square.add(u, "1", "今天去爬山了", "", null);
        SERVER.square.add(other, "1", "周末一起看电影吗", "", null).collects.add(u.id);
        MainActivity main = startMain();
        // Row 1 of the Me tab's list opens the posts screen. Its first fragment lists the user's
        // own posts and its second lists collections.
        row(meTab(main, "小陈").findViewById(R.id.mRecyclerView), 1).performClick();
        androidx.fragment.app.FragmentActivity posts = (androidx.fragment.app.FragmentActivity) follow(main);
        View mine = posts.getSupportFragmentManager().getFragments().get(0).requireView();
        View collected = posts.getSupportFragmentManager().getFragments().get(1).requireView();
        waitFor(() -> visibleText(mine).contains("今天去爬山了"));
        assertFalse(visibleText(mine).contains("周末一起看电影吗"));
        com.flyco.tablayout.CommonTabLayout tabs = posts.findViewById(R.id.sidTab);
        ((android.view.ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        assertEquals(1, ((androidx.viewpager2.widget.ViewPager2) posts.findViewById(R.id.mViewPager)).getCurrentItem());
        waitFor(() -> visibleText(collected).contains("周末一起看电影吗"));
        // Collections show only the collected post and no delete action, while the own-posts page
        // keeps its publish button.
        assertFalse(visibleText(collected).contains("今天去爬山了") || visibleText(collected).contains("删除"));
        assertEquals("发布", text(mine, R.id.mTvSave));
    }
}
