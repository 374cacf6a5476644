/*
 * Marks an AppGroupItem nested under a top group, passing its parent up unchanged.
 */
package com.master.booster.cleaning.groups;

/**
 * A group shown as one child row of a top group, e.g. the leftovers of one package.
 */
public abstract class ScanSubGroup extends AppGroupItem {

    public ScanSubGroup(AppGroupItem parent) {
        super(parent);
    }
}
