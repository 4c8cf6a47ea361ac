/*
 * Drives the pattern screens end to end under Robolectric. SetKeypadForS8 records a pattern only
 * after it has been drawn twice the same way. CheckPasscodeActivity compares a drawing with the
 * saved one and then acts on the boolean extra it was started with. ChangesPassActivity guards the
 * path from MainActivity's change row to a new setup. Every test works through the shared
 * preference file the screens read and write: it seeds the file before an activity starts and
 * reads the results after a tap on Continue or Check. Patterns are strings of dot indices passed
 * to draw, so "0124" is the top row from left to right followed by the centre dot.
 */
package com.elvelia.galaxys9.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;

import com.elvelia.galaxys9.MainActivity;
import com.elvelia.galaxys9.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PatternScreensTest {
    /**
     * The same preference file the screens use. Robolectric gives each test a fresh application,
     * so the file starts empty unless a test writes to it first.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("pre_S8Lockscreen", Context.MODE_PRIVATE);

    /** Drags a finger over the given dots (row * 3 + column) of the 300x300 pattern view. */
    private static void draw(Activity a, String dots) {
        View v = a.findViewById(R.id.pattern_lock_view);
        // Gives the view a 300x300 size without a real layout pass, so each dot cell is 100 pixels
        // square with its centre 50 pixels in.
        v.layout(0, 0, 300, 300);
        int n = dots.length();
        // Runs n + 1 steps. Step 0 presses on the first dot, steps 1 to n - 1 move to the later
        // dots, and step n lifts on the last dot again because Math.min holds the index at n - 1.
        // For "0124" that is a down at (50, 50), moves to (150, 50), (250, 50) and (150, 150), and
        // an up at (150, 150). dots must be non-empty, since charAt(-1) throws when n is 0.
        for (int i = 0; i <= n; i++) {
            int d = dots.charAt(Math.min(i, n - 1)) - '0';
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == n ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Digit 5 becomes x = 5 % 3 * 100 + 50 = 250 and y = 5 / 3 * 100 + 50 = 150, which is
            // the centre of the middle row's right dot.
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, d % 3 * 100 + 50, d / 3 * 100 + 50, 0));
        }
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views and click listeners exist before a test touches them. Screens that need no extras
        // get a null intent.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    @Test
    public void setupSavesAPatternDrawnTwice() {
        // Seeded as true so that the false read at the end shows the setup screen turned keypad
        // mode off.
        prefs.edit().putBoolean("enable_keypad", true).commit();
        SetKeypadForS8 a = start(SetKeypadForS8.class, null);
        draw(a, "0124");
        // The first Continue only keeps the drawing and asks for it again; nothing is saved yet.
        tap(a, R.id.tvContinues);
        assertEquals("Draw the pattern again to confirm", ShadowToast.getTextOfLatestToast());
        draw(a, "0124");
        tap(a, R.id.tvContinues);
        // The confirming Continue saves the digits as the pattern, switches the password on in
        // pattern mode and closes the screen.
        assertEquals("0124", prefs.getString("pass_save", null));
        assertTrue(prefs.getBoolean("enable_pass", false));
        assertTrue(prefs.getBoolean("pattern_lock", false));
        assertFalse(prefs.getBoolean("enable_keypad", true));
        assertTrue(a.isFinishing());
    }

    @Test
    public void setupRejectsAMismatchAndAnEmptyDrawing() {
        SetKeypadForS8 a = start(SetKeypadForS8.class, null);
        // Continue with nothing drawn only shows a toast and leaves the screen waiting.
        tap(a, R.id.tvContinues);
        assertEquals("Draw your pass", ShadowToast.getTextOfLatestToast());
        draw(a, "0124");
        tap(a, R.id.tvContinues);
        draw(a, "0125");
        tap(a, R.id.tvContinues);
        // A second drawing whose last dot differs shows the wrong label and writes nothing.
        assertEquals(View.VISIBLE, a.findViewById(R.id.tvWrong).getVisibility());
        assertFalse(prefs.contains("pass_save"));
        // Draw again forgets the unconfirmed drawing, so Continue needs a new one.
        tap(a, R.id.tvDrawAgain);
        tap(a, R.id.tvContinues);
        assertEquals("Draw your pass", ShadowToast.getTextOfLatestToast());
        draw(a, "0124");
        tap(a, R.id.tvContinues);
        assertEquals("0124", prefs.getString("pass_save", null));
        assertTrue(a.isFinishing());
    }

    @Test
    public void checkPasscodeRunsEachFlagsActionAfterAMatch() {
        // Each pass uses one extra flag. The preferences are cleared and reseeded first so nothing
        // carries over from the previous flag. enable_lock starts true for every flag except
        // enable_lock itself, where it starts false so the test can see it switched on.
        for (String flag : new String[]{"isDisablePass", "isDisableLock", "checkPatternToSetKeyPass", "enable_lock"}) {
            prefs.edit().clear().putBoolean("enable_lock", !flag.equals("enable_lock")).putBoolean("enable_pass", true)
                    .putBoolean("pattern_lock", true).putString("pass_save", "0124").commit();
            CheckPasscodeActivity a = start(CheckPasscodeActivity.class, new Intent().putExtra(flag, true));
            draw(a, "0124");
            tap(a, R.id.tvCheckPass);
            assertTrue(flag, a.isFinishing());
            // Expected results per flag: both isDisable flags turn enable_pass off, only
            // isDisableLock turns enable_lock off, and only checkPatternToSetKeyPass starts
            // SetKeyPadSettingActivity. The flag is the assertion message, so a failure names its
            // pass.
            assertEquals(flag, !flag.startsWith("isDisable"), prefs.getBoolean("enable_pass", true));
            assertEquals(flag, !flag.equals("isDisableLock"), prefs.getBoolean("enable_lock", false));
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(flag, flag.startsWith("check") ? SetKeyPadSettingActivity.class.getName() : null,
                    next == null ? null : next.getComponent().getClassName());
            // enable_lock turns the lock on after the match and keeps the pattern as it was.
            assertEquals("0124", prefs.getString("pass_save", null));
            assertTrue(prefs.getBoolean("pattern_lock", false));
        }
    }

    @Test
    public void checkPasscodeRefusesAWrongOrMissingPattern() {
        prefs.edit().putBoolean("enable_pass", true).putString("pass_save", "0124").commit();
        CheckPasscodeActivity a = start(CheckPasscodeActivity.class, new Intent().putExtra("isDisablePass", true));
        // Checking before any drawing gives the same toast as the setup screen.
        tap(a, R.id.tvCheckPass);
        assertEquals("Draw your pass", ShadowToast.getTextOfLatestToast());
        draw(a, "0125");
        tap(a, R.id.tvCheckPass);
        // A wrong drawing shows the label but leaves the password on and the screen open, so
        // isDisablePass acts only after a match.
        assertEquals(View.VISIBLE, a.findViewById(R.id.tvWrong).getVisibility());
        assertTrue(prefs.getBoolean("enable_pass", false));
        assertFalse(a.isFinishing());
    }

    @Test
    public void changeRowVerifiesTheSavedPatternThenSavesANewOne() {
        prefs.edit().putBoolean("enable_lock", true).putBoolean("enable_pass", true)
                .putBoolean("pattern_lock", true).putString("pass_save", "0124").commit();
        MainActivity main = start(MainActivity.class, null);
        shadowOf(main).clearNextStartedActivities(); // its permission request
        // The change row starts ChangesPassActivity. Its intent is reused below for two fresh
        // instances, so the wrong and right attempts share no screen state.
        tap(main, R.id.rltChangePass);
        Intent change = shadowOf(main).getNextStartedActivity();
        assertEquals(ChangesPassActivity.class.getName(), change.getComponent().getClassName());

        ChangesPassActivity wrong = start(ChangesPassActivity.class, change);
        draw(wrong, "0125");
        tap(wrong, R.id.tvCheckPass);
        // A mismatch starts nothing and keeps the screen open.
        assertNull(shadowOf(wrong).getNextStartedActivity());
        assertFalse(wrong.isFinishing());

        ChangesPassActivity check = start(ChangesPassActivity.class, change);
        draw(check, "0124");
        tap(check, R.id.tvCheckPass);
        // A match forwards to SetKeypadForS8 while the old pattern is still saved; the new one is
        // written only by the setup screen.
        Intent next = shadowOf(check).getNextStartedActivity();
        assertEquals(SetKeypadForS8.class.getName(), next.getComponent().getClassName());
        assertEquals("0124", prefs.getString("pass_save", null));

        SetKeypadForS8 set = start(SetKeypadForS8.class, next);
        // The loop draws the new pattern once and then again to confirm it, as the setup screen
        // requires.
        for (int i = 0; i < 2; i++) {
            draw(set, "2468");
            tap(set, R.id.tvContinues);
        }
        assertEquals("2468", prefs.getString("pass_save", null));
        assertTrue(prefs.getBoolean("pattern_lock", false));
    }
}
