/*
 * Stand-in for the unserved com.flask:colorpicker library: the picker dialog's OK button callback,
 * given the selected colour and all colours offered.
 */
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
