/*
 * Shows AppInfo rows with icon, name and a check box that mirrors membership in the notification
 * white list. The set is read from AppPrefs once, in the constructor, and edited in place. After
 * every toggle the whole set is written back through setNotificationWhiteList. Membership is by
 * package name, so a box follows its app rather than its row position.
 */
package com.master.booster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.master.booster.R;
import com.master.booster.data.AppPrefs;
import com.master.booster.model.AppInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Apps with a check box; checking one puts its package in the notification white list (its
 * notifications are then not collected), unchecking takes it out. Each change is stored at once.
 */
public class WhiteListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Read once when the adapter is built; all toggles change this same set.
     */
    private final Set<String> whiteList;
    private List<AppInfo> apps = new ArrayList<AppInfo>();

    public WhiteListAdapter(Context context) {
        this.context = context;
        this.whiteList = AppPrefs.getInstance(context).getNotificationWhiteList();
    }

    /**
     * The list is kept as given and read again on each draw.
     */
    public void setData(List<AppInfo> apps) {
        this.apps = apps;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.white_list_app_item, parent, false);
        }
        final AppInfo app = apps.get(position);
        ((ImageView) convertView.findViewById(R.id.item_icon)).setImageDrawable(app.icon);
        ((TextView) convertView.findViewById(R.id.name)).setText(app.appName);
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
        // Detached first, so that showing a recycled row's state changes nothing.
        checkBox.setOnCheckedChangeListener(null);
        // Checked exactly when the app's package is in the set.
        checkBox.setChecked(whiteList.contains(app.packageName));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    whiteList.add(app.packageName);
                } else {
                    whiteList.remove(app.packageName);
                }
                // The whole set is stored on every toggle, so what is saved matches the screen
                // even if it closes right after.
                AppPrefs.getInstance(context).setNotificationWhiteList(whiteList);
            }
        });
        return convertView;
    }
}
