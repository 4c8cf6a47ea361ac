/*
 * Robolectric tests that start GeneralService and check the lock overlay it adds to the window
 * manager: its window type and flags, the pager holding the LockScreenLayout, the carrier label,
 * and the status icons driven by system broadcasts. They also check the show and hide calls with
 * their delays, and the counter those calls keep in SharedPreferences. Each test calls start()
 * first, which leaves the overlay root in the lock field that the text, batteryIcon and
 * assertVisibility helpers all read. A last test checks that ControlLockMainActivity finishes
 * itself unless the "viewservice_running" preference is "Yes". tearDown clears the static
 * singletons so one test's service and layout do not carry into the next.
 */
package com.elvelia.galaxys9.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.elvelia.galaxys9.OverlayTouches.icon;
import static com.elvelia.galaxys9.OverlayTouches.signal;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvelia.galaxys9.R;
import com.elvelia.galaxys9.activitys.ControlLockMainActivity;
import com.elvelia.galaxys9.layouts.LockScreenLayout;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class GeneralServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The preference file the code under test writes its state flags to; assertions read the keys
     * "viewservice_running", "light_now" and "request_ads_lock" from it.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("pre_S8Lockscreen", Context.MODE_PRIVATE);
    /**
     * Root of the overlay added by the most recent start(); null until start() has run once in the
     * test.
     */
    private View lock;

    /**
     * Robolectric does not reset static fields between tests, so the activity instance and the
     * static service and layout references are cleared here by hand.
     */
    @After
    public void tearDown() {
        if (ControlLockMainActivity.getInstance() != null) {
            ControlLockMainActivity.getInstance().onFinish();
        }
        GeneralService.showLockscreenService = null;
        GeneralService.vpg_layout_lockscreen_bettery = null;
        LockScreenLayout.mLayoutLockScreen = null;
    }

    private GeneralService start() {
        // create() runs only onCreate; nothing here calls onStartCommand.
        GeneralService service = Robolectric.buildService(GeneralService.class).create().get();
        // Runs the main-looper work that is due now, so anything posted during onCreate has run
        // before the view is read.
        idle(0);
        ShadowWindowManagerImpl wm = Shadow.extract(service.mWindowManager);
        // The last view added is taken because carrierNameOrNoSim calls start() twice, and only
        // the second service's overlay shows the new operator name.
        lock = wm.getViews().get(wm.getViews().size() - 1);
        return service;
    }

    @Test
    public void overlayHoldsTheLockScreenInItsPager() {
        start();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                ((WindowManager.LayoutParams) lock.getLayoutParams()).type);
        // Only these four flags are required, so flags is masked with them; any other flag the
        // service sets does not fail the test.
        int kept = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        assertEquals(kept, ((WindowManager.LayoutParams) lock.getLayoutParams()).flags & kept);
        ViewGroup pager = lock.findViewById(R.id.vpg_layout_lockscreen_bettery);
        // Exactly one page is expected, and it must be the LockScreenLayout singleton itself.
        assertEquals(1, pager.getChildCount());
        assertSame(LockScreenLayout.getInstance(), pager.getChildAt(0));
        assertEquals(View.VISIBLE, lock.getVisibility());
    }

    @Test
    public void carrierNameOrNoSim() {
        start();
        // No operator name is set yet, so the label is expected to fall back to the no_sim string.
        assertEquals(app.getString(R.string.no_sim), text(R.id.tv_mobi));
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperatorName("Viettel");
        // The operator name is only expected to appear after a fresh start, so a second service is
        // built after setting it.
        start();
        assertEquals("Viettel", text(R.id.tv_mobi));
    }

    @Test
    public void statusIconsFollowBroadcasts() {
        start();
        // Only the "level" extra is sent. Level 47 is expected to show as "47%" with the
        // ic_battery_50 icon, and level 5 later gives ic_battery_alert.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 47));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        // The airplane broadcast carries no state extra, so the setting is written first and the
        // plane icon is expected to follow it.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        bluetooth(BluetoothAdapter.STATE_ON);
        wifi(false);
        // A reading of -105 is expected to give the one-bar wave_1 icon.
        signal(-105);
        assertEquals(R.drawable.wave_1, icon(lock, R.id.wave));
        assertEquals("47%", text(R.id.tv_batter));
        assertEquals(R.drawable.ic_battery_50, batteryIcon());
        assertVisibility(View.VISIBLE, R.id.img_charging, R.id.img_plane, R.id.img_bluetooth);
        // With airplane mode on and Wi-Fi off, the carrier label is expected to be gone as well as
        // the Wi-Fi icon.
        assertVisibility(View.GONE, R.id.tv_mobi, R.id.img_wifi);

        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 5));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        bluetooth(BluetoothAdapter.STATE_OFF);
        wifi(true);
        assertEquals("5%", text(R.id.tv_batter));
        assertEquals(R.drawable.ic_battery_alert, batteryIcon());
        // After power is disconnected the charging icon becomes INVISIBLE, not GONE, so it keeps
        // its space in the layout.
        assertVisibility(View.INVISIBLE, R.id.img_charging);
        assertVisibility(View.GONE, R.id.img_plane, R.id.img_bluetooth);
        assertVisibility(View.VISIBLE, R.id.tv_mobi, R.id.img_wifi);
    }

    @Test
    public void visibleLockHidesShowsAndRequestsTheBannerEveryThirdShow() {
        GeneralService service = start();
        // Hiding writes "No" and "UNLOCK" at once, but the view only turns GONE after a delay: it
        // is still VISIBLE here, and GONE after 1100 ms.
        service.visibleLock(false);
        assertEquals("No", prefs.getString("viewservice_running", ""));
        assertEquals("UNLOCK", prefs.getString("light_now", ""));
        assertEquals(View.VISIBLE, lock.getVisibility());
        idle(1100);
        assertEquals(View.GONE, lock.getVisibility());

        // "request_ads_lock" counts the shows modulo 3, so four shows give 1, 2, 0, 1. The ad view
        // stays GONE throughout.
        for (int expected : new int[] {1, 2, 0, 1}) {
            service.visibleLock(true);
            assertEquals(View.VISIBLE, lock.getVisibility());
            assertEquals("Yes", prefs.getString("viewservice_running", ""));
            assertEquals("LOCK", prefs.getString("light_now", ""));
            assertEquals(expected, prefs.getInt("request_ads_lock", -1));
        }
        assertEquals(View.GONE, lock.findViewById(R.id.adView).getVisibility());

        // visibleLockNormal hides within 600 ms, which is shorter than the 1100 ms used for
        // visibleLock(false); showing again takes effect at once.
        service.visibleLockNormal(false);
        idle(600);
        assertEquals(View.GONE, lock.getVisibility());
        service.visibleLockNormal(true);
        assertEquals(View.VISIBLE, lock.getVisibility());
    }

    @Test
    public void lockHostClosesItselfUnlessTheLockIsShowing() {
        // With no "viewservice_running" of "Yes", the activity finishes during setup and leaves
        // getInstance() null.
        ControlLockMainActivity closed = Robolectric.buildActivity(ControlLockMainActivity.class).setup().get();
        assertTrue(closed.isFinishing());
        assertNull(ControlLockMainActivity.getInstance());

        prefs.edit().putString("viewservice_running", "Yes").commit();
        ControlLockMainActivity host = Robolectric.buildActivity(ControlLockMainActivity.class).setup().get();
        assertFalse(host.isFinishing());
        assertSame(host, ControlLockMainActivity.getInstance());
        // Once kept, the host window must carry FLAG_SHOW_WHEN_LOCKED so it can appear over the
        // keyguard.
        assertTrue((host.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
    }

    private void bluetooth(int state) {
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
    }

    private void wifi(boolean on) {
        // Robolectric answers null where Android gives an empty list.
        shadowOf(app.getSystemService(WifiManager.class)).setScanResults(new ArrayList<>());
        // The broadcast below carries no extras, so the service has to read the enabled state from
        // the WifiManager set here; idle(0) then runs any work it posts.
        app.getSystemService(WifiManager.class).setWifiEnabled(on);
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        idle(0);
    }

    private int batteryIcon() {
        // getCreatedFromResId returns the resource id the drawable was loaded from, so the icon
        // can be compared with an R.drawable id.
        return shadowOf(((ImageView) lock.findViewById(R.id.img_batter)).getDrawable()).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) lock.findViewById(id)).getText().toString();
    }

    private void assertVisibility(int visibility, int... ids) {
        for (int id : ids) {
            // The view's resource entry name is the failure message, so a failing id is named in
            // the report.
            assertEquals(lock.getResources().getResourceEntryName(id), visibility, lock.findViewById(id).getVisibility());
        }
    }

    private static void idle(long ms) {
        // The main looper is paused, so idleFor moves its clock ahead by ms and runs every task
        // due by then; idle(0) runs only the tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
