/*
 * Checks the first start: the first AppRun.launch opens the four-page guide, and pressing go on
 * its last page starts MainActivity and finishes the guide; a second launch in the same test skips
 * the guide and goes straight to MainActivity.
 */
package com.welsanex.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.welsanex.app.AppRun;
import com.welsanex.app.main.activity.AppStartActivityGuide;
import com.welsanex.app.main.activity.MainActivity;
import com.welsanex.bloodGlucose.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstStartShowsTheGuideThenTheMainScreenAndALaterStartSkipsTheGuide() throws Exception {
        AppRun.backend();
        Activity guide = AppRun.launch();
        assertTrue(guide instanceof AppStartActivityGuide);
        ViewPager pager = guide.findViewById(R.id.viewPager);
        assertEquals(4, pager.getAdapter().getCount());
        // Index 3 is the last of the four pages, where the go button is pressed.
        pager.setCurrentItem(3);
        guide.findViewById(R.id.goButton).performClick();
        assertTrue(AppRun.follow(guide) instanceof MainActivity);
        assertTrue(guide.isFinishing());

        assertTrue(AppRun.launch() instanceof MainActivity);
    }
}
