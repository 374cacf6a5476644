/*
 * Loads an installed app's icon by package name through the application context's PackageManager,
 * and falls back to the default activity icon instead of throwing when the package is not
 * installed.
 */
package com.master.booster.util;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.master.booster.BoostApplication;

public class IconUtils {

    /** The icon of an installed package, or the system's default app icon. */
    public static Drawable loadIcon(String packageName) {
        // Takes the context from BoostApplication, so callers pass none, but it must be non-null
        // by the time this runs.
        PackageManager pm = BoostApplication.getContext().getPackageManager();
        try {
            return pm.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return pm.getDefaultActivityIcon();
        }
    }
}
