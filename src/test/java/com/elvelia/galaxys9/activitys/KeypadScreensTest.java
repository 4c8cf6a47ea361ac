/*
 * Tests the passcode screens against the shared "pre_S8Lockscreen" preferences.
 * SetKeyPadSettingActivity takes a code and its type and hands them to CheckKeyPadActivity, which
 * asks for the code again and saves it. CheckKeyPadActivity also checks a saved code before
 * running the action its intent flag names. ChangesKeyPadActivity checks the old code before a new
 * setup starts. The helpers press ANumber keys found by walking the view tree, or type custom
 * codes into the text field, so each step runs through the screens' own click handling.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elvelia.galaxys9.MainActivity;
import com.elvelia.galaxys9.R;
import com.elvelia.galaxys9.customview.ANumber;
import com.elvelia.galaxys9.services.LockScreenService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KeypadScreensTest {
    /**
     * Every screen shows this toast after a wrong entry.
     */
    private static final String WRONG = "Wrong passcode, input again";
    /**
     * This is the same file and mode the screens use, so tests seed and read it directly.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("pre_S8Lockscreen", Context.MODE_PRIVATE);

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * A depth-first search finds an ANumber whose number matches key and returns the click's
     * result; a key whose click is not handled counts as not found, and the search goes on to the
     * next child.
     */
    private static boolean press(View v, String key) {
        if (v instanceof ANumber && ((ANumber) v).getNumber().equals(key)) {
            return v.performClick();
        }
        // The instanceof check in the loop condition skips the loop for views that are not groups.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (press(((ViewGroup) v).getChildAt(i), key)) {
                return true;
            }
        }
        return false;
    }

    /** Custom codes are typed into the text field and sent with Done; fixed-length ones go through the keys. */
    private static void enter(Activity a, String code) {
        EditText edt = a.findViewById(R.id.edtPass);
        // Only custom code types show the text field, and Done submits it.
        if (edt.getVisibility() == View.VISIBLE) {
            edt.setText(code);
            a.findViewById(R.id.tvDone).performClick();
            return;
        }
        for (char c : code.toCharArray()) {
            // Every character must find a key; a code like "abc" would fail here if the text field
            // were hidden.
            assertTrue(press(a.getWindow().getDecorView(), String.valueOf(c)));
        }
    }

    /** Picks a type in SetKeyPadSettingActivity's option dialog (none keeps six digits), enters a code. */
    private static Intent setUp(Intent intent, int option, String code) {
        // The intent is null for a fresh setup, or the one ChangesKeyPadActivity started during a
        // change.
        SetKeyPadSettingActivity a = start(SetKeyPadSettingActivity.class, intent);
        if (option != 0) {
            a.findViewById(R.id.tvPasscodeOptions).performClick();
            // option is the id of a view inside the options dialog, not an index.
            ShadowDialog.getLatestDialog().findViewById(option).performClick();
        }
        enter(a, code);
        assertTrue(a.isFinishing());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CheckKeyPadActivity.class.getName(), next.getComponent().getClassName());
        // The entered code reaches the confirmation screen only through the pass_code extra.
        assertEquals(code, next.getStringExtra("pass_code"));
        return next;
    }

    @Test
    public void setupConfirmsAndSavesEachCodeType() {
        // Each row holds the dialog option id (0 keeps the default six digits), the expected type
        // name and the code.
        Object[][] cases = {{0, "digit_6", "123456"}, {R.id.tv4DigitNumeric, "digit_4", "1234"},
                {R.id.tvCustomNumeric, "numeric", "1234567"}, {R.id.tvCustomAlpha, "alphanumeric", "abc"}};
        for (Object[] c : cases) {
            // pattern_lock is set before each row, so the last assert shows that saving a passcode
            // turns it off.
            prefs.edit().putBoolean("pattern_lock", true).commit();
            Intent next = setUp(null, (Integer) c[0], (String) c[2]);
            assertEquals(c[1], next.getStringExtra("name_type_passcode"));
            CheckKeyPadActivity check = start(CheckKeyPadActivity.class, next);
            // Typing the same code again confirms it and saves the code and its type.
            enter(check, (String) c[2]);
            assertTrue(check.isFinishing());
            assertEquals(c[2], prefs.getString("pass_save", null));
            assertEquals(c[1], prefs.getString("type_pass_save", null));
            assertTrue(prefs.getBoolean("enable_keypad", false));
            assertTrue(prefs.getBoolean("enable_pass", false));
            assertFalse(prefs.getBoolean("pattern_lock", true));
        }
    }

    @Test
    public void setupAsksAgainAfterAWrongConfirmationOrBlankInput() {
        CheckKeyPadActivity check = start(CheckKeyPadActivity.class, setUp(null, R.id.tv4DigitNumeric, "1234"));
        // A mismatch toasts, keeps the screen open and saves nothing; the right code afterwards
        // saves.
        enter(check, "1235");
        assertEquals(WRONG, ShadowToast.getTextOfLatestToast());
        assertFalse(check.isFinishing());
        assertFalse(prefs.contains("pass_save"));
        enter(check, "1234");
        assertEquals("1234", prefs.getString("pass_save", null));

        // A custom alphanumeric setup submitted with a blank field toasts and stays open.
        SetKeyPadSettingActivity a = start(SetKeyPadSettingActivity.class, null);
        a.findViewById(R.id.tvPasscodeOptions).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCustomAlpha).performClick();
        a.findViewById(R.id.tvDone).performClick();
        assertEquals("Input passcode", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void setKeyPadActivityHandsItsCodeToThePatternCheck() {
        // The default six-digit setup here goes to CheckPasscodeActivity with its code and type.
        SetKeyPadActivity a = start(SetKeyPadActivity.class, null);
        enter(a, "012345");
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CheckPasscodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("012345", next.getStringExtra("pass_code"));
        assertEquals("digit_6", next.getStringExtra("name_type_passcode"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void checkKeyPadRunsEachFlagsActionAfterAMatch() {
        String[][] codes = {{"digit_4", "1234"}, {"digit_6", "123456"}, {"numeric", "98765"}, {"alphanumeric", "abc"}};
        for (String[] c : codes) {
            // Each flag names what CheckKeyPadActivity does once the entered code matches.
            for (String flag : new String[]{"isDisablePass", "enable_lock", "isDisableLock", "checkKeyPadToSetPattern"}) {
                String what = c[0] + " " + flag;
                // The preferences are reset for each pair so writes from one run cannot leak into
                // the next.
                prefs.edit().clear().putBoolean("enable_lock", true).putBoolean("enable_pass", true)
                        .putString("type_pass_save", c[0]).putString("pass_save", c[1]).commit();
                CheckKeyPadActivity a = start(CheckKeyPadActivity.class, new Intent().putExtra(flag, true));
                enter(a, c[1]);
                assertTrue(what, a.isFinishing());
                // enable_lock and isDisableLock both turn the lock off and stop LockScreenService.
                boolean lockOff = flag.equals("enable_lock") || flag.equals("isDisableLock");
                // Only checkKeyPadToSetPattern keeps enable_pass true; the other three flags turn
                // the passcode off.
                assertEquals(what, flag.startsWith("check"), prefs.getBoolean("enable_pass", true));
                assertEquals(what, !lockOff, prefs.getBoolean("enable_lock", false));
                Intent stopped = shadowOf(a).getNextStoppedService();
                assertEquals(what, lockOff ? LockScreenService.class.getName() : null,
                        stopped == null ? null : stopped.getComponent().getClassName());
                // Only checkKeyPadToSetPattern goes on to SetKeypadForS8.
                Intent next = shadowOf(a).getNextStartedActivity();
                assertEquals(what, flag.startsWith("check") ? SetKeypadForS8.class.getName() : null,
                        next == null ? null : next.getComponent().getClassName());
                // The saved code is kept whichever flag ran.
                assertEquals(c[1], prefs.getString("pass_save", null));
            }
        }
    }

    @Test
    public void checkKeyPadRefusesAWrongCodeAndDefaultsToAnEmptyFourDigitCode() {
        prefs.edit().putBoolean("enable_pass", true).putString("type_pass_save", "digit_6")
                .putString("pass_save", "123456").commit();
        CheckKeyPadActivity a = start(CheckKeyPadActivity.class, new Intent().putExtra("isDisablePass", true));
        // The code differs in its last digit, so the screen refuses it and the passcode stays
        // enabled.
        enter(a, "123457");
        assertEquals(WRONG, ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertTrue(prefs.getBoolean("enable_pass", false));

        prefs.edit().clear().putBoolean("enable_pass", true).commit();
        a = start(CheckKeyPadActivity.class, new Intent().putExtra("isDisablePass", true));
        // With no saved type the screen shows four dots, so the fifth is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.imgPass5).getVisibility());
        // No code is saved, so even 1234 does not match and the screen stays open.
        enter(a, "1234");
        assertFalse(a.isFinishing());
        assertTrue(prefs.getBoolean("enable_pass", false));
    }

    @Test
    public void changeRowVerifiesTheSavedCodeThenSavesANewOne() {
        prefs.edit().putBoolean("enable_lock", true).putBoolean("enable_pass", true)
                .putString("type_pass_save", "digit_4").putString("pass_save", "1234").commit();
        MainActivity main = start(MainActivity.class, null);
        shadowOf(main).clearNextStartedActivities(); // its permission request
        // The change row opens ChangesKeyPadActivity.
        main.findViewById(R.id.rltChangePass).performClick();
        Intent change = shadowOf(main).getNextStartedActivity();
        assertEquals(ChangesKeyPadActivity.class.getName(), change.getComponent().getClassName());

        // The same intent starts a fresh activity for the wrong attempt and again for the right
        // one.
        ChangesKeyPadActivity wrong = start(ChangesKeyPadActivity.class, change);
        enter(wrong, "4321");
        assertEquals(WRONG, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(wrong).getNextStartedActivity());

        ChangesKeyPadActivity check = start(ChangesKeyPadActivity.class, change);
        enter(check, "1234");
        Intent next = shadowOf(check).getNextStartedActivity();
        // A match opens the setup screen but leaves the saved code as it was until a new one is
        // confirmed.
        assertEquals(SetKeyPadSettingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1234", prefs.getString("pass_save", null));

        // Passing the change intent into setUp repeats the change flow, and confirming 5678
        // replaces the code while keeping its type.
        enter(start(CheckKeyPadActivity.class, setUp(next, R.id.tv4DigitNumeric, "5678")), "5678");
        assertEquals("5678", prefs.getString("pass_save", null));
        assertEquals("digit_4", prefs.getString("type_pass_save", null));
    }
}
