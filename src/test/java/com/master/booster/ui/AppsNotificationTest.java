/*
 * Checks the apps notification that MainActivity posts through NotificationHelper. An installed
 * app posts two notifications to the collector. The home screen must then show a count of them,
 * and its tap intent must lead back to MainActivity with a boost action. After ProcessManager
 * cleans, showAppsNotification must leave nothing under that id.
 */
package com.master.booster.ui;

import static com.master.booster.cleaning.JunkFixture.install;
import static com.master.booster.notification.NotificationTestKit.post;
import static com.master.booster.notification.NotificationTestKit.startListener;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.master.booster.notification.NotificationCollectorService;
import com.master.booster.notification.NotificationHelper;
import com.master.booster.process.ProcessManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNotificationManager;

/** The apps notification, posted and cancelled through NotificationHelper. */
@RunWith(RobolectricTestRunner.class)
public class AppsNotificationTest {

    /**
     * Reads the intent saved in the notification's PendingIntent. It asserts the intent targets
     * MainActivity and returns its action.
     */
    private static String actionOf(Notification notification) {
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getAction();
    }

    @Test
    public void mainActivityPostsTheAppsNotificationAndACleanCancelsIt() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        // The chat app is installed so its notifications come from a known package.
        install("com.example.chat", "Chat");
        NotificationCollectorService service = startListener(true);
        // Two notifications from one app, ids 1 and 2, give "2 notifications from 1 apps".
        post(service, "com.example.chat", 1, "Hi", 1000);
        post(service, "com.example.chat", 2, "Bye", 2000);

        // The home page animates without end: frames come only when the clock is advanced.
        ShadowChoreographer.setPaused(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Notification apps = notifications.getNotification(NotificationHelper.appsNotificationId);
        assertNotNull(apps);
        assertEquals("2 notifications from 1 apps, tap to clean",
                apps.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The tap action is the package name plus ".BOOST_NOTIFICATION".
        assertEquals(main.getPackageName() + ".BOOST_NOTIFICATION", actionOf(apps));
        // After the clean, showing the apps notification again leaves no notification under that
        // id.
        ProcessManager.getInstance(main).clean();
        NotificationHelper.showAppsNotification(main);
        assertNull(notifications.getNotification(NotificationHelper.appsNotificationId));
    }
}
