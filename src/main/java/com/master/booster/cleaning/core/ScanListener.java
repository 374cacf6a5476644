/*
 * Callbacks a TrashProcessor sends to its listener. Only onTrashItemSize, onScanProgress,
 * onScanFinish and onScanIdle have to be implemented; the rest default to nothing.
 */
package com.master.booster.cleaning.core;

import com.master.booster.cleaning.model.ScanCategory;

/**
 * Callbacks of a scan and a clean, all on the main thread.
 */
public interface ScanListener {

    default void onScanStart() {
    }

    /**
     * The total found in a category grew to size. Thumbnails, temp and log files and empty
     * folders are reported once each, with their total, when the storage walk ends.
     */
    void onTrashItemSize(ScanCategory category, long size);

    /**
     * desc is what is being scanned; at 100 percent size is the total found.
     */
    void onScanProgress(String desc, int percent, long size);

    void onScanFinish();

    /**
     * The scan or the clean has ended and the processor is idle.
     */
    void onScanIdle();

    /**
     * Sent by TrashProcessor.stop(true); after it no finish or idle arrives for that scan.
     */
    default void onScanStop() {
    }
}
