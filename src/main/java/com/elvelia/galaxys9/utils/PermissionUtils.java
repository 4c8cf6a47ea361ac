/*
 * Holds the Context given at construction for the overlay check, so callers need not pass one on
 * each call.
 */
package com.elvelia.galaxys9.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class PermissionUtils {
    private Context mContext;

    public PermissionUtils(Context context) {
        mContext = context;
    }

    /**
     * Before API 23 drawing over other apps needs no grant.
     */
    public boolean hasDrawOverLaysPermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(mContext);
    }
}
