/*
 * Reads the battery charge as a fraction from the sticky battery broadcast, fetched again on each
 * call through the application instance.
 */
package com.master.booster.util;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.master.booster.BoostApplication;

/** The battery level from the sticky ACTION_BATTERY_CHANGED broadcast. */
public class BatteryHelper {
    private static BatteryHelper instance;

    public static synchronized BatteryHelper getInstance() {
        if (instance == null) {
            instance = new BatteryHelper();
        }
        return instance;
    }

    /** The charge, 0..1; 0 when the system has not told it. */
    public float getBatteryLevel() {
        // Registering with a null receiver only returns the last sticky intent; nothing stays
        // registered.
        Intent battery = BoostApplication.getInstance().registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return 0f;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Level over scale: 45 of 100 gives 0.45. A missing extra or a non-positive scale gives 0
        // instead of a wrong fraction.
        return level < 0 || scale <= 0 ? 0f : (float) level / scale;
    }
}
