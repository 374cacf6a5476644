/*
 * Checks that the white list set in NotificationWhiteListActivity is applied by
 * NotificationManagerActivity. Two apps post one notification each. Checking the chat app's row
 * stores its package in AppPrefs. The cleaner then lists and cleans only the mail notification and
 * leaves the chat one active. The stored list and the collected notifications are cleared at the
 * end.
 */
package com.master.booster.ui;

import static com.master.booster.cleaning.JunkFixture.install;
import static com.master.booster.notification.NotificationTestKit.post;
import static com.master.booster.notification.NotificationTestKit.shown;
import static com.master.booster.notification.NotificationTestKit.startListener;
import static com.master.booster.notification.NotificationTestKit.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.master.booster.R;
import com.master.booster.data.AppPrefs;
import com.master.booster.model.AppInfo;
import com.master.booster.notification.NotificationCollectorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** The notification white list. */
@RunWith(RobolectricTestRunner.class)
public class NotificationWhiteListTest {

    @Test
    public void aCheckedAppsCollectedNotificationsAreNeitherListedNorCleaned() throws Exception {
        install("com.example.chat", "Chat");
        install("com.example.mail", "Mail");
        NotificationCollectorService service = startListener(true);
        post(service, "com.example.chat", 1, "Hi", 1000);
        post(service, "com.example.mail", 2, "Invoice", 2000);
        NotificationWhiteListActivity activity = Robolectric.buildActivity(NotificationWhiteListActivity.class).setup().get();
        final ListView list = activity.findViewById(R.id.appList);
        // The progress view becomes gone once the app list is loaded, so the adapter is read only
        // after that.
        waitFor("the apps", () -> activity.findViewById(R.id.load_notifications_progress).getVisibility() == View.GONE);
        ListAdapter adapter = list.getAdapter();
        // Finds the chat row by package name; -1 remains if the app is missing, which fails the
        // next assert.
        int chat = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            if ("com.example.chat".equals(((AppInfo) adapter.getItem(i)).packageName)) {
                chat = i;
            }
        }
        assertTrue("Chat is listed", chat >= 0);
        // Builds the row straight from the adapter, so its checkbox can be clicked without a
        // laid-out list.
        View row = adapter.getView(chat, null, list);
        assertEquals("Chat", ((TextView) row.findViewById(R.id.name)).getText().toString());
        // Checking the box writes the package to the stored white list at once.
        row.findViewById(R.id.checkbox).performClick();
        assertTrue(((CheckBox) row.findViewById(R.id.checkbox)).isChecked());
        assertTrue(AppPrefs.getInstance(activity).getNotificationWhiteList().contains("com.example.chat"));

        activity.findViewById(R.id.header_back).performClick();
        assertTrue(activity.isFinishing());

        NotificationManagerActivity cleaner = Robolectric.buildActivity(NotificationManagerActivity.class).setup().get();
        final TextView count = cleaner.findViewById(R.id.notification_count);
        waitFor("the count", () -> shown(count));
        // Only the mail notification is counted and listed; the chat one is hidden.
        assertTrue(count.getText().toString().startsWith("1 notifications"));
        assertEquals(1, ((ListView) cleaner.findViewById(R.id.notification_list)).getAdapter().getCount());
        cleaner.findViewById(R.id.notification_clean_button).performClick();
        // Clean leaves the white-listed chat notification active in the service.
        assertEquals(1, service.getActiveNotifications().length);
        assertEquals("com.example.chat", service.getActiveNotifications()[0].getPackageName());

        // Leaves nothing kept for the tests that follow.
        AppPrefs.getInstance(activity).setNotificationWhiteList(Collections.<String>emptySet());
        NotificationCollectorService.cleanAll();
    }
}
