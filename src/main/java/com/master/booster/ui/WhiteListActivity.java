/*
 * Screen where the user ticks installed apps to keep on a whitelist. The stored set is read on
 * creation, and the app list loads on a worker thread before it is handed to the adapter on the UI
 * thread. Each row's checkbox adds or removes its package name in the in-memory set, which is
 * written back to AppPrefs only when confirm or close is pressed. Each getView fills in row icons
 * and labels asynchronously.
 */
package com.master.booster.ui;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.master.booster.R;
import com.master.booster.model.AppInfo;
import com.master.booster.data.AppPrefs;
import com.master.booster.task.TaskExecutor;
import com.master.booster.util.AppUtils;
import com.master.booster.util.ColorUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class WhiteListActivity extends BaseActivity {
    private LayoutInflater inflater;
    private ImageView closeButton;
    private Button confirmButton;
    private ListView listView;
    /**
     * Starts empty, so the list shows no rows until the loaded list replaces it on the UI thread.
     */
    private List<AppInfo> appList = new ArrayList<AppInfo>();
    private PackageManager packageManager;
    private Object lock = new Object();
    /**
     * In-memory whitelist of package names; row checkboxes edit it and saveWhiteList writes it to
     * AppPrefs.
     */
    private Set<String> whiteList;

    private ItemAdapter adapter;

    private void initViews() {
        confirmButton = (Button) findViewById(R.id.btnConfirm);
        // Confirm and close both save before finishing, so either button keeps the edits.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveWhiteList();
                WhiteListActivity.this.finish();
            }
        });
        closeButton = (ImageView) findViewById(R.id.btnClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveWhiteList();
                WhiteListActivity.this.finish();
            }
        });

        listView = (ListView) findViewById(R.id.listView);
        adapter = new ItemAdapter();
        listView.setAdapter(adapter);
    }

    private void loadApps() {
        synchronized (lock) {
            // whiteList is assigned before the load is scheduled, so it is set before any row can
            // be bound and read it.
            whiteList = AppPrefs.getInstance().getWhiteList();
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // The list is loaded on a worker thread. It replaces appList on the UI thread,
                    // where the adapter is told to refresh at once.
                    final List<AppInfo> apps = AppUtils.getInstance(WhiteListActivity.this)
                            .getInstalledApps(getApplicationContext(), packageManager, false);
                    TaskExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            appList = apps;
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            });
        }
    }

    private void saveWhiteList() {
        AppPrefs.getInstance().setWhiteList(whiteList);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_enter_from_left, R.anim.activity_exit_to_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setupWindow(this);
        setContentView(R.layout.activity_white_list);

        // packageManager is stored before loadApps runs, because the worker thread and the row
        // icon loads use it.
        inflater = LayoutInflater.from(getApplicationContext());
        packageManager = getPackageManager();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Window window = getWindow();
            window.setStatusBarColor(ColorUtils.toStatusBarColor(getResources()
                    .getColor(R.color.color_white_list_statusbar_bg_color)));
        }

        initViews();

        loadApps();
    }

    private class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return appList.size();
        }

        @Override
        public Object getItem(int position) {
            return appList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holderRef;

            // A new row is inflated and its holder attached as the tag. A recycled row has its old
            // icon and name cleared so stale content is not shown while the new ones load.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.white_list_app_item, parent, false);

                ViewHolder holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.item_icon);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                convertView.setTag(holder);
            } else {
                holderRef = (ViewHolder) convertView.getTag();
                holderRef.icon.setImageBitmap(null);
                holderRef.nameView.setText("");
            }

            holderRef = (ViewHolder) convertView.getTag();
            final AppInfo info = appList.get(position);

            // The listener is replaced before setChecked, so a state change caused by binding this
            // recycled row edits this row's package and not the one it showed before. Because the
            // new state equals whiteList.contains(package), that change leaves the set as it was.
            holderRef.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        whiteList.add(info.applicationInfo.packageName);
                    } else {
                        whiteList.remove(info.applicationInfo.packageName);
                    }
                }
            });
            holderRef.checkBox.setChecked(whiteList.contains(info.applicationInfo.packageName));

            final ViewHolder holderFin = holderRef;
            // The icon is loaded and converted to a bitmap on a worker thread, and the result is
            // posted back to set the icon and label on the UI thread.
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    final String label = info.appName;
                    final Drawable drawable = info.applicationInfo.loadIcon(packageManager);
                    final Bitmap bmp = AppUtils.drawableToBitmap(drawable);
                    TaskExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            holderFin.icon.setImageBitmap(bmp);
                            holderFin.nameView.setText(label);
                        }
                    });
                }
            });

            return convertView;
        }

        /**
         * Holds the row's three views and is stored as the row view's tag for reuse.
         */
        class ViewHolder {
            public ImageView icon;
            public TextView nameView;
            public CheckBox checkBox;
        }
    }
}
