/*
 * Drives the home page's quick scan end to end. The fixture pauses frames, grants storage access,
 * installs one app and writes two junk files. MainActivity then starts and scans without any
 * click. The test waits for the stored junk size, lets the count-up finish, and checks the
 * headline number and its unit view.
 */
package com.master.booster.ui;

import static com.master.booster.cleaning.JunkFixture.file;
import static com.master.booster.cleaning.JunkFixture.grantStorage;
import static com.master.booster.cleaning.JunkFixture.install;
import static com.master.booster.cleaning.JunkFixture.pauseFrames;
import static com.master.booster.cleaning.JunkFixture.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.master.booster.R;
import com.master.booster.data.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The home page scans when it may and shows the total. */
@RunWith(RobolectricTestRunner.class)
public class HomeQuickScanTest {

    @Test
    public void homeWithStoragePermissionAndNoRecentCleanScansAndShowsTheTotalInItsUnit() throws Exception {
        // Frames stay paused, so the count-up moves only when the main looper's clock is advanced
        // below.
        pauseFrames();
        grantStorage();
        install("com.example.app", "App");
        // Found one after the other: the total passes from KB to MB during the scan.
        file("Android/data/com.example.app/cache/c.bin", 600 * 1024);
        file("logs/big.log", 600 * 1024);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The count-up ends on the scanned total, which is stored as the junk size.
        waitUntil(() -> AppPrefs.getInstance().getJunkSize() == 1200 * 1024);
        // One second of main-looper time lets the count-up reach the final value that the scan
        // stored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Two 600 KB files make 1,228,800 bytes, which shows as 1.2, with MB in its own view.
        assertEquals("1.2", ((TextView) main.findViewById(R.id.top_size)).getText().toString());
        assertEquals("MB", ((TextView) main.findViewById(R.id.top_size_unit)).getText().toString());
    }
}
