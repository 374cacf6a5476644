/*
 * Caches label and icon per package behind one process-wide instance. getInfo checks the map
 * first; otherwise it asks PackageManager and stores the answer only when the package is found.
 * Both methods are synchronized, so callers on different threads do not interleave on the map or
 * the instance.
 */
package com.master.booster.cleaning.appinfo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Looks up installed packages through PackageManager, once per package.
 */
public class ItemInfoProvider {
    private static ItemInfoProvider instance;

    private final Context appContext;
    private final PackageManager packageManager;
    private final Map<String, ItemInfo> cache = new HashMap<>();

    private ItemInfoProvider(Context context) {
        appContext = context.getApplicationContext();
        packageManager = appContext.getPackageManager();
    }

    public static synchronized ItemInfoProvider getInstance(Context context) {
        // Called with a different application context, it builds a new instance, and the old cache
        // is dropped.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new ItemInfoProvider(context);
        }
        return instance;
    }

    /**
     * A package that is not installed (or a null name) gives an ItemInfo with the name alone.
     */
    public synchronized ItemInfo getInfo(String packageName) {
        ItemInfo info = cache.get(packageName);
        if (info != null) {
            return info;
        }
        // Default answer used for a null name and for a package PackageManager cannot find.
        info = new ItemInfo(packageName, null, null);
        if (packageName != null) {
            try {
                ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);
                info = new ItemInfo(packageName, String.valueOf(appInfo.loadLabel(packageManager)),
                        appInfo.loadIcon(packageManager));
                // Only found packages are cached, so a package installed later is found on a later
                // call.
                cache.put(packageName, info);
            } catch (PackageManager.NameNotFoundException e) {
                // not installed: name alone, looked up again next time
            }
        }
        return info;
    }
}
