/*
 * Loads a new Typeface from the bundled font asset in its constructor, so every button instance
 * reads the asset again.
 */
package com.elvelia.galaxys9.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button in the font assets/fonts/SFUIText-Regular.ttf.
 */
public class SFButton extends Button {

    public SFButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/SFUIText-Regular.ttf"));
    }
}
