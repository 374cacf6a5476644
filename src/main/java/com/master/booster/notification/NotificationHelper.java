/*
 * Posts this app's own status-bar notifications: a count of other apps' collected notifications,
 * an ongoing memory-usage notification, and three reminders for memory, CPU and cleaning. Every
 * public method goes through builder, which creates the low-importance channel on Android O and
 * later the first time it is missing, and then through notify with a fixed id, so posting again
 * under an id replaces what is shown there. The tap target is a PendingIntent built by mainIntent
 * for MainActivity, or built directly for CleanActivity. Both use flags(), so a later post with
 * the same request code replaces the extras of the earlier one.
 */
package com.master.booster.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.master.booster.R;
import com.master.booster.model.NotificationGroup;
import com.master.booster.model.NotificationItem;
import com.master.booster.ui.CleanActivity;
import com.master.booster.ui.MainActivity;
import com.master.booster.util.SystemStatus;

import java.util.List;

/** The app's own notifications, each opening its screen. */
public class NotificationHelper {
    /**
     * Ids passed to NotificationManager.notify and cancel; a new post under one of them replaces
     * the notification shown there.
     */
    public static final int boostNotificationId = 10010;
    public static final int appsNotificationId = 10011;
    /** The memory, CPU and clean reminders share one slot; the screens they open cancel it. */
    public static final int reminderNotificationId = 10086;
    /**
     * Channel id given to every builder; the channel is created only once, under this id.
     */
    private static final String CHANNEL_ID = "booster";

    /** How many notifications of other apps wait to be cleaned; cancelled when there are none. */
    public static void showAppsNotification(Context context) {
        // Both lists come from the listener service's store; only the item list decides whether
        // anything is shown.
        List<NotificationItem> items = NotificationCollectorService.getNotifications();
        List<NotificationGroup> groups = NotificationCollectorService.getGroups();
        // With no collected items the summary is cancelled rather than showing zero, so calling
        // this after a clean clears it.
        if (items.isEmpty()) {
            manager(context).cancel(appsNotificationId);
            return;
        }
        // Item count first, group count second, in the order the string resource's format
        // arguments expect; for example, 12 items from 3 apps fill it with 12 and 3.
        String text = context.getString(R.string.notification_apps_text, items.size(), groups.size());
        notify(context, appsNotificationId, builder(context, context.getString(R.string.notification_apps_title), text)
                .setContentIntent(mainIntent(context, ".BOOST_NOTIFICATION")));
    }

    /** The ongoing boost notification with the RAM in use. */
    public static void showBoostNotification(Context context) {
        // The usage fraction is scaled and truncated, not rounded: 0.736 becomes 73.
        int percent = (int) (SystemStatus.getInstance(context).getMemoryUsage() * 100);
        String text = context.getString(R.string.boost_notification_text, percent);
        // Ongoing and not auto-cancelled, so neither a swipe nor a tap removes it; only a later
        // post or a cancel under boostNotificationId does.
        notify(context, boostNotificationId, builder(context, context.getString(R.string.boost_notification_title), text)
                .setOngoing(true)
                .setAutoCancel(false)
                .setContentIntent(mainIntent(context, ".BOOST_MAIN")));
    }

    /**
     * Parameters come in the order title, value, text, unit, unlike the CPU and clean variants,
     * which take text before value. The sub text joins value and unit with no space, so "512" and
     * "MB" become "512MB".
     */
    public static void showMemBoostNotification(Context context, String title, String value, String text, String unit) {
        notify(context, reminderNotificationId, builder(context, title, text).setSubText(value + unit)
                .setContentIntent(mainIntent(context, ".BOOST_MEMBOOST")));
    }

    /**
     * Posts under the shared reminder id, so it replaces any memory or clean reminder still
     * showing.
     */
    public static void showCpuCoolNotification(Context context, String title, String text, String value, String unit) {
        notify(context, reminderNotificationId, builder(context, title, text).setSubText(value + unit)
                .setContentIntent(mainIntent(context, ".BOOST_CPUCOOL")));
    }

    /**
     * Opens CleanActivity directly instead of going through MainActivity, and marks the launch
     * with the "from" extra set to "notification". NEW_TASK is needed because the start does not
     * come from an activity.
     */
    public static void showCleanNotification(Context context, String title, String text, String value, String unit) {
        Intent intent = new Intent(context, CleanActivity.class).putExtra("from", "notification")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The reminder id doubles as the PendingIntent request code, which keeps it apart from the
        // requests made by mainIntent.
        notify(context, reminderNotificationId, builder(context, title, text).setSubText(value + unit)
                .setContentIntent(PendingIntent.getActivity(context, reminderNotificationId, intent, flags())));
    }

    private static NotificationCompat.Builder builder(Context context, String title, String text) {
        // Channels exist only from API 26. Checking for an existing channel first avoids creating
        // it again on every post, and the check is repeated on each build, so callers need no
        // setup call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager(context).getNotificationChannel(CHANNEL_ID) == null) {
            manager(context).createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_LOW));
        }
        // Auto-cancel is the default for every notification; showBoostNotification turns it off
        // again.
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification_small)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true);
    }

    /** Opens MainActivity with the package name plus the suffix as action, as MainActivity reads it. */
    private static PendingIntent mainIntent(Context context, String suffix) {
        Intent intent = new Intent(context, MainActivity.class).setAction(context.getPackageName() + suffix)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The suffix's hash is the request code. Each action therefore gets its own PendingIntent,
        // and FLAG_UPDATE_CURRENT refreshes only the one with the same suffix.
        return PendingIntent.getActivity(context, suffix.hashCode(), intent, flags());
    }

    private static int flags() {
        // FLAG_IMMUTABLE is added only from API 23, the first level that defines it; below that
        // only FLAG_UPDATE_CURRENT is set.
        return PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
    }

    private static void notify(Context context, int id, NotificationCompat.Builder builder) {
        manager(context).notify(id, builder.build());
    }

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
