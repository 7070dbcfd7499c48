/*
 * Starts the main screen for a logged-in user and checks that its pager has four pages and that
 * the cached user data appears after the screen starts.
 */
package com.obnelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import androidx.viewpager2.widget.ViewPager2;

import com.obnelix.ui.main.MainActivity;
import com.obnelix.utils.CacheDataUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main screen and its tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainTest extends AppTestBase {

    @Test
    public void mainOpensWithFourTabs() {
        loggedIn("13900000001", "小明", "1");
        MainActivity main = startMain();
        ViewPager2 pager = main.findViewById(R.id.mViewPager);
        assertNotNull(pager);
        // The assertion uses the adapter's item count, which does not depend on how many pages
        // have been drawn.
        assertEquals(4, pager.getAdapter().getItemCount());
        waitFor(() -> CacheDataUtils.INSTANCE.getUserInfoData() != null); // the user's data, loaded on the first resume
    }
}
