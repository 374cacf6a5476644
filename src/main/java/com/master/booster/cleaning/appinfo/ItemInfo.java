/*
 * Immutable value built by ItemInfoProvider. The package name is always set, while label and icon
 * come from PackageManager and stay null for a package it cannot find.
 */
package com.master.booster.cleaning.appinfo;

import android.graphics.drawable.Drawable;

/**
 * Label, icon and package of a package; label and icon are null when it is not installed.
 */
public class ItemInfo {
    private final String packageName;
    private final String label;
    private final Drawable icon;

    public ItemInfo(String packageName, String label, Drawable icon) {
        this.packageName = packageName;
        this.label = label;
        this.icon = icon;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getLabel() {
        return label;
    }

    public String getPackageName() {
        return packageName;
    }
}
