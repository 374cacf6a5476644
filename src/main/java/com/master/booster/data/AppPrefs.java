/*
 * Wraps a single private SharedPreferences file behind one shared instance, with a typed getter
 * and setter per key. getInstance resolves the application context and rebuilds the instance only
 * when that context changes, so every caller reads and writes the same file. Getters return a
 * fixed default when a key was never written, mostly 0 or false, and setters write one key each
 * through apply. The three package white lists are stored as string sets and copied on the way in
 * and out.
 */
package com.master.booster.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.master.booster.BoostApplication;
import com.master.booster.util.SizeFormatter;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's settings and figures, one SharedPreferences value each. Times are ms, memory KB,
 * sizes bytes.
 */
public class AppPrefs {
    /**
     * File name of the preferences; changing it starts from empty settings.
     */
    private static final String NAME = "boost_prefs";
    /**
     * Guarded by the synchronized getInstance(Context), and read nowhere else.
     */
    private static AppPrefs instance;

    private final Context context;
    private final SharedPreferences prefs;

    private AppPrefs(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static AppPrefs getInstance() {
        // The context from BoostApplication.getContext() must not be null, since getInstance calls
        // getApplicationContext on it.
        return getInstance(BoostApplication.getContext());
    }

    public static synchronized AppPrefs getInstance(Context context) {
        // Prefers the application context so the shared instance does not hold an activity; falls
        // back to the given one when getApplicationContext returns null.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Compared by identity: a different context replaces the instance, while earlier holders
        // keep working on their own SharedPreferences object.
        if (instance == null || instance.context != app) {
            instance = new AppPrefs(app);
        }
        return instance;
    }

    /** The boost white list: packages that boost, cooling and battery saving leave alone. */
    public Set<String> getWhiteList() {
        // Each call returns a fresh copy, so edits persist only through setWhiteList.
        return getSet("white_list");
    }

    public void setWhiteList(Set<String> packages) {
        putSet("white_list", packages);
    }

    /** Packages whose files the junk scan leaves out. */
    public Set<String> getJunkWhiteList() {
        // Same copy rule as getWhiteList, but a separate key, so a package may be on one list and
        // not the other.
        return getSet("junk_white_list");
    }

    public void setJunkWhiteList(Set<String> packages) {
        putSet("junk_white_list", packages);
    }

    /** Packages whose notifications the notification cleaner does not collect. */
    public Set<String> getNotificationWhiteList() {
        // NotificationCollectorService reads this afresh on every post and every listing, so a
        // change applies at once.
        return getSet("notification_white_list");
    }

    public void setNotificationWhiteList(Set<String> packages) {
        putSet("notification_white_list", packages);
    }

    /** The memory freed by the last boost, as text ("120.5MB"). */
    public String getCleanedSizeText() {
        // Reads last_cleaned_memory, 0 when never set, and formats it with
        // SizeFormatter.formatMemory.
        return SizeFormatter.formatMemory(getLastCleanedMemory());
    }

    public boolean isAgreed() {
        // False until setAgreed(true) has been stored.
        return prefs.getBoolean("agreed", false);
    }

    public void setAgreed(boolean value) {
        // apply updates the in-memory value at once and writes the file in the background, so a
        // read right after sees the new value, but no write failure is reported.
        prefs.edit().putBoolean("agreed", value).apply();
    }

    public long getFirstStartTime() {
        // 0 means nothing has been stored yet; the other time keys use the same 0 default.
        return prefs.getLong("first_start_time", 0L);
    }

    public void setFirstStartTime(long value) {
        prefs.edit().putLong("first_start_time", value).apply();
    }

    public boolean isNotifyEnabled() {
        return prefs.getBoolean("notify_enabled", false);
    }

    public void setNotifyEnabled(boolean value) {
        prefs.edit().putBoolean("notify_enabled", value).apply();
    }

    public boolean isLockEnabled() {
        return prefs.getBoolean("lock_enabled", false);
    }

    public void setLockEnabled(boolean value) {
        prefs.edit().putBoolean("lock_enabled", value).apply();
    }

    public boolean isCelsius() {
        // The one flag that defaults to true.
        return prefs.getBoolean("celsius", true);
    }

    public void setCelsius(boolean value) {
        prefs.edit().putBoolean("celsius", value).apply();
    }

    public long getLastCleanTime() {
        return prefs.getLong("last_clean_time", 0L);
    }

    public void setLastCleanTime(long value) {
        prefs.edit().putLong("last_clean_time", value).apply();
    }

    public long getLastScanTime() {
        return prefs.getLong("last_scan_time", 0L);
    }

    public void setLastScanTime(long value) {
        prefs.edit().putLong("last_scan_time", value).apply();
    }

    public long getLastCoolTime() {
        return prefs.getLong("last_cool_time", 0L);
    }

    public void setLastCoolTime(long value) {
        prefs.edit().putLong("last_cool_time", value).apply();
    }

    public long getLastBatterySaveTime() {
        return prefs.getLong("last_battery_save_time", 0L);
    }

    public void setLastBatterySaveTime(long value) {
        prefs.edit().putLong("last_battery_save_time", value).apply();
    }

    public long getLastMemNotifyTime() {
        return prefs.getLong("last_mem_notify_time", 0L);
    }

    public void setLastMemNotifyTime(long value) {
        prefs.edit().putLong("last_mem_notify_time", value).apply();
    }

    public long getLastCpuNotifyTime() {
        return prefs.getLong("last_cpu_notify_time", 0L);
    }

    public void setLastCpuNotifyTime(long value) {
        prefs.edit().putLong("last_cpu_notify_time", value).apply();
    }

    public long getLastCleanNotifyTime() {
        return prefs.getLong("last_clean_notify_time", 0L);
    }

    public void setLastCleanNotifyTime(long value) {
        prefs.edit().putLong("last_clean_notify_time", value).apply();
    }

    public long getShortcutAddedTime() {
        return prefs.getLong("shortcut_added_time", 0L);
    }

    public void setShortcutAddedTime(long value) {
        prefs.edit().putLong("shortcut_added_time", value).apply();
    }

    public long getTotalCleaned() {
        // A plain stored value that nothing here adds to, so callers must read, add and set it
        // themselves.
        return prefs.getLong("total_cleaned", 0L);
    }

    public void setTotalCleaned(long value) {
        prefs.edit().putLong("total_cleaned", value).apply();
    }

    public String getLastSizeText() {
        // Null, not empty text, when never set.
        return prefs.getString("last_size_text", null);
    }

    public void setLastSizeText(String value) {
        prefs.edit().putString("last_size_text", value).apply();
    }

    public int getCleanCount() {
        return prefs.getInt("clean_count", 0);
    }

    public void setCleanCount(int value) {
        prefs.edit().putInt("clean_count", value).apply();
    }

    public int getCleanTimes() {
        return prefs.getInt("clean_times", 0);
    }

    public void setCleanTimes(int value) {
        prefs.edit().putInt("clean_times", value).apply();
    }

    public int getCleanMemory() {
        return prefs.getInt("clean_memory", 0);
    }

    public void setCleanMemory(int value) {
        prefs.edit().putInt("clean_memory", value).apply();
    }

    public int getLastCleanedMemory() {
        return prefs.getInt("last_cleaned_memory", 0);
    }

    /**
     * Also changes what getCleanedSizeText shows next.
     */
    public void setLastCleanedMemory(int value) {
        prefs.edit().putInt("last_cleaned_memory", value).apply();
    }

    public void setCleanedAppCount(int value) {
        prefs.edit().putInt("cleaned_app_count", value).apply();
    }

    public float getLastTemperature() {
        return prefs.getFloat("last_temperature", 0f);
    }

    public void setLastTemperature(float value) {
        prefs.edit().putFloat("last_temperature", value).apply();
    }

    public void setTemperatureLevel(int value) {
        prefs.edit().putInt("temperature_level", value).apply();
    }

    public int getSavedAppCount() {
        return prefs.getInt("saved_app_count", 0);
    }

    public void setSavedAppCount(int value) {
        prefs.edit().putInt("saved_app_count", value).apply();
    }

    public long getJunkSize() {
        return prefs.getLong("junk_size", 0L);
    }

    public void setJunkSize(long value) {
        prefs.edit().putLong("junk_size", value).apply();
    }

    public boolean isSafe() {
        return prefs.getBoolean("safe", false);
    }

    public void setSafe(boolean value) {
        prefs.edit().putBoolean("safe", value).apply();
    }

    public long getSavedSpace() {
        return prefs.getLong("saved_space", 0L);
    }

    public void setSavedSpace(long value) {
        prefs.edit().putLong("saved_space", value).apply();
    }

    public long getUserCount() {
        return prefs.getLong("user_count", 0L);
    }

    public void setUserCount(long value) {
        prefs.edit().putLong("user_count", value).apply();
    }

    private Set<String> getSet(String key) {
        // The set getStringSet returns must not be modified, so it is copied; a missing key yields
        // an empty set.
        return new HashSet<String>(prefs.getStringSet(key, new HashSet<String>()));
    }

    private void putSet(String key, Set<String> values) {
        // Copied so later edits to the caller's set do not alter what was stored; a null set
        // throws NullPointerException in the HashSet constructor.
        prefs.edit().putStringSet(key, new HashSet<String>(values)).apply();
    }
}
