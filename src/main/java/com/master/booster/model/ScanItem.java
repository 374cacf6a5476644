/*
 * Mutable holder of an active flag and a size, false and 0 until set; unrelated to the cleaning
 * ScanItem of the same name.
 */
package com.master.booster.model;

/**
 * The running figure of one group header while a scan goes on.
 */
public class ScanItem {
    private boolean active;
    private long size;

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
