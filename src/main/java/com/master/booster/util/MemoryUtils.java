/*
 * Reports total and used RAM in kilobytes and asks the system to kill packages' background
 * processes. Every getter calls readMemory, which prefers ActivityManager's figures and otherwise
 * parses /proc/meminfo, then packs the pair in its own order; used is always total minus
 * available.
 */
package com.master.booster.util;

import android.app.ActivityManager;
import android.content.Context;

import com.master.booster.BoostApplication;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

/**
 * RAM figures in KB. The three getters differ in order, as their callers read them.
 */
public class MemoryUtils {

    /** [0] used, [1] total (KB). */
    public static int[] getSystemMemory() {
        long[] mem = readMemory();
        // The int cast holds up to 2^31 KB, about 2 TB of RAM.
        return new int[]{(int) (mem[0] - mem[1]), (int) mem[0]};
    }

    /** [0] total, [1] used (KB). */
    public static int[] getRamSize() {
        long[] mem = readMemory();
        return new int[]{(int) mem[0], (int) (mem[0] - mem[1])};
    }

    /** [0] used, [1] total (KB). */
    public static int[] getMemoryInfo() {
        // Delegates, so it always has the same order as getSystemMemory.
        return getSystemMemory();
    }

    public static void killProcesses(Context context, List<String> packages) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (String packageName : packages) {
            // Nothing comes back from each call, so callers cannot tell which packages were
            // actually stopped.
            am.killBackgroundProcesses(packageName);
        }
    }

    /** {total, available} in KB: from ActivityManager, else from /proc/meminfo. */
    private static long[] readMemory() {
        Context context = BoostApplication.getContext();
        if (context != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(info);
            // A totalMem of 0 means no usable figures, and /proc/meminfo is read instead.
            if (info.totalMem > 0) {
                // Bytes to KB: 4,294,967,296 / 1024 = 4,194,304 KB.
                return new long[]{info.totalMem / 1024, info.availMem / 1024};
            }
        }
        long total = 0;
        long available = 0;
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Values in /proc/meminfo are already in kB, so they are used without conversion.
                if (line.startsWith("MemTotal:")) {
                    total = kbOf(line);
                } else if (line.startsWith("MemAvailable:")) {
                    available = kbOf(line);
                }
            }
        } catch (IOException | NumberFormatException e) {
            // unreadable: zeros
        }
        // If a line is missing or reading stops on an error, the figures not yet read stay 0; with
        // no MemAvailable line, used comes out equal to total.
        return new long[]{total, available};
    }

    private static long kbOf(String line) {
        // Drops every non-digit, so "MemTotal:  3881244 kB" becomes 3881244; a line with no digits
        // throws NumberFormatException, caught in readMemory.
        return Long.parseLong(line.replaceAll("[^0-9]", ""));
    }
}
