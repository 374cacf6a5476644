/*
 * Static helpers for the notification and UI tests. They get the application context, grant
 * listener access and start a fresh collector, and post a built notification to it. They also pump
 * the main looper until a condition holds and check visibility up a view tree. startListener comes
 * first, since post needs the service it returns.
 */
package com.master.booster.notification;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationListenerService;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Set-up for the notification tests: installed apps, listener access, notifications they post. */
public class NotificationTestKit {

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Gives (or takes) listener access and starts the listener, its kept list empty. */
    public static NotificationCollectorService startListener(boolean access) {
        // Access is set in the shadow notification manager for the collector's component before
        // the service is built.
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(manager).setNotificationListenerAccessGranted(
                new ComponentName(context(), NotificationCollectorService.class), access);
        // cleanAll is static, so it runs before building to drop notifications kept by an earlier
        // test.
        NotificationCollectorService.cleanAll();
        // create runs the service's onCreate.
        return Robolectric.buildService(NotificationCollectorService.class).create().get();
    }

    /** The system shows a notification of that app and tells the listener. */
    public static StatusBarNotification post(NotificationCollectorService service, String packageName, int id,
                                             String title, long postTime) {
        // The title also feeds the content text, "text of " + title.
        Notification notification = new Notification.Builder(context(), "any")
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText("text of " + title)
                .build();
        // Uses this process's uid and user, no tag, and the given post time.
        StatusBarNotification sbn = new StatusBarNotification(packageName, packageName, id, null,
                Process.myUid(), 0, notification, Process.myUserHandle(), null, postTime);
        ((ShadowNotificationListenerService) Shadow.extract(service)).addActiveNotification(sbn);
        service.onNotificationPosted(sbn);
        return sbn;
    }

    /** Runs the main looper (100 ms of clock a step) until the condition holds; 10 s at most. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // A wall-clock deadline is checked before each step, so failure comes after at least 10 s
        // of real time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Each round advances the main looper's clock by 100 ms. The 5 ms real sleep gives
            // worker threads time to post their results.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
    }

    public static boolean shown(View view) {
        // Walks up through View parents and stops at the first parent that is not a View. Returns
        // false if any view on the way is INVISIBLE or GONE. It does not check size or attachment.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return true;
    }
}
