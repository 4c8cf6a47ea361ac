/*
 * Thin wrapper over the ads library. Each build call sends a fresh default AdRequest. The
 * interstitial has to be built first, because show is skipped silently until it reports loaded.
 */
package com.elvelia.galaxys9.utils;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Loads the banner and the interstitial, and shows the interstitial once it has loaded.
 */
public class AdsUtils {

    public AdsUtils(Context context) {
    }

    public void buildBannerAds(AdView adView) {
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void buildInterstitialAds(InterstitialAd interstitialAd) {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void showInterstitiaAds(InterstitialAd interstitialAd) {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
}
