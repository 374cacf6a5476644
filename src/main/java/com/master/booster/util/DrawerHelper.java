/*
 * Colours the status bar behind a DrawerLayout. From API 21 the window is allowed to draw its own
 * bar background, and the window and the drawer layout both get the same darkened colour. The
 * darkening mixes the colour towards black by alpha out of 255.
 */
package com.master.booster.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.widget.DrawerLayout;
import android.view.WindowManager;

/**
 * Colours the status bar area of a screen with a drawer: the given colour darkened by alpha
 * (0..255).
 */
public class DrawerHelper {

    /** Lets the drawer layout draw its status bar area, then colours it. */
    public static void setup(Activity activity, DrawerLayout drawerLayout, int color, int alpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Clearing translucency and enabling bar drawing are needed for setStatusBarColor to
            // take effect.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        setColor(activity, drawerLayout, color, alpha);
    }

    public static void setColor(Activity activity, DrawerLayout drawerLayout, int color, int alpha) {
        int statusColor = darken(color, alpha);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(statusColor);
        }
        // The drawer layout draws this colour in the inset area when it is drawn under the status
        // bar.
        drawerLayout.setStatusBarBackgroundColor(statusColor);
    }

    private static int darken(int color, int alpha) {
        // Alpha 0 keeps the colour, 255 gives black: red 200 with alpha 51 has factor 0.8, so 200
        // × 0.8 + 0.5 = 160.5, which becomes 160. The result is always opaque.
        float factor = 1 - alpha / 255f;
        return Color.rgb((int) (Color.red(color) * factor + 0.5f), (int) (Color.green(color) * factor + 0.5f),
                (int) (Color.blue(color) * factor + 0.5f));
    }
}
