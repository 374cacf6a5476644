/*
 * Drives three settings screens through Robolectric. The first saves white-listed apps on confirm,
 * the second lists apps for the task killer, and the third toggles the temperature unit. Each test
 * installs fake apps through JunkFixture, builds the activity, and polls with waitFor wherever the
 * screen loads asynchronously. It then checks the rows, the stored preference and that the back or
 * confirm control finishes the activity. The temperature test also checks that TemperatureUtils
 * reads the unit this screen stores.
 */
package com.master.booster.ui;

import static com.master.booster.cleaning.JunkFixture.install;
import static com.master.booster.notification.NotificationTestKit.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.master.booster.R;
import com.master.booster.data.AppPrefs;
import com.master.booster.model.AppInfo;
import com.master.booster.util.TemperatureUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The white lists and the temperature unit. */
@RunWith(RobolectricTestRunner.class)
public class WhiteListsTest {

    /**
     * Returns the first row whose AppInfo has the given package, or -1 when no row matches. Every
     * adapter item must be an AppInfo or the cast fails.
     */
    private static int positionOf(ListAdapter adapter, String packageName) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (packageName.equals(((AppInfo) adapter.getItem(i)).packageName)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void whiteListActivitySavesTheCheckedApps() throws Exception {
        install("com.example.game", "Game");
        install("com.example.maps", "Maps");
        WhiteListActivity activity = Robolectric.buildActivity(WhiteListActivity.class).setup().get();
        final ListView list = activity.findViewById(R.id.listView);
        // With only these two apps installed, the list is expected to hold exactly two rows.
        waitFor("the apps", () -> list.getAdapter().getCount() == 2);
        ViewGroup row = (ViewGroup) list.getAdapter().getView(positionOf(list.getAdapter(), "com.example.game"), null, list);
        CheckBox box = row.findViewById(R.id.checkbox);
        assertFalse(box.isChecked());
        box.performClick();
        // The row's name is filled in after the click, so this polls instead of reading it once.
        waitFor("the name", () -> "Game".contentEquals(((TextView) row.findViewById(R.id.name)).getText()));

        // Confirm is what saves the ticked apps. Afterwards the white list holds only the game,
        // not the unticked maps app.
        activity.findViewById(R.id.btnConfirm).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(1, AppPrefs.getInstance(activity).getWhiteList().size());
        assertTrue(AppPrefs.getInstance(activity).getWhiteList().contains("com.example.game"));
    }

    @Test
    public void taskKillerWhiteListListsTheApps() throws Exception {
        install("com.example.game", "Game");
        WhiteListforTaskKillerActivity activity = Robolectric.buildActivity(WhiteListforTaskKillerActivity.class).setup().get();
        // The hidden progress view is the sign that the app list has finished loading.
        waitFor("the apps", () -> activity.findViewById(R.id.progress).getVisibility() == View.GONE);
        ListView list = activity.findViewById(R.id.list_view);
        int game = positionOf(list.getAdapter(), "com.example.game");
        assertTrue(game >= 0);
        View row = list.getAdapter().getView(game, null, list);
        assertEquals("Game", ((TextView) row.findViewById(R.id.app_name)).getText().toString());

        activity.findViewById(R.id.back_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tempUnitSwitchesAndTemperatureUtilsFollows() {
        // The first row of options is the unit switch. It starts on Celsius with the toggle on.
        TempUnitActivity activity = Robolectric.buildActivity(TempUnitActivity.class).setup().get();
        View row = ((LinearLayout) activity.findViewById(R.id.options)).getChildAt(0);
        TextView title = row.findViewById(R.id.switch_title);
        Switch toggle = row.findViewById(R.id.switch_toggle);
        assertEquals(activity.getString(R.string.temp_unit_celsius), title.getText().toString());
        assertTrue(toggle.isChecked());

        // Clicking anywhere on the row flips the unit, just like the switch itself.
        row.performClick();
        assertFalse(AppPrefs.getInstance(activity).isCelsius());
        assertFalse(toggle.isChecked());
        assertEquals(activity.getString(R.string.temp_unit_fahrenheit), title.getText().toString());
        assertEquals("°F", TemperatureUtils.getTemperatureUnit(activity));
        // 40 °C shows as 40 × 9/5 + 32 = 104.0 once Fahrenheit is stored.
        assertEquals("104.0", TemperatureUtils.formatTemperature(activity, 40));

        // Clicking the toggle directly flips the unit back to Celsius and the title follows.
        toggle.performClick();
        assertTrue(AppPrefs.getInstance(activity).isCelsius());
        assertEquals(activity.getString(R.string.temp_unit_celsius), title.getText().toString());
        assertEquals("40.0", TemperatureUtils.formatTemperature(activity, 40));

        activity.findViewById(R.id.back_icon).performClick();
        assertTrue(activity.isFinishing());
    }
}
