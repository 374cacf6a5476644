/*
 * Static helpers for tests: files and folders under Robolectric's external storage, fake installed
 * packages, granted storage permissions, and a loop that steps the main looper until a condition
 * holds. Recorder turns CleanListener callbacks into strings that tests compare. pauseFrames must
 * be called before an animated screen starts, or the looper never runs dry and waitUntil cannot
 * make progress.
 */
package com.master.booster.cleaning;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;

import com.master.booster.cleaning.core.CleanListener;
import com.master.booster.cleaning.model.ScanCategory;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Files on external storage, installed packages and waiting, for the junk tests and the others. */
public final class JunkFixture {

    /**
     * Frames then come only as the clock moves, so looping animations (the scan screen has
     * several) do not keep the main looper busy forever.
     */
    public static void pauseFrames() {
        // Global to Robolectric's choreographer and in force until it is changed.
        ShadowChoreographer.setPaused(true);
    }

    public static File root() {
        return Environment.getExternalStorageDirectory();
    }

    /**
     * Creates missing parents and writes bytes zero bytes, replacing any existing file, so the
     * file's size is exactly bytes.
     */
    public static File file(String path, int bytes) throws IOException {
        File file = new File(root(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[bytes]);
        return file;
    }

    public static File dir(String path) {
        File dir = new File(root(), path);
        // Returns the folder whether mkdirs created it or it was already there.
        dir.mkdirs();
        return dir;
    }

    /** Installs a user app with that label. */
    public static void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // flags stay 0, so the package lacks FLAG_SYSTEM.
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // The label comes from nonLocalizedLabel, so it shows without any string resource.
        info.applicationInfo.nonLocalizedLabel = label;
        // Adds the package to the shadow PackageManager of the application under test.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    public static void grantStorage() {
        // Granted through the shadow application, so permission checks in the app under test pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Runs the main looper, moving the clock on 500 ms a round, and lets background work go on
     * until the condition holds; fails after about 10 s.
     */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        waitUntil(condition, Duration.ofMillis(500));
    }

    /**
     * The same with a clock step of its own; a small step keeps the clock short of a delayed
     * event (frames still come, and with them the messages a layout pass holds back).
     */
    public static void waitUntil(BooleanSupplier condition, Duration step) throws InterruptedException {
        // At most 200 rounds; with the default 500 ms step that is 100 s of fake clock, and the 50
        // ms sleeps add about 10 s of real time.
        for (int i = 0; i < 200; i++) {
            // Runs the main-looper tasks that fall due as the fake clock moves by step.
            shadowOf(Looper.getMainLooper()).idleFor(step);
            if (condition.getAsBoolean()) {
                return;
            }
            // idleFor moves only the fake clock, so this real sleep gives background threads time
            // to work.
            Thread.sleep(50);
        }
        // Throws AssertionError and fails the test.
        fail("condition not reached");
    }

    /** Records the callbacks of a scan as text. */
    public static class Recorder implements CleanListener {
        public final List<String> events = new ArrayList<>();

        @Override
        public void onScanStart() {
            events.add("start");
        }

        @Override
        public void onTrashItemSize(ScanCategory category, long size) {
            // Uses ScanCategory's toString followed by the size.
            events.add(category + "=" + size);
        }

        @Override
        public void onScanProgress(String desc, int percent, long size) {
            // Progress updates before 100% all read "progress", so the event list hides their
            // values; only 100% records the size.
            events.add(percent == 100 ? "100%=" + size : "progress");
        }

        @Override
        public void onScanFinish() {
            events.add("finish");
        }

        @Override
        public void onScanIdle() {
            events.add("idle");
        }

        @Override
        public void onScanStop() {
            events.add("stop");
        }
    }
}
