/*
 * Derives darker colours by scaling the HSV value component, keeping hue and saturation.
 */
package com.master.booster.util;

import android.graphics.Color;

public class ColorUtils {

    /** A darker shade of the colour (brightness times 0.8), alpha kept. */
    public static int darken(int color) {
        return scale(color, 0.8f);
    }

    /** The colour for the status bar above a bar of the given colour: slightly darker, opaque. */
    public static int toStatusBarColor(int color) {
        // Scales value by 0.88 and then forces full alpha, so even a translucent input gives an
        // opaque status bar.
        return scale(color, 0.88f) | 0xff000000;
    }

    private static int scale(int color, float factor) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Only value is scaled: a value of 1.0 becomes 0.8 with the 0.8 factor.
        hsv[2] *= factor;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }
}
