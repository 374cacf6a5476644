/*
 * Adds a display name to a ScanItem and fixes its category to APP_TRASH_FILE; the other values
 * pass through unchanged.
 */
package com.master.booster.cleaning.model.item;

import com.master.booster.cleaning.model.ScanCategory;

/**
 * A folder left on storage by a package that is no longer installed.
 */
public class AppTrashScanItem extends ScanItem {
    public String displayName;

    public AppTrashScanItem(String packageName, String path, long size, String displayName) {
        super(ScanCategory.APP_TRASH_FILE, packageName, path, size);
        this.displayName = displayName;
    }
}
