/*
 * Checks that ticking an app on the junk cleaner's white-list screen stores it and keeps its files
 * out of later scans. A helper runs a scan and collects the package of each app-cache item. The
 * test scans once to see the kept app's two files, ticks the app in the screen's list, and scans
 * again to find nothing. It then unticks the app and leaves. Steps share state through the
 * AppPrefs singleton and the JunkFixture files, so their order matters.
 */
package com.master.booster.ui;

import static com.master.booster.cleaning.JunkFixture.file;
import static com.master.booster.cleaning.JunkFixture.install;
import static com.master.booster.cleaning.JunkFixture.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.master.booster.R;
import com.master.booster.cleaning.JunkFixture;
import com.master.booster.cleaning.core.ScanManager;
import com.master.booster.cleaning.core.TrashProcessor;
import com.master.booster.cleaning.model.ScanCategory;
import com.master.booster.cleaning.model.item.ScanItem;
import com.master.booster.data.AppPrefs;
import com.master.booster.model.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The junk white list: checking an app stores it and the next scan leaves its files out. */
@RunWith(RobolectricTestRunner.class)
public class WhiteListForJunkCleanerTest {

    /**
     * Blocks until the recorder has logged "idle". It then returns one package name per APP_CACHE
     * item, so an app appears once for every file it contributes.
     */
    private static List<String> scannedCachePackages() throws Exception {
        JunkFixture.Recorder recorder = new JunkFixture.Recorder();
        TrashProcessor processor = ScanManager.getInstance().startScan(recorder, true, false);
        waitUntil(() -> recorder.events.contains("idle"));
        // The result is prepared before its snapshot is read.
        processor.getResult().prepare();
        List<String> packages = new ArrayList<>();
        for (ScanItem item : processor.getResult().getSnapshot().get(ScanCategory.APP_CACHE)) {
            packages.add(item.packageName);
        }
        return packages;
    }

    @Test
    public void checkingAnAppStoresItAndTheNextScanLeavesItsFilesOut() throws Exception {
        install("com.kept.app", "Kept");
        file("Android/data/com.kept.app/cache/c.bin", 100);
        file("Android/data/com.kept.app/files/k.log", 10);
        // Both files belong to com.kept.app and each counts as its own cache item, so the count is
        // 2 and not 1.
        assertEquals(2, scannedCachePackages().size());

        WhiteListForJunkCleaner activity = Robolectric.buildActivity(WhiteListForJunkCleaner.class).setup().get();
        final ListView list = activity.findViewById(R.id.whiteList);
        // The list fills asynchronously, so the test polls until rows exist. By then the loading
        // spinner must be gone.
        waitUntil(() -> list.getAdapter().getCount() > 0);
        assertEquals(View.GONE, activity.findViewById(R.id.loading_progress).getVisibility());
        ListAdapter adapter = list.getAdapter();
        int position = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            if ("com.kept.app".equals(((AppInfo) adapter.getItem(i)).packageName)) {
                position = i;
            }
        }
        // A null convertView makes the adapter build a fresh row bound to that app.
        View row = adapter.getView(position, null, list);
        assertEquals("Kept", ((TextView) row.findViewById(R.id.app_name)).getText().toString());
        CheckBox check = row.findViewById(R.id.state);
        assertFalse(check.isChecked());
        // The click alone writes the package into the junk white list; no confirm button is
        // needed.
        check.performClick();
        assertTrue(AppPrefs.getInstance().getJunkWhiteList().contains("com.kept.app"));

        // The same two files are still on disk, yet the white-listed app now yields no items.
        assertTrue(scannedCachePackages().isEmpty());

        check.performClick();
        assertFalse(AppPrefs.getInstance().getJunkWhiteList().contains("com.kept.app"));
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }
}
