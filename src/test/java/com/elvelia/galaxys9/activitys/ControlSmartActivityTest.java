/*
 * Robolectric tests for ControlSmartActivity, which reads a "key_start" extra, starts a matching
 * system screen for a result while the lock overlay is hidden, and shows the overlay again when
 * that screen returns or the home key is pressed. setUp creates GeneralService so the overlay
 * exists and keeps its root view as lock. tearDown clears the static instances the service and
 * layouts leave behind, so each test starts from fresh state. The start helpers build the activity
 * through setup and then idle the main looper for 500 ms before returning it.
 */
package com.elvelia.galaxys9.activitys;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.elvelia.galaxys9.R;
import com.elvelia.galaxys9.layouts.CameraLockScreenDefault;
import com.elvelia.galaxys9.layouts.LockScreenLayout;
import com.elvelia.galaxys9.services.GeneralService;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ControlSmartActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The overlay's root view; GONE means it is hidden while another screen is open, and VISIBLE
     * means it is shown.
     */
    private View lock;

    @Before
    public void setUp() {
        // Creating the service builds the overlay, and the root of its background image view is
        // the whole overlay.
        lock = Robolectric.buildService(GeneralService.class).create().get()
                .img_backgroundLockScreen.getRootView();
    }

    @After
    public void tearDown() {
        // Static references would otherwise carry one test's service and layouts into the next.
        GeneralService.showLockscreenService = null;
        LockScreenLayout.mLayoutLockScreen = null;
        CameraLockScreenDefault.mCameraLockScreenDefault = null;
    }

    private ControlSmartActivity start(Intent intent) {
        ControlSmartActivity a =
                Robolectric.buildActivity(ControlSmartActivity.class, intent).setup().get();
        // The 500 ms lets work the activity posted or delayed while starting run before the test
        // asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return a;
    }

    private ControlSmartActivity start(String key) {
        return start(new Intent(app, ControlSmartActivity.class).putExtra("key_start", key));
    }

    @Test
    public void eachKeyHidesLockOpensScreenAndRestoresOnReturn() {
        // A made-up app with a launcher activity is registered so the calculator key finds
        // something to start; without it, the key opens nothing, as the next test shows.
        ComponentName calc = new ComponentName("com.example.calculator", "com.example.calculator.Calc");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(calc);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(calc, launcher);
        // Each row holds the key, the expected action followed by the component class when there
        // is one, and the request code.
        String[][] cases = {
                {"calculator", "android.intent.action.MAIN com.example.calculator.Calc", "201"},
                {"alarm", "android.intent.action.SET_ALARM", "202"},
                {"start_camera_s8", "android.media.action.STILL_IMAGE_CAMERA", "200"},
                {"music", "android.intent.action.MUSIC_PLAYER", "203"},
                {"filghtmode", "android.settings.AIRPLANE_MODE_SETTINGS", "204"},
                {"plane", "android.settings.AIRPLANE_MODE_SETTINGS", "205"},
                {"3g", "android.intent.action.MAIN com.android.settings.Settings$DataUsageSummaryActivity",
                        "206"},
                {"emergency", "com.android.phone.EmergencyDialer.DIAL", "12"}};
        for (String[] c : cases) {
            ControlSmartActivity a = start(c[0]);
            assertEquals(c[0], View.GONE, lock.getVisibility());
            assertSame(c[0], a, ControlSmartActivity.getInstance());
            IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
            // One start, in this task, so the result waits for the screen to close.
            assertNull(c[0], shadowOf(a).getNextStartedActivityForResult());
            // The flag must be absent, so the screen starts in this task and its result comes back
            // to the activity.
            assertEquals(c[0], 0, r.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName cn = r.intent.getComponent();
            // Action and class are joined by a space, for example "android.intent.action.MAIN
            // com.example.calculator.Calc".
            assertEquals(c[1], r.intent.getAction() + (cn == null ? "" : " " + cn.getClassName()));
            assertEquals(c[0], Integer.parseInt(c[2]), r.requestCode);
            SharedPreferences prefs = app.getSharedPreferences("pre_S8Lockscreen", 0);
            // The preferences are cleared just before the result arrives, so the check below sees
            // only what the result handler wrote.
            prefs.edit().clear().commit();
            // This plays back the opened screen closing with RESULT_OK for the same request code.
            shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, null);
            assertEquals(c[0], View.VISIBLE, lock.getVisibility());
            // Only the emergency return uses visibleLockNormal and keeps the activity open.
            boolean emergency = c[0].equals("emergency");
            // Every key except emergency writes "Yes" under viewservice_running when its screen
            // returns.
            assertEquals(c[0], emergency ? null : "Yes", prefs.getString("viewservice_running", null));
            assertEquals(c[0], !emergency, a.isFinishing());
            // After a finishing return the static instance is cleared; after the emergency return
            // it still points at the activity.
            assertEquals(c[0], emergency ? a : null, ControlSmartActivity.getInstance());
        }
    }

    @Test
    public void homeKeyRestoresLockAndFinishes() {
        ControlSmartActivity a = start("alarm");
        Intent close = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // A close-dialogs broadcast with any reason other than homekey leaves the lock hidden and
        // the activity open.
        app.sendBroadcast(close.putExtra("reason", "assist"));
        // Idling lets the registered receiver handle the broadcast before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, lock.getVisibility());
        assertFalse(a.isFinishing());
        // putExtra replaces the reason on the same intent, so this second broadcast carries only
        // homekey.
        app.sendBroadcast(close.putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, lock.getVisibility());
        assertTrue(a.isFinishing());
    }

    @Test
    public void keysThatOpenNothingLeaveTheLockShown() {
        // flash, an unknown key and calculator (with no launcher app registered in this test) all
        // start nothing and keep the lock shown.
        for (String key : new String[]{"flash", "unknown", "calculator"}) {
            assertNull(key, shadowOf(start(key)).getNextStartedActivityForResult());
            assertEquals(key, View.VISIBLE, lock.getVisibility());
        }
        assertEquals("no flash!", ShadowToast.getTextOfLatestToast());
        // As on a device, a screen that no app offers cannot be started.
        shadowOf(app).checkActivities(true);
        // Neither the data-usage settings screen nor the emergency dialer is registered here, so
        // both starts fail, and the activity must leave the lock shown rather than hide it.
        for (String key : new String[]{"3g", "emergency"}) {
            start(key);
            assertEquals(key, View.VISIBLE, lock.getVisibility());
        }
        // With the static service reference cleared, the emergency key starts nothing and the
        // activity stays open.
        GeneralService.showLockscreenService = null;
        ControlSmartActivity a = start("emergency");
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        assertFalse(a.isFinishing());
    }

    @Test
    public void torchShowsOnAndTheCameraIsReleasedAtDestroy() throws Exception {
        ActivityController<ControlSmartActivity> controller = Robolectric.buildActivity(ControlSmartActivity.class,
                new Intent(app, ControlSmartActivity.class).putExtra("key_start", "flash")).setup();
        ImageButton button = new ImageButton(app);
        // checkflash and addflashmode are called directly on a standalone button, and the button
        // ends up showing the on icon.
        controller.get().checkflash(button, R.drawable.ic_flash_on, R.drawable.ic_flash_off);
        controller.get().addflashmode(button);
        assertEquals(R.drawable.ic_flash_on, shadowOf(button.getDrawable()).getCreatedFromResId());
        // camera is a private static field of the activity, so reflection reads it, and get(null)
        // works only because the field is static.
        Field field = ControlSmartActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(null);
        // Destroying the activity must release the camera it opened for the torch.
        controller.destroy();
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void cameraLayoutOpensStillCameraThroughControlSmart() {
        FrameLayout parent = new FrameLayout(app);
        // Inflating the layout also sets the static instance that tearDown clears.
        CameraLockScreenDefault camera = CameraLockScreenDefault.getLayoutFromXml(app, parent);
        assertSame(camera, CameraLockScreenDefault.getInstance());
        // openCamera does not open the camera itself; it starts ControlSmartActivity with the
        // start_camera_s8 key.
        camera.openCamera();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ControlSmartActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("start_camera_s8", started.getStringExtra("key_start"));
        // The recorded intent is fed back into start, so the chain is followed all the way to the
        // still-image camera request.
        IntentForResult r = shadowOf(start(started)).getNextStartedActivityForResult();
        assertEquals("android.media.action.STILL_IMAGE_CAMERA", r.intent.getAction());
        assertEquals(View.GONE, lock.getVisibility());
    }
}
