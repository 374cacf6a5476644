/*
 * Checks which posted notifications NotificationCollectorService keeps in the list AppUtils
 * returns. It also checks when the service broadcasts NOTIFICATION_POST_ACTION. The app's own
 * notifications and ongoing ones are dropped silently. A clearable notification from another app
 * is kept and announced once, and it is forgotten when the system removes it.
 */
package com.master.booster.notification;

import static com.master.booster.notification.NotificationTestKit.context;
import static com.master.booster.notification.NotificationTestKit.post;
import static com.master.booster.notification.NotificationTestKit.startListener;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.master.booster.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rule the notification cleaner rests on: what the listener keeps, and when it tells. */
@RunWith(RobolectricTestRunner.class)
public class NotificationCollectorRulesTest {

    /**
     * Counts every broadcast with that action the application has sent so far. The count is
     * cumulative, so each assert checks the running total.
     */
    private static int postBroadcasts() {
        int count = 0;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("NOTIFICATION_POST_ACTION".equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void keepsOnlyClearableNotificationsOfOtherApps() {
        // The listener starts with access granted and an empty kept list.
        NotificationCollectorService service = startListener(true);
        // A notification from this app's own package must not be kept.
        post(service, context().getPackageName(), 1, "Own", 1000);
        Notification ongoing = new Notification.Builder(context(), "any")
                .setSmallIcon(android.R.drawable.stat_notify_chat).setOngoing(true).build();
        // Posted straight to the service rather than through post, so it is not registered as
        // active in the shadow.
        service.onNotificationPosted(new StatusBarNotification("com.example.music", "com.example.music", 3, null,
                Process.myUid(), 0, ongoing, Process.myUserHandle(), null, 3000));
        assertTrue(AppUtils.getInstance(context()).getNotifications(context()).isEmpty());
        assertEquals(0, postBroadcasts());

        StatusBarNotification chat = post(service, "com.example.chat", 4, "Hi", 4000);
        // The first kept notification brings the broadcast count from 0 to 1.
        assertEquals(1, postBroadcasts());
        assertEquals("Hi", AppUtils.getInstance(context()).getNotifications(context()).get(0).title);

        // Dismissed in the system: forgotten.
        service.onNotificationRemoved(chat);
        assertTrue(AppUtils.getInstance(context()).getNotifications(context()).isEmpty());
    }
}
