/*
 * Robolectric tests of LockScreenService. They check that the keyguard is disabled and the screen
 * receiver registered only when "enable_lock" is set, and that both are undone when the service
 * stops. A screen-off locks only after the "time_lock" delay, a screen-on or a ringing call stops
 * it, and a boot broadcast locks only when the lock is enabled. A lock counts as started when the
 * shadow application has queued a GeneralService start and a ControlLockMainActivity start with
 * FLAG_ACTIVITY_NEW_TASK. Those queues are consumed as they are read, so each check sees only what
 * was started since the last one.
 */
package com.elvelia.galaxys9.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.elvelia.galaxys9.activitys.ControlLockMainActivity;
import com.elvelia.galaxys9.reservices.CatchOnOffScreen;
import com.google.common.collect.Iterables;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.util.ReflectionHelpers;

/** LockScreenService and the CatchOnOffScreen receiver it registers. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("pre_S8Lockscreen", Context.MODE_PRIVATE);

    @Test
    public void watchesTheScreenAndDisablesKeyguardOnlyWithEnableLock() {
        // Without "enable_lock", a full create and destroy must leave the keyguard enabled and no
        // screen receiver registered.
        Robolectric.buildService(LockScreenService.class).create().destroy();
        assertTrue(keyguardEnabled());
        assertEquals(0, screenReceivers());

        prefs.edit().putBoolean("enable_lock", true).commit();
        LockScreenService service = Robolectric.buildService(LockScreenService.class).create().get();
        assertFalse(keyguardEnabled());
        assertEquals(1, screenReceivers());
        // onFinish stops the watch; destroy after it still gives the keyguard back.
        LockScreenService.getInstance().onFinish();
        assertEquals(0, screenReceivers());
        // onDestroy is called directly on the same instance, after onFinish has already removed
        // the receiver.
        service.onDestroy();
        assertTrue(keyguardEnabled());
    }

    @Test
    public void screenOffLocksAfterTimeLockAndScreenOnCancels() {
        // With "time_lock" 5, a screen-off followed by 3000 ms and then a screen-on starts
        // nothing. A second screen-off starts nothing after 4500 ms but does start the lock after
        // another 1000 ms, so the delay is taken to be between 4.5 and 5.5 seconds. The "preview"
        // flag set here is expected to be false afterwards.
        prefs.edit().putBoolean("enable_lock", true).putInt("time_lock", 5).putBoolean("preview", true).commit();
        Robolectric.buildService(LockScreenService.class).create();
        screen(Intent.ACTION_SCREEN_OFF, 3000);
        screen(Intent.ACTION_SCREEN_ON, 10000);
        assertNothingStarted();
        assertFalse(prefs.getBoolean("preview", true));

        screen(Intent.ACTION_SCREEN_OFF, 4500);
        assertNothingStarted();
        idle(1000);
        assertLockStarted();
        // One call-state listener, however many screen broadcasts came.
        assertEquals(1, Iterables.size((Iterable<?>) ReflectionHelpers.callInstanceMethod(shadowOf(app.getSystemService(TelephonyManager.class)),
                "getListenersForFlags", ReflectionHelpers.ClassParameter.from(int.class, PhoneStateListener.LISTEN_CALL_STATE))));
    }

    @Test
    public void noLockWhileACallRings() {
        prefs.edit().putBoolean("enable_lock", true).commit();
        Robolectric.buildService(LockScreenService.class).create();
        // The call state is set before the screen turns off; 2000 ms later still nothing has
        // started.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        screen(Intent.ACTION_SCREEN_OFF, 2000);
        assertNothingStarted();
    }

    @Test
    public void bootLocksOnlyWhileTheLockIsOn() {
        // No service is created in this test, so the boot broadcast can only reach a receiver
        // declared in the manifest, which Robolectric delivers to.
        screen(Intent.ACTION_BOOT_COMPLETED, 100);
        assertNothingStarted();
        prefs.edit().putBoolean("enable_lock", true).commit();
        screen(Intent.ACTION_BOOT_COMPLETED, 100);
        assertLockStarted();
    }

    private void screen(String action, long ms) {
        app.sendBroadcast(new Intent(action));
        idle(ms);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void assertNothingStarted() {
        // getNextStartedService and getNextStartedActivity remove what they return from the queue,
        // so null means nothing was started since the last read.
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private void assertLockStarted() {
        assertEquals(GeneralService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(ControlLockMainActivity.class.getName(), lock.getComponent().getClassName());
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from outside any
        // activity.
        assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    private boolean keyguardEnabled() {
        // The state is read through a new lock with its own tag, so the test relies on the shadow
        // reporting the state that the service's lock left.
        KeyguardManager.KeyguardLock lock = app.getSystemService(KeyguardManager.class).newKeyguardLock("t");
        return ((ShadowKeyguardManager.ShadowKeyguardLock) Shadow.extract(lock)).isEnabled();
    }

    private int screenReceivers() {
        int n = 0;
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            // Only CatchOnOffScreen receivers whose filter has both screen actions are counted, so
            // other receivers the service registers do not change the count.
            if (w.broadcastReceiver instanceof CatchOnOffScreen && w.intentFilter.hasAction(Intent.ACTION_SCREEN_OFF)
                    && w.intentFilter.hasAction(Intent.ACTION_SCREEN_ON)) {
                n++;
            }
        }
        return n;
    }
}
