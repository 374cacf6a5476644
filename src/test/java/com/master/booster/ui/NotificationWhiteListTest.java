package com.master.booster.ui;

import static com.master.booster.notification.NotificationTestKit.install;
import static com.master.booster.notification.NotificationTestKit.post;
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
import com.master.booster.model.NotificationItem;
import com.master.booster.notification.NotificationCollectorService;
import com.master.booster.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Issue 5 job 3: the notification white list. */
@RunWith(RobolectricTestRunner.class)
public class NotificationWhiteListTest {

    @Test
    public void aCheckedAppsNotificationsAreNoLongerCollected() throws Exception {
        install("com.example.chat", "Chat");
        install("com.example.mail", "Mail");
        NotificationWhiteListActivity activity = Robolectric.buildActivity(NotificationWhiteListActivity.class).setup().get();
        final ListView list = activity.findViewById(R.id.appList);
        waitFor("the apps", () -> activity.findViewById(R.id.load_notifications_progress).getVisibility() == View.GONE);
        ListAdapter adapter = list.getAdapter();
        int chat = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            if ("com.example.chat".equals(((AppInfo) adapter.getItem(i)).packageName)) {
                chat = i;
            }
        }
        assertTrue("Chat is listed", chat >= 0);
        View row = adapter.getView(chat, null, list);
        assertEquals("Chat", ((TextView) row.findViewById(R.id.name)).getText().toString());
        row.findViewById(R.id.checkbox).performClick();
        assertTrue(((CheckBox) row.findViewById(R.id.checkbox)).isChecked());
        assertTrue(AppPrefs.getInstance(activity).getNotificationWhiteList().contains("com.example.chat"));

        NotificationCollectorService service = startListener(true);
        post(service, "com.example.chat", 1, "Hi", 1000);
        post(service, "com.example.mail", 2, "Invoice", 2000);
        List<NotificationItem> kept = AppUtils.getInstance(activity).getNotifications(activity);
        assertEquals(1, kept.size());
        assertEquals("com.example.mail", kept.get(0).packageName);
        NotificationCollectorService.cleanAll();

        activity.findViewById(R.id.header_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
