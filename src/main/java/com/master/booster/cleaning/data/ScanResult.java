/*
 * Gathers scan finds per category and, on demand, freezes them into a snapshot for the list. The
 * scanning side calls add, which appends to found and returns the category's new total. prepare
 * then copies found into a fresh map, and getSnapshot hands that map out. Totals always read the
 * live found map, so they include items added after the last prepare.
 */
package com.master.booster.cleaning.data;

import com.master.booster.cleaning.model.ScanCategory;
import com.master.booster.cleaning.model.item.ScanItem;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * What a scan has found so far, per category. The scan thread adds while the screen reads, so
 * every access is synchronized.
 */
public class ScanResult {
    /**
     * Live lists keyed by category; a key appears only on its first add, so a missing key means
     * nothing found.
     */
    private final Map<ScanCategory, List<ScanItem>> found = new EnumMap<>(ScanCategory.class);
    /**
     * Replaced whole by prepare and never edited in place, so a map a caller got earlier keeps its
     * old contents.
     */
    private Map<ScanCategory, List<ScanItem>> snapshot = new EnumMap<>(ScanCategory.class);

    /**
     * Adds an item and returns the new total of its category.
     */
    public synchronized long add(ScanItem item) {
        List<ScanItem> list = found.get(item.category);
        if (list == null) {
            list = new ArrayList<>();
            found.put(item.category, list);
        }
        list.add(item);
        // Monitors are reentrant, so the synchronized helper runs under the held lock; it re-sums
        // the whole list, e.g. sizes 100 and 50 give 150.
        return getTotalSize(item.category);
    }

    private synchronized long getTotalSize(ScanCategory category) {
        long size = 0;
        List<ScanItem> list = found.get(category);
        if (list != null) {
            for (ScanItem item : list) {
                size += item.size;
            }
        }
        return size;
    }

    public synchronized long getTotalSize() {
        long size = 0;
        for (ScanCategory category : found.keySet()) {
            size += getTotalSize(category);
        }
        return size;
    }

    /**
     * Copies what is found into the snapshot. Thumbnails, temp and log files and empty folders
     * are also listed under APP_CACHE, the list the cache group shows.
     */
    public synchronized void prepare() {
        snapshot = new EnumMap<>(ScanCategory.class);
        for (Map.Entry<ScanCategory, List<ScanItem>> entry : found.entrySet()) {
            snapshot.put(entry.getKey(), new ArrayList<>(entry.getValue()));
        }
        List<ScanItem> cache = new ArrayList<>();
        // APP_CACHE goes first, so its own items lead the merged list; found keeps these
        // categories apart, so getTotalSize counts each item once.
        for (ScanCategory category : new ScanCategory[]{ScanCategory.APP_CACHE, ScanCategory.THUMBNAIL,
                ScanCategory.TEMP_FILE, ScanCategory.LOG_FILE, ScanCategory.EMPTY_FOLDER}) {
            if (found.containsKey(category)) {
                cache.addAll(found.get(category));
            }
        }
        snapshot.put(ScanCategory.APP_CACHE, cache);
    }

    /**
     * The lists as of the last prepare().
     */
    public synchronized Map<ScanCategory, List<ScanItem>> getSnapshot() {
        return snapshot;
    }
}
