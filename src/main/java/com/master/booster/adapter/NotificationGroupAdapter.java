/*
 * Shows NotificationGroup objects in an expandable list. Each header has the package icon, app
 * name and a count, and its children are the group's items. Children use the same
 * item_notification layout and NotificationAdapter.bind as the flat list. setData replaces the
 * groups and redraws. Counts and children are read from each group's items list at draw time, so
 * the header count matches the children shown.
 */
package com.master.booster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.master.booster.R;
import com.master.booster.model.NotificationGroup;
import com.master.booster.util.IconUtils;

import java.util.ArrayList;
import java.util.List;

/** The kept notifications by app: a header with icon, name and count, the notifications below. */
public class NotificationGroupAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private List<NotificationGroup> groups = new ArrayList<NotificationGroup>();

    public NotificationGroupAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<NotificationGroup> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group with an empty items list shows a header with no children.
        return groups.get(groupPosition).items.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).items.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at 0 in every group and group ids are positions, which is why
        // hasStableIds returns false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_notification_group, parent, false);
        }
        // The count is group.items.size() put into notification_group_count, e.g. a group holding
        // 3 notifications passes 3.
        NotificationGroup group = groups.get(groupPosition);
        ((ImageView) convertView.findViewById(R.id.group_icon)).setImageDrawable(IconUtils.loadIcon(group.packageName));
        ((TextView) convertView.findViewById(R.id.group_app)).setText(group.appName);
        ((TextView) convertView.findViewById(R.id.group_count)).setText(
                context.getString(R.string.notification_group_count, group.items.size()));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_notification, parent, false);
        }
        // The child row is filled exactly as a flat-list row, including the time format.
        NotificationAdapter.bind(context, convertView, groups.get(groupPosition).items.get(childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are for display only; returning false means tapping one raises no child
        // click.
        return false;
    }
}
