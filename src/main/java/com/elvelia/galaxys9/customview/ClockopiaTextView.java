/*
 * Loads a new Typeface from the bundled font asset in the constructor, so every instance created
 * from a layout reads the asset again.
 */
package com.elvelia.galaxys9.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the font assets/fonts/Clockopia.ttf.
 */
public class ClockopiaTextView extends TextView {

    public ClockopiaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Clockopia.ttf"));
    }
}
