/*
 * Stand-in for the unserved Google Mobile Ads (com.google.android.gms:play-services-ads) AdRequest:
 * an empty request, built by new AdRequest.Builder().build().
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
