/*
 * Checks how the main screen's lock, password, radio and change rows route according to the saved
 * flags. Each test writes the four flags, taps a row and asserts which screen, service or toast
 * follows. Each Robolectric test starts with a fresh application, so preferences begin empty and
 * every flag reads false until flags writes it.
 */
package com.elvelia.galaxys9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.elvelia.galaxys9.activitys.CheckKeyPadActivity;
import com.elvelia.galaxys9.activitys.CheckPasscodeActivity;
import com.elvelia.galaxys9.activitys.SetKeyPadSettingActivity;
import com.elvelia.galaxys9.activitys.SetKeypadForS8;
import com.elvelia.galaxys9.services.LockScreenService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LockAndPasswordRowsTest {
    /**
     * The same preferences file the main screen reads, so flags written here decide what the next
     * tap does.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("pre_S8Lockscreen", Context.MODE_PRIVATE);
    private MainActivity main;

    @Before
    public void setUp() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clearNextStartedActivities(); // its permission request
    }

    /** Saves the flags lock, password, pattern and keypad, in that order. */
    private void flags(boolean lock, boolean pass, boolean pattern, boolean keypad) {
        prefs.edit().putBoolean("enable_lock", lock).putBoolean("enable_pass", pass)
                .putBoolean("pattern_lock", pattern).putBoolean("enable_keypad", keypad).commit();
    }

    /** Taps a view of the main screen; returns the activity it starts, or null. */
    private Intent tap(int id) {
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Asserts the target class and, when a flag name is given, that this extra is true; a null
     * name skips the extra check.
     */
    private static void assertOpens(Class<?> type, String flag, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        if (flag != null) {
            assertTrue(flag, intent.getBooleanExtra(flag, false));
        }
    }

    @Test
    public void lockRowTurnsTheLockOnAndOff() {
        // Without the overlay grant the tap opens the system overlay settings for this package and
        // starts no service, yet enable_lock is already saved as true.
        Intent overlay = tap(R.id.lnlSetLockscreen);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        assertEquals("package:com.elvelia.galaxys9", overlay.getDataString());
        assertNull(shadowOf(main).getNextStartedService());
        assertTrue(prefs.getBoolean("enable_lock", false));

        // With all flags off and the grant given, the next tap starts LockScreenService and opens
        // no screen.
        flags(false, false, false, false);
        ShadowSettings.setCanDrawOverlays(true);
        assertNull(tap(R.id.lnlSetLockscreen));
        assertEquals(LockScreenService.class.getName(),
                shadowOf(main).getNextStartedService().getComponent().getClassName());
        assertTrue(prefs.getBoolean("enable_lock", false));

        // A second tap with the lock on stops the same service and saves false.
        assertNull(tap(R.id.lnlSetLockscreen));
        assertEquals(LockScreenService.class.getName(),
                shadowOf(main).getNextStoppedService().getComponent().getClassName());
        assertFalse(prefs.getBoolean("enable_lock", true));
    }

    @Test
    public void lockRowWithAPasswordAsksForItBeforeTurningOff() {
        // With a password of either type, turning the lock off first opens the check screen for
        // the saved type.
        flags(true, true, true, false);
        assertOpens(CheckPasscodeActivity.class, "isDisableLock", tap(R.id.lnlSetLockscreen));
        flags(true, true, false, true);
        assertOpens(CheckKeyPadActivity.class, "isDisableLock", tap(R.id.lnlSetLockscreen));
        // Neither tap stops the service or clears the flag.
        assertNull(shadowOf(main).getNextStoppedService());
        assertTrue(prefs.getBoolean("enable_lock", false));
    }

    @Test
    public void passwordRowRoutesByPrefs() {
        // Defaults have the lock off, so the row only shows a toast.
        assertNull(tap(R.id.rltSetPin));
        assertEquals("Enable S9 Lockscreen!", ShadowToast.getTextOfLatestToast());
        flags(true, true, true, false);
        assertOpens(CheckPasscodeActivity.class, "isDisablePass", tap(R.id.rltSetPin));
        flags(true, true, false, true);
        assertOpens(CheckKeyPadActivity.class, "isDisablePass", tap(R.id.rltSetPin));
        // With the password off, the keypad flag sends the row to SetKeyPadSettingActivity, and
        // with no flag at all it goes to SetKeypadForS8.
        flags(true, false, false, true);
        assertOpens(SetKeyPadSettingActivity.class, null, tap(R.id.rltSetPin));
        flags(true, false, false, false);
        assertOpens(SetKeypadForS8.class, null, tap(R.id.rltSetPin));
    }

    @Test
    public void patternAndPinRadiosRouteByPrefs() {
        // Lock off blocks both radios. With a saved keypad, the pattern radio asks for the keypad
        // code first, while the pin radio does nothing.
        flags(false, true, false, true);
        assertNull(tap(R.id.imgRdoPatternLock));
        flags(true, true, false, true);
        assertOpens(CheckKeyPadActivity.class, "checkKeyPadToSetPattern", tap(R.id.imgRdoPatternLock));
        assertNull(tap(R.id.imgRdoPinLock)); // already the keypad
        // With a saved pattern the roles swap: the pattern radio does nothing and the pin radio
        // asks for the pattern.
        flags(true, true, true, false);
        assertNull(tap(R.id.imgRdoPatternLock)); // already the pattern
        assertOpens(CheckPasscodeActivity.class, "checkPatternToSetKeyPass", tap(R.id.imgRdoPinLock));
        // Password on but no saved type: the radios open setup screens directly, with no check.
        flags(true, true, false, false);
        assertOpens(SetKeypadForS8.class, null, tap(R.id.imgRdoPatternLock));
        assertOpens(SetKeyPadSettingActivity.class, null, tap(R.id.imgRdoPinLock));
        flags(true, false, false, false);
        assertNull(tap(R.id.imgRdoPatternLock)); // no password: nothing to check or set
        assertNull(tap(R.id.imgRdoPinLock));
    }

    @Test
    public void changeRowNeedsAPassword() {
        // With all flags false the change row only shows a toast and starts nothing.
        assertNull(tap(R.id.rltChangePass));
        assertEquals("Enable pass!", ShadowToast.getTextOfLatestToast());
    }
}
