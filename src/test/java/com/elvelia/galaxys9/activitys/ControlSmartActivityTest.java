package com.elvelia.galaxys9.activitys;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.elvelia.galaxys9.layouts.CameraLockScreenDefault;
import com.elvelia.galaxys9.layouts.LockScreenLayout;
import com.elvelia.galaxys9.services.GeneralService;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ControlSmartActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private View lock;

    @Before
    public void setUp() {
        lock = Robolectric.buildService(GeneralService.class).create().get()
                .img_backgroundLockScreen.getRootView();
    }

    @After
    public void tearDown() {
        GeneralService.showLockscreenService = null;
        LockScreenLayout.mLayoutLockScreen = null;
        CameraLockScreenDefault.CameraLockScreenDefault = null;
    }

    private ControlSmartActivity start(Intent intent) {
        ControlSmartActivity a =
                Robolectric.buildActivity(ControlSmartActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return a;
    }

    private ControlSmartActivity start(String key) {
        return start(new Intent(app, ControlSmartActivity.class).putExtra("key_start", key));
    }

    @Test
    public void eachKeyHidesLockOpensScreenAndRestoresOnReturn() {
        ComponentName calc = new ComponentName("com.example.calculator", "com.example.calculator.Calc");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(calc);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(calc, launcher);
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
            IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
            ComponentName cn = r.intent.getComponent();
            assertEquals(c[1], r.intent.getAction() + (cn == null ? "" : " " + cn.getClassName()));
            assertEquals(c[0], Integer.parseInt(c[2]), r.requestCode);
            SharedPreferences prefs = app.getSharedPreferences("pre_S8Lockscreen", 0);
            prefs.edit().clear().commit();
            shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, null);
            assertEquals(c[0], View.VISIBLE, lock.getVisibility());
            // Only the emergency return uses visibleLockNormal and keeps the activity open.
            boolean emergency = c[0].equals("emergency");
            assertEquals(c[0], emergency ? null : "Yes", prefs.getString("viewservice_running", null));
            assertEquals(c[0], !emergency, a.isFinishing());
        }
    }

    @Test
    public void homeKeyRestoresLockAndFinishes() {
        ControlSmartActivity a = start("alarm");
        Intent close = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        app.sendBroadcast(close.putExtra("reason", "assist"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, lock.getVisibility());
        assertFalse(a.isFinishing());
        app.sendBroadcast(close.putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, lock.getVisibility());
        assertTrue(a.isFinishing());
    }

    @Test
    public void flashUnknownKeyMissingCalculatorAndNoServiceOpenNothing() {
        for (String key : new String[]{"flash", "unknown", "calculator"}) {
            assertNull(key, shadowOf(start(key)).getNextStartedActivityForResult());
        }
        assertEquals("no flash!", ShadowToast.getTextOfLatestToast());
        GeneralService.showLockscreenService = null;
        ControlSmartActivity a = start("emergency");
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        assertFalse(a.isFinishing());
    }

    @Test
    public void cameraLayoutOpensStillCameraThroughControlSmart() {
        FrameLayout parent = new FrameLayout(app);
        CameraLockScreenDefault camera = CameraLockScreenDefault.getLayoutFromXml(app, parent);
        assertSame(camera, CameraLockScreenDefault.getInstance());
        camera.openCamera();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ControlSmartActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("start_camera_s8", started.getStringExtra("key_start"));
        IntentForResult r = shadowOf(start(started)).getNextStartedActivityForResult();
        assertEquals("android.media.action.STILL_IMAGE_CAMERA", r.intent.getAction());
        assertEquals(View.GONE, lock.getVisibility());
    }
}
