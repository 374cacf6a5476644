/*
 * Tests NotificationManagerActivity with the NotificationCollectorService that NotificationTestKit
 * starts, with or without listener access. Without access, the permission layout shows; its button
 * starts the listener settings for a result, and GuideDialogActivity follows shortly after. A
 * cancelled result keeps the permission layout. With access, the activity loads in the background,
 * so each test waits until the count view shows. It then checks the flat list, the per-app groups,
 * the clean button and the result page; with nothing posted, the empty layout shows instead.
 */
package com.master.booster.ui;

import static com.master.booster.cleaning.JunkFixture.install;
import static com.master.booster.notification.NotificationTestKit.post;
import static com.master.booster.notification.NotificationTestKit.shown;
import static com.master.booster.notification.NotificationTestKit.startListener;
import static com.master.booster.notification.NotificationTestKit.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.master.booster.R;
import com.master.booster.notification.NotificationCollectorService;
import com.master.booster.notification.NotificationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The notification cleaner. */
@RunWith(RobolectricTestRunner.class)
public class NotificationCleanerTest {

    @Test
    public void withoutAccessTheGuideOpensTheListenerSettings() {
        // Listener started without notification access.
        startListener(false);
        NotificationManagerActivity activity = Robolectric.buildActivity(NotificationManagerActivity.class).setup().get();
        assertTrue(shown(activity.findViewById(R.id.notification_permission_layout)));
        assertFalse(shown(activity.findViewById(R.id.home_layout)));

        activity.findViewById(R.id.notification_permission_settings).performClick();
        // Settings are started for a result, so the cancel below can be fed back through
        // receiveResult.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", settings.getAction());
        // The guide is posted after settings start; 100 ms of main-looper time lets it launch.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent guide = shadowOf(activity).getNextStartedActivity();
        assertEquals(GuideDialogActivity.class.getName(), guide.getComponent().getClassName());
        // The guide gets a permission extra of 2; a missing extra would read as the default 0.
        assertEquals(2, guide.getIntExtra("permission", 0));

        // Back from settings with access still off: the guide stays and a toast says so.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals("Request permisson failure", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(activity.findViewById(R.id.notification_permission_layout)));
    }

    @Test
    public void listsTheNotificationsOfTwoAppsAndCleansThem() throws Exception {
        install("com.example.chat", "Chat");
        install("com.example.mail", "Mail");
        NotificationCollectorService service = startListener(true);
        // Two notifications from one app and one from another give three rows in the flat list and
        // two groups by app.
        post(service, "com.example.chat", 1, "Hi", 1000);
        post(service, "com.example.chat", 2, "Are you there", 2000);
        post(service, "com.example.mail", 7, "Invoice", 3000);

        final NotificationManagerActivity activity = Robolectric.buildActivity(NotificationManagerActivity.class).setup().get();
        final TextView count = activity.findViewById(R.id.notification_count);
        // The count view shows only once the background load has filled it, so this wait gates
        // every later check.
        waitFor("the count", () -> shown(count));
        assertTrue(count.getText().toString().startsWith("3 notifications"));
        ListView list = activity.findViewById(R.id.notification_list);
        ExpandableListView grouped = activity.findViewById(R.id.notification_expandable_list);
        assertEquals(3, list.getAdapter().getCount());
        // Invoice, posted last at 3000, heads the list, so the flat list runs newest first.
        assertEquals("Invoice", ((com.master.booster.model.NotificationItem) list.getAdapter().getItem(0)).title);
        assertEquals(2, grouped.getExpandableListAdapter().getGroupCount());
        assertTrue(shown(activity.findViewById(R.id.content_layout)));
        assertFalse(shown(activity.findViewById(R.id.empty_layout)));
        assertTrue(shown(list));

        // The time option swaps the flat list for the grouped one.
        activity.findViewById(R.id.time_option).performClick();
        assertTrue(shown(grouped));
        assertFalse(shown(list));

        Button clean = activity.findViewById(R.id.notification_clean_button);
        assertTrue(clean.isEnabled());
        // Cleaning clears every active notification in the service at once; the result page
        // appears later.
        clean.performClick();
        assertEquals(0, service.getActiveNotifications().length);
        waitFor("the result", () -> shown(activity.findViewById(R.id.result_wrapper)));
        // Drawn over the list screen, which shows again behind it, the result covers it whole.
        assertEquals(PixelFormat.OPAQUE, activity.findViewById(R.id.result_wrapper).getBackground().getOpacity());
        assertEquals("3 notifications cleaned",
                ((TextView) activity.findViewById(R.id.notification_result_text)).getText().toString());
        // The result page holds one ad view, and the list adapter has been emptied.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.ad_layout)).getChildCount());
        assertEquals(0, list.getAdapter().getCount());
        // No notification remains under appsNotificationId after the clean.
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(manager).getNotification(NotificationHelper.appsNotificationId));
    }

    @Test
    public void withNoNotificationsTheEmptyLayoutShows() throws Exception {
        startListener(true);
        NotificationManagerActivity activity = Robolectric.buildActivity(NotificationManagerActivity.class).setup().get();
        // With nothing posted, the count still shows once loading is done, so it marks the end of
        // the load.
        waitFor("the load", () -> shown(activity.findViewById(R.id.notification_count)));
        assertTrue(shown(activity.findViewById(R.id.empty_layout)));
        assertFalse(shown(activity.findViewById(R.id.content_layout)));
        // The clean button is disabled when there is nothing to clean.
        assertFalse(activity.findViewById(R.id.notification_clean_button).isEnabled());
    }
}
