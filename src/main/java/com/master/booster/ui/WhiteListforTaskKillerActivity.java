package com.master.booster.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.master.booster.R;
import com.master.booster.adapter.AppListAdapter;
import com.master.booster.model.AppInfo;
import com.master.booster.task.TaskExecutor;
import com.master.booster.util.AppUtils;
import com.master.booster.util.ColorUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen listing installed apps. The list loads in the background, and leaving or opening screens
 * uses slide transitions.
 */
public class WhiteListforTaskKillerActivity extends BaseActivity implements View.OnClickListener {


    private PackageManager packageManager;
    private AppListAdapter adapter;
    private ProgressBar progressBar;
    private ListView listView;
    private ImageView backButton;
    private List<AppInfo> apps = new ArrayList<>();

    private void bindViews() {
        backButton = (ImageView) this.findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        progressBar = (ProgressBar) this.findViewById(R.id.progress);
        listView = (ListView) this.findViewById(R.id.list_view);

    }

    /**
     * The adapter is attached while still empty so the list exists while the progress bar shows.
     * The loaded list reaches the adapter, and the progress bar hides, only on the UI thread.
     */
    private void loadApps() {
        adapter = new AppListAdapter(this);
        listView.setAdapter(adapter);
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread and reads packageManager, so onCreate must set it before
                // loadApps is called.
                apps = AppUtils.getInstance(WhiteListforTaskKillerActivity.this).getInstalledApps(WhiteListforTaskKillerActivity.this, packageManager, true);
                TaskExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        adapter.setItems(apps);
                    }
                });
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.animation, R.anim.slide_out_down);
    }

    /**
     * Every screen started from here slides in from below.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.slide_in_up, R.anim.no_animation);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_button) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_white_list_for_task_killer);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ColorUtils.toStatusBarColor(getResources().getColor(R.color.cooler_blue)));
        }


        // Order matters: the background load reads packageManager, and loadApps uses listView and
        // progressBar, which bindViews assigns.
        packageManager = getPackageManager();
        bindViews();
        loadApps();
    }
}
