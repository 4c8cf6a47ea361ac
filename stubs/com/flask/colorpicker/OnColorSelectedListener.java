/*
 * Stand-in for the unserved com.flask:colorpicker library: called when a colour is tapped in the
 * picker dialog.
 */
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
