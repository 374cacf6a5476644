/*
 * Mutable value object; the no-arg constructor leaves desc null and percent and size 0, to be
 * filled by setters.
 */
package com.master.booster.model;

/**
 * One progress report of a scan: what is being scanned, the percent done and the size found.
 */
public class ScanProgress {
    private String desc;
    /**
     * Nothing here limits it to 0 through 100.
     */
    private int percent;
    private long size;

    public ScanProgress() {
    }

    /**
     * Stores the three values as given, unchecked.
     */
    public ScanProgress(String desc, int percent, long size) {
        this.desc = desc;
        this.percent = percent;
        this.size = size;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public int getPercent() {
        return percent;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getSize() {
        return size;
    }

    @Override
    public String toString() {
        // The only reader of desc, which has no getter.
        return "ScanProgress{desc=" + desc + ", percent=" + percent + ", size=" + size + "}";
    }
}
