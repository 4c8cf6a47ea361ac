/*
 * Bridges a system broadcast to OnHomePressedListener. startWatch registers one receiver on the
 * context given at construction, the receiver maps the reason extra to a listener call, and
 * stopWatch unregisters it. Calls should come in start/stop pairs on the same instance.
 */
package com.elvelia.galaxys9.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.elvelia.galaxys9.callbacks.OnHomePressedListener;

/**
 * Watches ACTION_CLOSE_SYSTEM_DIALOGS between startWatch and stopWatch: reason "homekey" calls
 * onHomePressed, "recentapps" onHomeLongPressed. Both calls may be repeated.
 */
public class HomeWatchClass {
    private Context mContext;
    private OnHomePressedListener mListener;
    /**
     * Guards both directions: repeated startWatch calls register only once, and stopWatch without
     * a start never unregisters a receiver that was not registered, which would throw.
     */
    private boolean mWatching;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            // The listener is read on every broadcast, so it can be set or replaced after
            // startWatch; reasons other than the two below are ignored.
            if (reason == null || mListener == null) {
                return;
            }
            if (reason.equals("homekey")) {
                mListener.onHomePressed();
            } else if (reason.equals("recentapps")) {
                mListener.onHomeLongPressed();
            }
        }
    };

    public HomeWatchClass(Context context) {
        mContext = context;
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        mListener = listener;
    }

    public void startWatch() {
        if (!mWatching) {
            mContext.registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            mWatching = true;
        }
    }

    public void stopWatch() {
        if (mWatching) {
            mContext.unregisterReceiver(mReceiver);
            mWatching = false;
        }
    }
}
