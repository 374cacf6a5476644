/*
 * Base record of everything ScanResult collects; only category is final, so path, package and size
 * can change after creation.
 */
package com.master.booster.cleaning.model.item;

import com.master.booster.cleaning.model.ScanCategory;

/**
 * One thing a scan found: a running app (path null) or a file or folder on storage.
 */
public class ScanItem {
    public final ScanCategory category;
    /**
     * The owning package, or null for a file that belongs to no package.
     */
    public String packageName;
    public String path;
    /**
     * ScanResult sums this field for category totals.
     */
    public long size;

    public ScanItem(ScanCategory category, String packageName, String path, long size) {
        this.category = category;
        this.packageName = packageName;
        this.path = path;
        this.size = size;
    }
}
