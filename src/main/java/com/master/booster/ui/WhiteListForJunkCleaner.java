/*
 * Whitelist screen for the junk cleaner that lists installed apps with checkboxes. The adapter
 * reads the stored junk whitelist when it is created and writes the whole set back to AppPrefs
 * after every checkbox change. Apps load on a worker thread; the progress bar is then hidden and
 * the adapter filled on the UI thread. Both entering another screen and leaving this one use
 * overridden slide animations.
 */
package com.master.booster.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.master.booster.R;
import com.master.booster.model.AppInfo;
import com.master.booster.data.AppPrefs;
import com.master.booster.task.TaskExecutor;
import com.master.booster.util.AppUtils;
import com.master.booster.util.ColorUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WhiteListForJunkCleaner extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private ListView listView;
    private ProgressBar progressBar;
    private JunkAppAdapter adapter;
    private List<AppInfo> appList = new ArrayList<AppInfo>();

    private PackageManager packageManager;

    private void initViews() {

        backButton = (ImageView) this.findViewById(R.id.back);
        backButton.setOnClickListener(this);
        progressBar = (ProgressBar) this.findViewById(R.id.loading_progress);
        listView = (ListView) this.findViewById(R.id.whiteList);
    }

    private void loadApps() {
        // The adapter is attached while still empty, so the list shows no rows while the progress
        // bar is visible.
        adapter = new JunkAppAdapter(this);

        listView.setAdapter(adapter);

        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                appList = AppUtils.getInstance(WhiteListForJunkCleaner.this)
                        .getInstalledApps(WhiteListForJunkCleaner.this, packageManager, true);
                TaskExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        // The list is copied into the adapter's own item list, which then
                        // refreshes the rows.
                        adapter.setItems(appList);
                    }
                });
            }
        });

    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_enter_from_left, R.anim.activity_exit_to_right);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.activity_enter_from_right, R.anim.null_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whitelist_for_junk);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Window window = getWindow();
            window.setStatusBarColor(ColorUtils.toStatusBarColor(getResources().getColor(R.color.color_settings_statusbar_bg_color)));
        }

        // Set before loadApps, since the worker thread passes it to getInstalledApps.
        packageManager = getPackageManager();

        initViews();

        loadApps();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) finish();
    }

    class JunkAppAdapter extends BaseAdapter {
        private List<AppInfo> items = new ArrayList<AppInfo>();
        private Set<String> whiteSet = new HashSet<String>();
        private Context context;

        /**
         * The empty HashSet from the field initializer is replaced by the stored junk whitelist.
         */
        public JunkAppAdapter(Context ctx) {
            this.context = ctx;

            this.whiteSet = AppPrefs.getInstance().getJunkWhiteList();
        }

        /**
         * Clears and then copies, so the rows show exactly the given apps and later changes to the
         * passed list do not reach the adapter.
         */
        public void setItems(List<AppInfo> items) {
            this.items.clear();
            this.items.addAll(items);

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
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
            ViewHolder holder;

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.white_list_for_junk_clean_item, parent, false);

                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.img_app_logo);
                holder.nameView = (TextView) convertView.findViewById(R.id.app_name);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.state);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final AppInfo info = items.get(position);
            holder.nameView.setText(info.appName);
            final ApplicationInfo appInfo = info.applicationInfo;
            // The icon is taken directly from AppInfo, so no per-row loading happens here.
            holder.icon.setImageDrawable(info.icon);


            final String pkg = appInfo.packageName;
            // Replacing the listener before setChecked makes a state change from binding a
            // recycled row apply to this row's package.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // The contains checks change nothing, because Set.add and Set.remove
                        // already ignore a duplicate add or a missing element.
                        if (!whiteSet.contains(pkg)) whiteSet.add(pkg);
                    } else {
                        if (whiteSet.contains(pkg)) whiteSet.remove(pkg);
                    }
                    // Saves on every change, including one fired by setChecked when a recycled row
                    // is bound; in that case the set's contents are unchanged.
                    AppPrefs.getInstance().setJunkWhiteList(whiteSet);
                }
            });

            holder.checkBox.setChecked(whiteSet.contains(pkg));

            return convertView;
        }

        class ViewHolder {
            ImageView icon;
            TextView nameView;
            CheckBox checkBox;
        }

    }
}
