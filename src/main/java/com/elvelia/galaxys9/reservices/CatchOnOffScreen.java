/*
 * Listens for screen-off, screen-on and boot broadcasts and shows the lock screen only while the
 * "enable_lock" preference is true. To lock, it finishes any running ControlLockMainActivity,
 * makes GeneralService show the lock or starts that service, and then launches the activity again.
 * Screen-off starts a countdown of "time_lock" seconds that ends in the lock, and screen-on
 * cancels that countdown. A call-state listener keeps isCalling up to date, and screen-off
 * schedules nothing while that flag is true. Boot actions lock at once.
 */
package com.elvelia.galaxys9.reservices;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.elvelia.galaxys9.activitys.ControlLockMainActivity;
import com.elvelia.galaxys9.services.GeneralService;
import com.elvelia.galaxys9.utils.Method;

public class CatchOnOffScreen extends BroadcastReceiver {
    private CountDownTimer countDownTimer;

    private Method method;
    private MyPhoneStateCallingListener listener;
    private boolean isCalling;

    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null) return;
        mContext = context;
        method = new Method(context);
        SharedPreferences preferences = context.getSharedPreferences("pre_S8Lockscreen", Context.MODE_PRIVATE);
        // Defaults to false, so nothing happens until the preference has been written as true.
        boolean isEnable = preferences.getBoolean("enable_lock", false);
        if (!isEnable) return;
        // One call-state listener per receiver; it follows every later call-state change.
        if (listener == null) {
            listener = new MyPhoneStateCallingListener();
            final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        if (intent.getAction().equalsIgnoreCase(Intent.ACTION_SCREEN_OFF)) {
            // no lock while a call is ringing or active
            if (!isCalling) {
                try {
                    // Resets the "preview" flag before any lock is scheduled.
                    method.SaveBoolean(false, "preview", preferences);
                    // The preference holds seconds. For example, 5 gives a 5000 ms timer, and 0
                    // gives a timer that finishes at once; the one-second ticks do nothing.
                    int timelock = (preferences.getInt("time_lock", 0)) * 1000;
                    countDownTimer = new CountDownTimer(timelock, 1000) {

                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            startLockScreen(mContext);
                        }
                    }.start();
                } catch (Exception e) {
                    e.printStackTrace();
                    countDownTimer = new CountDownTimer(0, 1000) {

                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            startLockScreen(mContext);
                        }
                    }.start();
                }
            }
        } else if (intent.getAction().equalsIgnoreCase(Intent.ACTION_SCREEN_ON)) {
            // If the screen comes back on before the countdown ends, the pending lock is dropped.
            if (countDownTimer != null) countDownTimer.cancel();

        } else if (intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {
            startLockScreen(mContext);
        } else if (intent.getAction().equalsIgnoreCase("android.intent.action.QUICKBOOT_POWERON")) {
            startLockScreen(mContext);
        }
    }

    private void startLockScreen(Context context) {
        // Finishes an existing lock activity first, so the launch below opens a fresh one.
        if (ControlLockMainActivity.getInstance() != null) {
            ControlLockMainActivity.getInstance().onFinish();
        }
        if (GeneralService.getInstance() != null) {
            GeneralService.getInstance().visibleLock(true);
        } else {
            context.startService(new Intent(context, GeneralService.class));
        }
        Intent myIntent = new Intent(context, ControlLockMainActivity.class);
        // The receiver's context is not an Activity, so a new task is required to start one.
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(myIntent);
    }

    private class MyPhoneStateCallingListener extends PhoneStateListener {

        /**
         * IDLE clears the flag, OFFHOOK and RINGING set it, and any other state leaves it
         * unchanged.
         */
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    isCalling = false;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    isCalling = true;
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    isCalling = true;
                    break;
            }
        }
    }
}
