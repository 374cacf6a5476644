/*
 * Process-wide starter of scans. Each startScan builds a new TrashProcessor on the application
 * context and starts it, so scans share no state. The caller keeps the returned processor to stop
 * the scan, read its result or clean.
 */
package com.master.booster.cleaning.core;

import com.master.booster.BoostApplication;

/**
 * Starts junk scans.
 */
public class ScanManager {
    private static ScanManager instance;

    public static synchronized ScanManager getInstance() {
        if (instance == null) {
            instance = new ScanManager();
        }
        return instance;
    }

    /**
     * Starts a scan on a background thread and returns its processor, which holds the result and
     * cleans. skipMemory leaves out the running apps, skipFiles the storage.
     */
    public TrashProcessor startScan(CleanListener listener, boolean skipMemory, boolean skipFiles) {
        // Uses BoostApplication.getContext, so this must run after the application's onCreate.
        TrashProcessor processor = new TrashProcessor(BoostApplication.getContext(), listener);
        processor.scan(skipMemory, skipFiles);
        return processor;
    }
}
