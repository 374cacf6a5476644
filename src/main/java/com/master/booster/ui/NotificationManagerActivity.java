/*
 * Lists current notifications and clears them on request. onCreate calls checkPermissionAndInit.
 * Without notification listener access, it shows a guide animation and a button that opens the
 * system listener settings with request code 100, and onActivityResult repeats the check once
 * access is on. With access, it registers a receiver for NOTIFICATION_POST_ACTION, wires the views
 * and loads notifications through TaskExecutor, posting the UI update afterwards. The same data
 * feeds a flat list and an expandable grouped list, and the showList flag picks which one is
 * visible. Cleaning plays a scan animation, then empties both lists and shows a result count and
 * an ad.
 */
package com.master.booster.ui;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.master.booster.R;
import com.master.booster.data.ad.AdLoader;
import com.master.booster.adapter.NotificationAdapter;
import com.master.booster.adapter.NotificationGroupAdapter;
import com.master.booster.config.DebugConfig;
import com.master.booster.model.NotificationGroup;
import com.master.booster.model.NotificationItem;
import com.master.booster.notification.NotificationHelper;
import com.master.booster.process.ProcessManager;
import com.master.booster.task.TaskExecutor;
import com.master.booster.util.AppUtils;
import com.master.booster.util.ColorUtils;

import java.util.ArrayList;
import java.util.List;

public class NotificationManagerActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG  = MainActivity.class.getSimpleName();

    private RelativeLayout permissionLayout,mainLayout,emptyLayout,contentLayout;
    private ListView notificationList;
    private TextView countText;
    private ProgressBar progressBar;
    /**
     * Both lists are replaced by each load and emptied by cleanNotifications. The adapters receive
     * these same list objects through setData.
     */
    private List<NotificationItem> notifications;
    private NotificationAdapter listAdapter;
    private Button cleanButton;
    private ExpandableListView expandableList;
    private List<NotificationGroup> groups;
    private NotificationGroupAdapter groupAdapter;
    /**
     * When true, the flat notificationList is shown; when false, the expandableList is shown. It
     * starts true, and only the radio group listener changes it.
     */
    private boolean showList = true;
    /**
     * Created and registered only in the granted branch of checkPermissionAndInit, so it stays
     * null when access was never granted.
     */
    private NotificationPostReceiver postReceiver;

    /**
     * Inflates the ad view with no parent, adds it to the given layout and asks AdLoader to fill
     * it, using the ad_clean_native integer resource and an empty callback.
     */
    private void showAd(RelativeLayout relativeLayout){
        View view = LayoutInflater.from(this).inflate(R.layout.layout_ad_content,null,false);
        relativeLayout.addView(view);
        AdLoader.getInstance(this).loadAd(this, 0, view, false, getResources().getInteger(R.integer.ad_clean_native), new AdLoader.AdCallback() {
        });
    }

    /**
     * Chooses between the permission screen and the main screen from the current listener state.
     * onActivityResult calls it again after access is granted, so the main screen replaces the
     * permission screen.
     */
    private void checkPermissionAndInit() {

        permissionLayout = (RelativeLayout) findViewById(R.id.notification_permission_layout);
        mainLayout = (RelativeLayout)findViewById(R.id.home_layout);
        ImageView back = (ImageView) findViewById(R.id.header_back);
        ImageView settings = (ImageView) findViewById(R.id.notification_settings);
        back.setOnClickListener(this);
        settings.setOnClickListener(this);

        if (AppUtils.isNotificationListenerEnabled( this)) {
            mainLayout.setVisibility(View.VISIBLE);
            permissionLayout.setVisibility(View.GONE);
            postReceiver = new NotificationPostReceiver();
            IntentFilter intentFilter = new IntentFilter();
            // The action string must match the one that is broadcast. Receiving it reloads the
            // lists.
            intentFilter.addAction("NOTIFICATION_POST_ACTION");
            registerReceiver(postReceiver, intentFilter);
            initList();
            loadNotifications();
        } else {
            permissionLayout.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.GONE);
            final LottieAnimationView lottieAnimationView = (LottieAnimationView) findViewById(R.id.guide_animation);

            lottieAnimationView.playAnimation();
            // Draws the guide animation at twice its composition size.
            lottieAnimationView.setScale(2f);
            Button settingsButton = (Button) findViewById(R.id.notification_permission_settings);
            settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Stops the guide animation before the settings screen opens.
                    if(lottieAnimationView.isAnimating()){
                        lottieAnimationView.cancelAnimation();
                        lottieAnimationView.pauseAnimation();
                    }

                    openNotificationSettings();
                }
            });

        }
    }

    private void openNotificationSettings(){
        // The 100 ms delay lets startActivityForResult below open the settings screen first, so
        // the guide dialog is started after it, with the extra permission set to 2.
        TaskExecutor.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(NotificationManagerActivity.this, GuideDialogActivity.class);
                intent.putExtra("permission", 2);
                startActivity(intent);
            }
        },100);
        // 100 is the request code that onActivityResult checks.
        startActivityForResult(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"), 100);
    }

    /**
     * Must run before loadNotifications and refreshListVisibility, because both use the views
     * assigned here. The clean button starts disabled and the count text starts hidden until the
     * first load finishes.
     */
    private void initList() {
        progressBar = (ProgressBar) findViewById(R.id.load_notifications_progress);
        notificationList = (ListView) findViewById(R.id.notification_list);
        expandableList = (ExpandableListView) findViewById(R.id.notification_expandable_list);
        expandableList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        countText = (TextView) findViewById(R.id.notification_count);
        countText.setVisibility(View.GONE);
        contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
        emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);
        cleanButton = (Button) findViewById(R.id.notification_clean_button);
        cleanButton.setEnabled(false);
        cleanButton.setOnClickListener(this);

        refreshListVisibility();
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.notification_list_option);
        // Checking app_option selects the flat list and checking time_option selects the
        // expandable list. The checked button turns white and the other gets the indicator colour,
        // then visibility is refreshed.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                RadioButton appButton = (RadioButton) radioGroup.findViewById(R.id.app_option);
                RadioButton timeButton = (RadioButton) radioGroup.findViewById(R.id.time_option);

                switch (id) {
                    case R.id.app_option:
                        showList = true;
                        appButton.setTextColor(getResources().getColor(R.color.main_color_white));
                        timeButton.setTextColor(getResources().getColor(R.color.home_item_category_indicator));
                        break;
                    case R.id.time_option:
                        showList = false;
                        timeButton.setTextColor(getResources().getColor(R.color.main_color_white));
                        appButton.setTextColor(getResources().getColor(R.color.home_item_category_indicator));
                        break;
                    default:
                        break;
                }
                refreshListVisibility();
            }
        });
    }

    /**
     * Only switches which of the two lists is visible. loadNotifications handles the empty and
     * content layouts.
     */
    private void refreshListVisibility() {

        if(DebugConfig.DEBUG){
            Log.d(TAG,"initListView");
        }

        if (showList) {
            notificationList.setVisibility(View.VISIBLE);
            expandableList.setVisibility(View.GONE);
        } else {
            expandableList.setVisibility(View.VISIBLE);
            notificationList.setVisibility(View.GONE);
        }
    }

    private void loadNotifications() {
        // Every call creates fresh empty lists and adapters, including each broadcast-triggered
        // reload. The old rows therefore disappear until the background load posts new data.
        notifications = new ArrayList<>();
        groups = new ArrayList<>();
        listAdapter = new NotificationAdapter(this);
        notificationList.setAdapter(listAdapter);
        listAdapter.notifyDataSetChanged();
        groupAdapter = new NotificationGroupAdapter(this);
        expandableList.setAdapter(groupAdapter);

        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Both fields are reassigned inside the background task, and the posted runnable
                // then reads them when it updates the adapters and the count.
                groups = AppUtils.getInstance(NotificationManagerActivity.this).getNotificationGroups(NotificationManagerActivity.this);
                notifications = AppUtils.getInstance(NotificationManagerActivity.this).getNotifications(NotificationManagerActivity.this);
                TaskExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        listAdapter.setData(notifications);
                        groupAdapter.setData(groups);
                        progressBar.setVisibility(View.GONE);
                        // The formatted text goes through Html.fromHtml, so any markup in
                        // notification_counttip is rendered. A load of 12 notifications passes
                        // "12" as the argument.
                        String count = String.format(NotificationManagerActivity.this.getString(R.string.notification_counttip), "" + notifications.size());
                        countText.setText(Html.fromHtml(count));
                        countText.setVisibility(View.VISIBLE);
                        refreshListVisibility();
                        // Zero notifications keep the button disabled and show empty_layout, while
                        // any notifications enable it and show content_layout.
                        if (notifications.size() == 0) {
                            cleanButton.setEnabled(false);
                            contentLayout.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            cleanButton.setEnabled(true);
                            emptyLayout.setVisibility(View.GONE);
                            contentLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
    }

    private void cleanNotifications() {
        // The count is read before clear() so the result text can report how many were removed.
        // For example, 7 items give "7".
        int notiCount = notifications.size();
        notifications.clear();
        groups.clear();
        if (listAdapter != null)
            listAdapter.setData(notifications);
        if (groupAdapter != null)
            groupAdapter.setData(groups);
        cleanButton.setEnabled(false);
        contentLayout.setVisibility(View.GONE);
        // Both layouts are hidden because result_wrapper, which holds the count and the ad, takes
        // their place.
        emptyLayout.setVisibility(View.GONE);
        ImageView setting = (ImageView) findViewById(R.id.notification_settings);
        setting.setVisibility(View.GONE);
        RelativeLayout wrapper = (RelativeLayout) findViewById(R.id.result_wrapper);
        wrapper.setVisibility(View.VISIBLE);
        RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.ad_layout);
        showAd(adLayout);
        TextView resultText = (TextView) findViewById(R.id.notification_result_text);
        String format = getResources().getString(R.string.notification_result_text);
        resultText.setText(String.format(format, "" + notiCount));
        NotificationHelper.showAppsNotification(NotificationManagerActivity.this);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_slide_right_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The listener state is queried directly instead of being taken from resultCode. The toast
        // appears whenever access is still off.
        if (requestCode == 100) {
            if(DebugConfig.DEBUG){
                Log.d(TAG,"onActivityResult isNotificationListenerEnabled:"+AppUtils.isNotificationListenerEnabled( this));
            }
            if (AppUtils.isNotificationListenerEnabled( this)) {
                NotificationHelper.showAppsNotification(this);
                checkPermissionAndInit();
            } else {
                Toast.makeText(this, "Request permisson failure", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.notification_clean_button:
                // The wrapper swap and ProcessManager.clean happen immediately on the click, but
                // the lists are emptied only when the scan animation ends.
                final RelativeLayout cleanWrapper = (RelativeLayout) findViewById(R.id.clean_wrapper);
                mainLayout.setVisibility(View.GONE);
                ImageView setting = (ImageView) findViewById(R.id.notification_settings);
                setting.setVisibility(View.GONE);
                cleanWrapper.setVisibility(View.VISIBLE);
                ProcessManager.getInstance(this).clean();
                NotificationHelper.showAppsNotification(NotificationManagerActivity.this);
                final LottieAnimationView lottieAnimationView = (LottieAnimationView) findViewById(R.id.clean_scan_animation);
                lottieAnimationView.playAnimation();
                lottieAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        if(DebugConfig.DEBUG){
                            Log.d(TAG,"onAnimationEnd");
                        }
                        // Skips all view changes if the activity is finishing by the time the
                        // animation ends.
                        if(isFinishing()){
                            return;
                        }
                        cleanWrapper.setVisibility(View.GONE);
                        mainLayout.setVisibility(View.VISIBLE);
                        cleanNotifications();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                break;
            case R.id.notification_settings:
                // The settings icon opens NotificationWhiteListActivity through the overridden
                // startActivity, so the slide transition applies.
                Intent gotoWhitelist = new Intent(this, NotificationWhiteListActivity.class);
                startActivity(gotoWhitelist);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_manager);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().setStatusBarColor(ColorUtils.toStatusBarColor(getResources().getColor(R.color.page_color_notification_toolbar)));
        }
        checkPermissionAndInit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is null when access was never granted, and unregisterReceiver throws
        // IllegalArgumentException for a receiver that was never registered.
        if (postReceiver != null) {
            unregisterReceiver(postReceiver);
        }
        AdLoader.getInstance(this).destroy();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.activity_slide_right_in,R.anim.activity_slide_left_out);
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        super.startActivity(intent, options);
        overridePendingTransition(R.anim.activity_slide_right_in,R.anim.activity_slide_left_out);
    }

    /**
     * An inner, non-static class so that it can call this activity's loadNotifications. Any other
     * action delivered to it is ignored.
     */
    class NotificationPostReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(DebugConfig.DEBUG){
                Log.d(TAG,"action:"+intent.getAction());
            }
            if(intent.getAction().equals("NOTIFICATION_POST_ACTION")){
                loadNotifications();
            }
        }
    }
}
