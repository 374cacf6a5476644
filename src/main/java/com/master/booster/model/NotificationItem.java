/*
 * Filled by NotificationCollectorService.keep; title and text are empty strings for a missing
 * extra and null without extras.
 */
package com.master.booster.model;

/** A notification of another app, as the notification listener kept it. */
public class NotificationItem {
    public String key;
    public String packageName;
    public String appName;
    public String title;
    public String text;
    /** When it was posted, ms. */
    public long postTime;
}
