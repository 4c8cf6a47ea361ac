/*
 * Stand-in for the rate prompt of an unserved ad SDK (com.facebook.adx.custom): it does nothing.
 */
package com.facebook.adx.custom.utils;

import android.app.Activity;

public class RateUtil {

    public static void show(Activity activity, int count) {
    }
}
