/*
 * Walks the verification centre reached from the Me tab: real name by ID-card photos or by face,
 * then job and education. openCenter builds the centre activity from the intent the Me item starts
 * and keeps its controller in center. assertStatuses pauses and resumes that controller to reload
 * the three status texts. The DeviceCamera shadow hands whatever JPEG is set in scene to the app's
 * picture callback, and photo draws those JPEGs. faceCheck runs one face check and reports whether
 * the result screen shows success, which clearFacePasses and faintFaceFails assert with different
 * greys.
 */
package com.obnelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obnelix.ui.main.MainActivity;
import com.obnelix.ui.mine.MineHomeFragment;
import com.obnelix.ui.mine.card.FaceVerifyStatusActivity;
import com.obnelix.ui.mine.card.VerifyStatusActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import stub.server.StubServer;

/** The verification centre: real name by ID card or face, education and job. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = VerifyTest.DeviceCamera.class)
public class VerifyTest extends AppTestBase {

    /** The device's front camera: Robolectric's camera, whose shots are the picture in front of it. */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        /**
         * Holds the JPEG bytes the next shot returns. It is set before the shutter is tapped and,
         * being static, is shared by every camera instance.
         */
        static byte[] scene;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Only the jpeg callback is fed, with a null camera argument; the shutter and raw
            // callbacks are never called.
            if (jpeg != null) jpeg.onPictureTaken(scene, null);
        }
    }

    /** A JPEG: light above, the given grey below (a dark grey makes a clear, contrasted picture). */
    private static byte[] photo(int lower) {
        // The image is 120 by 160 pixels: a light grey fill, then the lower half, rows 80 to 160,
        // painted in the given grey. A lower value contrasts more against the 230 top.
        Bitmap b = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.rgb(230, 230, 230));
        Paint p = new Paint();
        p.setColor(Color.rgb(lower, lower, lower));
        c.drawRect(0, 80, 120, 160, p);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static File photoFile(String name) throws IOException {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Picture files for the pickers always use grey 40, a dark lower half.
            out.write(photo(40));
        }
        return f;
    }

    /**
     * Holds the controller of the centre screen from the latest openCenter call, kept so the
     * screen can later be paused and resumed.
     */
    private static ActivityController<Activity> center;

    /** From the main screen's Me tab, the "认证中心" item; the screen is kept to come back to it. */
    @SuppressWarnings("unchecked")
    private static Activity openCenter() {
        MainActivity main = startMain();
        main.findViewById(R.id.mLayoutMine).performClick();
        waitFor(() -> fragment(main, MineHomeFragment.class) != null && fragment(main, MineHomeFragment.class).getView() != null);
        RecyclerView items = fragment(main, MineHomeFragment.class).requireView().findViewById(R.id.mRecyclerView);
        // Position 0 of the Me list is the item that leads to the centre. Its holder exists only
        // once the list is laid out.
        waitFor(() -> items.findViewHolderForAdapterPosition(0) != null);
        items.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        try {
            // Robolectric only records started intents, so the centre is built from the intent's
            // class name and taken through setup by hand.
            center = Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        Activity a = center.get();
        waitFor(() -> ((TextView) a.findViewById(R.id.mTvShiMingStatus)).getText().length() > 0);
        return a;
    }

    private static String statuses() {
        Activity a = center.get();
        return ((TextView) a.findViewById(R.id.mTvShiMingStatus)).getText() + "/"
                + ((TextView) a.findViewById(R.id.mTvEduStatus)).getText() + "/"
                + ((TextView) a.findViewById(R.id.mTvJobStatus)).getText();
    }

    /** Back on the verification centre, which reloads the statuses: real name / education / job. */
    private static void assertStatuses(String expected) {
        // Pausing and resuming the controller makes the centre reload its statuses.
        center.pause().resume();
        try {
            waitFor(() -> expected.equals(statuses()));
        } catch (AssertionError timedOut) {
            // On timeout this repeats the comparison, so the failure reports the expected and
            // actual texts instead of a bare timeout.
            assertEquals(expected, statuses());
        }
    }

    /** The real-name dialog: name and ID number, then "去认证"; returns the screen it opens (or null). */
    private static Activity realName(Activity a, String name, String number) {
        a.findViewById(R.id.mLayoutIDAuth).performClick();
        idleFor(1000);
        DialogFragment d = (DialogFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag("ToAuthDialog");
        View v = d.requireView();
        ((EditText) v.findViewById(R.id.mEdUserName)).setText(name);
        ((EditText) v.findViewById(R.id.mEdIdCardNum)).setText(number);
        v.findViewById(R.id.mTvGoTo).performClick();
        // Returns null when "去认证" started nothing, as when validation showed a toast instead. The
        // peek does not consume the intent that follow then reads.
        return shadowOf(a).peekNextStartedActivity() == null ? null : follow(a);
    }

    /** Picks a picture through the screen's picker, as the selector returns it, and waits for the upload. */
    private static void choose(Activity a, int trigger) throws IOException {
        selectorPause();
        a.findViewById(trigger).performClick();
        // Each trigger id gets its own file name, so two pickers on one screen write different
        // files.
        choosePicture(a, photoFile("pic" + trigger + ".jpg"));
        idleFor(100);
    }

    @Test
    public void realNameByIdCardPictures() throws IOException {
        StubServer.User u = loggedIn("13600000001", "小红", "2");
        Activity a = openCenter();
        assertStatuses("未认证/未认证/未认证");
        a.findViewById(R.id.mLayoutEduAuth).performClick();
        assertTrue(ShadowToast.showedToast("请先完成实名认证"));

        // An empty name is refused with a toast and no screen. The number is the one accepted
        // below, so only the name differs.
        assertEquals(null, realName(a, "", "110105199001011232"));
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        // This number differs from the accepted one only in its last digit, and the app rejects it
        // with a toast.
        assertEquals(null, realName(a, "李红", "110105199001011233"));
        assertEquals("请输入正确的身份证号！", ShadowToast.getTextOfLatestToast());
        Activity upload = realName(a, "李红", "110105199001011232");
        upload.findViewById(R.id.mTvIdCardVerify).performClick();
        Activity card = follow(upload);
        choose(card, R.id.mLayoutZheng);
        waitFor(() -> card.findViewById(R.id.mIvZheng).getVisibility() == View.VISIBLE
                && card.findViewById(R.id.mLayoutZheng).getVisibility() == View.GONE);
        choose(card, R.id.mLayoutFan);
        waitFor(() -> card.findViewById(R.id.mLayoutFan).getVisibility() == View.GONE);
        card.findViewById(R.id.mTvSave).performClick();
        // Saving opens the review-status screen, which is checked by its class name.
        assertEquals(VerifyStatusActivity.class.getName(), started(card).getComponent().getClassName());
        assertEquals("提交成功，请等待审核", ShadowToast.getTextOfLatestToast());

        // Submitting sets identity_status to 2 and stores the number and both pictures. The centre
        // then shows real name as in review.
        assertEquals("2", u.info.get("identity_status").getAsString());
        assertEquals("110105199001011232", u.info.get("id_number").getAsString());
        assertEquals(2, u.info.getAsJsonArray("identity_images").size());
        assertStatuses("认证中/未认证/未认证");
        // Tapping real name again while it is in review shows a dialog instead of the form.
        a.findViewById(R.id.mLayoutIDAuth).performClick();
        assertTrue(visibleText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("实名认证中"));
    }

    /** Face check through the camera; returns whether the status screen says it passed. */
    private static boolean faceCheck(String mobile, int lowerGrey) {
        StubServer.User u = loggedIn(mobile, "小刚", "1");
        Activity a = openCenter();
        Activity upload = realName(a, "王刚", "440305199203154562");
        // mTvSave on the upload screen leads to the face route through a popup. Its confirm opens
        // the camera once permissions are granted.
        upload.findViewById(R.id.mTvSave).performClick();
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        grantCameraAndStorage();
        popup.getContentView().findViewById(R.id.mTvOk).performClick();
        Activity camera = follow(upload);

        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registers a front camera at id 0, so the camera screen finds one.
        ShadowCamera.addCameraInfo(0, front);
        DeviceCamera.scene = photo(lowerGrey);
        TextView shoot = camera.findViewById(R.id.mTvOk);
        shoot.performClick();
        // The button's text changing marks the shot as taken, and the second tap submits it.
        waitFor(() -> "确认识别".contentEquals(shoot.getText()));
        shoot.performClick();
        Activity status = follow(camera);
        assertEquals(FaceVerifyStatusActivity.class, status.getClass());
        boolean passed = ((TextView) status.findViewById(R.id.mTvResult)).getText().toString().equals("验证成功");
        // The result text must agree with the server's face_score: success exactly when the score
        // is 80 or more.
        assertEquals(passed, u.info.get("face_score").getAsInt() >= 80);
        return passed;
    }

    @Test
    public void clearFacePasses() {
        // Grey 30 under the light top passes, and a pass sets identity_status to 2.
        assertTrue(faceCheck("13600000002", 30));
        assertEquals("2", SERVER.userByMobile("13600000002").info.get("identity_status").getAsString());
    }

    @Test
    public void faintFaceFails() {
        // Grey 170 fails the check, and identity_status is never written.
        assertFalse(faceCheck("13600000003", 170));
        assertFalse(SERVER.userByMobile("13600000003").info.has("identity_status"));
    }

    @Test
    public void jobAfterRealName() throws IOException {
        StubServer.User u = loggedIn("13600000004", "小丽", "2");
        u.info.addProperty("identity_status", "1"); // approved by the review
        u.info.addProperty("education_id", 4);
        Activity a = openCenter();
        grantCameraAndStorage();

        a.findViewById(R.id.mLayoutJobAuth).performClick();
        Activity job = follow(a);
        ((EditText) job.findViewById(R.id.mEtJobName)).setText("星河科技");
        ((EditText) job.findViewById(R.id.mEtJob)).setText("互联网");
        // Saving is refused first for a missing picture, then for the empty second job field.
        job.findViewById(R.id.mTvSave).performClick();
        assertEquals("请上传图片", ShadowToast.getTextOfLatestToast());
        // Once the picture is uploaded, mLayoutIvUp is hidden.
        choose(job, R.id.mLayoutRight);
        waitFor(() -> job.findViewById(R.id.mLayoutIvUp).getVisibility() == View.GONE);
        job.findViewById(R.id.mTvSave).performClick();
        assertEquals("请填写职业", ShadowToast.getTextOfLatestToast());
        ((EditText) job.findViewById(R.id.mEtJob2)).setText("工程师");
        job.findViewById(R.id.mTvSave).performClick();
        waitFor(job::isFinishing);
        assertEquals("星河科技", u.info.getAsJsonObject("profession_review").get("company_name").getAsString());

        // Education is refused without a picture, then picked through the album entry of a popup,
        // and saved only with the agreement box ticked.
        a.findViewById(R.id.mLayoutEduAuth).performClick();
        Activity edu = follow(a);
        edu.findViewById(R.id.mTvSave).performClick();
        assertEquals("请上传学历", ShadowToast.getTextOfLatestToast());
        selectorPause();
        edu.findViewById(R.id.mLayoutImg).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.mTvAlbum).performClick();
        choosePicture(edu, photoFile("edu.jpg"));
        waitFor(() -> edu.findViewById(R.id.mIvImg).getVisibility() == View.VISIBLE);
        ((CheckBox) edu.findViewById(R.id.mCbAgree)).setChecked(true);
        edu.findViewById(R.id.mTvSave).performClick();
        waitFor(edu::isFinishing);
        assertEquals(1, u.info.getAsJsonArray("education_images").size());
        // Real name shows approved from identity_status 1, while education and job are both in
        // review.
        assertStatuses("已认证/认证中/认证中");
    }
}
