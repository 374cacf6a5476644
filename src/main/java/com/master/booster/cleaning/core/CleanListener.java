package com.master.booster.cleaning.core;

/**
 * What ScanManager.startScan and TrashProcessor.startClean report to.
 */
public interface CleanListener extends ScanListener {
}
