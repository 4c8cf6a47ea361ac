/*
 * Loads a new Typeface from the bundled bold font asset in the constructor, so every instance
 * created reads the asset again.
 */
package com.elvelia.galaxys9.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the font assets/fonts/SFUIText-Bold.ttf.
 */
public class SFUIBoldTextView extends TextView {

    public SFUIBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/SFUIText-Bold.ttf"));
    }
}
