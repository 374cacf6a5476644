/*
 * Turns byte counts into short text with 1024-based units, picking the largest unit the value
 * reaches. KB and above get one decimal place, and bytes stay whole.
 */
package com.master.booster.util;

import java.util.Locale;

/**
 * Sizes as text: the number, then right after it the unit B, KB, MB or GB ("512B", "12.3MB").
 * Callers cut the unit off the end and parse the number, so no space and a '.' decimal point.
 */
public class SizeFormatter {
    private static final long KB = 1024L;
    private static final long MB = KB * 1024L;
    private static final long GB = MB * 1024L;

    public static String format(long bytes) {
        return formatSize(bytes, true);
    }

    /** With withUnit false, only the number of the text that format gives. */
    public static String formatSize(long bytes, boolean withUnit) {
        String number;
        String unit;
        // The thresholds are inclusive: exactly 1,048,576 bytes gives "1.0MB", and 1,500,000 bytes
        // gives 1,500,000 / 1,048,576 ≈ 1.43, so "1.4MB".
        if (bytes >= GB) {
            number = oneDecimal(bytes / (float) GB);
            unit = "GB";
        } else if (bytes >= MB) {
            number = oneDecimal(bytes / (float) MB);
            unit = "MB";
        } else if (bytes >= KB) {
            number = oneDecimal(bytes / (float) KB);
            unit = "KB";
        } else {
            // Negative input is shown as "0B".
            number = String.valueOf(Math.max(bytes, 0L));
            unit = "B";
        }
        return withUnit ? number + unit : number;
    }

    public static String formatMemory(long kb) {
        // Takes KB: 2048 becomes 2,097,152 bytes and so "2.0MB".
        return format(kb * KB);
    }

    private static String oneDecimal(float value) {
        // Locale.US keeps '.' as the decimal separator whatever the device locale is, as the
        // callers' parsing needs.
        return String.format(Locale.US, "%.1f", value);
    }
}
