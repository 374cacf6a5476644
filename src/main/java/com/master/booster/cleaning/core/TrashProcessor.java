/*
 * Runs one junk scan, and later a clean, on TaskExecutor background threads, with the findings
 * held in one ScanResult. scan captures the white list and the storage root and posts onScanStart.
 * The worker then runs scanMemory, scanPackageFolders and scanStorage in that order, and each
 * found item goes through add or addFound, which record it and post progress. The running flag is
 * set by scan and cleared by stop or the delayed finish. Both the walkers and report check it, so
 * a stop silences every later scan callback. Percent runs 10 for memory, 10 and 25 for the two
 * package folders, 40 to 98 for storage, and 100 only at the finish.
 */
package com.master.booster.cleaning.core;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.SystemClock;

import com.master.booster.clean.file.FileSizeCalculator;
import com.master.booster.cleaning.data.ScanResult;
import com.master.booster.cleaning.model.ScanCategory;
import com.master.booster.cleaning.model.item.ApkFileScanItem;
import com.master.booster.cleaning.model.item.AppTrashScanItem;
import com.master.booster.cleaning.model.item.ScanItem;
import com.master.booster.data.AppPrefs;
import com.master.booster.model.AppInfo;
import com.master.booster.task.TaskExecutor;
import com.master.booster.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One scan and what it found; cleans what the user selects from it. The scan and the clean run
 * on a background thread and report on the main thread.
 */
public class TrashProcessor {
    /**
     * The finish is reported no sooner than this after the start, so the scan screen's
     * animations can run.
     */
    private static final long MIN_SCAN_TIME = 3000;
    /**
     * How deep the storage walk and folder sizes go.
     */
    private static final int MAX_DEPTH = 20;
    /**
     * Folders under the storage root that hold one folder per package; scanPackageFolders,
     * findLeftovers and packageOf all use these two.
     */
    private static final String[] PACKAGE_DIRS = {"Android/data", "Android/obb"};
    /**
     * Top folders that stay even when empty.
     */
    private static final List<String> KEPT_FOLDERS = Arrays.asList("Android", Environment.DIRECTORY_MUSIC,
            Environment.DIRECTORY_PODCASTS, Environment.DIRECTORY_RINGTONES, Environment.DIRECTORY_ALARMS,
            Environment.DIRECTORY_NOTIFICATIONS, Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_MOVIES,
            Environment.DIRECTORY_DOWNLOADS, Environment.DIRECTORY_DCIM, Environment.DIRECTORY_DOCUMENTS);

    private final Context context;
    private final CleanListener listener;
    private final ScanResult result = new ScanResult();
    /**
     * Per-category sums of the addFound items, held back and reported once after the storage walk;
     * EnumMap walks them in category order.
     */
    private final Map<ScanCategory, Long> walkTotals = new EnumMap<>(ScanCategory.class);
    /**
     * volatile because the worker reads it while stop and the main-thread callbacks write it.
     */
    private volatile boolean running;
    /**
     * Taken in scan before the worker starts and read by the walkers.
     */
    private Set<String> whiteList;
    private File root;

    TrashProcessor(Context context, CleanListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public ScanResult getResult() {
        return result;
    }

    void scan(final boolean skipMemory, final boolean skipFiles) {
        running = true;
        // Uptime at the start, used to stretch a short scan to MIN_SCAN_TIME.
        final long start = SystemClock.uptimeMillis();
        whiteList = AppPrefs.getInstance(context).getJunkWhiteList();
        root = Environment.getExternalStorageDirectory();
        // Goes through report, so a stop before the main thread runs it drops even the start
        // callback.
        report(new Runnable() {
            @Override
            public void run() {
                listener.onScanStart();
            }
        });
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (!skipMemory) {
                    scanMemory();
                }
                if (!skipFiles) {
                    scanPackageFolders();
                    scanStorage();
                }
                // The total is read on the worker after all scans and handed to the delayed
                // finish.
                final long total = result.getTotalSize();
                // The delay tops the elapsed time up to MIN_SCAN_TIME, e.g. a scan that took 1200
                // ms waits 1800 ms more; one longer than 3000 ms posts with 0.
                TaskExecutor.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A stop during the delay ends the scan with neither finish nor idle;
                        // otherwise running is cleared here, so a later stop does nothing.
                        if (!running) {
                            return;
                        }
                        running = false;
                        listener.onScanProgress(root.getPath(), 100, total);
                        listener.onScanFinish();
                        listener.onScanIdle();
                    }
                }, Math.max(0, MIN_SCAN_TIME - (SystemClock.uptimeMillis() - start)));
            }
        });
    }

    /**
     * Ends a running scan: nothing more is reported but onScanStop, when notify.
     */
    public void stop(boolean notify) {
        // Only a running scan can be stopped; after the finish, or after a first stop, this does
        // nothing.
        if (!running) {
            return;
        }
        running = false;
        if (notify) {
            // Posted directly rather than through report, which would drop it now that running is
            // false.
            TaskExecutor.post(new Runnable() {
                @Override
                public void run() {
                    listener.onScanStop();
                }
            });
        }
    }

    /**
     * Kills the running apps and deletes the files and folders of the items, then reports
     * onScanIdle.
     */
    public void startClean(final CleanListener cleanListener, List<ScanItem> items) {
        // Copied so the caller may change its list while the worker runs.
        final List<ScanItem> selected = new ArrayList<>(items);
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                for (ScanItem item : selected) {
                    // APP_MEM items have no path and are cleaned by killing the package's
                    // background processes; any other item with a path is deleted recursively.
                    if (item.category == ScanCategory.APP_MEM) {
                        am.killBackgroundProcesses(item.packageName);
                    } else if (item.path != null) {
                        delete(new File(item.path));
                    }
                }
                TaskExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        // Idle goes to the listener passed here, not the scan's listener, and
                        // whether or not running is set.
                        cleanListener.onScanIdle();
                    }
                });
            }
        });
    }

    /**
     * The folders under Android/data and Android/obb of a package that is not installed and not in
     * the junk white list.
     */
    public static List<File> findLeftovers(Context context, String packageName) {
        List<File> folders = new ArrayList<>();
        // An installed or white-listed package has no leftovers and gets an empty list; otherwise
        // only folders that exist are returned, at most one per entry of PACKAGE_DIRS.
        if (isInstalled(context.getPackageManager(), packageName)
                || AppPrefs.getInstance(context).getJunkWhiteList().contains(packageName)) {
            return folders;
        }
        for (String dir : PACKAGE_DIRS) {
            File folder = new File(new File(Environment.getExternalStorageDirectory(), dir), packageName);
            if (folder.isDirectory()) {
                folders.add(folder);
            }
        }
        return folders;
    }

    /**
     * The *.apk files on storage whose archive is of the package.
     */
    public static List<File> findApks(Context context, String packageName) {
        List<File> apks = new ArrayList<>();
        // Searches from the storage root down to MAX_DEPTH folder levels, reading each apk's
        // package name.
        findApks(context.getPackageManager(), Environment.getExternalStorageDirectory(), packageName, apks, MAX_DEPTH);
        return apks;
    }

    private static void findApks(PackageManager pm, File dir, String packageName, List<File> apks, int depth) {
        File[] children = dir.listFiles();
        // An unreadable folder or a used-up depth ends that branch.
        if (children == null || depth <= 0) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                findApks(pm, child, packageName, apks, depth - 1);
            } else if (child.getName().toLowerCase().endsWith(".apk")) {
                // The archive is parsed for its package; a file that cannot be parsed gives null
                // and is skipped.
                PackageInfo info = pm.getPackageArchiveInfo(child.getPath(), 0);
                if (info != null && packageName.equals(info.packageName)) {
                    apks.add(child);
                }
            }
        }
    }

    /**
     * getPackageInfo throws for an unknown package, which is taken to mean not installed.
     */
    private static boolean isInstalled(PackageManager pm, String packageName) {
        try {
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Children are deleted before their folder, since a non-empty folder cannot be deleted; a
     * plain file lists as null and is deleted directly. A failed delete is ignored.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * Passes a callback to the main thread, where it is dropped if the scan was stopped meanwhile.
     */
    private void report(final Runnable callback) {
        TaskExecutor.post(new Runnable() {
            @Override
            public void run() {
                // running is checked when the callback runs on the main thread, not when it is
                // posted, so anything queued before a stop is dropped.
                if (running) {
                    callback.run();
                }
            }
        });
    }

    private void add(final ScanItem item, int percent) {
        // Takes the value result.add returns as the category total passed to onTrashItemSize.
        final long categoryTotal = result.add(item);
        final long total = result.getTotalSize();
        // Progress shows the path, or the package name for items without one such as APP_MEM.
        final String desc = item.path != null ? item.path : item.packageName;
        // Capped at 99 so that only the finish reports 100.
        final int shown = Math.min(percent, 99);
        report(new Runnable() {
            @Override
            public void run() {
                listener.onTrashItemSize(item.category, categoryTotal);
                listener.onScanProgress(desc, shown, total);
            }
        });
    }

    /**
     * APP_MEM: the running apps with a known memory size, white-listed ones left out.
     */
    private void scanMemory() {
        for (AppInfo app : AppUtils.getInstance(context).getRunningApps(context)) {
            // running is checked for each app, so a stop skips the rest. The item size is memory
            // times 1024, e.g. 2048 becomes 2097152; apps with zero or negative memory are left
            // out.
            if (running && app.memory > 0 && !whiteList.contains(app.packageName)) {
                add(new ScanItem(ScanCategory.APP_MEM, app.packageName, null, app.memory * 1024L), 10);
            }
        }
    }

    /**
     * APP_CACHE: Android/data/pkg/cache of installed packages. APP_TRASH_FILE: the folders
     * under Android/data and Android/obb of packages that are not installed.
     */
    private void scanPackageFolders() {
        PackageManager pm = context.getPackageManager();
        for (int i = 0; i < PACKAGE_DIRS.length; i++) {
            File[] folders = new File(root, PACKAGE_DIRS[i]).listFiles();
            if (folders == null) {
                continue;
            }
            for (File folder : folders) {
                String pkg = folder.getName();
                // Entries starting with a dot or that are not folders are not package folders;
                // white-listed packages are skipped altogether.
                if (!running || !folder.isDirectory() || pkg.startsWith(".") || whiteList.contains(pkg)) {
                    continue;
                }
                // 10 for Android/data and 25 for Android/obb.
                int percent = 10 + 15 * i;
                if (isInstalled(pm, pkg)) {
                    // For an installed package only its cache subfolder counts, and only when it
                    // holds something.
                    File cache = new File(folder, "cache");
                    long size = FileSizeCalculator.getSize(cache, MAX_DEPTH);
                    if (size > 0) {
                        add(new ScanItem(ScanCategory.APP_CACHE, pkg, cache.getPath(), size), percent);
                    }
                } else {
                    // An uninstalled package's whole folder is one item; the last argument is its
                    // path below the root, e.g. Android/obb/com.a.
                    add(new AppTrashScanItem(pkg, folder.getPath(), FileSizeCalculator.getSize(folder, MAX_DEPTH),
                            PACKAGE_DIRS[i] + "/" + pkg), percent);
                }
            }
        }
    }

    /**
     * The rest of storage: *.apk, .thumbnails folders, *.tmp/*.temp, *.log and empty folders.
     * Caches and leftovers listed above and white-listed packages' folders are not entered.
     * Thumbnails, temp, log and empty-folder totals are reported once each at the end.
     */
    private void scanStorage() {
        File[] top = root.listFiles();
        if (top == null) {
            return;
        }
        // Each top-level entry gets one fixed percent for everything under it, e.g. the third of
        // 10 entries (i = 2) gives 40 + 118 / 10 = 51.
        for (int i = 0; i < top.length && running; i++) {
            walk(top[i], 1, 40 + 59 * i / top.length);
        }
        // Category totals are posted only now, after every addFound; after a stop, report drops
        // them.
        for (Map.Entry<ScanCategory, Long> entry : walkTotals.entrySet()) {
            final ScanCategory category = entry.getKey();
            final long size = entry.getValue();
            report(new Runnable() {
                @Override
                public void run() {
                    listener.onTrashItemSize(category, size);
                }
            });
        }
    }

    private void walk(File file, int depth, int percent) {
        if (!running) {
            return;
        }
        String name = file.getName();
        String lower = name.toLowerCase();
        String pkg = packageOf(file);
        if (file.isDirectory()) {
            // Inside a package folder the walk stops for white-listed or uninstalled packages and
            // at an installed package's Android/data cache. Those were already counted or left out
            // by scanPackageFolders, so nothing is counted twice.
            if (pkg != null && (whiteList.contains(pkg) || !isInstalled(context.getPackageManager(), pkg)
                    || file.equals(new File(root, "Android/data/" + pkg + "/cache")))) {
                return;
            }
            File[] children = file.listFiles();
            // A .thumbnails folder counts whole and is not entered.
            if (name.equals(".thumbnails")) {
                addFound(new ScanItem(ScanCategory.THUMBNAIL, pkg, file.getPath(), FileSizeCalculator.getSize(file, MAX_DEPTH)), percent);
            } else if (children != null && children.length == 0 && isRemovable(file)) {
                addFound(new ScanItem(ScanCategory.EMPTY_FOLDER, pkg, file.getPath(), file.length()), percent);
            } else if (children != null && depth < MAX_DEPTH) {
                for (File child : children) {
                    walk(child, depth + 1, percent);
                }
            }
        } else if (lower.endsWith(".apk")) {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(file.getPath(), 0);
            String apkPackage = info != null ? info.packageName : null;
            // An apk of a white-listed package is skipped; one that cannot be parsed has no
            // package and is still reported.
            if (apkPackage != null && whiteList.contains(apkPackage)) {
                return;
            }
            String label = name;
            if (info != null && info.applicationInfo != null) {
                // Pointing both source paths at the archive lets loadLabel read the label out of
                // the file; when the file cannot be parsed the label stays the file name.
                info.applicationInfo.sourceDir = file.getPath();
                info.applicationInfo.publicSourceDir = file.getPath();
                label = String.valueOf(info.applicationInfo.loadLabel(pm));
            }
            // FLAG_INSTALLED marks an apk whose package is on the device.
            int flags = apkPackage != null && isInstalled(pm, apkPackage) ? ApkFileScanItem.FLAG_INSTALLED : 0;
            // apk files go through add, so their category total is reported at once rather than at
            // the end.
            add(new ApkFileScanItem(apkPackage, file.getPath(), file.length(), label, file.lastModified(), flags), percent);
        } else if (lower.endsWith(".tmp") || lower.endsWith(".temp")) {
            addFound(new ScanItem(ScanCategory.TEMP_FILE, pkg, file.getPath(), file.length()), percent);
        } else if (lower.endsWith(".log")) {
            addFound(new ScanItem(ScanCategory.LOG_FILE, pkg, file.getPath(), file.length()), percent);
        }
    }

    /**
     * Adds a thumbnail, temp, log or empty-folder item; its category total is reported at the end
     * of the walk.
     */
    private void addFound(ScanItem item, int percent) {
        result.add(item);
        Long sum = walkTotals.get(item.category);
        // A category's first item starts its sum at 0.
        walkTotals.put(item.category, (sum == null ? 0 : sum) + item.size);
        final String desc = item.path;
        final int shown = Math.min(percent, 99);
        final long total = result.getTotalSize();
        report(new Runnable() {
            @Override
            public void run() {
                listener.onScanProgress(desc, shown, total);
            }
        });
    }

    /**
     * An empty folder is junk unless it is a kept top folder or a folder right under Android/.
     */
    private boolean isRemovable(File folder) {
        File parent = folder.getParentFile();
        // E.g. an empty root/Music stays while root/Foo is junk, root/Android/obb stays, and
        // root/Foo/bar is junk.
        if (root.equals(parent)) {
            return !KEPT_FOLDERS.contains(folder.getName());
        }
        return !new File(root, "Android").equals(parent);
    }

    /**
     * The package whose Android/data or Android/obb folder holds the file, or null.
     */
    private String packageOf(File file) {
        String path = file.getPath();
        for (String dir : PACKAGE_DIRS) {
            // The separator is added so the package folder itself gives null for Android/data or
            // Android/obb, e.g. root/Android/data/com.a/cache/x gives com.a,
            // root/Android/data/com.a gives com.a, and root/Android/data gives null.
            String prefix = new File(root, dir).getPath() + File.separator;
            if (path.startsWith(prefix)) {
                String rest = path.substring(prefix.length());
                int slash = rest.indexOf(File.separatorChar);
                return slash < 0 ? rest : rest.substring(0, slash);
            }
        }
        return null;
    }
}
