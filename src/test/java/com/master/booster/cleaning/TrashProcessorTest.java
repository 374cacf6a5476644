/*
 * Robolectric tests of the junk scan started through ScanManager.startScan. JunkFixture lays out
 * files and folders on the test storage. A Recorder turns each listener callback into a string
 * event. Each test waits for the "idle" event before it reads anything. The processor's result
 * must be prepared before its snapshot and total are read. The second test checks that stopping
 * right away ends the scan with a single stop event.
 */
package com.master.booster.cleaning;

import static com.master.booster.cleaning.JunkFixture.dir;
import static com.master.booster.cleaning.JunkFixture.file;
import static com.master.booster.cleaning.JunkFixture.install;
import static com.master.booster.cleaning.JunkFixture.pauseFrames;
import static com.master.booster.cleaning.JunkFixture.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.master.booster.cleaning.core.ScanManager;
import com.master.booster.cleaning.core.TrashProcessor;
import com.master.booster.cleaning.model.ScanCategory;
import com.master.booster.cleaning.model.item.ScanItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/** The rules the junk scan rests on: what counts as junk where, stop. */
@RunWith(RobolectricTestRunner.class)
public class TrashProcessorTest {

    @Before
    public void setUp() {
        pauseFrames();
    }

    /**
     * Gathers the scanned paths into a TreeSet, so the comparison ignores list order.
     */
    private static Set<String> paths(List<ScanItem> items) {
        Set<String> paths = new TreeSet<>();
        for (ScanItem item : items) {
            paths.add(item.path);
        }
        return paths;
    }

    /**
     * Builds the expected side in the same form, from File.getPath, so the two sets compare by
     * path strings alone.
     */
    private static Set<String> paths(File... files) {
        Set<String> paths = new TreeSet<>();
        for (File file : files) {
            paths.add(file.getPath());
        }
        return paths;
    }

    @Test
    public void storageIsSortedByTheRules() throws Exception {
        install("com.installed.app", "Installed");
        // Climbing two parents from files/a.dat gives the package folder
        // Android/data/com.gone.app. That app was never installed, so its whole folder is expected
        // as one trash item.
        File gone = file("Android/data/com.gone.app/files/a.dat", 100).getParentFile().getParentFile();
        // One parent up from the obb file is the package folder under Android/obb, which is
        // expected in the same trash list.
        File goneObb = file("Android/obb/com.gone.app/main.obb", 50).getParentFile();
        // For the installed app only the cache folder is expected, not its package folder.
        File cache = file("Android/data/com.installed.app/cache/c.bin", 70).getParentFile();
        File log = file("Android/data/com.installed.app/files/y.log", 20);
        File thumbs = file("DCIM/.thumbnails/t.jpg", 30).getParentFile();
        File temp = file("x.temp", 5);
        // Only the leaf b is expected as an empty folder, since a still holds b.
        File empty = dir("a/b");
        // Download is left empty yet appears in no expected set, so the scan must pass it over.
        dir("Download");

        JunkFixture.Recorder recorder = new JunkFixture.Recorder();
        TrashProcessor processor = ScanManager.getInstance().startScan(recorder, false, false);
        // Callbacks arrive asynchronously. "idle" is the last event, so after it the result is
        // complete.
        waitUntil(() -> recorder.events.contains("idle"));

        // prepare must run before getSnapshot and getTotalSize are read.
        processor.getResult().prepare();
        Map<ScanCategory, List<ScanItem>> found = processor.getResult().getSnapshot();
        assertEquals(paths(gone, goneObb), paths(found.get(ScanCategory.APP_TRASH_FILE)));
        // The cache group's list also holds thumbnails, temp and log files and empty folders.
        assertEquals(paths(cache, log, thumbs, temp, empty), paths(found.get(ScanCategory.APP_CACHE)));
        assertEquals(paths(log), paths(found.get(ScanCategory.LOG_FILE)));
        // The total is 100 + 50 + 70 + 20 + 30 + 5 = 275 plus the empty folder's own length. The
        // 20-byte log counts once, though it sits in both APP_CACHE and LOG_FILE.
        long total = 100 + 50 + 70 + 20 + 30 + 5 + empty.length();
        assertEquals(total, processor.getResult().getTotalSize());
        // Walk totals come once each; the end reports 100 percent with the total, then finish.
        assertEquals(1, recorder.events.stream().filter(e -> e.startsWith("LOG_FILE=")).count());
        assertTrue(recorder.events.contains("LOG_FILE=20"));
        // Takes the last three recorded events.
        List<String> end = recorder.events.subList(recorder.events.size() - 3, recorder.events.size());
        assertEquals(Arrays.asList("100%=" + total, "finish", "idle"), end);
        assertEquals("start", recorder.events.get(0));
    }

    @Test
    public void stopEndsTheScanWithOnScanStopAndNoFinish() throws Exception {
        file("logs/app.log", 10);
        JunkFixture.Recorder recorder = new JunkFixture.Recorder();
        TrashProcessor processor = ScanManager.getInstance().startScan(recorder, false, false);
        // Stops before the main looper has run, so no queued callback has been delivered yet.
        processor.stop(true);
        waitUntil(() -> recorder.events.contains("stop"), Duration.ZERO);
        // Advancing the looper by 5 s lets any pending finish be posted, so its absence below
        // means something.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(recorder.events.contains("finish"));
        // Exactly one event is allowed: not even "start" or "idle" may be reported.
        assertEquals(Arrays.asList("stop"), recorder.events);
    }
}
