/*
 * Reads hardware facts and feature states from Android system services and from /proc and /sys
 * files, afresh on every call. getInstance keeps one instance per application context, and that
 * context is the only state. Memory getters use ActivityManager and fall back to /proc/meminfo
 * when it reports zero. CPU info combines /proc/cpuinfo, Build.HARDWARE and a count of cpuN
 * folders, and every file reader is closed through close. Most read failures become zeros, missing
 * keys, false or a localized "unknown" string rather than exceptions.
 */
package com.master.booster.util;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.view.accessibility.AccessibilityManager;

import com.master.booster.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/** What the device has and which of its features are on, read from the system when asked. */
public class SystemStatus {
    /**
     * Only existence is checked, so any file on one of these paths counts.
     */
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/data/local/xbin/su",
            "/data/local/bin/su", "/su/bin/su"};
    private static final String CPU_DIR = "/sys/devices/system/cpu";
    /**
     * Shared by all callers; getInstance replaces it under the class lock when a different
     * application context arrives.
     */
    private static SystemStatus instance;

    private final Context context;

    private SystemStatus(Context context) {
        this.context = context;
    }

    public static synchronized SystemStatus getInstance(Context context) {
        // Keeps the application context rather than the caller's, so an Activity passed in is not
        // held by the singleton; a context without one is kept as given.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Compares by identity, so a new instance is made only when the context object itself
        // differs.
        if (instance == null || instance.context != app) {
            instance = new SystemStatus(app);
        }
        return instance;
    }

    /** RAM in bytes. */
    public long getTotalMemory() {
        long total = memoryInfo().totalMem;
        // The fallback is already in bytes, because meminfo multiplies by 1024.
        return total > 0 ? total : meminfo("MemTotal");
    }

    /** Free RAM in bytes. */
    public long getAvailableMemory() {
        long avail = memoryInfo().availMem;
        // When MemAvailable is absent as well, this is 0.
        return avail > 0 ? avail : meminfo("MemAvailable");
    }

    /** RAM in use, 0..1. */
    public float getMemoryUsage() {
        long total = getTotalMemory();
        // Total 4 GB with 1 GB available gives 0.75; the two figures come from separate reads, and
        // an available of 0 makes the result 1.0.
        return total <= 0 ? 0f : (float) (total - getAvailableMemory()) / total;
    }

    /** External storage [total, available, used] in bytes. */
    public long[] getStorageSizes() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // The long getters avoid int overflow: 15,000,000 blocks of 4096 bytes is 61,440,000,000
        // bytes.
        long total = stat.getBlockCountLong() * stat.getBlockSizeLong();
        long avail = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        // Available blocks exclude those reserved for the system, so used includes the reserved
        // space.
        return new long[]{total, avail, total - avail};
    }

    /** An su binary on one of the usual paths. */
    public boolean isRooted() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /** cpu_name, cpu_hardware (from /proc/cpuinfo, absent when it does not say) and cpu_cores. */
    public Map<String, String> getCpuInfo() {
        Map<String, String> info = new HashMap<String, String>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines without a colon, such as the blank lines between processor blocks, are
                // skipped.
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String name = line.substring(0, colon).trim();
                String value = line.substring(colon + 1).trim();
                // The containsKey check makes the first "model name" or "Processor" line win,
                // since such lines can repeat per core; a later Hardware line overwrites an
                // earlier one.
                if ((name.equals("model name") || name.equals("Processor")) && !info.containsKey("cpu_name")) {
                    info.put("cpu_name", value);
                } else if (name.equals("Hardware")) {
                    info.put("cpu_hardware", value);
                }
            }
        } catch (IOException e) {
            // not readable here
        } finally {
            // Runs in finally, so the reader is closed after both success and an IOException.
            close(reader);
        }
        if (!info.containsKey("cpu_name")) {
            // Build.HARDWARE stands in as the name when cpuinfo has neither key.
            info.put("cpu_name", Build.HARDWARE);
        }
        info.put("cpu_cores", String.valueOf(getCpuCoreCount()));
        return info;
    }

    /** The cpuN folders under /sys/devices/system/cpu, else the processors the VM sees. */
    public int getCpuCoreCount() {
        // Matches cpu0, cpu1 and so on, but not the cpufreq or cpuidle entries in the same folder.
        final Pattern cpu = Pattern.compile("cpu[0-9]+");
        // listFiles gives null when the folder is missing or unreadable, which leaves count at 0.
        File[] cores = new File(CPU_DIR).listFiles();
        int count = 0;
        if (cores != null) {
            for (File core : cores) {
                if (cpu.matcher(core.getName()).matches()) {
                    count++;
                }
            }
        }
        // Folders cpu0 to cpu7 give 8; with no match, the runtime's figure is used.
        return count > 0 ? count : Runtime.getRuntime().availableProcessors();
    }

    public String getMaxCpuFrequency() {
        return frequency("cpuinfo_max_freq");
    }

    public String getMinCpuFrequency() {
        return frequency("cpuinfo_min_freq");
    }

    /** 1 Wi-Fi, 2 Bluetooth, 3 mobile data, 4 GPS, 5 NFC, 7 wired headset; others false. */
    public boolean isFeatureEnabled(int feature) {
        // Any RuntimeException from these services, such as a SecurityException for a missing
        // permission, is turned into false by the catch; feature 6 falls to default.
        try {
            switch (feature) {
                case 1:
                    WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    return wifi != null && wifi.isWifiEnabled();
                case 2:
                    BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
                    return bluetooth != null && bluetooth.isEnabled();
                case 3:
                    // The setting is read from Settings.Global from API 17 on and from
                    // Settings.Secure before; a missing value defaults to 0 and reads as off.
                    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                            ? Settings.Global.getInt(context.getContentResolver(), "mobile_data", 0) == 1
                            : Settings.Secure.getInt(context.getContentResolver(), "mobile_data", 0) == 1;
                case 4:
                    LocationManager location = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                    // Only the GPS provider is checked, not network location.
                    return location != null && location.isProviderEnabled(LocationManager.GPS_PROVIDER);
                case 5:
                    // Null on a device without NFC hardware, which gives false.
                    NfcAdapter nfc = NfcAdapter.getDefaultAdapter(context);
                    return nfc != null && nfc.isEnabled();
                case 7:
                    AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    return audio != null && audio.isWiredHeadsetOn();
                default:
                    return false;
            }
        } catch (RuntimeException e) {
            // a service this device lacks or does not let us read
            return false;
        }
    }

    /**
     * Uses the context passed in, not the stored application context.
     */
    public boolean isAccessibilityEnabled(Context context) {
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return manager != null && manager.isEnabled();
    }

    private ActivityManager.MemoryInfo memoryInfo() {
        // A new snapshot is taken on every call.
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    /** A /proc/meminfo value in bytes, 0 when absent. */
    private static long meminfo(String name) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/meminfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Matching name plus ':' keeps a name from matching a longer key that starts with
                // it. The kB value becomes bytes, e.g. 3,881,244 kB * 1024 = 3,974,393,856.
                if (line.startsWith(name + ":")) {
                    return Long.parseLong(line.replaceAll("[^0-9]", "")) * 1024;
                }
            }
        } catch (IOException | NumberFormatException e) {
            // not readable here
        } finally {
            close(reader);
        }
        return 0;
    }

    /** A cpu0 frequency file (kHz) as "1.8GHz" or "800MHz". */
    private String frequency(String file) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(CPU_DIR + "/cpu0/cpufreq/" + file));
            // An empty file makes readLine return null, and the NullPointerException from trim is
            // caught below.
            long khz = Long.parseLong(reader.readLine().trim());
            // 1,804,800 kHz gives "1.8GHz"; below 1,000,000 the integer division truncates, so
            // 800,000 gives "800MHz" and 999,999 gives "999MHz".
            return khz >= 1000000 ? String.format(Locale.ENGLISH, "%.1fGHz", khz / 1000000f) : (khz / 1000) + "MHz";
        } catch (IOException | NumberFormatException | NullPointerException e) {
            // A missing, empty or non-numeric file gives the localized "unknown" string.
            return context.getString(R.string.device_info_unknown);
        } finally {
            close(reader);
        }
    }

    private static void close(BufferedReader reader) {
        if (reader != null) {
            try {
                // A failed close is ignored, because the value has already been read by then.
                reader.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
