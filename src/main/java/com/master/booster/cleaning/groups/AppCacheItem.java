/*
 * Presents one ScanItem as a list row: size and description come straight from it, while name and
 * icon are left to subclasses.
 */
package com.master.booster.cleaning.groups;

import com.master.booster.cleaning.model.item.ScanItem;

/**
 * A list row for one found item of the parent group.
 */
public abstract class AppCacheItem extends AppEntry {
    public final ScanItem scanItem;

    public AppCacheItem(ScanItem item, AppGroupItem parent) {
        this.scanItem = item;
    }

    @Override
    public long getSize() {
        return scanItem.size;
    }

    @Override
    public String getDescription() {
        return scanItem.path;
    }
}
