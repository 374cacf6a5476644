/*
 * Plain mutable holder that callers fill field by field; nothing is computed here.
 */
package com.master.booster.model;

import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

/** An app as the lists show it: installed app or running process. */
public class AppInfo {
    public String packageName;
    public String appName;
    public Drawable icon;
    public ApplicationInfo applicationInfo;
    /** First install time, ms. */
    public long installTime;
    /** App size in bytes. */
    public long size;
    public String versionName;
    /** Process id, 0 when not running. */
    public int pid;
    /** Memory in KB; -1 when unknown. */
    public long memory = -1;

    @Override
    public String toString() {
        // Prints package, name, size, memory and pid, so unset values show as -1 memory, 0 pid or
        // null names.
        return "AppInfo{" + packageName + ", " + appName + ", size=" + size + ", memory=" + memory + ", pid=" + pid + "}";
    }
}
