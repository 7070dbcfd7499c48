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
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.obnelix.ui.main.MainActivity;
import com.obnelix.ui.mine.MineHomeFragment;
import com.obnelix.ui.mine.user.edit.PersonCenterActivity;
import com.obnelix.utils.CacheDataUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import stub.server.StubServer;
import stub.server.Vip;

/** Issue 10: the Me tab, my profile page, editing it, my posts and collections (J32, J33). */
@RunWith(RobolectricTestRunner.class)
public class MeTest extends AppTestBase {

    private static final String INTRO = "我是一个热爱生活的人，喜欢旅行和美食，周末常去爬山，希望遇到真诚善良的你一起看世界。";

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
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineHomeFragment) {
                View v = f.requireView();
                waitFor(() -> nickname.equals(text(v, R.id.mTvNickname)));
                return v;
            }
        }
        throw new AssertionError("no Me tab");
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static PersonCenterActivity editor(MainActivity main, View me) {
        me.findViewById(R.id.mIvEdit).performClick();
        PersonCenterActivity pc = (PersonCenterActivity) follow(main);
        waitFor(() -> CacheDataUtils.INSTANCE.getUserInfoData() != null
                && !text(pc.getWindow().getDecorView(), R.id.mTvNickname).isEmpty());
        return pc;
    }

    private static Intent opened;

    /** Opens a section of the editor (a screen started for its result). */
    private static Activity section(Activity pc, int id) {
        idleFor(1100);
        pc.findViewById(id).performClick();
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
        assertTrue(section.isFinishing());
        shadowOf(pc).receiveResult(opened, shadowOf(section).getResultCode(), shadowOf(section).getResultIntent());
    }

    private static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    @Test
    public void meTabAndProfilePageShowTheServersProfile() {
        StubServer.User u = user("13900001001", "小林");
        u.info.addProperty("introduction", INTRO);
        u.info.addProperty("like_num", "3");
        u.info.addProperty("be_like_num", "5");
        Vip.Order paid = new Vip.Order();
        paid.no = "T1";
        paid.userId = u.id;
        paid.type = "1";
        paid.dataId = "1";
        SERVER.vip.orders.add(paid);
        SERVER.vip.markPaid("T1");
        MainActivity main = startMain();
        View me = meTab(main, "小林");
        assertEquals("ID:" + u.id, text(me, R.id.mTvUserId));
        assertEquals("3人我关注的", text(me, R.id.mTvLikeNum));
        assertEquals("5人关注我", text(me, R.id.mTvLikeMe));
        waitFor(() -> me.findViewById(R.id.mIvVip).getVisibility() == View.VISIBLE);

        me.findViewById(R.id.mIvAvatar).performClick();
        Activity page = follow(main);
        idleFor(200);
        assertEquals("小林", text(page.getWindow().getDecorView(), R.id.mTvNickname));
        assertEquals(INTRO, text(page.getWindow().getDecorView(), R.id.mTvAboutUs));
        assertTrue(visibleText(page.findViewById(R.id.rvUserInfo)).contains("175cm"));
    }

    @Test
    public void editNicknameAndIntroductionGoToTheServer() {
        StubServer.User u = user("13900001002", "小周");
        MainActivity main = startMain();
        PersonCenterActivity pc = editor(main, meTab(main, "小周"));

        Activity jc = section(pc, R.id.cLayout1);
        ((EditText) jc.findViewById(R.id.mTvNickname)).setText("周周");
        jc.findViewById(R.id.mTvSave).performClick();
        waitFor(jc::isFinishing);
        assertEquals("周周", u.nickname);

        Activity db = section(pc, R.id.cLayout3);
        EditText about = db.findViewById(R.id.mEtAbout);
        about.setText("太短了");
        assertEquals("3/30", text(db.getWindow().getDecorView(), R.id.mTvCount));
        assertFalse(db.findViewById(R.id.mTvSave).isClickable());
        about.setText(INTRO);
        assertTrue(db.findViewById(R.id.mTvSave).isClickable());
        db.findViewById(R.id.mTvSave).performClick();
        back(db, pc);
        pc.findViewById(R.id.mTvSave).performClick();
        waitFor(pc::isFinishing);
        assertEquals(INTRO, u.info.getAsJsonObject("review_info").get("introduction").getAsString());

        waitFor(() -> INTRO.equals(CacheDataUtils.INSTANCE.getUserInfoData().introduction));
        meTab(main, "周周").findViewById(R.id.mIvAvatar).performClick();
        Activity page = follow(main);
        assertEquals(INTRO, text(page.getWindow().getDecorView(), R.id.mTvAboutUs));
    }
}
