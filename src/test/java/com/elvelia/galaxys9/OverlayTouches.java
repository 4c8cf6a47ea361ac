/*
 * Test helpers that drive a lock overlay the way a user would and set the device state it reads.
 * swipe and draw turn a gesture into a list of points and pass it to touch, which sends one DOWN,
 * MOVEs and one UP to the root view and then calls idle(0), so work the touches posted to the main
 * looper runs before the caller asserts. hourNow changes the JVM default time zone and signal
 * replaces the shadow TelephonyManager's signal strength. icon reads back which drawable resource
 * an ImageView was built from.
 */
package com.elvelia.galaxys9;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.TimeZone;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.SignalStrengthBuilder;

/** Real touches on a lock overlay's root view, the hour and signal it shows, shared by the overlay tests. */
public final class OverlayTouches {
    private OverlayTouches() {
    }

    /** A vertical fling on the overlay's root, near its left edge, clear of keys and pads. */
    public static void swipe(View root, float fromY, float toY) {
        // The midpoint adds one MOVE, so the gesture has three points at x = 10; for example,
        // swipe(root, 800, 100) touches (10, 800), (10, 450) and (10, 100).
        touch(root, 10, fromY, 10, (fromY + toY) / 2, 10, toY);
    }

    /** Drags through the pattern dots named by their row * 3 + column digits. */
    public static void draw(View root, String pattern) {
        View pad = root.findViewById(R.id.pattern_lock_view);
        int[] at = new int[2];
        // The dot centres are offset by the pad's position in the window, and they land on the pad
        // only when the root's own coordinates match the window's.
        pad.getLocationInWindow(at);
        float[] xy = new float[pattern.length() * 2];
        for (int i = 0; i < pattern.length(); i++) {
            // Each digit character minus '0' gives a dot from 0 to 8, so '5' is row 1, column 2.
            int dot = pattern.charAt(i) - '0';
            // The x value is the centre of the dot's column cell, for example dot 5 on a
            // 300-pixel-wide pad at x 0 gives 2.5 * 300 / 3 = 250.
            xy[2 * i] = at[0] + (dot % 3 + 0.5f) * pad.getWidth() / 3;
            // The y value works the same way by row, so dot 5 on a 300-pixel-high pad gives 1.5 *
            // 300 / 3 = 150.
            xy[2 * i + 1] = at[1] + (dot / 3 + 0.5f) * pad.getHeight() / 3;
        }
        touch(root, xy);
    }

    /** DOWN at the first point, MOVE through the rest, UP at the last. */
    private static void touch(View root, float... xy) {
        // Every event shares this down time, and its event time steps 20 ms per point without
        // moving the clock.
        long t = SystemClock.uptimeMillis();
        int n = xy.length / 2;
        // The loop runs n + 1 times, so the extra pass is the UP; at least one point is needed,
        // because with none the index below goes negative and the array read throws.
        for (int i = 0; i <= n; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == n ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Clamping to the last point makes UP repeat the final position; with three points the
            // passes use points 0, 1, 2 and then 2 again.
            int p = Math.min(i, n - 1) * 2;
            MotionEvent event = MotionEvent.obtain(t, t + 20L * i, action, xy[p], xy[p + 1], 0);
            root.dispatchTouchEvent(event);
            // Events come from a shared pool, so each one is recycled once dispatched.
            event.recycle();
        }
        idle(0);
    }

    /** Sets a default zone where it is now the given hour. */
    public static void hourNow(int hour) {
        // The UTC offset is folded into -12 to 11 hours; at 20:00 UTC, hourNow(6) gives floorMod(6
        // - 20 + 12, 24) - 12 = 10, and 20 + 10 wraps to 6.
        int offset = Math.floorMod(hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 12, 24) - 12;
        // The %+03d format writes a sign and two digits, as in GMT+10:00 or GMT-05:00.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    /** The phone reports a GSM signal of this many dBm. */
    public static void signal(int dbm) {
        // The new strength holds a single GSM cell whose RSSI is the given dBm.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSignalStrength(
                SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.singletonList(
                        CellSignalStrengthGsmBuilder.newBuilder().setRssi(dbm).build())).build());
    }

    /** The drawable resource an ImageView of the overlay shows. */
    public static int icon(View root, int id) {
        // The shadow drawable reports the resource id it was created from, which the tests compare
        // with R.drawable values.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    public static void idle(long ms) {
        // This advances the main looper's clock by ms and runs the tasks that fall due; a value of
        // 0 runs only what is due already.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
