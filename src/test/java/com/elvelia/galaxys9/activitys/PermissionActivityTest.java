/*
 * Checks the permission screen under Robolectric by reading the right-hand icon on each row after
 * a click. It covers the runtime-permission row, the draw-over-apps row with its dialog and
 * settings link, the vendor auto-start row and the Start button. The overlay row is checked on a
 * delay after the screen appears or resumes, so tests advance the main looper clock with idle
 * before reading it. Start opens MainActivity and records request_permisson only once overlays are
 * allowed; otherwise it shakes the overlay row. Refusals are traced through Dexter's own request
 * activity.
 */
package com.elvelia.galaxys9.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.elvelia.galaxys9.MainActivity;
import com.elvelia.galaxys9.R;
import com.karumi.dexter.DexterActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {
    /**
     * The three permissions the grant row requests. The first test grants them beforehand so it
     * can see the row checked straight after the click.
     */
    private static final String[] ASKED = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE};
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Index 2 of getCompoundDrawables is the right-hand drawable. Drawables loaded from one
     * resource share a ConstantState, so assertSame shows the row displays res without comparing
     * pixels.
     */
    private static void assertIcon(int res, PermissionActivity activity, int row) {
        TextView view = activity.findViewById(row);
        assertSame(activity.getDrawable(res).getConstantState(), view.getCompoundDrawables()[2].getConstantState());
    }

    private static void idle(long ms) {
        // The main looper is paused under Robolectric, so delayed posts run only when this
        // advances its clock by ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void stepsMarkTheirRowsAndStartOpensMainOnceOverlayAllowed() {
        shadowOf(app).grantPermissions(ASKED);
        ActivityController<PermissionActivity> controller = Robolectric.buildActivity(PermissionActivity.class).setup();
        PermissionActivity activity = controller.get();
        // One second after setup the delayed overlay check has run, and overlays are not yet
        // allowed.
        idle(1000);
        assertIcon(R.drawable.ic_unallow, activity, R.id.tvGrantDrawOver);

        activity.findViewById(R.id.tvGrantPermission).performClick();
        // With the permissions already granted, the click checks the row at once.
        assertIcon(R.drawable.ic_checked, activity, R.id.tvGrantPermission);

        activity.findViewById(R.id.tvGrantDrawOver).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tvDrawOver).performClick();
        assertFalse(dialog.isShowing());
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // The data URI carries the app's own package, so the settings screen opens on this app.
        assertEquals("package:com.elvelia.galaxys9", settings.getDataString());
        // Back from the settings screen with the overlay allowed, the row is re-checked later.
        ShadowSettings.setCanDrawOverlays(true);
        controller.pause().resume();
        // Resuming does not update the icon straight away; only after another second does the
        // check see the allowed overlay.
        assertIcon(R.drawable.ic_unallow, activity, R.id.tvGrantDrawOver);
        idle(1000);
        assertIcon(R.drawable.ic_checked, activity, R.id.tvGrantDrawOver);

        // No vendor screen for this maker: nothing opens, yet the row is checked.
        activity.findViewById(R.id.tvAutoStart).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertIcon(R.drawable.ic_checked, activity, R.id.tvAutoStart);
        ComponentName miui = new ComponentName("com.miui.securitycenter",
                "com.miui.permcenter.autostart.AutoStartManagementActivity");
        // Registering the MIUI auto-start activity and reporting Xiaomi as the maker makes the
        // next click open that exact component.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(miui);
        ShadowBuild.setManufacturer("Xiaomi");
        activity.findViewById(R.id.tvAutoStart).performClick();
        assertEquals(miui, shadowOf(activity).getNextStartedActivity().getComponent());

        activity.findViewById(R.id.tvStart).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Start writes request_permisson before opening MainActivity and finishing.
        assertTrue(app.getSharedPreferences("pre_S8Lockscreen", 0).getBoolean("request_permisson", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startWithoutOverlayOnlyShakesTheOverlayRow() {
        // Nothing is granted and overlays are not allowed, so Start must refuse.
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        TextView drawOver = activity.findViewById(R.id.tvGrantDrawOver);
        // Frames then follow the clock, so the shake can be watched as it runs.
        ShadowChoreographer.setPaused(true);
        activity.findViewById(R.id.tvStart).performClick();
        // Samples the row 30 times, 20 ms apart, for 600 ms in all. A peak offset above 10 pixels
        // shows the row moved, and a final offset of exactly 0 shows the shake ends where it
        // started.
        float widest = 0;
        for (int i = 0; i < 30; i++) {
            idle(20);
            widest = Math.max(widest, Math.abs(drawOver.getTranslationX()));
        }
        assertTrue(widest > 10);
        assertEquals(0f, drawOver.getTranslationX(), 0f);
        // Without overlay permission Start opens nothing, keeps the screen open and writes no
        // preference.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        assertFalse(app.getSharedPreferences("pre_S8Lockscreen", 0).contains("request_permisson"));
    }

    @Test
    public void refusedPermissionsLeaveTheRowUncheckedAfterDextersRequest() {
        // As on a device, an activity missing from the manifest cannot be started.
        shadowOf(app).checkActivities(true);
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        TextView grant = activity.findViewById(R.id.tvGrantPermission);
        // Unlike the first test, nothing is granted, so the click leaves the row without an icon
        // and starts Dexter's request activity.
        grant.performClick();
        assertNull(grant.getCompoundDrawables()[2]);
        // Robolectric has no system permission screen for DexterActivity to open.
        shadowOf(app).checkActivities(false);
        Intent dexter = shadowOf(activity).getNextStartedActivity();
        DexterActivity asker = Robolectric.buildActivity(DexterActivity.class, dexter).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(asker).getLastRequestedPermission();
        // Compared as sets, so the order in which the permissions are requested does not matter.
        assertEquals(new HashSet<>(Arrays.asList(ASKED)), new HashSet<>(Arrays.asList(request.requestedPermissions)));
        // -1 is PackageManager.PERMISSION_DENIED, one for each of the three permissions. The row
        // must still have no icon after the refusal comes back.
        asker.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1, -1, -1});
        assertNull(grant.getCompoundDrawables()[2]);
    }
}
