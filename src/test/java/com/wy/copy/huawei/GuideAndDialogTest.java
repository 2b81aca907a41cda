/*
 * Drives the welcome guide and the progress dialog under Robolectric. The first test checks that
 * the page dots and the pager follow each other both ways, and that on a first run the enter
 * button opens SplashActivity, records the first open and finishes the guide. The second checks
 * that a guide opened with first=no hides that button and still records and closes on pause or
 * Back. The last checks that the dialog animates its image only while shown.
 */
package com.wy.copy.huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GuideAndDialogTest {

    /**
     * Reads first_open from the "app" preferences in private mode (0); it stays false until the
     * guide writes it.
     */
    private static boolean firstOpenRecorded(WelcomeGuideActivity guide) {
        return guide.getSharedPreferences("app", 0).getBoolean("first_open", false);
    }

    @Test
    public void guideDotsFollowAndMoveThePagerAndEnterOpensTheSplash() {
        WelcomeGuideActivity guide = Robolectric.buildActivity(WelcomeGuideActivity.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_guide);
        ViewGroup dots = (ViewGroup) guide.findViewById(R.id.ll);
        // Three pages with one dot each; the enabled dot marks the current page, so on launch only
        // dot 0 is on.
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(dots.getChildAt(0).isEnabled());

        // Moving the pager must move the marker: dot 2 turns on and dot 0 off. Clicking dot 1 then
        // moves the pager back, which shows the link runs in both directions.
        pager.setCurrentItem(2);
        assertTrue(dots.getChildAt(2).isEnabled());
        assertFalse(dots.getChildAt(0).isEnabled());
        dots.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(dots.getChildAt(1).isEnabled());
        assertFalse(dots.getChildAt(2).isEnabled());

        View enter = guide.findViewById(R.id.btn_login);
        // Without the first extra the guide counts as a first run, so the enter button is shown.
        assertEquals(View.VISIBLE, enter.getVisibility());
        enter.performClick();
        assertEquals(SplashActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(firstOpenRecorded(guide));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void guideOpenedAgainHidesEnterAndPauseOrBackRecordsAndCloses() {
        // first=no is the extra that the main screen's guide button sends, as MainActivityTest
        // checks.
        Intent again = new Intent().putExtra("first", "no");
        ActivityController<WelcomeGuideActivity> controller = Robolectric.buildActivity(WelcomeGuideActivity.class, again).setup();
        WelcomeGuideActivity guide = controller.get();
        ((ViewPager) guide.findViewById(R.id.vp_guide)).setCurrentItem(2);
        // Even on the last page the enter button stays GONE on a repeat visit, and nothing is
        // recorded until the activity pauses.
        assertEquals(View.GONE, guide.findViewById(R.id.btn_login).getVisibility());
        assertFalse(firstOpenRecorded(guide));
        controller.pause();
        assertTrue(firstOpenRecorded(guide));
        assertTrue(guide.isFinishing());

        // A fresh instance tests the Back path on its own, since the first one is already
        // finishing.
        WelcomeGuideActivity second = Robolectric.buildActivity(WelcomeGuideActivity.class, again).setup().get();
        second.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(second.isFinishing());
    }

    @Test
    public void progressDialogTurnsItsImageWhileItShows() {
        // Built on the application context rather than an activity.
        ProgressAlertDialog dialog = new ProgressAlertDialog(RuntimeEnvironment.getApplication());
        dialog.show();
        View image = dialog.findViewById(R.id.refreshing_img);
        // show starts an animation on the image and dismiss clears it again, so getAnimation goes
        // from set to null.
        assertNotNull(image.getAnimation());
        dialog.dismiss();
        assertNull(image.getAnimation());
    }
}
