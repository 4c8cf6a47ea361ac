package com.elvelia.galaxys9.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.elvelia.galaxys9.R;
import com.elvelia.galaxys9.activitys.ControlLockMainActivity;

import java.time.Duration;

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
    private View root;

    @Before
    public void setUp() {
        // The clock is filled by an AsyncTask; run its background part at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        if (ControlLockMainActivity.getInstance() != null) {
            ControlLockMainActivity.getInstance().onFinish();
        }
        ShowPhotoLockService.showLockscreenService = null;
    }

    private void showLock() {
        service = Robolectric.buildService(ShowPhotoLockService.class).create().get();
        ShadowWindowManagerImpl wm = Shadow.extract(service.mWindowManager);
        root = wm.getViews().get(0);
        service.visibleLock(true);
        idle(0);
    }

    @Test
    public void overlayShowsClockSlideTextAndBattery() {
        showLock();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                ((WindowManager.LayoutParams) root.getLayoutParams()).type);
        assertTrue(text(R.id.txv_layout_unlock_hour).matches("\\d\\d"));
        assertTrue(text(R.id.txv_layout_unlock_minus).matches("[0-5]\\d"));
        assertTrue(text(R.id.txv_layout_unlock_day).matches("[A-Z][a-z]{2}, [A-Z][a-z]{2} \\d{1,2}"));
        assertEquals("Swipe up to unlock", text(R.id.stv_layout_unlock));
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 100));
        idle(0);
        assertEquals("100%", text(R.id.tv_batter));
    }

    @Test
    public void swipeUpWithoutPasswordUnlocks() {
        showLock();
        ControlLockMainActivity host = Robolectric.buildActivity(ControlLockMainActivity.class).setup().get();
        swipe(400, 100);
        assertEquals("No", prefs.getString("viewservice_running", ""));
        assertTrue(host.isFinishing());
        idle(1100);
        assertEquals(View.GONE, root.getVisibility());
    }

    @Test
    public void patternPadOpensOnSwipeUpClosesOnSwipeDownAndChecksThePattern() {
        prefs.edit().putBoolean("enable_pass", true).putString("pass_save", "0124").commit();
        showLock();
        swipe(400, 100);
        assertEquals(View.VISIBLE, visibility(R.id.rltpattern_lock_view));
        swipe(100, 400);
        assertEquals(View.INVISIBLE, visibility(R.id.rltpattern_lock_view));
        swipe(400, 100);
        draw("036");
        assertEquals(View.VISIBLE, visibility(R.id.tvWrong));
        assertEquals("Yes", prefs.getString("viewservice_running", ""));
        draw("0124");
        assertEquals("No", prefs.getString("viewservice_running", ""));
        assertEquals(View.INVISIBLE, visibility(R.id.tvWrong));
        assertEquals(View.INVISIBLE, visibility(R.id.rltpattern_lock_view));
    }

    /** A vertical fling on the overlay's root, left of the pattern pad. */
    private void swipe(float fromY, float toY) {
        touch(10, fromY, 10, (fromY + toY) / 2, 10, toY);
    }

    /** Drags through the pattern dots named by their row * 3 + column digits. */
    private void draw(String pattern) {
        View pad = root.findViewById(R.id.pattern_lock_view);
        int[] at = new int[2];
        pad.getLocationInWindow(at);
        float[] xy = new float[pattern.length() * 2];
        for (int i = 0; i < pattern.length(); i++) {
            int dot = pattern.charAt(i) - '0';
            xy[2 * i] = at[0] + (dot % 3 + 0.5f) * pad.getWidth() / 3;
            xy[2 * i + 1] = at[1] + (dot / 3 + 0.5f) * pad.getHeight() / 3;
        }
        touch(xy);
    }

    /** DOWN at the first point, MOVE through the rest, UP at the last. */
    private void touch(float... xy) {
        long t = SystemClock.uptimeMillis();
        int n = xy.length / 2;
        for (int i = 0; i <= n; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == n ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            int p = Math.min(i, n - 1) * 2;
            MotionEvent event = MotionEvent.obtain(t, t + 20L * i, action, xy[p], xy[p + 1], 0);
            root.dispatchTouchEvent(event);
            event.recycle();
        }
        idle(0);
    }

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return root.findViewById(id).getVisibility();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
