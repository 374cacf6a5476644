/*
 * Tests MainActivity's home page with Choreographer frames paused, so the page changes only when
 * the test advances the looper. start builds the activity and runs 4 s of frames in 100 ms steps,
 * which is enough for the count-up to finish. The tests check the RAM title and the junk size with
 * its text size, the header colour before and after a recent clean, and which screen each tile
 * starts. They also check that the drawer opens and where the header circle's spin has reached.
 */
package com.master.booster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.master.booster.R;
import com.master.booster.data.AppPrefs;
import com.master.booster.util.DisplayUtils;
import com.master.booster.util.MemoryUtils;
import com.master.booster.util.SizeFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/** Home page: RAM title, junk size, header state and the four tiles. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /**
     * Binary megabyte held as a long, so 300 * MB is computed in long arithmetic.
     */
    private static final long MB = 1024 * 1024;

    @Before
    public void pauseFrames() {
        // The home page animates without end: frames come only when the clock is advanced.
        ShadowChoreographer.setPaused(true);
    }

    private MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // In steps: one idleFor runs one frame, and the count-up takes 2 s of frames.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return main;
    }

    private String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void showsRamTitleAndStoredJunkSizeAndTilesOpenTheirScreens() {
        // No storage permission, so no scan: the stored size (divided by 2..4) counts up, and the
        // stored size stays as it was.
        AppPrefs.getInstance(RuntimeEnvironment.getApplication()).setJunkSize(300 * MB);
        MainActivity main = start();

        // Total RAM is fixed; the used part moves between reads.
        String[] parts = String.format(main.getString(R.string.home_title),
                SizeFormatter.formatMemory(MemoryUtils.getRamSize()[0]), "@").split("@");
        assertTrue(text(main, R.id.top_title).startsWith(parts[0]));
        assertTrue(text(main, R.id.top_title).endsWith(parts[1]));

        // The stored 300 MB is left unchanged.
        assertEquals(300 * MB, AppPrefs.getInstance(main).getJunkSize());
        String shown = text(main, R.id.top_size);
        // 300 MB divided by 2, 3 or 4 gives 150.0, 100.0 or 75.0.
        assertTrue(shown, shown.equals("150.0") || shown.equals("100.0") || shown.equals("75.0"));
        // 5 characters take 14 dp and 4 take 18 dp, in pixels.
        assertEquals(DisplayUtils.dpToPx(main, shown.length() == 5 ? 14 : 18),
                ((TextView) main.findViewById(R.id.top_size)).getTextSize(), 0.5f);
        assertEquals("MB", text(main, R.id.top_size_unit));
        // Red while no recent clean is stored.
        assertEquals(main.getResources().getColor(R.color.cooler_red),
                ((ColorDrawable) main.findViewById(R.id.top_layout).getBackground()).getColor());

        int[] tiles = {R.id.clean_container, R.id.cpu_cooler_container, R.id.memory_boost_container,
                R.id.battery_saver_container};
        Class<?>[] screens = {CleanActivity.class, CpuCoolActivity.class, MemBoostActivity.class,
                BatterySaverActivity.class};
        // getNextStartedActivity takes each intent off the queue, so every click is checked
        // against its own screen.
        for (int i = 0; i < tiles.length; i++) {
            main.findViewById(tiles[i]).performClick();
            assertEquals(screens[i].getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** Within five minutes of a clean the header is blue and says Safe, with no unit. */
    @Test
    public void recentCleanShowsSafeInBlue() {
        // A last-clean time of now is within the five-minute window.
        AppPrefs.getInstance(RuntimeEnvironment.getApplication()).setLastCleanTime(System.currentTimeMillis());
        AppPrefs.getInstance(RuntimeEnvironment.getApplication()).setJunkSize(300 * MB);
        MainActivity main = start();

        assertEquals(main.getString(R.string.todo_list_safe), text(main, R.id.top_size));
        assertEquals(View.GONE, main.findViewById(R.id.top_size_unit).getVisibility());
        assertEquals(main.getResources().getColor(R.color.cooler_blue),
                ((ColorDrawable) main.findViewById(R.id.top_layout).getBackground()).getColor());
    }

    /** The menu icon opens the drawer; the header's circles then spin from the start, once each. */
    @Test
    public void menuIconOpensDrawer() {
        MainActivity main = start();
        ImageView circle = main.findViewById(R.id.circle_inner);
        // The menu icon is the view that opens the drawer.
        main.findViewById(R.id.clean_diversity_img).performClick();
        for (int i = 0; i < 10; i++) {
            // Robolectric does not draw, so the drawer's settling step (computeScroll) is run here.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            main.drawerLayout.computeScroll();
        }
        assertTrue(main.drawerLayout.isDrawerOpen(android.view.Gravity.START));
        // 14 s after the tap: 14/16 of three turns. The spin from before the tap would have
        // restarted at 16 s and set its own angle last.
        for (int i = 0; i < 13; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // 14/16 of three turns is 945 degrees, allowed to be off by 10.
        assertEquals(14 / 16f * 3 * 360, circle.getRotation(), 10);
    }
}
