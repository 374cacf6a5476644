/*
 * Sets up a Robolectric device for the boost, cooler and battery saver tests, then drives the UI
 * those tests build on top of it. Tests call grantUsageAccess, runApps and battery before building
 * an activity, so the activity reads that state when it starts. runApps sets the whole process
 * list in one call, so a later call replaces an earlier one, and pid numbering starts again at
 * FIRST_PID. waitFor then advances the main looper and draws frames by hand until a condition
 * holds. shown and row let assertions check what is actually visible in the laid-out views.
 */
package com.master.booster.ui;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Process;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.master.booster.cleaning.JunkFixture;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Device set-up for the boost, cooler and battery saver tests: usage access, running apps, battery. */
class BoostDevice {
    /**
     * Pid given to the first package passed to runApps; the i-th package gets FIRST_PID + i, which
     * is what tests pass to ShadowProcess.wasKilled.
     */
    static final int FIRST_PID = 4001;

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static void grantUsageAccess() {
        // Sets the usage-stats app op to MODE_ALLOWED for this app's own uid and package, so code
        // that checks usage access sees it as granted.
        AppOpsManager appOps = (AppOpsManager) context().getSystemService(Context.APP_OPS_SERVICE);
        appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                context().getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    /** Installs each package as a user app and runs it in a process of its own (pids from FIRST_PID). */
    static void runApps(String... packages) {
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        // Counts up once per package, so runApps(ONE, TWO) gives ONE pid 4001 and TWO pid 4002.
        int pid = FIRST_PID;
        for (String pkg : packages) {
            // Each package is also installed with the label "Label " followed by the package name.
            JunkFixture.install(pkg, "Label " + pkg);
            // The process name is the package name, and its package list holds only that package.
            processes.add(new ActivityManager.RunningAppProcessInfo(pkg, pid++, new String[]{pkg}));
        }
        // Hands the list to the ActivityManager shadow in one call, so packages from an earlier
        // runApps call are not kept.
        shadowOf(activityManager()).setProcesses(processes);
    }

    static ActivityManager activityManager() {
        return (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
    }

    /** The sticky battery broadcast the system keeps: level of 100, temperature in tenths of °C. */
    static void battery(int level, int tenthsCelsius) {
        // Sent as a sticky broadcast, so registering for ACTION_BATTERY_CHANGED with a null
        // receiver returns this intent.
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        // A scale of 100 makes level read directly as a percent: level 80 gives 80%.
        intent.putExtra(BatteryManager.EXTRA_SCALE, 100);
        // In tenths of a degree: 400 means 40.0 °C.
        intent.putExtra(BatteryManager.EXTRA_TEMPERATURE, tenthsCelsius);
        context().sendStickyBroadcast(intent);
    }

    /**
     * Runs the main looper (100 ms of clock a step) and draws a frame after each step until the
     * condition holds; 30 s at most. Robolectric draws no frames itself, and view and layout
     * animations advance only when drawn, so each frame is drawn as ViewRootImpl would, with its
     * drawing time.
     */
    static void waitFor(Activity activity, String what, Callable<Boolean> condition) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // Each side is at least 1 px because the decor may not be laid out yet and createBitmap
        // rejects zero sizes; the size is fixed here and the bitmap is reused for every frame.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        // The deadline uses the wall clock, not the looper clock, so 30 s means real running time
        // no matter how far the looper is advanced.
        long end = System.currentTimeMillis() + 30000;
        // The condition is checked before the first step, so a condition that already holds
        // returns without moving the clock.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // mAttachInfo is null while the decor is not attached to a window, and no frame is
            // drawn then.
            Object attachInfo = ReflectionHelpers.getField(decor, "mAttachInfo");
            if (attachInfo != null) {
                // The drawing time is set to the advanced uptime, so animations compute their
                // progress against the looper clock rather than a stale value.
                ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
                decor.draw(new Canvas(bitmap));
            }
            // The short real sleep gives work on other threads time to post its results before the
            // next check.
            Thread.sleep(5);
        }
    }

    static boolean shown(View view) {
        // Walks up the parents while they are Views, and stops at a parent that is not a View or
        // at null.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        // True only when the view and every View ancestor are VISIBLE; it does not check size or
        // whether the view is attached.
        return true;
    }

    /** The laid-out row of the list that shows the given package label. */
    static View row(ListView list, String label) {
        // Only children the ListView has laid out are searched, so a row scrolled off screen is
        // not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (containsText(list.getChildAt(i), label)) {
                return list.getChildAt(i);
            }
        }
        // fail throws, so the null return is never reached.
        fail("no row for " + label);
        return null;
    }

    private static boolean containsText(View view, String text) {
        if (view instanceof android.widget.TextView) {
            // The whole text must match exactly, so a partial match does not count.
            return text.contentEquals(((android.widget.TextView) view).getText());
        }
        // Searches depth first through nested groups and stops at the first TextView that matches.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (containsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
