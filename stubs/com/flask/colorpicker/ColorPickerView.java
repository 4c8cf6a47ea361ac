/*
 * Stand-in for the unserved com.flask:colorpicker library: only the wheel type enum of its picker
 * view is used; the stand-in dialog (ColorPickerDialogBuilder) shows swatches instead of a wheel.
 */
package com.flask.colorpicker;

public class ColorPickerView {
    /**
     * Only FLOWER exists here; the library's WHEEL_TYPE also has CIRCLE.
     */
    public enum WHEEL_TYPE {
        FLOWER
    }
}
