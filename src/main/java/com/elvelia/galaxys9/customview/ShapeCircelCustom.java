/*
 * Builds its own oval background in code, so layouts need no drawable. The oval fills the view's
 * bounds, so a non-square view gets an ellipse, and the transparent fill shows the parent through
 * the ring.
 */
package com.elvelia.galaxys9.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A round key of the lock keypad: its digit (android:text) centred in a white ring.
 */
public class ShapeCircelCustom extends TextView {

    public ShapeCircelCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.TRANSPARENT);
        // Ring width is 1.5 dp converted to pixels and truncated; e.g. density 2.75 gives 4.125,
        // drawn 4 px wide.
        circle.setStroke((int) (getResources().getDisplayMetrics().density * 1.5f), Color.WHITE);
        setBackground(circle);
        setGravity(Gravity.CENTER);
        setClickable(true);
    }
}
