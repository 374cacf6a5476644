/*
 * Checks MenuActivity as a user drives it. Clicks on the row layouts flip stored AppPrefs flags,
 * and the radio buttons and status text mirror those flags. The notification row posts or cancels
 * the boost notification under NotificationHelper's id. Auto-lock turns on only after the
 * ConfirmDialog's OK button and turns off with no dialog. The remaining rows and the back image
 * start screens or finish the activity.
 */
package com.master.booster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.master.booster.R;
import com.master.booster.data.AppPrefs;
import com.master.booster.notification.NotificationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

/** Settings: notification toggle, auto-lock through ConfirmDialog, rows open screens. */
@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    @Test
    public void notifyToggleStartsOffThenShowsOrCancelsBoostNotificationAndSaysSoAtOnce() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        TextView status = menu.findViewById(R.id.notify_boosting_status);
        RadioButton toggle = menu.findViewById(R.id.notify_boosting);
        // Shadow of the system notification manager, used to read what the toggle posts or
        // cancels.
        ShadowNotificationManager notifications = shadowOf((NotificationManager) menu.getSystemService(Context.NOTIFICATION_SERVICE));
        // A fresh install posts no boost notification, and the switch says so.
        assertFalse(toggle.isChecked());
        assertEquals(menu.getString(R.string.dialog_boosting_end), status.getText().toString());

        // Clicking the row, not the radio button, flips the stored flag, the check and the status
        // text in one step.
        menu.findViewById(R.id.notify_boosting_layout).performClick();
        assertTrue(AppPrefs.getInstance(menu).isNotifyEnabled());
        assertTrue(toggle.isChecked());
        assertEquals(menu.getString(R.string.dialog_boosting_start), status.getText().toString());
        // The posted notification's content intent carries the BOOST_MAIN action, which sends a
        // running MainActivity to its home page.
        Notification boost = notifications.getNotification(NotificationHelper.boostNotificationId);
        assertEquals(menu.getPackageName() + ".BOOST_MAIN", shadowOf(boost.contentIntent).getSavedIntent().getAction());

        menu.findViewById(R.id.notify_boosting_layout).performClick();
        assertFalse(AppPrefs.getInstance(menu).isNotifyEnabled());
        assertFalse(toggle.isChecked());
        assertEquals(menu.getString(R.string.dialog_boosting_end), status.getText().toString());
        // Turning the toggle off cancels the notification, so nothing is left under that id.
        assertNull(notifications.getNotification(NotificationHelper.boostNotificationId));
    }

    @Test
    public void autoLockIsTurnedOnOnlyThroughTheConfirmDialog() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        RadioButton lock = menu.findViewById(R.id.auto_lock);
        assertFalse(lock.isChecked());

        // The first click only opens the dialog; the flag stays off until OK is pressed.
        menu.findViewById(R.id.auto_lock_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(AppPrefs.getInstance(menu).isLockEnabled());
        dialog.findViewById(R.id.okBtn).performClick();
        assertTrue(AppPrefs.getInstance(menu).isLockEnabled());
        assertTrue(lock.isChecked());

        // Clears the recorded dialog, so a dialog opened by the next click would be seen.
        ShadowDialog.reset();
        // With lock already on, the click turns it off directly and opens no dialog.
        menu.findViewById(R.id.auto_lock_layout).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(AppPrefs.getInstance(menu).isLockEnabled());
        assertFalse(lock.isChecked());
    }

    @Test
    public void eachRowOpensItsScreen() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // Rows and screens pair by index; the last row also starts AboutActivity.
        int[] rows = {R.id.temperature_layout, R.id.white_list_manager_layout, R.id.whitelist_of_junk_cleaner,
                R.id.whitelist_of_task_killer, R.id.temp_switch_layout};
        Class<?>[] screens = {TempUnitActivity.class, WhiteListActivity.class, WhiteListForJunkCleaner.class,
                WhiteListforTaskKillerActivity.class, AboutActivity.class};
        Intent intent = null;
        for (int i = 0; i < rows.length; i++) {
            menu.findViewById(rows[i]).performClick();
            intent = shadowOf(menu).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
        }
        // Only the last intent, from temp_switch_layout, is checked for its extra: target carries
        // the temperature setting title.
        assertEquals(menu.getString(R.string.setting_temperature), intent.getStringExtra("target"));

        // The back image finishes the activity.
        menu.findViewById(R.id.back_image).performClick();
        assertTrue(menu.isFinishing());
    }
}
