/*
 * Checks TemperatureUtils under each stored unit. With the default Celsius, values pass through
 * unchanged. After setCelsius(false), the same calls convert to Fahrenheit and switch the unit
 * text.
 */
package com.master.booster.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.master.booster.data.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Celsius/Fahrenheit conversion and formatting as the stored unit says. */
@RunWith(RobolectricTestRunner.class)
public class TemperatureUtilsTest {

    @Test
    public void convertsOnlyForFahrenheitAndKeepsTheSign() {
        Context context = RuntimeEnvironment.getApplication();
        // toDisplayTemperature takes no Context, yet it still follows the unit stored through
        // AppPrefs.
        assertEquals(36.6, TemperatureUtils.toDisplayTemperature(36.6), 1e-9);
        assertEquals("°C", TemperatureUtils.getTemperatureUnit(context));
        assertEquals("-5.0", TemperatureUtils.formatTemperature(context, -5));

        AppPrefs.getInstance(context).setCelsius(false);
        // 100 × 9/5 + 32 = 212, and −40 converts to itself, so the sign survives.
        assertEquals(212.0, TemperatureUtils.toDisplayTemperature(100), 1e-9);
        assertEquals(-40.0, TemperatureUtils.toDisplayTemperature(-40), 1e-9);
        assertEquals("°F", TemperatureUtils.getTemperatureUnit(context));
        assertEquals("98.6", TemperatureUtils.formatTemperature(context, 37));
        // −5 × 9/5 + 32 = 23.0, so a negative Celsius value can turn positive.
        assertEquals("23.0", TemperatureUtils.formatTemperature(context, -5));
    }
}
