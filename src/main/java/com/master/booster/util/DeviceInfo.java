/*
 * Reads the device temperature in Celsius, from the battery broadcast first and otherwise from the
 * kernel's thermal zones, and maps it to one of three levels. Each call reads again; nothing is
 * cached. When neither source gives a positive value the result is 0, which getTemperatureLevel
 * places in the normal level.
 */
package com.master.booster.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.master.booster.BoostApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Device temperature in degrees Celsius: the battery temperature from the sticky
 * ACTION_BATTERY_CHANGED intent, or else the first readable thermal zone under /sys.
 */
public class DeviceInfo {
    /** Level for readings below 40 °C. */
    private static final int LEVEL_NORMAL = 0;
    /** Level for readings from 40 °C up to 45 °C. */
    private static final int LEVEL_HIGH = 1;
    /** Level for readings of 45 °C and above. */
    private static final int LEVEL_OVERHEAT = 2;

    /**
     * Created eagerly, so get never returns null.
     */
    private static final DeviceInfo INSTANCE = new DeviceInfo();

    public static DeviceInfo get() {
        return INSTANCE;
    }

    /**
     * Returns the temperature in °C, or 0 when no source can be read.
     */
    public float getTemperature() {
        // With no application context the battery is skipped and only the thermal zones are tried.
        Context context = BoostApplication.getContext();
        if (context != null) {
            Intent battery = context.registerReceiver(null,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (battery != null) {
                // EXTRA_TEMPERATURE is in tenths of a degree: 365 is 36.5 °C.
                int tenths = battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                // Zero or negative tenths count as no reading, and the thermal zones are used
                // instead.
                if (tenths > 0) {
                    return tenths / 10f;
                }
            }
        }
        return readThermalZone();
    }

    public int getTemperatureLevel() {
        float temperature = getTemperature();
        // Checked from the highest threshold down: 44.9 gives LEVEL_HIGH and 45.0 gives
        // LEVEL_OVERHEAT.
        if (temperature >= 45f) {
            return LEVEL_OVERHEAT;
        }
        if (temperature >= 40f) {
            return LEVEL_HIGH;
        }
        return LEVEL_NORMAL;
    }

    private float readThermalZone() {
        // listFiles gives null when the directory is missing or unreadable. Zones are tried in the
        // order it lists them, which the code does not sort.
        File[] zones = new File("/sys/class/thermal").listFiles();
        if (zones == null) {
            return 0f;
        }
        for (File zone : zones) {
            if (!zone.getName().startsWith("thermal_zone")) {
                continue;
            }
            // A missing temp file, a null line or text that does not parse throws, and the catch
            // moves on to the next zone.
            try (BufferedReader reader = new BufferedReader(new FileReader(new File(zone, "temp")))) {
                float value = Float.parseFloat(reader.readLine().trim());
                // Most kernels report millidegrees (45000); some report whole degrees (45).
                if (value >= 1000f) {
                    value = value / 1000f;
                }
                // Non-positive readings are skipped so that a zone reporting 0 does not hide a
                // later real one.
                if (value > 0f) {
                    return value;
                }
            } catch (Exception e) {
                // unreadable zone: try the next one
            }
        }
        return 0f;
    }
}
