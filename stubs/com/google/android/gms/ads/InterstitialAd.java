/*
 * Stand-in for the unserved Google Mobile Ads (com.google.android.gms:play-services-ads)
 * InterstitialAd: no network; it never loads, so it is never shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        // This stub always returns false, while the real one reports whether an ad has loaded.
        return false;
    }

    public void show() {
    }
}
