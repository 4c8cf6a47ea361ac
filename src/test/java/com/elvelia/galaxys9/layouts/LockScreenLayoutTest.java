/*
 * Drives the lock page that GeneralService puts in its overlay window, using OverlayTouches
 * helpers on the overlay's root view. Each test seeds the preference file, starts the service and
 * shows the lock. It then reads results from view visibility, view text and viewservice_running,
 * which reads Yes while locked and No once unlocked. The tests cover the clock, the slide text,
 * the pattern pad, the three keypad kinds and the emergency and camera shortcuts. The keypad kinds
 * are four digits, the six-digit default and a free numeric code. The default time zone and the
 * static references kept by the service and layout are reset after each test.
 */
package com.elvelia.galaxys9.layouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.elvelia.galaxys9.OverlayTouches.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvelia.galaxys9.R;
import com.elvelia.galaxys9.activitys.ControlLockMainActivity;
import com.elvelia.galaxys9.activitys.ControlSmartActivity;
import com.elvelia.galaxys9.services.GeneralService;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The LockScreenLayout page of GeneralService's overlay, driven by touches on the overlay. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenLayoutTest {
    /**
     * Key ids indexed by digit, so KEYS[c - '0'] turns '7' into the number7 button.
     */
    private static final int[] KEYS = {R.id.btn_layout_passcode_number0, R.id.btn_layout_passcode_number1,
            R.id.btn_layout_passcode_number2, R.id.btn_layout_passcode_number3, R.id.btn_layout_passcode_number4,
            R.id.btn_layout_passcode_number5, R.id.btn_layout_passcode_number6, R.id.btn_layout_passcode_number7,
            R.id.btn_layout_passcode_number8, R.id.btn_layout_passcode_number9};
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("pre_S8Lockscreen", Context.MODE_PRIVATE);
    /**
     * Captured at construction so tearDown can undo the zone that hourNow sets.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * The overlay's root view, set by showLock; every lookup and touch in the tests goes through
     * it.
     */
    private View root;

    @Before
    public void setUp() {
        // The clock is filled by an AsyncTask; run its background part at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        // Finishes a ControlLockMainActivity left open by a test, so the next test does not start
        // with it.
        if (ControlLockMainActivity.getInstance() != null) {
            ControlLockMainActivity.getInstance().onFinish();
        }
        // Robolectric does not reset static fields of app classes, so the service, layout and
        // context references are cleared by hand.
        GeneralService.showLockscreenService = null;
        GeneralService.vpg_layout_lockscreen_bettery = null;
        LockScreenLayout.mLayoutLockScreen = null;
        LockScreenLayout.mContext = null;
        LockScreenLayout.mViewGroup = null;
    }

    /** Starts the service and shows the lock, as CatchOnOffScreen does. */
    private void showLock() {
        GeneralService service = Robolectric.buildService(GeneralService.class).create().get();
        // The shadow window manager records the views added to it, and the lock page's root is the
        // first.
        ShadowWindowManagerImpl wm = Shadow.extract(service.mWindowManager);
        root = wm.getViews().get(0);
        service.visibleLock(true);
        idle(0);
    }

    @Test
    public void clockDateColoursAndSlideTextFollowPrefs() {
        // A zone where it is now 18 o'clock, so 12h and 24h differ.
        hourNow(18);
        prefs.edit().putString("format_date", "12h").putInt("color_date_time", Color.RED)
                .putString("text_slide", "Slide it").putBoolean("enable_shortcut_camera", false).commit();
        showLock();
        // At 18 o'clock the 12h format gives the zero-padded "06".
        assertEquals("06", text(R.id.txv_layout_unlock_hour));
        assertTrue(text(R.id.txv_layout_unlock_minus).matches("[0-5]\\d"));
        // The day text has the shape "Mon, Jan 5": short weekday, short month and a one- or
        // two-digit day.
        assertTrue(text(R.id.txv_layout_unlock_day).matches("[A-Z][a-z]{2}, [A-Z][a-z]{2} \\d{1,2}"));
        assertEquals(Color.RED, ((TextView) root.findViewById(R.id.txv_layout_unlock_hour)).getCurrentTextColor());
        assertEquals(Color.RED, ((TextView) root.findViewById(R.id.txv_layout_unlock_day)).getCurrentTextColor());
        assertEquals("Slide it", text(R.id.stv_layout_unlock));
        // With enable_shortcut_camera false the camera icon is INVISIBLE, not GONE, so its space
        // stays in the layout.
        assertEquals(View.INVISIBLE, visibility(R.id.imgCameraShortcut));

        prefs.edit().putString("format_date", "24h").commit();
        // The tick broadcast makes the clock use the new format_date without the lock being shown
        // again.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle(0);
        assertEquals("18", text(R.id.txv_layout_unlock_hour));
        hourNow(0);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle(0);
        // Midnight in 24h format is "00".
        assertEquals("00", text(R.id.txv_layout_unlock_hour));
        // Closing the page stops its clock.
        LockScreenLayout.getInstance().closeLayout();
        // No receiver for ACTION_TIME_TICK may remain registered after closeLayout.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().noneMatch(w -> w.intentFilter.hasAction(Intent.ACTION_TIME_TICK)));
    }

    @Test
    public void swipeUpWithoutPasswordUnlocks() {
        showLock();
        // Opened before the unlock, because the unlock must finish it.
        ControlLockMainActivity host = Robolectric.buildActivity(ControlLockMainActivity.class).setup().get();
        // The swipe with 400 and 350 leaves the lock on; only the later one with 400 and 100
        // unlocks.
        swipe(root, 400, 350);
        assertEquals("Yes", prefs.getString("viewservice_running", ""));
        swipe(root, 400, 100);
        assertEquals("No", prefs.getString("viewservice_running", ""));
        assertTrue(host.isFinishing());
        // The overlay is hidden on a delay, so the root is GONE only once 1100 ms have passed.
        idle(1100);
        assertEquals(View.GONE, root.getVisibility());
    }

    @Test
    public void patternPadOpensOnSwipeAndChecksThePattern() {
        prefs.edit().putBoolean("enable_pass", true).putBoolean("pattern_lock", true).putString("pass_save", "0124").commit();
        showLock();
        // With pattern_lock set, the same swipe opens the pattern pad instead of the keypad and
        // hides the slide text.
        swipe(root, 400, 100);
        assertEquals(View.VISIBLE, visibility(R.id.rltpattern_lock_view));
        assertEquals(View.GONE, visibility(R.id.rltKeypad));
        assertEquals(View.GONE, visibility(R.id.stv_layout_unlock));
        // A three-dot drawing cannot match "0124", so the wrong label shows and the lock stays.
        draw(root, "012");
        assertEquals(View.VISIBLE, visibility(R.id.tvWrong));
        assertEquals("Yes", prefs.getString("viewservice_running", ""));
        draw(root, "0124");
        assertEquals("No", prefs.getString("viewservice_running", ""));
        // A match unlocks and returns the page to its slide state.
        assertEquals(View.INVISIBLE, visibility(R.id.tvWrong));
        assertEquals(View.INVISIBLE, visibility(R.id.rltpattern_lock_view));
        assertEquals(View.VISIBLE, visibility(R.id.stv_layout_unlock));
    }

    @Test
    public void fourDigitCodeShakesAndClearsWhenWrong() {
        keypad("digit_4", "1234");
        // The digit_4 type hides shape5, one of the dots a longer code would need.
        assertEquals(View.GONE, visibility(R.id.img_layout_passcode_shape5));
        keys("1235");
        // The fourth key triggers the check. A wrong code starts one shake animation on the dot
        // row and keeps the lock.
        assertEquals(1, shadowOf((View) root.findViewById(R.id.lnlImageDot)).getAnimations().size());
        assertEquals("Yes", prefs.getString("viewservice_running", ""));
        keys("1234");
        assertEquals("No", prefs.getString("viewservice_running", ""));
        // The keypad hides on a delay after the unlock.
        idle(500);
        assertEquals(View.INVISIBLE, visibility(R.id.rltKeypad));
    }

    @Test
    public void sixDigitsIsTheDefaultAndChecksOnlyAtSix() {
        keypad(null, "123456");
        assertEquals(View.VISIBLE, visibility(R.id.img_layout_passcode_shape6));
        // Five digits trigger no check, even though they are the first five of the code.
        keys("12345");
        assertEquals("Yes", prefs.getString("viewservice_running", ""));
        keys("6");
        assertEquals("No", prefs.getString("viewservice_running", ""));
    }

    @Test
    public void customCodeIsCheckedByDoneAndClearEmptiesIt() {
        // The numeric type swaps the dots for an edit field that the digit keys type into.
        keypad("numeric", "90");
        assertEquals(View.VISIBLE, visibility(R.id.rltEditText));
        assertEquals(View.GONE, visibility(R.id.lnlImageDot));
        keys("9");
        assertEquals("9", text(R.id.edtPass));
        root.findViewById(R.id.txv_layout_passcode_clear).performClick();
        assertEquals("", text(R.id.edtPass));
        keys("91");
        // Done with a wrong code empties the field and keeps the lock.
        done();
        assertEquals("", text(R.id.edtPass));
        assertEquals("Yes", prefs.getString("viewservice_running", ""));
        ((EditText) root.findViewById(R.id.edtPass)).setText("90");
        done();
        assertEquals("No", prefs.getString("viewservice_running", ""));
    }

    @Test
    public void emergencyAndCameraOpenControlSmartAndSwipeDownHidesThePad() {
        keypad("digit_4", "1234");
        root.findViewById(R.id.txv_layout_passcode_emergency).performClick();
        // Both shortcuts start ControlSmartActivity, recorded on the application's shadow; the
        // key_start extra names the action to run.
        assertStarted("emergency");
        root.findViewById(R.id.imgCameraShortcut).performClick();
        assertStarted("start_camera_s8");
        // A swipe with the values the other way round, 100 then 400, closes the keypad and brings
        // back the slide text and the custom image frame.
        swipe(root, 100, 400);
        assertEquals(View.INVISIBLE, visibility(R.id.rltKeypad));
        assertEquals(View.VISIBLE, visibility(R.id.stv_layout_unlock));
        assertEquals(View.VISIBLE, visibility(R.id.frame_imageCustom));
    }

    private void keypad(String type, String code) {
        // putString with a null type removes type_pass_save, which is how the six-digit test gets
        // the default keypad.
        prefs.edit().putBoolean("enable_pass", true).putString("pass_save", code).putString("type_pass_save", type).commit();
        showLock();
        // A password is set, so this swipe must open the keypad; the assert stops a test early if
        // it did not.
        swipe(root, 400, 100);
        assertEquals(View.VISIBLE, visibility(R.id.rltKeypad));
    }

    private void assertStarted(String key) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ControlSmartActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(key, intent.getStringExtra("key_start"));
    }

    private void keys(String digits) {
        for (char c : digits.toCharArray()) {
            // Maps each char to its key, so "1235" clicks number1, number2, number3 and number5 in
            // order.
            root.findViewById(KEYS[c - '0']).performClick();
        }
        idle(0);
    }

    private void done() {
        root.findViewById(R.id.tvDonePass).performClick();
        idle(0);
    }

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return root.findViewById(id).getVisibility();
    }

}
