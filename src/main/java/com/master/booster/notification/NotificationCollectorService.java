/*
 * Mirrors other apps' clearable notifications into a static map kept in arrival order, so screens
 * can list and clear them without binding to the service. The listener callbacks fill the map,
 * seeding it from the status bar on connect and adding each new post with a broadcast, and they
 * drop entries the system removes. getNotifications filters by the current white list and sorts
 * newest first, getGroups buckets that result per app, and cleanAll forgets the same set and
 * cancels it through the running instance. Every map access locks on the map, because callbacks
 * and static readers may run on different threads.
 */
package com.master.booster.notification;

import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.master.booster.data.AppPrefs;
import com.master.booster.model.NotificationGroup;
import com.master.booster.model.NotificationItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the clearable notifications that other apps post (apps in the notification white list
 * left out) and broadcasts NOTIFICATION_POST_ACTION for each one kept. The notification cleaner
 * lists them and cleanAll cancels them, leaving out apps white-listed since.
 */
public class NotificationCollectorService extends NotificationListenerService {
    public static final String ACTION_POST = "NOTIFICATION_POST_ACTION";

    /** By notification key, in the order they came. */
    private static final Map<String, NotificationItem> kept = new LinkedHashMap<String, NotificationItem>();
    /**
     * Set for the live service so the static cleanAll can cancel; null while none is running.
     */
    private static NotificationCollectorService instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onDestroy() {
        // Clears only its own reference, so a newer instance that has already registered stays.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onListenerConnected() {
        // Seeds the map with what is already showing, without the broadcast a new post sends.
        StatusBarNotification[] active = getActiveNotifications();
        if (active != null) {
            for (StatusBarNotification sbn : active) {
                keep(sbn);
            }
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if (keep(sbn)) {
            // Sent only for kept posts; setPackage limits delivery to this app's receivers.
            sendBroadcast(new Intent(ACTION_POST).setPackage(getPackageName()));
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        synchronized (kept) {
            // Any removal, by user, app or cleanAll, drops the key; an unknown key does nothing.
            kept.remove(sbn.getKey());
        }
    }

    private boolean keep(StatusBarNotification sbn) {
        String packageName = sbn.getPackageName();
        // Skips this app's own posts, non-clearable ones and apps white-listed now; the white list
        // is checked again when listing.
        if (packageName.equals(getPackageName()) || !sbn.isClearable()
                || AppPrefs.getInstance(this).getNotificationWhiteList().contains(packageName)) {
            return false;
        }
        NotificationItem item = new NotificationItem();
        item.key = sbn.getKey();
        item.packageName = packageName;
        item.postTime = sbn.getPostTime();
        Bundle extras = sbn.getNotification().extras;
        if (extras != null) {
            item.title = textOf(extras.getCharSequence(Notification.EXTRA_TITLE));
            item.text = textOf(extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        PackageManager pm = getPackageManager();
        try {
            // Falls back to the package name when the package cannot be found, so appName is
            // always set.
            item.appName = String.valueOf(pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)));
        } catch (PackageManager.NameNotFoundException e) {
            item.appName = packageName;
        }
        synchronized (kept) {
            // A re-post under an existing key replaces the item but keeps its old place, since
            // LinkedHashMap keeps insertion order on re-put.
            kept.put(item.key, item);
        }
        return true;
    }

    private static String textOf(CharSequence text) {
        return text == null ? "" : text.toString();
    }

    /** The kept notifications of apps outside the notification white list, newest first. */
    public static List<NotificationItem> getNotifications() {
        Set<String> whiteList = AppPrefs.getInstance().getNotificationWhiteList();
        List<NotificationItem> items = new ArrayList<NotificationItem>();
        synchronized (kept) {
            for (NotificationItem item : kept.values()) {
                if (!whiteList.contains(item.packageName)) {
                    items.add(item);
                }
            }
        }
        Collections.sort(items, new Comparator<NotificationItem>() {
            @Override
            public int compare(NotificationItem a, NotificationItem b) {
                // Reversed arguments sort descending: post times 200 and 100 list 200 first.
                return Long.compare(b.postTime, a.postTime);
            }
        });
        return items;
    }

    /** The kept notifications by app, the app with the newest one first. */
    public static List<NotificationGroup> getGroups() {
        // Keeps first-seen order, so groups follow each app's newest item, and the group name
        // comes from that newest item.
        Map<String, NotificationGroup> groups = new LinkedHashMap<String, NotificationGroup>();
        for (NotificationItem item : getNotifications()) {
            NotificationGroup group = groups.get(item.packageName);
            if (group == null) {
                group = new NotificationGroup();
                group.packageName = item.packageName;
                group.appName = item.appName;
                groups.put(item.packageName, group);
            }
            group.items.add(item);
        }
        return new ArrayList<NotificationGroup>(groups.values());
    }

    /**
     * Cancels the kept notifications of apps outside the notification white list in the system
     * and forgets them; returns how many.
     */
    public static int cleanAll() {
        List<String> keys = new ArrayList<String>();
        for (NotificationItem item : getNotifications()) {
            keys.add(item.key);
        }
        synchronized (kept) {
            // Removed before cancelling, so each later removal callback finds nothing; with no
            // live instance the keys are still forgotten and counted, but nothing is cancelled.
            kept.keySet().removeAll(keys);
        }
        NotificationCollectorService service = instance;
        if (service != null) {
            for (String key : keys) {
                service.cancelNotification(key);
            }
        }
        return keys.size();
    }
}
