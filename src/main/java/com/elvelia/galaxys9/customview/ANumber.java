/*
 * A key that centres its text and accepts clicks, with the label read back as a string.
 */
package com.elvelia.galaxys9.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A digit key of the keypad screens; the digit is its android:text.
 */
public class ANumber extends TextView {

    public ANumber(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setClickable(true);
    }

    /**
     * Returns the shown text unchanged, so an empty or non-digit label comes back as it is.
     */
    public String getNumber() {
        return getText().toString();
    }
}
