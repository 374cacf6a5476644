/*
 * Gives callers one shared instance whose clean call hands the work to
 * NotificationCollectorService.cleanAll and passes its count back. The Context argument of
 * getInstance is not used in creating the instance.
 */
package com.master.booster.process;

import android.content.Context;

import com.master.booster.notification.NotificationCollectorService;

/** Clears what the notification cleaner collected. */
public class ProcessManager {
    private static ProcessManager instance;

    private ProcessManager() {
    }

    /**
     * Lazy creation, synchronized so that concurrent first calls get one instance.
     */
    public static synchronized ProcessManager getInstance(Context context) {
        if (instance == null) {
            instance = new ProcessManager();
        }
        return instance;
    }

    /** Cancels the kept notifications through the listener; returns how many there were. */
    public int clean() {
        return NotificationCollectorService.cleanAll();
    }
}
