/*
 * Checks the start screen's consent dialog and its routing with Robolectric, reading the agreement
 * flag and the token through CacheDataUtils. Each test starts StartActivity, idles the looper,
 * then inspects the latest dialog and the next started activity. Tests of later starts set the
 * agreement flag, and optionally a token, before starting.
 */
package com.obnelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;

import com.obnelix.ui.account.AccountNewActivity;
import com.obnelix.ui.main.MainActivity;
import com.obnelix.ui.start.StartActivity;
import com.obnelix.utils.CacheDataUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The first start asks for consent; later starts go to log-in, or to the main screen with a token. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    @Test
    public void firstRunAgreementThenLogin() {
        StartActivity start = start(StartActivity.class);
        // Every test here idles the same 1600 ms of looper time before it looks for the dialog or
        // the next screen.
        idleFor(1600);
        Dialog agree = ShadowDialog.getLatestDialog();
        assertTrue(agree.isShowing());
        // The first tap with the box unticked must leave the dialog up and the flag unset.
        agree.findViewById(R.id.mTvOk).performClick();
        assertTrue("needs the box ticked first", agree.isShowing());
        assertFalse(CacheDataUtils.INSTANCE.isUserAgree());

        ((CheckBox) agree.findViewById(R.id.mCbAgree)).setChecked(true);
        agree.findViewById(R.id.mTvOk).performClick();
        assertTrue(CacheDataUtils.INSTANCE.isUserAgree());
        // Accepting routes to the log-in screen and finishes the start screen.
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(AccountNewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void decliningClosesTheApp() {
        StartActivity start = start(StartActivity.class);
        idleFor(1600);
        ShadowDialog.getLatestDialog().findViewById(R.id.mTvNo).performClick();
        assertTrue(start.isFinishing());
        // Declining finishes the start screen, starts nothing and leaves consent unrecorded.
        assertNull(shadowOf(start).getNextStartedActivity());
        assertFalse(CacheDataUtils.INSTANCE.isUserAgree());
    }

    @Test
    public void laterStartGoesToLoginWithoutToken() {
        CacheDataUtils.INSTANCE.setUserAgree(true);
        StartActivity start = start(StartActivity.class);
        idleFor(1600);
        // With consent already stored, no dialog appears.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(AccountNewActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterStartWithTokenOpensMain() {
        CacheDataUtils.INSTANCE.setUserAgree(true);
        // With a stored token the start goes to MainActivity instead of the log-in screen.
        CacheDataUtils.INSTANCE.setToken("stored");
        StartActivity start = start(StartActivity.class);
        idleFor(1600);
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }
}
