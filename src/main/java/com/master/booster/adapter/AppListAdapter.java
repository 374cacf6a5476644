/*
 * Shows a list of AppInfo as rows inflated from item_app_list, each with the app's icon and name.
 * setItems replaces the list and asks the list view to redraw. getView reuses a row the view hands
 * back and overwrites both fields, so nothing of the row's former app remains.
 */
package com.master.booster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.master.booster.R;
import com.master.booster.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

/** Apps as rows of icon and name. */
public class AppListAdapter extends BaseAdapter {
    private final Context context;
    private List<AppInfo> items = new ArrayList<AppInfo>();

    public AppListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Holds the caller's list itself, not a copy, so the caller's later edits reach this adapter
     * without another setItems.
     */
    public void setItems(List<AppInfo> items) {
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
        // The position is the id, so an id names a different app after the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when no recycled row is offered.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_app_list, parent, false);
        }
        AppInfo app = items.get(position);
        ((ImageView) convertView.findViewById(R.id.app_icon)).setImageDrawable(app.icon);
        ((TextView) convertView.findViewById(R.id.app_name)).setText(app.appName);
        return convertView;
    }
}
