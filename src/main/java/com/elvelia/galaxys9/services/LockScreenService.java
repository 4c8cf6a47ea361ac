/*
 * Runs a sticky service that, when the enable_lock preference is true, switches off the standard
 * keyguard and registers a CatchOnOffScreen receiver for screen-on, screen-off and boot
 * broadcasts. onDestroy undoes both, while onFinish only unregisters the receiver and clears the
 * static instance returned by getInstance.
 */
package com.elvelia.galaxys9.services;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.elvelia.galaxys9.reservices.CatchOnOffScreen;

public class LockScreenService extends Service {
    private KeyguardManager mKeyManager = null;
    private KeyguardManager.KeyguardLock mKeyLock = null;
    private SharedPreferences sharedPreferences;
    public static LockScreenService mLockScreenService;
    private BroadcastReceiver mLockscreenReceiver;
    private boolean isEnableLock;

    public static LockScreenService getInstance() {
        return mLockScreenService;
    }


    /**
     * true registers the receiver and false unregisters it and clears the field, so a second
     * false does nothing.
     */
    private void checkStateScreen(boolean value) {
        if (value) {
            IntentFilter mFilterState = new IntentFilter();
            mFilterState.addAction(Intent.ACTION_SCREEN_OFF);
            mFilterState.addAction(Intent.ACTION_SCREEN_ON);
            mFilterState.addAction(Intent.ACTION_BOOT_COMPLETED);
            mFilterState.addAction("android.intent.action.QUICKBOOT_POWERON");
            registerReceiver(mLockscreenReceiver, mFilterState);
        } else {
            if (mLockscreenReceiver != null) {
                unregisterReceiver(mLockscreenReceiver);
                mLockscreenReceiver = null;
            }
        }
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    @Override
    public void onCreate() {
        mLockScreenService = this;
        sharedPreferences = getSharedPreferences("pre_S8Lockscreen", Context.MODE_PRIVATE);
        // enable_lock is read once at creation; when it is false, nothing is registered and the
        // keyguard is left alone, so a change to the setting takes effect only on the next
        // onCreate.
        isEnableLock = sharedPreferences.getBoolean("enable_lock", false);
        if (isEnableLock) {
            mLockscreenReceiver = new CatchOnOffScreen();
            initKeyguardService();
            // The keyguard lock has to be created by initKeyguardService before it is disabled
            // here.
            setStandardKeyguardState(false);
            checkStateScreen(true);
        }
        super.onCreate();
    }

    private void initKeyguardService() {
        if (mKeyManager != null) {
            mKeyManager = null;
        }
        mKeyManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

        if (mKeyManager != null) {
            if (mKeyLock != null) {
                mKeyLock = null;
            }
            // KeyguardLock is the deprecated keyguard API; disabling through it keeps the system
            // lock screen away until reenableKeyguard is called on the same lock.
            mKeyLock = mKeyManager.newKeyguardLock("IN");
        }
    }

    private void setStandardKeyguardState(boolean value) {
        if (value) {
            if (mKeyLock != null)
                mKeyLock.reenableKeyguard();
        } else {
            if (mKeyManager != null)
                mKeyLock.disableKeyguard();
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver if it is still present and restores the system keyguard.
        checkStateScreen(false);
        setStandardKeyguardState(true);


    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

    }


    /**
     * Unlike onDestroy, this leaves the keyguard disabled and clears the static instance.
     */
    public void onFinish() {
        checkStateScreen(false);
        mLockScreenService = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_STICKY;
    }
}
