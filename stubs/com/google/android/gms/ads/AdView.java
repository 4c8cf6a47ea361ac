/*
 * Stand-in for the unserved Google Mobile Ads (com.google.android.gms:play-services-ads) AdView:
 * a banner slot usable in layouts that never loads or shows an ad and takes no space.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * No network: the request is dropped.
     */
    public void loadAd(AdRequest adRequest) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This stub always measures zero by zero, while the real AdView sizes itself to its
        // banner.
        setMeasuredDimension(0, 0);
    }
}
