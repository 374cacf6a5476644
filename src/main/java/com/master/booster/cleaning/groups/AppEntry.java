/*
 * Base for every junk-list row, holding expandable, checkable and checked flags that start false,
 * true and true.
 */
package com.master.booster.cleaning.groups;

import android.graphics.drawable.Drawable;

/**
 * A row of the junk list: a group or an item. Sorts larger first.
 */
public abstract class AppEntry implements Comparable {
    protected boolean expandable;
    protected boolean checkable = true;
    protected boolean checked = true;

    public abstract Drawable getIcon();

    public abstract String getName();

    public String getDescription() {
        return null;
    }

    public abstract long getSize();

    public boolean isChecked() {
        return checked;
    }

    @Override
    public int compareTo(Object o) {
        // The arguments are swapped to sort descending: sizes 20 and 10 put 20 first.
        return Long.compare(((AppEntry) o).getSize(), getSize());
    }
}
