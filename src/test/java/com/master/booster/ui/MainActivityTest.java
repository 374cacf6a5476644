/*
 * Exercises MainActivity under Robolectric: the drawer's day count, saved-space figure and item
 * clicks, the three-page pager and its tab buttons, the two-press back exit, and the BOOST_*
 * actions both at launch and through onNewIntent. Each test starts the activity through start,
 * which runs the full lifecycle and then moves the paused main looper 100 ms. next then reports,
 * one intent at a time, which screen or action the activity launched.
 */
package com.master.booster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.master.booster.R;
import com.master.booster.data.AppPrefs;
import com.master.booster.util.SizeFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Main screen: drawer figures and items, the three tabs, back twice, the BOOST_* actions. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Runs before each test, so every activity below is created with frames already paused.
     */
    @Before
    public void pauseFrames() {
        // The home page animates without end: frames come only when the clock is advanced.
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Advances the paused main looper 100 ms, so work posted at start-up or by a tab change has
     * run before clicks and starts are checked.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Runs the activity to resumed with the given intent and then idles, so any start that the
     * intent triggers is already recorded when next is called.
     */
    private MainActivity start(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return main;
    }

    /**
     * Pops the next started intent. It returns the target class name for explicit intents, the
     * action for implicit ones such as the chooser, and null when nothing was started. Each call
     * consumes one intent, so asserts must read the intents in launch order.
     */
    private String next(MainActivity main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent == null ? null : intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }

    @Test
    public void drawerShowsDaysAndSavedSpaceAndOpensItsScreens() {
        // First start 36 hours ago, one and a half days, must show as "2", so a started day counts
        // as a whole one.
        AppPrefs.getInstance(RuntimeEnvironment.getApplication())
                .setFirstStartTime(System.currentTimeMillis() - 36 * 3600 * 1000L);
        MainActivity main = start(new Intent());

        assertEquals(main.getString(R.string.optimizations, "2"),
                ((TextView) main.findViewById(R.id.optimized_days)).getText().toString());
        // The saved-space figure must fall between 10000 and 19999, and the drawer must show it
        // through SizeFormatter.
        long saved = AppPrefs.getInstance(main).getSavedSpace();
        assertTrue(saved >= 10000 && saved < 20000);
        assertEquals(SizeFormatter.format(saved), ((TextView) main.findViewById(R.id.save_memory_text)).getText().toString());

        // Ids and expected screens pair by index; each click's start is popped at once, so the
        // next pair reads its own intent.
        int[] items = {R.id.Menu, R.id.Mainactivity_About, R.id.toolkit_item, R.id.device_status_layout};
        Class<?>[] screens = {MenuActivity.class, AboutActivity.class, ToolsActivity.class, MyDeviceStatusActivity.class};
        for (int i = 0; i < items.length; i++) {
            main.findViewById(items[i]).performClick();
            assertEquals(screens[i].getName(), next(main));
        }
        // Feedback fires a SENDTO mail intent with no component, so it is read directly rather
        // than through next.
        main.findViewById(R.id.feedback_item).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@mail.example", mail.getDataString());
        // Share wraps its intent in a chooser, which next reports by its action.
        main.findViewById(R.id.share_item).performClick();
        assertEquals(Intent.ACTION_CHOOSER, next(main));
    }

    @Test
    public void tabsShowHomeToolsAndMePages() {
        MainActivity main = start(new Intent());
        ViewPager pager = main.findViewById(R.id.pager);
        // Three pages in all, and the home page's clean container exists from the start.
        assertEquals(3, pager.getAdapter().getCount());
        assertNotNull(main.findViewById(R.id.clean_container));

        ((RadioButton) main.findViewById(R.id.tab_tools)).setChecked(true);
        // Checking a tab button is what moves the pager; idle lets the page change run.
        idle();
        assertEquals(1, pager.getCurrentItem());
        main.findViewById(R.id.app_manager_container).performClick();
        assertEquals(AppManagerActivity.class.getName(), next(main));
        main.findViewById(R.id.notification_container).performClick();
        assertEquals(NotificationManagerActivity.class.getName(), next(main));

        ((RadioButton) main.findViewById(R.id.tab_me)).setChecked(true);
        idle();
        assertEquals(2, pager.getCurrentItem());
        main.findViewById(R.id.setting_container).performClick();
        assertEquals(MenuActivity.class.getName(), next(main));
        main.findViewById(R.id.layout_my_todo_list).performClick();
        assertEquals(MyDeviceStatusActivity.class.getName(), next(main));
        main.findViewById(R.id.about_container).performClick();
        assertEquals(AboutActivity.class.getName(), next(main));
        // The Tools and Me pages each hold their ad view.
        int ads = 0;
        // Sums the ad children over all attached pages; a page without small_ad_container adds 0.
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            ViewGroup ad = page.getView().findViewById(R.id.small_ad_container);
            ads += ad == null ? 0 : ad.getChildCount();
        }
        assertEquals(2, ads);
    }

    @Test
    public void backOnFirstPageExitsOnlyWhenPressedTwiceWithinTwoSeconds() {
        MainActivity main = start(new Intent());
        ViewPager pager = main.findViewById(R.id.pager);
        // From another page, back returns to page 0 and checks its tab without showing a toast.
        pager.setCurrentItem(2);
        main.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(((RadioButton) main.findViewById(R.id.tab_main)).isChecked());
        assertNull(ShadowToast.getLatestToast());

        // Back on page 0 the first time only shows the hint; the activity stays open.
        main.onBackPressed();
        assertEquals(main.getString(R.string.press_second_back_origin), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // A second press after more than 2 s only gives the hint again.
        main.lastBackPressTime = System.currentTimeMillis() - 2100;
        // The stored press time was moved 2.1 s into the past, so this press counts as a first
        // press and the toast count reaches 2.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());

        // Pressed right after the previous press, well within two seconds, so the activity
        // finishes.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void boostActionsOpenTheirScreens() {
        // Each action is the package name plus a BOOST_ suffix; a fresh launch with it starts the
        // matching screen at once.
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        assertEquals(CleanActivity.class.getName(), next(start(new Intent(pkg + ".BOOST_CLEAN"))));
        assertEquals(MemBoostActivity.class.getName(), next(start(new Intent(pkg + ".BOOST_MEMBOOST"))));
        assertEquals(CpuCoolActivity.class.getName(), next(start(new Intent(pkg + ".BOOST_CPUCOOL"))));
        assertEquals(NotificationManagerActivity.class.getName(), next(start(new Intent(pkg + ".BOOST_NOTIFICATION"))));

        // A running MainActivity takes the action through onNewIntent.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ((RadioButton) main.findViewById(R.id.tab_me)).setChecked(true);
        // BOOST_MAIN on a running activity sends the pager from the Me tab back to page 0.
        controller.newIntent(new Intent(pkg + ".BOOST_MAIN"));
        assertEquals(0, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        // BOOST_CLEAN starts exactly one screen; the second next finds nothing left.
        controller.newIntent(new Intent(pkg + ".BOOST_CLEAN"));
        assertEquals(CleanActivity.class.getName(), next(main));
        assertNull(next(main));
    }
}
