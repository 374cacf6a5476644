/*
 * Built by NotificationCollectorService.getGroups; the items list is final but filled after
 * construction, newest first.
 */
package com.master.booster.model;

import java.util.ArrayList;
import java.util.List;

/** The kept notifications of one app. */
public class NotificationGroup {
    public String packageName;
    public String appName;
    public final List<NotificationItem> items = new ArrayList<NotificationItem>();
}
