package com.master.booster.ui;

import static com.master.booster.cleaning.JunkFixture.file;
import static com.master.booster.cleaning.JunkFixture.grantStorage;
import static com.master.booster.cleaning.JunkFixture.pauseFrames;
import static com.master.booster.cleaning.JunkFixture.waitUntil;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.master.booster.R;
import com.master.booster.data.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 3 of the junk clean: the home page scans when it may and shows the total. */
@RunWith(RobolectricTestRunner.class)
public class HomeQuickScanTest {

    @Test
    public void homeWithStoragePermissionAndNoRecentCleanScansAndShowsTheTotal() throws Exception {
        pauseFrames();
        grantStorage();
        file("logs/big.log", 3 * 1024 * 1024);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The count-up ends on the scanned total, which is stored as the junk size.
        waitUntil(() -> AppPrefs.getInstance().getJunkSize() == 3 * 1024 * 1024);
        assertEquals("3.0", ((TextView) main.findViewById(R.id.top_size)).getText().toString());
        assertEquals("MB", ((TextView) main.findViewById(R.id.top_size_unit)).getText().toString());
    }
}
