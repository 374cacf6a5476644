/*
 * Adds cleaned megabytes to the running total that AppPrefs stores in bytes; the shared instance
 * is created eagerly.
 */
package com.master.booster.util;

import com.master.booster.data.AppPrefs;

/**
 * Adds to the cleaned total that AppPrefs stores (in bytes).
 */
public class BoostStats {
    private static final BoostStats INSTANCE = new BoostStats();

    public static BoostStats get() {
        return INSTANCE;
    }

    /**
     * Adds the given number of megabytes to the stored cleaned total.
     */
    public void addCleaned(int megabytes) {
        AppPrefs prefs = AppPrefs.getInstance();
        // Multiplying by 1024L turns the product into a long, so large counts do not overflow int:
        // 5 MB adds 5,242,880 bytes.
        prefs.setTotalCleaned(prefs.getTotalCleaned() + megabytes * 1024L * 1024L);
    }
}
