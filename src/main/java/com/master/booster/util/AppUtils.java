/*
 * Builds AppInfo lists of installed and running apps from PackageManager and ActivityManager, and
 * answers permission questions about usage access and notification access. It also turns drawables
 * into bitmaps and sets up windows. Instances hold only a context, kept through getInstance; the
 * notification queries pass through to NotificationCollectorService. fromApplicationInfo,
 * isSystemApp and runningApp are shared by both list paths, so the two filter system apps the same
 * way.
 */
package com.master.booster.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Debug;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.view.Window;
import android.view.WindowManager;

import com.master.booster.model.AppInfo;
import com.master.booster.model.NotificationGroup;
import com.master.booster.model.NotificationItem;
import com.master.booster.notification.NotificationCollectorService;
import com.master.booster.task.TaskExecutor;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Installed and running apps (PackageManager, ActivityManager), permission checks and window
 * setup.
 */
public class AppUtils {
    /**
     * Shared instance; getInstance replaces it whenever it would hold a different application
     * context.
     */
    private static AppUtils instance;

    private final Context context;

    /** Receives the app list that loadAppSizes builds, on a background thread. */
    public interface AppLoadListener {
        void onAppsLoaded(List<AppInfo> apps);
    }

    /** By app name, as the locale sorts text. */
    public static final Comparator<AppInfo> appNameComparator = new Comparator<AppInfo>() {
        // Collator compares by the current locale's rules, so accents and case sort as users
        // expect rather than by char code.
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(AppInfo a, AppInfo b) {
            // String.valueOf turns a null name into the text "null", so compare never gets null.
            return collator.compare(String.valueOf(a.appName), String.valueOf(b.appName));
        }
    };

    /** Newest install first. */
    public static final Comparator<AppInfo> appDateComparator = new Comparator<AppInfo>() {
        @Override
        public int compare(AppInfo a, AppInfo b) {
            // Arguments swapped to sort newest first.
            return Long.compare(b.installTime, a.installTime);
        }
    };

    private AppUtils(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        getInstance(context);
    }

    public static synchronized AppUtils getInstance(Context context) {
        // The application context is kept so the singleton does not hold an activity alive; the
        // raw context is the fallback when there is none.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new AppUtils(app);
        }
        return instance;
    }

    /**
     * Apps installed on the device, this app left out; system apps only with includeSystem.
     * The list is a new mutable one.
     */
    public List<AppInfo> getInstalledApps(Context context, PackageManager pm, boolean includeSystem) {
        List<AppInfo> apps = new ArrayList<AppInfo>();
        for (PackageInfo pkg : pm.getInstalledPackages(0)) {
            ApplicationInfo ai = pkg.applicationInfo;
            // Packages without ApplicationInfo cannot give a label or icon, so they are skipped
            // along with this app.
            if (ai == null || pkg.packageName.equals(context.getPackageName())) {
                continue;
            }
            if (!includeSystem && isSystemApp(ai)) {
                continue;
            }
            AppInfo info = fromApplicationInfo(pm, ai);
            info.installTime = pkg.firstInstallTime;
            info.versionName = pkg.versionName;
            // Size is the APK bytes on disk from apkSize, not data or cache.
            info.size = apkSize(ai);
            apps.add(info);
        }
        return apps;
    }

    /**
     * Loads the user apps with their sizes on a background thread and hands them to the listener
     * there (the path for API levels before O).
     */
    public void loadAppSizes(final AppLoadListener listener) {
        // The listener is called on the pool thread, not the UI thread, so UI work in it must be
        // posted back with TaskExecutor.post.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onAppsLoaded(getInstalledApps(context, context.getPackageManager(), false));
            }
        });
    }

    /**
     * Running apps other than this one and system apps, one entry per package, with pid and
     * memory (KB, -1 where the system gives no figure), as ActivityManager reports them.
     */
    public List<AppInfo> getRunningApps(Context context) {
        PackageManager pm = context.getPackageManager();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // LinkedHashMap merges processes that share a package into one entry and keeps the order
        // in which packages first appear.
        Map<String, AppInfo> byPackage = new LinkedHashMap<String, AppInfo>();
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pkgList == null && process.processName == null) {
                    continue;
                }
                // Without pkgList, the part of the process name before any colon stands for the
                // package: "com.example:remote" gives "com.example".
                String[] packages = process.pkgList != null ? process.pkgList
                        : new String[]{process.processName.split(":")[0]};
                for (String packageName : packages) {
                    if (packageName.equals(context.getPackageName())) {
                        continue;
                    }
                    AppInfo info = byPackage.get(packageName);
                    if (info == null) {
                        info = runningApp(pm, packageName);
                        // runningApp returns null for system apps, which are left out of the
                        // result.
                        if (info == null) {
                            continue;
                        }
                        // The pid is that of the first process seen for the package; later
                        // processes add memory only.
                        info.pid = process.pid;
                        byPackage.put(packageName, info);
                    }
                    long kb = processMemory(am, process.pid);
                    if (kb >= 0) {
                        // Math.max treats a negative starting value as 0, so sums begin at zero:
                        // 1200 KB and 800 KB from two processes give 2000.
                        info.memory = Math.max(info.memory, 0) + kb;
                    }
                }
            }
        }
        return new ArrayList<AppInfo>(byPackage.values());
    }

    /** Whether this app may read usage stats (always true before Lollipop). */
    public boolean hasUsageAccess(Context context) {
        // Before API 21 there is no usage-stats app-op to check, so access counts as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                context.getPackageName());
        // MODE_DEFAULT and MODE_IGNORED both count as no access.
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    public static boolean isNotificationEnabled(Context context) {
        // Whether the user allows this app to post notifications, which differs from listener
        // access below.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /** Whether the user gave this app's notification listener access. */
    public static boolean isNotificationListenerEnabled(Context context) {
        ComponentName listener = new ComponentName(context, NotificationCollectorService.class);
        // From API 27 NotificationManager answers directly; before that, the secure setting
        // listing enabled listeners is searched for this component's flattened name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            return ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                    .isNotificationListenerAccessGranted(listener);
        }
        String enabled = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        return enabled != null && enabled.contains(listener.flattenToString());
    }

    /** The notifications of other apps that the listener keeps, newest first. */
    public List<NotificationItem> getNotifications(Context context) {
        return NotificationCollectorService.getNotifications();
    }

    public List<NotificationGroup> getNotificationGroups(Context context) {
        return NotificationCollectorService.getGroups();
    }

    /** Call before setContentView: the window draws its own status bar background. */
    public static void setupWindow(Activity activity) {
        // Below API 21 the window is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable's own bitmap is returned, not a copy, so callers must not recycle it.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1, such as plain colour drawables; clamping
        // to 1 keeps createBitmap from throwing.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    private static boolean isSystemApp(ApplicationInfo ai) {
        // Updated system apps count as system apps too.
        return (ai.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
    }

    private static AppInfo fromApplicationInfo(PackageManager pm, ApplicationInfo ai) {
        AppInfo info = new AppInfo();
        info.packageName = ai.packageName;
        info.applicationInfo = ai;
        info.appName = String.valueOf(ai.loadLabel(pm));
        info.icon = ai.loadIcon(pm);
        return info;
    }

    /** A running package as an AppInfo; null for system apps. */
    private static AppInfo runningApp(PackageManager pm, String packageName) {
        try {
            ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
            if (isSystemApp(ai)) {
                return null;
            }
            return fromApplicationInfo(pm, ai);
        } catch (PackageManager.NameNotFoundException e) {
            AppInfo info = new AppInfo();
            info.packageName = packageName;
            info.appName = packageName;
            info.icon = pm.getDefaultActivityIcon();
            return info;
        }
    }

    /** Total PSS of a process in KB, -1 when the system does not tell. */
    private static long processMemory(ActivityManager am, int pid) {
        try {
            // Asks for one pid, so the result holds at most one entry.
            Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(new int[]{pid});
            if (infos != null && infos.length > 0 && infos[0] != null) {
                return infos[0].getTotalPss();
            }
        } catch (RuntimeException e) {
            // not available here
        }
        return -1;
    }

    private static long apkSize(ApplicationInfo ai) {
        long size = 0;
        if (ai.sourceDir != null) {
            // File.length gives 0 for a path that does not exist, so missing files add nothing.
            size += new File(ai.sourceDir).length();
        }
        // Split APKs (API 21 and later) are added to the base APK size.
        if (ai.splitSourceDirs != null) {
            for (String split : ai.splitSourceDirs) {
                size += new File(split).length();
            }
        }
        return size;
    }
}
