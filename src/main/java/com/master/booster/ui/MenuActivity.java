/*
 * Runs a settings screen with two switches stored in AppPrefs, one for the boost notification and
 * one for auto-lock, plus rows that open whitelist, temperature and about screens, and a banner
 * loaded through AdLoader. Each switch's RadioButton is set from its stored flag on create and
 * again on each tap. The status label follows the notification flag at create, after each
 * notification toggle and on resume. Turning auto-lock on waits for a confirm dialog, while
 * turning either switch off takes effect at once.
 */
package com.master.booster.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.master.booster.R;
import com.master.booster.data.AppPrefs;
import com.master.booster.data.ad.AdLoader;
import com.master.booster.notification.NotificationHelper;
import com.master.booster.util.AppUtils;
import com.master.booster.util.ColorUtils;
import com.master.booster.util.ConfirmDialog;

/**
 * Also the click listener for the rows and buttons wired in initViews.
 */
public class MenuActivity extends BaseActivity implements View.OnClickListener {

    private TextView status;
    private RelativeLayout adContainer;
    private RadioButton lockState;
    private RadioButton notifyState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setupWindow(this);
        setContentView(R.layout.activity_menu);
        initViews();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ColorUtils.darken(getResources().getColor(R.color.drawerblue)));
        }
    }

    private void initViews() {
        RelativeLayout tempLayout = (RelativeLayout) findViewById(R.id.temperature_layout);
        status = (TextView) findViewById(R.id.notify_boosting_status);
        notifyState = (RadioButton) findViewById(R.id.notify_boosting);
        // A RadioButton can check itself on tap but never uncheck, so onClick sets the state
        // explicitly from the stored flag each time.
        notifyState.setChecked(AppPrefs.getInstance(this).isNotifyEnabled());
        notifyState.setOnClickListener(this);
        // Runs after status is found, since it writes into that view.
        updateStatusText();

        RelativeLayout whiteListLayout = (RelativeLayout) findViewById(R.id.white_list_manager_layout);
        ImageView back = (ImageView) findViewById(R.id.back_image);
        RelativeLayout temperatureLayout = (RelativeLayout) findViewById(R.id.temp_switch_layout);
        RelativeLayout notifyBoostingLayout = (RelativeLayout) findViewById(R.id.notify_boosting_layout);
        notifyBoostingLayout.setOnClickListener(this);
        RelativeLayout autoLockLayout = (RelativeLayout) findViewById(R.id.auto_lock_layout);
        autoLockLayout.setOnClickListener(this);
        lockState = (RadioButton) findViewById(R.id.auto_lock);
        lockState.setChecked(AppPrefs.getInstance(this).isLockEnabled());
        lockState.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so this call comes after it to keep the
        // button itself from taking taps; the auto_lock_layout row handles them.
        lockState.setClickable(false);
        //白名单
        TextView junkWhiteListText = (TextView) findViewById(R.id.whitelist_of_junk_cleaner);
        junkWhiteListText.setOnClickListener(this);
        TextView taskKillerWhiteListText = (TextView) findViewById(R.id.whitelist_of_task_killer);
        taskKillerWhiteListText.setOnClickListener(this);
        adContainer = (RelativeLayout) findViewById(R.id.ad_container);

        showAd();

        tempLayout.setOnClickListener(this);
        whiteListLayout.setOnClickListener(this);
        back.setOnClickListener(this);
        temperatureLayout.setOnClickListener(this);
    }

    /**
     * Inflates the ad layout with no parent and hands it, with an index from resources, to the
     * shared AdLoader; the callback overrides nothing.
     */
    private void showAd() {
        View adLayout = LayoutInflater.from(this).inflate(R.layout.ad_center_layout, null, false);

        AdLoader.getInstance(this).loadAd(this, 0, adLayout, true, getResources().getInteger(R.integer.ad_center_index), new AdLoader.AdCallback() {
        });
    }

    private void updateStatusText() {
        int resId;

        // The text follows the stored isNotifyEnabled value that onClick toggles.
        if (!AppPrefs.getInstance().isNotifyEnabled()) {
            resId = R.string.dialog_boosting_end;
            status.setText(resId);
        } else {
            resId = R.string.dialog_boosting_start;
            status.setText(resId);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Closing plays the stay and downout animations in place of the default exit.
        overridePendingTransition(R.anim.stay, R.anim.downout);

    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.in, R.anim.out);
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        super.startActivity(intent, options);
        overridePendingTransition(R.anim.in, R.anim.out);
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;

        switch (view.getId()) {
            // The row and the button do the same thing: turning off cancels the boost notification
            // by its id, turning on shows it, and the label is updated. It returns instead of
            // breaking, so no activity starts.
            case R.id.notify_boosting_layout:
            case R.id.notify_boosting:
                if (AppPrefs.getInstance(getApplicationContext()).isNotifyEnabled()) {
                    notifyState.setChecked(false);
                    AppPrefs.getInstance(getApplicationContext()).setNotifyEnabled(false);
                    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    manager.cancel(NotificationHelper.boostNotificationId);
                } else {
                    notifyState.setChecked(true);
                    AppPrefs.getInstance(getApplicationContext()).setNotifyEnabled(true);
                    NotificationHelper.showBoostNotification(this);
                }
                updateStatusText();
                return;
            case R.id.white_list_manager_layout:
                intent = new Intent(this, WhiteListActivity.class);
                break;
            case R.id.back_image:
                finish();
                return;
            case R.id.temp_switch_layout:
                intent = new Intent(this, AboutActivity.class);
                // The about screen gets a target extra holding the temperature setting string.
                intent.putExtra("target", getResources().getString(R.string.setting_temperature));
                break;
            case R.id.temperature_layout:
                intent = new Intent(this, TempUnitActivity.class);
                break;
            case R.id.auto_lock_layout:
            case R.id.auto_lock:
                // Turning off is immediate; on is stored only from the dialog's confirm listener,
                // so the lock stays off unless that listener runs.
                if (AppPrefs.getInstance(this).isLockEnabled()) {
                    lockState.setChecked(false);
                    AppPrefs.getInstance(getApplicationContext()).setLockEnabled(false);
                } else {
                    // 显示 确定/取消 开启Lock模式 的对话框
                    ConfirmDialog.getInstance(this).showDialog(this, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            lockState.setChecked(true);
                            AppPrefs.getInstance(getApplicationContext()).setLockEnabled(true);
                        }
                    });

                }
                return;
            case R.id.whitelist_of_junk_cleaner:
                intent = new Intent(this, WhiteListForJunkCleaner.class);

                break;
            case R.id.whitelist_of_task_killer:
                intent = new Intent(this, WhiteListforTaskKillerActivity.class);

                break;
            // Unknown ids return here, so startActivity below never gets a null intent.
            default:
                return;
        }
        // Goes through the override above, which adds the in and out transition.
        startActivity(intent);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // status is set in initViews during onCreate; the check keeps updateStatusText from
        // writing to a view that isn't there.
        if (status != null) {
            updateStatusText();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the loader that showAd used.
        AdLoader.getInstance(this).destroy();
    }


}
