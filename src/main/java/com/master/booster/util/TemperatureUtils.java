/*
 * Converts and formats temperatures according to the Celsius setting in AppPrefs. isMetric reads
 * that setting, toDisplayTemperature converts to Fahrenheit when it is off, and formatTemperature
 * renders one decimal place. getTemperatureUnit returns the matching unit string.
 */
package com.master.booster.util;

import android.content.Context;

import com.master.booster.R;
import com.master.booster.data.AppPrefs;

import java.util.Locale;

/**
 * 温度工具类
 */
public class TemperatureUtils {

    /***
     * 将摄氏度转换为应该显示的温度值,会根据设置来进行转换
     *
     * @param celsius
     *            摄氏度
     * @return 显示的温度值
     */
    public static double toDisplayTemperature(final double celsius) {
        double value = celsius;

        if (!isMetric()) {
            // Example: 37 °C becomes 37 * 9 / 5 + 32 = 98.6 °F; value is a double, so 9 / 5 is not
            // integer division.
            value = value * 9 / 5 + 32;
        }

        return value;
    }

    /**
     * 获取显示的温度单位名称
     */
    public static String getTemperatureUnit(Context context) {
        if (isMetric()) {
            return context.getResources().getString(R.string.celsius);
        } else {
            return context.getResources().getString(R.string.fahrenheit);
        }
    }

    /**
     * 根据设置得到温度显示格式
     */
    public static String formatTemperature(Context context, double temperature) {
        double temp = toDisplayTemperature(temperature);
        // Locale.ENGLISH keeps '.' as the decimal separator; for example, 36.66 becomes "36.7".
        return String.format(Locale.ENGLISH, "%.1f", temp);

    }

    /**
     * 是否使用公制单位显示
     */
    public static boolean isMetric() {
        return AppPrefs.getInstance().isCelsius();
    }

}
