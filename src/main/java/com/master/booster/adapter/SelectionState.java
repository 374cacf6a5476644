/*
 * Adapts the cleaner's AppGroupItem tree to an ExpandableListView and keeps its state in objects
 * the caller owns. The expansion map, the per-group size list and the selected-children matrix are
 * passed in and changed in place, so they outlive the adapter. Check-box clicks write
 * selectedChildren and call changed, which redraws and asks the OnChangeListener to refresh the
 * clean button. getSelectedSize and getSelectedItems read the same matrix. A scanning-mode
 * instance reads headers by group position, so headers needs at least as many entries as groups.
 */
package com.master.booster.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.master.booster.R;
import com.master.booster.cleaning.groups.AppCacheItem;
import com.master.booster.cleaning.groups.AppEntry;
import com.master.booster.cleaning.groups.AppGroupItem;
import com.master.booster.cleaning.model.item.ScanItem;
import com.master.booster.util.SizeFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The junk list of CleanActivity. While scanning (finalMode false) a group row shows its header's
 * running size; when final it shows the size of its children, which are listed with check boxes.
 * selectedChildren[group][child] holds what is selected.
 */
public class SelectionState extends BaseExpandableListAdapter {

    public interface OnChangeListener {
        void refreshCleanButton();
    }

    private final Context context;
    private final List<AppGroupItem> groups;
    /**
     * Same positions as groups; read only in scanning mode, for a header's spinner and size.
     */
    private final ArrayList<com.master.booster.model.ScanItem> headers;
    private final HashMap<Integer, Boolean> groupStates;
    private final boolean finalMode;
    private final ArrayList<Long> groupSizes;
    /**
     * Needs a row per group, each at least as long as that group's children; a shorter row throws
     * when that child is bound or counted.
     */
    private final boolean[][] selectedChildren;
    private OnChangeListener listener;

    /**
     * groupStates records which groups are expanded; in final mode groupSizes is refilled with the
     * groups' sizes. The clean button is refreshed through the OnChangeListener.
     */
    public SelectionState(Context context, List<AppGroupItem> groups, ArrayList<com.master.booster.model.ScanItem> headers,
                          HashMap<Integer, Boolean> groupStates, boolean finalMode, ArrayList<Long> groupSizes,
                          boolean[][] selectedChildren, Button cleanButton) {
        this.context = context;
        this.groups = groups;
        this.headers = headers;
        this.groupStates = groupStates;
        this.finalMode = finalMode;
        this.groupSizes = groupSizes;
        this.selectedChildren = selectedChildren;
        // Sizes are taken once here and not read from the groups again, so a group that changes
        // later keeps showing its old size.
        if (finalMode) {
            groupSizes.clear();
            for (AppGroupItem group : groups) {
                groupSizes.add(group.getSize());
            }
        }
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Adds the sizes of checked children, e.g. two checked children of 2 MB and 3 MB give 5 MB; a
     * group counts only through its checked children.
     */
    public long getSelectedSize() {
        long size = 0;
        for (int i = 0; i < groups.size(); i++) {
            List children = groups.get(i).getChildren();
            for (int j = 0; j < children.size(); j++) {
                if (selectedChildren[i][j]) {
                    size += ((AppEntry) children.get(j)).getSize();
                }
            }
        }
        return size;
    }

    /**
     * The found items of the selected rows; a selected sub-group gives all of its items.
     */
    public List<ScanItem> getSelectedItems() {
        List<ScanItem> items = new ArrayList<>();
        for (int i = 0; i < groups.size(); i++) {
            List children = groups.get(i).getChildren();
            for (int j = 0; j < children.size(); j++) {
                if (selectedChildren[i][j]) {
                    collect((AppEntry) children.get(j), items);
                }
            }
        }
        return items;
    }

    /**
     * Descends nested groups down to AppCacheItem leaves, so a selected sub-group gives every item
     * beneath it; an entry of any other type adds nothing.
     */
    private void collect(AppEntry entry, List<ScanItem> items) {
        if (entry instanceof AppCacheItem) {
            items.add(((AppCacheItem) entry).scanItem);
        } else if (entry instanceof AppGroupItem) {
            for (Object child : ((AppGroupItem) entry).getChildren()) {
                collect((AppEntry) child, items);
            }
        }
    }

    /**
     * Every selection change goes through here, so the group boxes and the clean button follow the
     * matrix.
     */
    private void changed() {
        notifyDataSetChanged();
        if (listener != null) {
            listener.refreshCleanButton();
        }
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getChildren().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getChildren().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        // Keyed by position, so the map stays right only while the group order does not change.
        groupStates.put(groupPosition, true);
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        groupStates.put(groupPosition, false);
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.clean_group_item, parent, false);
        AppGroupItem group = groups.get(groupPosition);
        ((ImageView) view.findViewById(R.id.group_icon)).setImageDrawable(group.getIcon());
        ((TextView) view.findViewById(R.id.group_name)).setText(group.getName());
        TextView sizeText = view.findViewById(R.id.group_size);
        ProgressBar progress = view.findViewById(R.id.group_progress);
        final CheckBox check = view.findViewById(R.id.group_check);
        // In final mode the header shows the stored size and a check box that is on only when
        // every child is checked.
        if (finalMode) {
            progress.setVisibility(View.GONE);
            sizeText.setText(SizeFormatter.format(groupSizes.get(groupPosition)));
            check.setVisibility(View.VISIBLE);
            check.setChecked(isGroupSelected(groupPosition));
            // A click listener rather than a checked-change listener, so setting the state while
            // binding a recycled row does not fire it; a click sets every child of the group to
            // the box's new state.
            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int j = 0; j < getChildrenCount(groupPosition); j++) {
                        selectedChildren[groupPosition][j] = check.isChecked();
                    }
                    changed();
                }
            });
        } else {
            com.master.booster.model.ScanItem header = headers.get(groupPosition);
            check.setVisibility(View.GONE);
            // Until a header is active its spinner shows and the size is blank; once it is active
            // the spinner hides and the header's size appears.
            progress.setVisibility(header.isActive() ? View.GONE : View.VISIBLE);
            sizeText.setText(header.isActive() ? SizeFormatter.format(header.getSize()) : "");
        }
        return view;
    }

    private boolean isGroupSelected(int groupPosition) {
        for (int j = 0; j < getChildrenCount(groupPosition); j++) {
            if (!selectedChildren[groupPosition][j]) {
                return false;
            }
        }
        // A group with no children is shown unchecked rather than checked.
        return getChildrenCount(groupPosition) > 0;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.clean_child_item, parent, false);
        AppEntry child = (AppEntry) getChild(groupPosition, childPosition);
        // A cache item without a description shows its path instead; if the name is empty too,
        // that text stands in for the name.
        String desc = child.getDescription();
        if (TextUtils.isEmpty(desc) && child instanceof AppCacheItem) {
            desc = ((AppCacheItem) child).scanItem.path;
        }
        ((ImageView) view.findViewById(R.id.child_icon)).setImageDrawable(child.getIcon());
        ((TextView) view.findViewById(R.id.child_name)).setText(TextUtils.isEmpty(child.getName()) ? desc : child.getName());
        ((TextView) view.findViewById(R.id.child_desc)).setText(desc);
        ((TextView) view.findViewById(R.id.child_size)).setText(SizeFormatter.format(child.getSize()));
        final CheckBox check = view.findViewById(R.id.child_check);
        check.setChecked(selectedChildren[groupPosition][childPosition]);
        // Click-only like the group box; the redraw from changed lets the group box show whether
        // all children are now checked.
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedChildren[groupPosition][childPosition] = check.isChecked();
                changed();
            }
        });
        return view;
    }
}
