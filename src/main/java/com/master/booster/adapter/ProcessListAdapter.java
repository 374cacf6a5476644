/*
 * Builds each running-app row from an AppInfo. When the icon is missing it asks PackageManager,
 * and it hides the memory text when the size is negative. Selection is a set of package names, not
 * positions, so it follows the app if the list is reordered. Each check-box change edits that set
 * and calls Summary.setCount, which passes the new size to the listener's onSelectionChanged.
 * setItems and setSelected do not redraw, so the caller notifies after them.
 */
package com.master.booster.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.master.booster.R;
import com.master.booster.model.AppInfo;
import com.master.booster.util.SizeFormatter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Rows of running apps: icon, name, memory and a check box. The item list and the selected
 * package set are the caller's own objects; toggling a row changes the set in place and reports
 * the selected count through the summary to the SelectionListener.
 */
public class ProcessListAdapter extends BaseAdapter {

    /**
     * Tells the selected count. Screens implement the one they need.
     */
    public interface SelectionListener {
        default void onSelectedCountChanged(int count) {
        }

        /**
         * Called from Summary.setCount with the number of selected packages; the default does
         * nothing.
         */
        default void onSelectionChanged(int count) {
        }
    }

    /**
     * The selected count shown for the list; each change is passed on to the listener.
     */
    public class Summary {
        private int count;

        /**
         * Stores the count and forwards it; with no listener set the call only stores it.
         */
        public void setCount(int count) {
            this.count = count;
            if (listener != null) {
                listener.onSelectionChanged(count);
            }
        }
    }

    private final LayoutInflater inflater;
    private final PackageManager packageManager;
    private List<AppInfo> items = new ArrayList<>();
    /**
     * Keyed by package name; after setSelected this is the caller's set, changed here directly, so
     * the caller sees every toggle without asking.
     */
    private Set<String> selected = new HashSet<>();
    private SelectionListener listener;
    private final Summary summary = new Summary();

    public ProcessListAdapter(Context context, PackageManager packageManager) {
        this.inflater = LayoutInflater.from(context);
        this.packageManager = packageManager;
    }

    public void setSelectionListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Neither setter calls notifyDataSetChanged; the caller must, or the list keeps drawing its
     * old rows.
     */
    public void setItems(List<AppInfo> items) {
        this.items = items;
    }

    public void setSelected(Set<String> selected) {
        this.selected = selected;
    }

    public Summary getSummary() {
        return summary;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_process, parent, false);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.process_icon);
        TextView name = (TextView) convertView.findViewById(R.id.process_name);
        TextView memory = (TextView) convertView.findViewById(R.id.process_memory);
        CheckBox check = (CheckBox) convertView.findViewById(R.id.process_check);

        final AppInfo info = items.get(position);
        Drawable drawable = info.icon;
        // A row without a preloaded icon asks PackageManager; a package that is no longer
        // installed gets the default activity icon rather than the recycled row's old one.
        if (drawable == null) {
            try {
                drawable = packageManager.getApplicationIcon(info.packageName);
            } catch (PackageManager.NameNotFoundException e) {
                drawable = packageManager.getDefaultActivityIcon();
            }
        }
        icon.setImageDrawable(drawable);
        // Falls back to the package name when no label was found.
        name.setText(info.appName != null ? info.appName : info.packageName);
        // A negative memory marks an unknown size. The text is hidden for it and set visible again
        // for rows that have one, because rows are reused.
        if (info.memory < 0) {
            memory.setVisibility(View.GONE);
        } else {
            memory.setVisibility(View.VISIBLE);
            memory.setText(SizeFormatter.formatMemory(info.memory));
        }
        // The old listener is dropped first so a recycled row does not toggle its former item.
        check.setOnCheckedChangeListener(null);
        // The checked state comes from the set, not from the recycled view.
        check.setChecked(selected.contains(info.packageName));
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selected.add(info.packageName);
                } else {
                    selected.remove(info.packageName);
                }
                // Sends the set's size after the change, e.g. checking a third package sends 3;
                // adding a package already in the set leaves the count as it was.
                summary.setCount(selected.size());
            }
        });
        return convertView;
    }
}
