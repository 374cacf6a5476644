/*
 * Tests the rules behind boost, cooling and battery saving on a shared device setup. Before each
 * test, usage access is granted, ONE and TWO run as pids 4001 and 4002, and the battery reads 80%
 * at 40.0 °C. Each test builds the activity, waits through BoostDevice.waitFor until the app list
 * is shown, and then clicks. The effects are checked through ShadowProcess kills, the latest toast
 * and displayed text.
 */
package com.master.booster.ui;

import static com.master.booster.ui.BoostDevice.FIRST_PID;
import static com.master.booster.ui.BoostDevice.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.master.booster.R;
import com.master.booster.data.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

/** The rules boost, cooling and battery saving rest on: white list, empty selection, unit. */
@RunWith(RobolectricTestRunner.class)
public class BoostRulesTest {
    /**
     * ONE gets FIRST_PID and TWO gets FIRST_PID + 1, because runApps is called with them in that
     * order.
     */
    private static final String ONE = "com.example.one";
    private static final String TWO = "com.example.two";

    @Before
    public void setUp() {
        BoostDevice.grantUsageAccess();
        BoostDevice.runApps(ONE, TWO);
        BoostDevice.battery(80, 400);
    }

    @Test
    public void whiteListedAppsAreLeftOutOfCooling() throws Exception {
        // The white list is set before the activity is built; both apps still appear as rows,
        // because the wait expects two children.
        AppPrefs.getInstance().setWhiteList(new HashSet<>(Arrays.asList(ONE)));
        final CpuCoolActivity activity = Robolectric.buildActivity(CpuCoolActivity.class).setup().get();
        final ListView list = activity.findViewById(R.id.app_list);
        BoostDevice.waitFor(activity, "the list", () -> shown(list) && list.getChildCount() == 2);
        activity.findViewById(R.id.run_cool).performClick();
        // Only TWO's pid is killed by the cool; the white-listed ONE is not.
        assertFalse(ShadowProcess.wasKilled(FIRST_PID));
        assertTrue(ShadowProcess.wasKilled(FIRST_PID + 1));
    }

    @Test
    public void coolingReachesSelectedAppsBelowTheScreen() throws Exception {
        // Twelve apps, more rows than the list lays out, which the later assertion on the child
        // count confirms.
        String[] packages = new String[12];
        for (int i = 0; i < packages.length; i++) {
            packages[i] = "com.example.app" + i;
        }
        // Replaces the two processes from setUp; pid numbering restarts, so packages[i] runs as
        // FIRST_PID + i.
        BoostDevice.runApps(packages);
        final CpuCoolActivity activity = Robolectric.buildActivity(CpuCoolActivity.class).setup().get();
        final ListView list = activity.findViewById(R.id.app_list);
        // The enabled cool button is taken as the sign that the selection is ready.
        BoostDevice.waitFor(activity, "the list", () -> shown(list) && activity.findViewById(R.id.run_cool).isEnabled());
        assertTrue(list.getChildCount() < packages.length);
        activity.findViewById(R.id.run_cool).performClick();
        for (int i = 0; i < packages.length; i++) {
            // The message is the package name, so a failure names the app that was missed.
            assertTrue(packages[i], ShadowProcess.wasKilled(FIRST_PID + i));
        }
    }

    @Test
    public void boostWithNothingSelectedOnlyShowsTheNoSelectionToast() throws Exception {
        // With both apps white-listed nothing is selected, so the boost button starts disabled.
        AppPrefs.getInstance().setWhiteList(new HashSet<>(Arrays.asList(ONE, TWO)));
        final MemBoostActivity activity = Robolectric.buildActivity(MemBoostActivity.class).setup().get();
        final ListView list = activity.findViewById(R.id.app_list);
        BoostDevice.waitFor(activity, "the list", () -> shown(list) && list.getChildCount() == 2);
        Button boost = activity.findViewById(R.id.btn_clean);
        assertFalse(boost.isEnabled());
        // performClick reaches the handler even while the button is disabled (as a quick double tap can).
        boost.performClick();
        assertEquals(activity.getString(R.string.no_selection), ShadowToast.getTextOfLatestToast());
        // Four seconds of looper time let any delayed boost work run; afterwards the shadow has
        // recorded no background package.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertNull(shadowOf(BoostDevice.activityManager()).getBackgroundPackage());
        // The cleaned layout must stay hidden, because no boost ran.
        assertFalse(shown(activity.findViewById(R.id.layout_cleaned)));
    }

    @Test
    public void coolerShowsFahrenheitWhenCelsiusIsOff() throws Exception {
        // Set before the activity is built, so the first read already uses Fahrenheit.
        AppPrefs.getInstance().setCelsius(false);
        CpuCoolActivity activity = Robolectric.buildActivity(CpuCoolActivity.class).setup().get();
        // 40.0 °C times 9/5 plus 32 gives 104.0 °F; the small text shows the value right away,
        // without a unit.
        assertEquals("104.0", ((TextView) activity.findViewById(R.id.text_temp)).getText().toString());
        final TextView big = activity.findViewById(R.id.bigTempText);
        // The large text counts up over frames and must end at the same value with the unit.
        BoostDevice.waitFor(activity, "the count-up", () -> big.getText().toString().equals("104.0 °F"));
    }
}
