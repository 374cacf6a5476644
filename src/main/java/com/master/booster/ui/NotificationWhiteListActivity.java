/*
 * Shows a list of installed apps returned by AppUtils.getInstalledApps. onCreate stores the
 * PackageManager before loadApps, because the background task passes that field on, and initViews
 * must run first so appList and loadingBar exist. loadApps attaches an empty WhiteListAdapter
 * right away, loads the apps through TaskExecutor.execute, then posts a runnable that hides the
 * progress bar and gives the list to the adapter. The back button finishes with the fade and
 * right-slide exit transition.
 */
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
import com.master.booster.adapter.WhiteListAdapter;
import com.master.booster.model.AppInfo;
import com.master.booster.task.TaskExecutor;
import com.master.booster.util.AppUtils;
import com.master.booster.util.ColorUtils;

import java.util.ArrayList;
import java.util.List;

public class NotificationWhiteListActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private ListView appList;
    private ProgressBar loadingBar;
    private PackageManager packageManager;
    private WhiteListAdapter whiteListAdapter;

    private List<AppInfo> apps = new ArrayList<>();

    private void initViews() {

        backButton = (ImageView) findViewById(R.id.header_back);
        backButton.setOnClickListener(this);

        loadingBar = (ProgressBar)findViewById(R.id.load_notifications_progress);
        appList = (ListView) findViewById(R.id.appList);
    }

    private void loadApps() {
        whiteListAdapter = new WhiteListAdapter(this);
        appList.setAdapter(whiteListAdapter);
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The result replaces the empty list the field started with. Until the posted
                // runnable runs, the adapter holds no data and the progress bar stays visible.
                apps = AppUtils.getInstance(NotificationWhiteListActivity.this).getInstalledApps(NotificationWhiteListActivity.this, packageManager, true);
                TaskExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingBar.setVisibility(View.GONE);
                        whiteListAdapter.setData(apps);

                    }
                });
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_fade_in,R.anim.activity_slide_right_out);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.header_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_white_list);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().setStatusBarColor(ColorUtils.toStatusBarColor(getResources().getColor(R.color.main_color_bg_toolbar)));
        }
        packageManager = getPackageManager();
        initViews();
        loadApps();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.activity_slide_right_in,R.anim.activity_slide_left_out);
    }
}
