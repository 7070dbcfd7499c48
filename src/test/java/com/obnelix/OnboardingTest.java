/*
 * Runs a new account's signup through the UI: SMS login, the sex and category screens, then the
 * four-step profile wizard. Along the way it checks the toasts shown for refused input and the
 * fields SERVER ends up storing. newAccount() and chooseSexAndCategory() are shared by both tests.
 * pick() confirms the wizard's wheel pickers one after another and uses the static lastPopup to
 * tell each newly shown popup from the one just handled. Native graphics mode makes Bitmap and
 * Canvas draw real pixels, which picture() relies on for the avatar images.
 */
package com.obnelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.contrarywind.view.WheelView;
import com.google.gson.JsonObject;
import com.obnelix.dialog.SelectAvatarPictureDialog;
import com.obnelix.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import stub.server.StubServer;

/** A new account chooses sex and category, then fills the four-step profile wizard. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnboardingTest extends AppTestBase {

    /** Logs a new account in by SMS code; the app leads it to the sex choice. */
    private static Activity newAccount(String mobile) {
        Activity tel = telLogin();
        codeFor(tel, mobile);
        tel.findViewById(R.id.mTvVerifyCodeLogin).performClick();
        Activity chooseType = follow(tel); // "for myself" is chosen by the screen itself
        // The screen started after the type screen is the sex screen, which is returned to the
        // caller.
        return follow(chooseType);
    }

    /** The choice on the screens: a woman, the second category; returns the screen that submitted. */
    private static Activity chooseSexAndCategory(Activity sex) {
        // ivNv is the option for a woman. After the category is submitted, the server holds sex
        // "2".
        sex.findViewById(R.id.ivNv).performClick();
        sex.findViewById(R.id.mIvNext).performClick();
        Activity category = follow(sex);
        RecyclerView list = category.findViewById(R.id.mRecyclerView);
        // The category list must hold four entries and have row 1 bound before the click, because
        // the holder lookup returns null for an unbound row.
        waitFor(() -> list.getAdapter().getItemCount() == 4 && list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        category.findViewById(R.id.mIvNext).performClick();
        return category;
    }

    /**
     * Class name of the activity that the given screen started, read through started().
     */
    private static String next(Activity a) {
        return started(a).getComponent().getClassName();
    }

    @Test
    public void chooseSexAndPremiumCategory() {
        Activity sex = newAccount("13700000001");
        // Next without a sex choice shows a toast and starts no activity.
        sex.findViewById(R.id.mIvNext).performClick();
        assertEquals("请选择性别!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(sex).getNextStartedActivity());

        Activity category = chooseSexAndCategory(sex);
        assertEquals(MainActivity.class.getName(), next(category));
        StubServer.User u = SERVER.userByMobile("13700000001");
        assertEquals("2", u.sex);
        assertEquals("1", u.self);
        // After the category is submitted, the server holds sex 2, self 1 and step 2, plus a
        // premium category whose title matches the second row.
        assertEquals("2", u.step);
        assertEquals("高收入", u.info.getAsJsonObject("premium_category").get("title").getAsString());
    }

    /**
     * The popup that pick() confirmed last. It is reset to null before a run of picks so the first
     * picker is accepted.
     */
    private static PopupWindow lastPopup;

    /** Waits for the next picker the wizard opens, turns its wheel to the index (-1: as it is) and confirms. */
    private static void pick(int index) {
        // A picker counts as new only if it is showing and differs from the one confirmed last.
        // getLatestPopupWindow keeps returning the old popup until another one is shown.
        waitFor(() -> {
            PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return p != null && p != lastPopup && p.isShowing();
        });
        lastPopup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Index -1 leaves the wheel on its initial item, as the birthday and job picks do.
        if (index >= 0) ((WheelView) lastPopup.getContentView().findViewById(R.id.mWheelView)).setCurrentItem(index);
        lastPopup.getContentView().findViewById(R.id.mTvOk).performClick();
    }

    /** A photo file as the picture selector hands it back: a face-like drawing, or a blank image. */
    static File picture(String name, boolean blank) throws IOException {
        // Builds a 200x200 skin-toned JPEG. Unless blank is set, it also draws two dark circles, a
        // dark bar and a white band across the top. The file is saved in the application's cache
        // directory at quality 90.
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.rgb(230, 200, 170));
        if (!blank) {
            Paint p = new Paint();
            p.setColor(Color.rgb(40, 30, 20));
            c.drawCircle(70, 80, 15, p);
            c.drawCircle(130, 80, 15, p);
            c.drawRect(60, 140, 140, 155, p);
            p.setColor(Color.WHITE);
            c.drawRect(0, 0, 200, 30, p);
        }
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    @Test
    public void fourStepProfileWizard() throws IOException {
        Activity category = chooseSexAndCategory(newAccount("13700000002"));
        Activity main = follow(category);
        main.findViewById(R.id.mLayoutMine).performClick();
        // The edit button is looked up only after the Me tab is drawn. Step "2" in the cache means
        // the category submission has been applied.
        waitFor(() -> main.findViewById(R.id.mIvEdit) != null && "2".equals(
                com.obnelix.utils.CacheDataUtils.INSTANCE.getUserInfoData().step));
        main.findViewById(R.id.mIvEdit).performClick();
        Activity first = follow(main);

        // Birthday, then each missing field's picker opens by itself in the screen's order.
        lastPopup = null;
        ((EditText) first.findViewById(R.id.mTvNickname)).setText("小林");
        first.findViewById(R.id.mLayoutBirthday).performClick();
        pick(-1);   // birthday 1990-01-01
        pick(45);   // height 175cm
        pick(1);    // shape 匀称
        pick(2);    // income 10-20万
        pick(3);    // city 广东省 (the list downloaded from the server)
        pick(-1);   // job 教师
        pick(3);    // education 本科
        pick(0);    // car 已购车
        pick(1);    // house 暂无
        // Saving after the last picker leads to the introduction screen.
        first.findViewById(R.id.mTvSave).performClick();
        Activity intro = follow(first);

        EditText about = intro.findViewById(R.id.mEtAbout);
        about.setText("我喜欢旅行和读书");
        intro.findViewById(R.id.mTvSave).performClick();
        // A short introduction is refused with a toast and the screen stays open. The longer text
        // then passes.
        assertEquals("请输入至少30个字符", ShadowToast.getTextOfLatestToast());
        String text = "我喜欢旅行和读书，工作稳定，性格温和，希望遇到一个真诚善良、愿意一起努力生活的你。";
        about.setText(text);
        intro.findViewById(R.id.mTvSave).performClick();
        Activity avatar = follow(intro);

        // Permissions come first. Then the avatar layout opens a sheet whose album option hands
        // the picture over through choosePicture.
        grantCameraAndStorage();
        avatar.findViewById(R.id.mLayoutAvatar).performClick();
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        sheet.getContentView().findViewById(R.id.mTvAlbum).performClick();
        // The blank picture is refused with a SelectAvatarPictureDialog, which the test dismisses
        // before trying the drawn picture.
        choosePicture(avatar, picture("blank.jpg", true));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SelectAvatarPictureDialog);
        ShadowDialog.getLatestDialog().dismiss();
        selectorPause();

        avatar.findViewById(R.id.mLayoutAvatar).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.mTvAlbum).performClick();
        choosePicture(avatar, picture("me.jpg", false));
        StubServer.User u = SERVER.userByMobile("13700000002");
        // mTvSee becoming visible marks an accepted avatar. Save then leads to the real-name step.
        waitFor(() -> avatar.findViewById(R.id.mTvSee).getVisibility() == android.view.View.VISIBLE);
        avatar.findViewById(R.id.mTvSave).performClick();
        Activity last = follow(avatar);
        last.findViewById(R.id.mTvSave).performClick(); // the real-name step, nothing typed
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        // mTvRight skips the real-name step and submits. The main screen starts and the review
        // toast is shown.
        last.findViewById(R.id.mTvRight).performClick();
        assertEquals(MainActivity.class.getName(), next(last));
        assertEquals("提交成功，正在审核中~", ShadowToast.getTextOfLatestToast());

        JsonObject info = u.info;
        // Step "3" and these values show what each picker index became on the server. For example,
        // height index 45 gives 175, province index 3 gives 440000, education index 3 gives id 4,
        // and income index 2 gives salary id 3.
        assertEquals("3", u.step);
        assertEquals("小林", u.nickname);
        assertEquals("1990-01-01", info.get("birthday").getAsString());
        assertEquals("175", info.get("height").getAsString());
        assertEquals("440000", info.get("province_id").getAsString());
        assertEquals("1", info.get("profession_id").getAsString());
        assertEquals(4, info.get("education_id").getAsInt());
        assertEquals("匀称", info.get("shape").getAsString());
        assertEquals("3", info.get("salary_id").getAsString());
        assertEquals("已购车", info.get("car").getAsString());
        assertEquals("暂无", info.get("house").getAsString());
        assertEquals(text, info.get("introduction").getAsString());
        // The stored avatar name resolves to a non-empty upload, and the cached avatar equals the
        // server's value.
        assertTrue(SERVER.upload(info.get("avatar").getAsString()).length > 0);
        assertEquals("2", info.get("information_status").getAsString());
        assertEquals(info.get("avatar").getAsString(), com.obnelix.utils.CacheDataUtils.INSTANCE.getUserInfoData().avatar);
    }
}
