// Stand-in for the colour picker library, which no registry here serves: only what the app calls.
package com.flask.colorpicker;

public class ColorPickerView {

    /** The wheel's look; the stand-in's dialog has no wheel, only the colour field. */
    public enum WHEEL_TYPE {
        FLOWER
    }
}
