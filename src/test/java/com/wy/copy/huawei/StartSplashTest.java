/*
 * The licence callback arrives during setup(), so the splash must already be finishing when setup
 * returns.
 */
package com.wy.copy.huawei;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * Starts the app the way the launcher does: SplashActivity runs its licence check, which the
 * stand-in refuses, and closes without opening another screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartSplashTest {

    @Test
    public void splashClosesWhenTheLicenceCheckRefuses() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // getNextStartedActivity gives null when nothing was started. The result is printed before
        // the assertions, so it shows even when they fail.
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        System.out.println("SplashActivity " + (splash.isFinishing() ? "finished" : "stayed open")
                + " after the licence check refused; screen opened next: " + next);
        assertTrue(splash.isFinishing());
        assertNull(next);
    }
}
