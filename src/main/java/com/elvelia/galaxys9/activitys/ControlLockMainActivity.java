/*
 * A full-screen activity shown over the lock screen and published through a static instance that
 * other code can reach and close. It runs with window and transition animations off. On every
 * resume it closes itself when the viewservice_running preference is No or absent.
 */
package com.elvelia.galaxys9.activitys;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.elvelia.galaxys9.R;

public class ControlLockMainActivity extends FragmentActivity {
    /**
     * Set in onCreate and cleared in onDestroy or onFinish.
     */
    private static ControlLockMainActivity sLockscreenActivity;
    private final String TAG = "ControlLockMainActivity";
    private SharedPreferences sharedPreferences;
    public static ControlLockMainActivity getInstance() {
        return sLockscreenActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = getSharedPreferences("pre_S8Lockscreen", MODE_PRIVATE);
        Window window = getWindow();
        window.setWindowAnimations(0);
        WindowManager.LayoutParams lp = window.getAttributes();
        // FLAG_SHOW_WHEN_LOCKED lets the window appear over the keyguard, and
        // FLAG_DISMISS_KEYGUARD dismisses a non-secure keyguard.
        lp.flags |= (WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.setAttributes(lp);
        sLockscreenActivity = this;
        initLockScreenUi();
    }

    private void initLockScreenUi() {
        setContentView(R.layout.layout_control_lockmain_activity);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onStart() {
        super.onStart();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A missing preference defaults to No and also closes the activity.
        if (sharedPreferences.getString("viewservice_running", "No").equalsIgnoreCase("No")) {
            onFinish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the field only if it still points here, so a newer instance set in its own
        // onCreate stays published when an older one is destroyed afterwards.
        if (sLockscreenActivity == this) {
            sLockscreenActivity = null;
        }
    }

    public void onFinish() {
        // Clears the field at once instead of waiting for onDestroy.
        sLockscreenActivity = null;
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
