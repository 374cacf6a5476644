/*
 * Builds a tree of rows: load fills a group, addItem appends children, and finishLoad caches their
 * summed size for getSize. Ordering falls back to the AppEntry rule through compareGroups, which
 * subclasses may replace.
 */
package com.master.booster.cleaning.groups;

import android.content.Context;

import com.master.booster.BoostApplication;
import com.master.booster.cleaning.model.ScanCategory;
import com.master.booster.cleaning.model.item.ScanItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A group of the junk list; its children are AppEntry items or sub-groups.
 */
public abstract class AppGroupItem extends AppEntry {
    protected Context context;
    protected final AppGroupItem parent;
    /**
     * Raw list; finishLoad casts each element to AppEntry, so any other type throws
     * ClassCastException.
     */
    protected List items = new ArrayList();
    /**
     * Zero until finishLoad runs; items added later are not counted until it runs again.
     */
    private long size;

    /**
     * parent is null for a top group. The context is the application's.
     */
    public AppGroupItem(AppGroupItem parent) {
        this.parent = parent;
        this.context = BoostApplication.getContext();
    }

    /**
     * Fills the group from a scan snapshot.
     */
    public abstract void load(Map<ScanCategory, List<ScanItem>> categories);

    public void addItem(AppEntry item) {
        items.add(item);
    }

    /**
     * Called once the children are added: the group's size becomes their sum.
     */
    public void finishLoad() {
        long sum = 0;
        for (Object item : items) {
            // A child sub-group returns its own cached size, so it must finish loading before its
            // parent does.
            sum += ((AppEntry) item).getSize();
        }
        size = sum;
    }

    @Override
    public long getSize() {
        return size;
    }

    public boolean hasItems() {
        return !items.isEmpty();
    }

    public List getChildren() {
        return items;
    }

    public int compareGroups(AppEntry o) {
        return super.compareTo(o);
    }

    @Override
    public int compareTo(Object o) {
        return compareGroups((AppEntry) o);
    }
}
