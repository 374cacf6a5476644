/*
 * Adds an apk's label, last-modified value and flag bits to a ScanItem, always under APK_FILE.
 */
package com.master.booster.cleaning.model.item;

import com.master.booster.cleaning.model.ScanCategory;

/**
 * An .apk file on storage, with what its archive tells.
 */
public class ApkFileScanItem extends ScanItem {
    /**
     * The apk's package is already installed.
     */
    public static final int FLAG_INSTALLED = 1;

    public String label;
    public long lastModified;
    private final int flags;

    public ApkFileScanItem(String packageName, String path, long size, String label, long lastModified, int flags) {
        super(ScanCategory.APK_FILE, packageName, path, size);
        this.label = label;
        this.lastModified = lastModified;
        this.flags = flags;
    }

    public boolean hasFlag(int flag) {
        // True when any bit of flag is set: flags 1 with FLAG_INSTALLED gives 1 & 1, true; flags 0
        // gives false.
        return (flags & flag) != 0;
    }
}
