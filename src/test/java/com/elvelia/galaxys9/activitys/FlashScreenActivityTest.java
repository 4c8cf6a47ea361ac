/*
 * Tests the splash screen, which finishes after a delay and starts PermissionActivity until the
 * "request_permisson" preference is true, and MainActivity after that. nextAfterSplash checks that
 * nothing starts before the delay and that the activity finishes after it, then returns the intent
 * it started. The back test shows that leaving during the delay starts nothing.
 */
package com.elvelia.galaxys9.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.elvelia.galaxys9.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FlashScreenActivityTest {

    private Intent nextAfterSplash() {
        // The splash waits 1200 ms; a frame of room on each side keeps layout passes from tipping it.
        FlashScreenActivity activity = Robolectric.buildActivity(FlashScreenActivity.class).setup().get();
        // At 1000 ms the delay has not passed, so nothing is started and the activity is still
        // open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        // By 1400 ms in all, the delay has passed and the next screen has been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void opensPermissionOnFirstRunAndMainOncePermissionsRequested() {
        assertEquals(PermissionActivity.class.getName(), nextAfterSplash().getComponent().getClassName());
        // Writing the flag to the same preferences file the app reads marks permissions as already
        // requested.
        RuntimeEnvironment.getApplication().getSharedPreferences("pre_S8Lockscreen", 0).edit()
                .putBoolean("request_permisson", true).commit();
        assertEquals(MainActivity.class.getName(), nextAfterSplash().getComponent().getClassName());
    }

    @Test
    public void backDuringTheDelayOpensNothing() {
        ActivityController<FlashScreenActivity> controller = Robolectric.buildActivity(FlashScreenActivity.class).setup();
        controller.get().onBackPressed();
        // Back is followed by a full teardown before any time passes, so the delayed start must
        // not fire afterwards.
        controller.pause().stop().destroy();
        // 1400 ms runs past the delay by the same margin nextAfterSplash uses.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
