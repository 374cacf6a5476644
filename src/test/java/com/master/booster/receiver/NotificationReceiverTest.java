/*
 * Drives NotificationReceiver.onReceive with ACTION_USER_PRESENT. It checks the reminder posted
 * under NotificationHelper.reminderNotificationId. AppPrefs timestamps decide which reminder is
 * due: the clean reminder runs a junk scan and reports its size, while CPU and memory reminders
 * depend on how long ago they last fired. Both tests read the shadow notification manager set up
 * before each test.
 */
package com.master.booster.receiver;

import static com.master.booster.cleaning.JunkFixture.file;
import static com.master.booster.cleaning.JunkFixture.pauseFrames;
import static com.master.booster.cleaning.JunkFixture.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.master.booster.R;
import com.master.booster.data.AppPrefs;
import com.master.booster.notification.NotificationHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;

/** Reminders: a broadcast scans and posts the clean reminder; CPU and memory at intervals. */
@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {
    /**
     * One hour in milliseconds: 3,600,000.
     */
    private static final long HOUR = 60 * 60 * 1000L;
    private Application app;
    private AppPrefs prefs;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        pauseFrames();
        app = RuntimeEnvironment.getApplication();
        prefs = AppPrefs.getInstance(app);
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * All reminders share one id, so a later one replaces an earlier one. Returns null when none
     * is posted.
     */
    private Notification reminder() {
        return notifications.getNotification(NotificationHelper.reminderNotificationId);
    }

    @Test
    public void broadcastScansAndPostsTheCleanReminderWithTheScannedSize() throws Exception {
        // A 3 MB log is the junk the scan should find.
        file("logs/big.log", 3 * 1024 * 1024);
        // The last clean reminder was two hours ago, so one is due.
        prefs.setLastCleanNotifyTime(System.currentTimeMillis() - 2 * HOUR);

        new NotificationReceiver().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
        // The first CPU and memory calls only store the time.
        assertTrue(prefs.getLastCpuNotifyTime() > 0 && prefs.getLastMemNotifyTime() > 0);
        // The reminder is posted only after the asynchronous scan, so the test polls for it.
        waitUntil(() -> reminder() != null);

        assertEquals(app.getString(R.string.content_title_clean), shadowOf(reminder()).getContentTitle().toString());
        // 3 * 1024 * 1024 bytes is shown as "3.0" and "MB" in the clean text.
        assertEquals(String.format(app.getString(R.string.clean_opt_text), "3.0", "MB"),
                shadowOf(reminder()).getContentText().toString());
    }

    @Test
    public void cpuAndMemoryRemindersPostOnlyOnceTheirIntervalsHavePassed() throws Exception {
        long now = System.currentTimeMillis();
        // Scan and clean times set to now keep the clean reminder from firing.
        prefs.setLastScanTime(now);
        prefs.setLastCleanNotifyTime(now);
        // CPU fired half an hour ago and is not yet due. Memory fired three hours ago and is.
        prefs.setLastCpuNotifyTime(now - HOUR / 2);
        prefs.setLastMemNotifyTime(now - 3 * HOUR);

        new NotificationReceiver().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
        // Gives 31 s of looper time for any delayed posting to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(app.getString(R.string.app_name), shadowOf(reminder()).getContentTitle().toString());
        assertTrue(shadowOf(reminder()).getContentText().toString().endsWith("MB of memory can be freed"));
        // The unchanged CPU timestamp shows no CPU reminder was sent.
        assertEquals(now - HOUR / 2, prefs.getLastCpuNotifyTime());

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Two hours back makes the CPU reminder due.
        prefs.setLastCpuNotifyTime(now - 2 * HOUR);
        new NotificationReceiver().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(app.getString(R.string.cpu_cool_title), shadowOf(reminder()).getContentTitle().toString());
        // A sent CPU reminder moves its timestamp past the test's start.
        assertTrue(prefs.getLastCpuNotifyTime() > now);
    }
}
