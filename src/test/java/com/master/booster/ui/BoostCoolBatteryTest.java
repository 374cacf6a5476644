/*
 * Tests the memory boost, CPU cooler and battery saver screens on a device faked by BoostDevice.
 * Usage access is granted, apps ONE and TWO are running, and the battery is set before each test.
 * Each screen loads its app list asynchronously, so the tests wait with BoostDevice.waitFor and
 * shown before clicking. Results are read from ShadowProcess kills, the activity manager shadow's
 * background package, ad containers, and AppPrefs counters.
 */
package com.master.booster.ui;

import static com.master.booster.ui.BoostDevice.FIRST_PID;
import static com.master.booster.ui.BoostDevice.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.master.booster.R;
import com.master.booster.cleaning.JunkFixture;
import com.master.booster.data.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;

/** Memory boost, CPU cooler and battery saver. */
@RunWith(RobolectricTestRunner.class)
public class BoostCoolBatteryTest {
    /**
     * Rows show these packages as "Label " plus the package name.
     */
    private static final String ONE = "com.example.one";
    private static final String TWO = "com.example.two";

    @Before
    public void setUp() {
        BoostDevice.grantUsageAccess();
        BoostDevice.runApps(ONE, TWO);
        // The level 45 is expected as "45%" on the battery screen.
        BoostDevice.battery(45, 420);
    }

    @Test
    public void memoryBoostRightAfterTheHomeScanKillsTheSelectedAppsAndShowsTheResult() throws Exception {
        JunkFixture.pauseFrames();
        JunkFixture.grantStorage();
        // A 4096-byte log gives the home scan a known junk size to report.
        JunkFixture.file("logs/app.log", 4096);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home page's quick scan reports its total, then finishes no sooner than 3 s after start.
        JunkFixture.waitUntil(() -> AppPrefs.getInstance().getJunkSize() == 4096);
        // A short real sleep, then 4 s of looper time, lets the home scan reach its finish before
        // the boost screen is opened.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        main.findViewById(R.id.memory_boost_container).performClick();
        // The boost screen is built from the intent the click started, so it gets the same extras.
        Intent open = shadowOf(main).getNextStartedActivity();
        final MemBoostActivity activity = Robolectric.buildActivity(MemBoostActivity.class, open).setup().get();
        final ListView list = activity.findViewById(R.id.app_list);
        final Button boost = activity.findViewById(R.id.btn_clean);
        // Waits until both rows are laid out and Boost is enabled.
        BoostDevice.waitFor(activity, "the list", () -> shown(list) && list.getChildCount() == 2 && boost.isEnabled());

        // Both start selected; turning both off disables Boost, turning one back on enables it.
        BoostDevice.row(list, "Label " + ONE).findViewById(R.id.img_toggle).performClick();
        BoostDevice.row(list, "Label " + TWO).findViewById(R.id.img_toggle).performClick();
        assertFalse(boost.isEnabled());
        BoostDevice.row(list, "Label " + TWO).findViewById(R.id.img_toggle).performClick();
        assertTrue(boost.isEnabled());

        // Only TWO is still selected when Boost runs.
        boost.performClick();
        BoostDevice.waitFor(activity, "the result", () -> shown(activity.findViewById(R.id.tv_con)));
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.iad_container)).getChildCount());
        // The shadow keeps the last package given to killBackgroundProcesses, which must be TWO.
        assertEquals(TWO, shadowOf(BoostDevice.activityManager()).getBackgroundPackage());
        // One boost adds one to the clean count.
        assertEquals(1, AppPrefs.getInstance().getCleanCount());
    }

    @Test
    public void cpuCoolerShowsTheTemperatureAndKillsTheSelectedProcesses() throws Exception {
        final CpuCoolActivity activity = Robolectric.buildActivity(CpuCoolActivity.class).setup().get();
        TextView temperature = activity.findViewById(R.id.text_temp);
        // The temperature text already reads 42.0 right after setup.
        assertEquals("42.0", temperature.getText().toString());
        final ListView list = activity.findViewById(R.id.app_list);
        final Button cool = activity.findViewById(R.id.run_cool);
        BoostDevice.waitFor(activity, "the list", () -> shown(list) && list.getChildCount() == 2 && cool.isEnabled());
        final TextView big = activity.findViewById(R.id.bigTempText);
        // The large reading counts up to "42.0 °C" before the test goes on.
        BoostDevice.waitFor(activity, "the count-up", () -> big.getText().toString().equals("42.0 °C"));

        ((CheckBox) BoostDevice.row(list, "Label " + ONE).findViewById(R.id.process_check)).performClick();
        cool.performClick();
        // The kill happens within the click, before any waiting. ONE's FIRST_PID is spared and
        // FIRST_PID + 1 is killed.
        assertFalse(ShadowProcess.wasKilled(FIRST_PID));
        assertTrue(ShadowProcess.wasKilled(FIRST_PID + 1));
        assertEquals(TWO, shadowOf(BoostDevice.activityManager()).getBackgroundPackage());

        BoostDevice.waitFor(activity, "the result", () -> shown(activity.findViewById(R.id.cardese1)));
        View result = activity.findViewById(R.id.container_already_cool);
        assertEquals(1, ((ViewGroup) result.findViewById(R.id.banner_container)).getChildCount());
        // The last cool time must be within the past minute.
        assertTrue(System.currentTimeMillis() - AppPrefs.getInstance().getLastCoolTime() < 60000);
        assertEquals(1, AppPrefs.getInstance().getCleanCount());
    }

    @Test
    public void batterySaverShowsLevelAndAppsAndSavesTheSelected() throws Exception {
        final BatterySaverActivity activity = Robolectric.buildActivity(BatterySaverActivity.class).setup().get();
        final ListView list = activity.findViewById(R.id.load_list_result);
        BoostDevice.waitFor(activity, "the list", () -> shown(list) && list.getChildCount() == 2);
        assertEquals("45%", ((TextView) activity.findViewById(R.id.battery_saver_percentage)).getText().toString());
        assertTrue(shown(activity.findViewById(R.id.battery_saver_battery_view)));
        TextView count = activity.findViewById(R.id.junk_clean_top_count);
        // The top count starts at 2, with both apps selected.
        assertEquals("2", count.getText().toString());

        ((CheckBox) BoostDevice.row(list, "Label " + ONE).findViewById(R.id.junk_apps_item_checkbox)).performClick();
        // Unticking ONE drops the count to 1 at once.
        assertEquals("1", count.getText().toString());
        activity.findViewById(R.id.action_btn).performClick();
        final TextView saved = activity.findViewById(R.id.deep_clean_over_text_num);
        final View mark = activity.findViewById(R.id.clean_over_animation_bottom);
        BoostDevice.waitFor(activity, "the result", () -> shown(saved) && shown(mark));
        // One app was saved, matching the single selected app.
        assertEquals("1", saved.getText().toString());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.in_junk_clean_over_ad)).getChildCount());
        // After the result slides up, the count and the check mark are on screen.
        for (View view : new View[]{saved, mark}) {
            int[] at = new int[2];
            view.getLocationOnScreen(at);
            // Each view's top and bottom must lie within the decor view's height, so it is fully
            // on screen vertically.
            assertTrue(at[1] >= 0 && at[1] + view.getHeight() <= activity.getWindow().getDecorView().getHeight());
        }
        // The saved-app counter in AppPrefs records the one app.
        assertEquals(1, AppPrefs.getInstance().getSavedAppCount());
    }
}
