/*
 * Runs CleanActivity through its scan, its junk groups, a selective clean and the result screen.
 * Files are created with JunkFixture under a test storage root, and waitUntil advances the clock
 * until a condition holds. The adapter is read as a SelectionState for its groups, children and
 * selected size. Other tests cover the paths where nothing is found, where a clean ran recently,
 * where the screen is destroyed mid-scan and where the scan is stopped with back.
 */
package com.master.booster.ui;

import static com.master.booster.cleaning.JunkFixture.dir;
import static com.master.booster.cleaning.JunkFixture.file;
import static com.master.booster.cleaning.JunkFixture.grantStorage;
import static com.master.booster.cleaning.JunkFixture.install;
import static com.master.booster.cleaning.JunkFixture.pauseFrames;
import static com.master.booster.cleaning.JunkFixture.root;
import static com.master.booster.cleaning.JunkFixture.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.master.booster.R;
import com.master.booster.adapter.SelectionState;
import com.master.booster.cleaning.groups.AppGroupItem;
import com.master.booster.data.AppPrefs;
import com.master.booster.util.SizeFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Junk clean: scan, groups, clean, result; back during a scan. */
@RunWith(RobolectricTestRunner.class)
public class CleanActivityTest {

    @Before
    public void setUp() {
        pauseFrames();
    }

    private static SelectionState adapter(CleanActivity activity) {
        // Casts the list's adapter to SelectionState, which provides the group counts and the
        // selected byte total that the assertions use.
        return (SelectionState) ((ExpandableListView) activity.findViewById(R.id.expandableList)).getExpandableListAdapter();
    }

    /** Second by second, as frames come with a running clock. */
    private static void idleSeconds(int seconds) {
        // idleSeconds(30) makes thirty separate one-second steps rather than one 30 s jump.
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    private static List<String> groupNames(SelectionState adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            // Assumes every group is an AppGroupItem; the names come back in adapter order.
            names.add(((AppGroupItem) adapter.getGroup(i)).getName());
        }
        return names;
    }

    @Test
    public void scanShowsGroupsAndCleanDeletesTheSelectedFiles() throws Exception {
        grantStorage();
        // Installing this package makes its Android/data folder belong to a present app;
        // com.gone.app is not installed.
        install("com.installed.app", "Installed");
        // Six entries: an apk, a log, a temp file, an empty directory, a data file of an
        // uninstalled app and a cache file of the installed app.
        List<File> junk = Arrays.asList(file("Download/old.apk", 4000), file("logs/app.log", 3000),
                file("work/x.tmp", 2000), dir("junk/empty"), file("Android/data/com.gone.app/files/a.dat", 5000),
                file("Android/data/com.installed.app/cache/c.bin", 6000));
        // The empty directory counts by whatever File.length reports for it, so the total is
        // computed at run time rather than written out.
        long total = 4000 + 3000 + 2000 + junk.get(3).length() + 5000 + 6000;
        final CleanActivity activity = Robolectric.buildActivity(CleanActivity.class).setup().get();
        final Button button = activity.findViewById(R.id.clean_button);

        // Waits for both the enabled button and a selected size equal to the total, which means
        // every entry starts selected.
        waitUntil(() -> button.isEnabled() && adapter(activity).getSelectedSize() == total);
        // Exactly three groups appear, in this order.
        assertEquals(Arrays.asList(activity.getString(R.string.appmgr_title_uninstalled_application_residual),
                activity.getString(R.string.appmgr_title_cache), activity.getString(R.string.appmagr_title_data_residual_file)),
                groupNames(adapter(activity)));
        // The button reads the clean label, two spaces, then the formatted selected size.
        assertEquals(activity.getString(R.string.junks_clean) + "  " + SizeFormatter.format(total), button.getText().toString());
        // The group at index 1 holds four entries.
        assertEquals(4, adapter(activity).getChildrenCount(1));

        // Unchecking the apk leaves it out of the size and the clean.
        ExpandableListView list = activity.findViewById(R.id.expandableList);
        ((CheckBox) adapter(activity).getChildView(2, 0, true, null, list).findViewById(R.id.child_check)).performClick();
        // Unchecking the apk lowers the selected size by exactly its 4000 bytes.
        assertEquals(activity.getString(R.string.junks_clean) + "  " + SizeFormatter.format(total - 4000), button.getText().toString());
        button.performClick();
        // A stored last-clean time above zero marks the clean as finished.
        waitUntil(() -> AppPrefs.getInstance().getLastCleanTime() > 0);
        assertTrue(junk.get(0).exists());
        // Everything else goes, the empty directory included.
        for (File file : junk.subList(1, junk.size())) {
            assertFalse(file.getPath(), file.exists());
        }
        // Only the cache folder of the installed app goes, not the app's own folder.
        assertTrue(new File(root(), "Android/data/com.installed.app").isDirectory());
        // The stored total matches the selected size at the time of the click, not the full scan
        // total.
        assertEquals(total - 4000, AppPrefs.getInstance().getTotalCleaned());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.result_layout).getVisibility());
        // The ad view goes into the result's banner.
        waitUntil(() -> ((ViewGroup) activity.findViewById(R.id.finish_banner_layout)).getChildCount() == 1);
    }

    @Test
    public void aGroupOfMoreThanAThousandFilesIsListedWhole() throws Exception {
        grantStorage();
        // Creates 1001 files of 10 bytes each in one folder, so they form a single group of 10010
        // bytes.
        for (int i = 0; i < 1001; i++) {
            file("work/t" + i + ".tmp", 10);
        }
        final CleanActivity activity = Robolectric.buildActivity(CleanActivity.class).setup().get();
        waitUntil(() -> activity.findViewById(R.id.clean_button).isEnabled());
        // All 1001 files are listed, so the group is not cut off at a thousand.
        assertEquals(1001, adapter(activity).getChildrenCount(0));
        assertEquals(10010, adapter(activity).getSelectedSize());
    }

    @Test
    public void theScanCirclesStopSpinningOnceTheScreenIsGone() {
        grantStorage();
        // setup runs create, start and resume, so the scan and the circle animation are already
        // under way.
        ActivityController<CleanActivity> controller = Robolectric.buildActivity(CleanActivity.class).setup();
        View circle = controller.get().findViewById(R.id.top_circle);
        // The screen is torn down while the scan is still running.
        controller.pause().stop().destroy();
        // The turn under way ends; no new one starts.
        idleSeconds(30);
        float rotation = circle.getRotation();
        idleSeconds(10);
        // A delta of 0 requires the rotation to be exactly unchanged after the further ten
        // seconds.
        assertEquals(rotation, circle.getRotation(), 0f);
    }

    @Test
    public void nothingFoundShowsFinishAndTheButtonCloses() throws Exception {
        grantStorage();
        final CleanActivity activity = Robolectric.buildActivity(CleanActivity.class).setup().get();
        // No junk files exist, so the scan ends with the finish layout.
        waitUntil(() -> activity.findViewById(R.id.finish_layout).getVisibility() == View.VISIBLE);
        Button button = activity.findViewById(R.id.clean_button);
        assertEquals(activity.getString(R.string.finish), button.getText().toString());
        assertTrue(button.isEnabled());
        // In this state the button closes the screen instead of cleaning.
        button.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cleanWithinFiveMinutesShowsTheResultAtOnce() throws Exception {
        grantStorage();
        // A last-clean time of now is within five minutes, so the stored size text is shown
        // instead of a scan.
        AppPrefs.getInstance().setLastCleanTime(System.currentTimeMillis());
        AppPrefs.getInstance().setLastSizeText("12.5MB");
        final CleanActivity activity = Robolectric.buildActivity(CleanActivity.class).setup().get();
        // The main layout is already hidden right after setup, before any clock is advanced.
        assertEquals(View.GONE, activity.findViewById(R.id.main_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.result_layout).getVisibility());
        final TextView size = activity.findViewById(R.id.clean_size);
        // The size text may arrive later, so the test waits for the stored string.
        waitUntil(() -> "12.5MB".equals(size.getText().toString()));
    }

    @Test
    public void backDuringScanAsksAndDoneShowsWhatWasFound() throws Exception {
        grantStorage();
        // The only junk file, so the found size is 3000 bytes.
        final File log = file("logs/app.log", 3000);
        final CleanActivity activity = Robolectric.buildActivity(CleanActivity.class).setup().get();
        final LottieAnimationView scanning = activity.findViewById(R.id.clean_animation);
        final TextView task = activity.findViewById(R.id.currentTask);
        // The clock moves in small steps, short of the scan's reported finish.
        waitUntil(() -> scanning.isAnimating() && log.getPath().equals(task.getText().toString()), Duration.ofMillis(10));

        // Back during a scan opens a dialog instead of finishing the activity.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.cancel_scan), ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        // Done stops the scan and keeps what it has found so far.
        dialog.findViewById(R.id.done_button).performClick();

        waitUntil(() -> adapter(activity).getGroupCount() == 1);
        // Five more seconds give any late scan finish time to arrive; the activity must still be
        // open with the scan layout gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(activity.isFinishing());
        assertFalse(scanning.isAnimating());
        assertEquals(View.GONE, activity.findViewById(R.id.scan_layout).getVisibility());
        // The stopped scan reports no finish, so the groups are loaded once.
        assertEquals(1, adapter(activity).getChildrenCount(0));
        // 3000 bytes is the log's size.
        assertEquals(3000, adapter(activity).getSelectedSize());
    }
}
