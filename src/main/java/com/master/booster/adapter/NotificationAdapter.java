/*
 * Lists NotificationItem objects one per row in the item_notification layout. setData swaps in a
 * new list and redraws. getView reuses rows and fills them through the static bind.
 * NotificationGroupAdapter also calls bind for its child rows, so both lists show a notification
 * the same way. The time is formatted with the device's own time format, 12 or 24 hour as the user
 * set it.
 */
package com.master.booster.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.master.booster.R;
import com.master.booster.model.NotificationItem;
import com.master.booster.util.IconUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The kept notifications as one list: icon, app name, title, text and time. */
public class NotificationAdapter extends BaseAdapter {
    private final Context context;
    private List<NotificationItem> items = new ArrayList<NotificationItem>();

    public NotificationAdapter(Context context) {
        this.context = context;
    }

    /**
     * The given list is kept, not copied, and read again on every draw.
     */
    public void setData(List<NotificationItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across setData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_notification, parent, false);
        }
        // bind sets the icon and every text, so a recycled row keeps nothing from its previous
        // item.
        bind(context, convertView, items.get(position));
        return convertView;
    }

    /** Fills an item_notification row; the group adapter's child rows use it too. */
    static void bind(Context context, View row, NotificationItem item) {
        ((ImageView) row.findViewById(R.id.notification_icon)).setImageDrawable(IconUtils.loadIcon(item.packageName));
        ((TextView) row.findViewById(R.id.notification_app)).setText(item.appName);
        ((TextView) row.findViewById(R.id.notification_title)).setText(item.title);
        ((TextView) row.findViewById(R.id.notification_text)).setText(item.text);
        ((TextView) row.findViewById(R.id.notification_time)).setText(
                DateFormat.getTimeFormat(context).format(new Date(item.postTime)));
    }
}
