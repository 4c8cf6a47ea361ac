/*
 * Robolectric tests of the ShowPhotoLockService overlay. They check its window type and flags, the
 * clock, the slide text and the battery label, and that a swipe up unlocks and finishes the host
 * activity when no password is set. They also check that with "enable_pass" set, the swipe opens
 * the pattern pad and the drawn pattern is compared with "pass_save". A last test checks the
 * signal icon and that after onDestroy no receiver or phone listener still changes the view or the
 * flags. showLock() sets the service and root fields that every helper reads, so it runs first in
 * each test.
 */
package com.elvelia.galaxys9.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.elvelia.galaxys9.OverlayTouches.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.elvelia.galaxys9.R;
import com.elvelia.galaxys9.activitys.ControlLockMainActivity;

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

@RunWith(RobolectricTestRunner.class)
public class ShowPhotoLockServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("pre_S8Lockscreen", Context.MODE_PRIVATE);
    private ShowPhotoLockService service;
    /**
     * Saved when the test instance is built, before anything changes the default zone, so tearDown
     * can put it back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private View root;

    @Before
    public void setUp() {
        // The clock is filled by an AsyncTask; run its background part at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        if (ControlLockMainActivity.getInstance() != null) {
            ControlLockMainActivity.getInstance().onFinish();
        }
        ShowPhotoLockService.showLockscreenService = null;
    }

    private void showLock() {
        service = Robolectric.buildService(ShowPhotoLockService.class).create().get();
        ShadowWindowManagerImpl wm = Shadow.extract(service.mWindowManager);
        // The first view added is taken; only one service is built per test here.
        root = wm.getViews().get(0);
        // The lock is shown explicitly and the looper idled, so the texts and visibility are read
        // after any work posted by the show.
        service.visibleLock(true);
        idle(0);
    }

    @Test
    public void overlayShowsClockSlideTextAndBattery() {
        // The hour is fixed to 0 so it reads "00"; the minutes follow the real clock and are only
        // matched against a pattern.
        hourNow(0);
        showLock();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                ((WindowManager.LayoutParams) root.getLayoutParams()).type);
        int kept = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        assertEquals(kept, ((WindowManager.LayoutParams) root.getLayoutParams()).flags & kept);
        assertEquals("00", text(R.id.txv_layout_unlock_hour));
        assertTrue(text(R.id.txv_layout_unlock_minus).matches("[0-5]\\d"));
        // Matches a day line such as "Mon, Jan 5".
        assertTrue(text(R.id.txv_layout_unlock_day).matches("[A-Z][a-z]{2}, [A-Z][a-z]{2} \\d{1,2}"));
        assertEquals("Swipe up to unlock", text(R.id.stv_layout_unlock));
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 100));
        idle(0);
        assertEquals("100%", text(R.id.tv_batter));
    }

    @Test
    public void swipeUpWithoutPasswordUnlocks() {
        showLock();
        // The host is built after showLock() has set "viewservice_running" to "Yes", so it stays
        // open until the swipe unlocks.
        ControlLockMainActivity host = Robolectric.buildActivity(ControlLockMainActivity.class).setup().get();
        swipe(root, 400, 100);
        assertEquals("No", prefs.getString("viewservice_running", ""));
        assertTrue(host.isFinishing());
        idle(1100);
        assertEquals(View.GONE, root.getVisibility());
    }

    @Test
    public void patternPadOpensOnSwipeUpClosesOnSwipeDownAndChecksThePattern() {
        // "0124" uses the dot indexes row * 3 + column, in drawing order: the whole top row, then
        // the centre dot. "036", the left column, is the wrong pattern drawn below.
        prefs.edit().putBoolean("enable_pass", true).putString("pass_save", "0124").commit();
        showLock();
        swipe(root, 400, 100);
        assertEquals(View.VISIBLE, visibility(R.id.rltpattern_lock_view));
        swipe(root, 100, 400);
        assertEquals(View.INVISIBLE, visibility(R.id.rltpattern_lock_view));
        // The pad was closed by the swipe down, so it is opened again before drawing.
        swipe(root, 400, 100);
        draw(root, "036");
        assertEquals(View.VISIBLE, visibility(R.id.tvWrong));
        assertEquals("Yes", prefs.getString("viewservice_running", ""));
        draw(root, "0124");
        assertEquals("No", prefs.getString("viewservice_running", ""));
        assertEquals(View.INVISIBLE, visibility(R.id.tvWrong));
        // A correct pattern hides the error text and the pad again and writes "No".
        assertEquals(View.INVISIBLE, visibility(R.id.rltpattern_lock_view));
    }

    @Test
    public void signalBarsFollowTheNetworkAndDestroyReleasesEveryListener() {
        showLock();
        signal(-105);
        assertEquals(R.drawable.wave_1, icon(root, R.id.wave));
        service.onDestroy();
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .noneMatch(w -> w.broadcastReceiver.getClass().getEnclosingClass() == ShowPhotoLockService.class));
        // After destroy, neither a stronger signal nor a ringing call may change anything: the
        // icon stays wave_1 and the flag stays "Yes".
        signal(-60);
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(R.drawable.wave_1, icon(root, R.id.wave));
        assertEquals("Yes", prefs.getString("viewservice_running", ""));
    }

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return root.findViewById(id).getVisibility();
    }

}
