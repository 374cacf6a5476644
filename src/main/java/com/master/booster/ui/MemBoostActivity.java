/*
 * Runs the memory-boost screen: it lists running apps, lets the user pick which ones to stop,
 * plays a cleaning animation, then shows a result page with an ad. A background scan fills
 * memInfo, selectedApps and preselectedApps, then a main-thread block adds the apps to appInfos,
 * which backs the list adapter. Toggles in the list change selectedApps, and the activity's
 * onSelectedCountChanged enables or disables the clean button. Pressing clean stores the selected
 * memory in AppPrefs, animates the list away, and after a fixed delay updates the totals, stops
 * the selected packages and shows the result. If the last scan was recent, the result page is
 * shown at once without scanning.
 */
package com.master.booster.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.master.booster.R;
import com.master.booster.adapter.ProcessListAdapter;
import com.master.booster.config.DebugConfig;
import com.master.booster.data.AppPrefs;
import com.master.booster.data.ad.AdLoader;
import com.master.booster.model.AppInfo;
import com.master.booster.notification.NotificationHelper;
import com.master.booster.task.TaskExecutor;
import com.master.booster.util.AppUtils;
import com.master.booster.util.ColorUtils;
import com.master.booster.util.DisplayUtils;
import com.master.booster.util.MemoryUtils;
import com.master.booster.util.SizeFormatter;
import com.master.booster.view.MemoryLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import sdk.analytics.AnalyticsHelper;

/**
 * Hosts the boost flow and also acts as the click handler and as the list's selection listener.
 * Usage access must be granted before initialize() runs.
 */
public class MemBoostActivity extends BaseActivity implements View.OnClickListener,
        ProcessListAdapter.SelectionListener {
    private static final String TAG = "MemBoostActivity";

    private ListView appList;
    private AppListAdapter adapter;
    private LayoutInflater inflater;
    private TextView titleText;
    private TextView memUsageText;
    private Button cleanButton;
    private ValueAnimator countAnimator;
    private MemoryLayout memoryView;
    private List<AppInfo> appInfos = new ArrayList<AppInfo>();
    /**
     * Index 0 holds used memory and index 1 total memory, as the debug logs label them. The
     * background scan replaces the whole array.
     */
    private int[] memInfo = new int[] { 0, 0 };
    /**
     * Apps currently ticked for cleaning, keyed by package name. It is filled by the scan, changed
     * by list toggles, and read when cleaning starts.
     */
    private HashMap<String, AppInfo> selectedApps = new HashMap<String, AppInfo>();
    /**
     * Snapshot of the scan's initial selection. The list shows a mark only for apps that are not
     * in this map.
     */
    private HashMap<String, AppInfo> preselectedApps = new HashMap<String, AppInfo>();
    private RelativeLayout cleanedLayout;
    private LottieAnimationView cleanAnimation;
    private ImageView backButton;
    private RelativeLayout scanLayout;
    private RelativeLayout resultLayout;
    private LottieAnimationView scanAnimation;
    private int colorSafe = 0xFF0091EA;
    private int colorWarning = 0xFFFF8542;
    private int colorAlert = 0xFFEB5242;
    private RelativeLayout loadingLayout;
    /**
     * Comes from the launch intent and defaults to true. onActivityResult forces it back to true.
     */
    private boolean showAnimation = true;
    /**
     * Ordered copy of the selected apps, taken when cleaning starts, so showAppIcon can index into
     * it.
     */
    private ArrayList<AppInfo> cleanApps = new ArrayList<>();
    private Set<String> ignoredPackages;
    /**
     * Set on back press so a later showAppIcon call does nothing.
     */
    private boolean isBackPressed = false;
    /**
     * True when at least five minutes have passed since the last scan. tryClean clears it, which
     * switches updateMemoryText to subtracting the last cleaned amount.
     */
    private boolean timeExpired;
    private PackageManager packageManager;
    private AnalyticsHelper analyticsHelper;

    /**
     * Counts a number on screen from zero up to appCount over 1.5 s. processCount and
     * loadingLayout are accepted but not used here.
     */
    private void animateMemoryCount(int appCount, final TextView count,
            final TextView processCount, final RelativeLayout loadingLayout) {
        ValueAnimator animator = ValueAnimator.ofInt(0, appCount);
        animator.setDuration(1500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // The animated value runs from 0 to appCount. With appCount 12 it ends by showing
                // "12".
                int percent = (Integer) valueAnimator.getAnimatedValue();
                if (percent < 0) {
                    percent = 0;
                }
                if (DebugConfig.DEBUG) {
                    Log.d(TAG, "percent:" + percent);
                }
                // Each frame pushes the current selection size, not the animated value, into the
                // memory view.
                memoryView.setMemUsage(selectedApps.size());
                if (null != count) {
                    count.setText(percent + "");
                }

            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Nothing else happens at the end, so a finishing activity and a live one behave
                // the same here.
                if (MemBoostActivity.this.isFinishing()) {
                    return;
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
    }

    /**
     * Shows the app at index count of cleanApps together with a progress label. count must be a
     * valid index, and runClean only calls it with 0 after filling cleanApps.
     */
    private void showAppIcon(final ImageView icon, final TextView name, final int count) {
        if (isBackPressed) {
            return;
        }
        // With count 0 and three apps to clean, the label reads "1/3 apps".
        name.setText((count + 1) + "/" + cleanApps.size() + " " + "apps");
        // Clears any earlier animation and resets scale and alpha so the icon starts from its
        // full, unscaled state.
        icon.clearAnimation();
        icon.setScaleX(1f);
        icon.setScaleY(1f);
        icon.setAlpha(1f);

        Drawable appImage = cleanApps.get(count).icon;
        // If the scanned entry has no cached icon, it is loaded from the package manager. If the
        // package is gone, the stack trace is printed and the icon is set to null.
        if (appImage == null) {
            try {
                appImage = packageManager.getApplicationInfo(
                        cleanApps.get(count).packageName, 0).loadIcon(packageManager);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        icon.setImageDrawable(appImage);
    }

    /**
     * Inflates the result ad card into adContainer and asks AdLoader to fill it. The bottom margin
     * comes from an integer resource, and the callback overrides nothing.
     */
    private void showAdView(RelativeLayout adContainer) {
        View adView = LayoutInflater.from(this).inflate(R.layout.iad_card_result, null, false);
        adContainer.addView(adView);
        AdLoader.getInstance(this)
                .loadAd(
                        this,
                        0,
                        adView,
                        false,
                        getResources().getInteger(R.integer.iad_result_blank_margin),
                        new AdLoader.AdCallback() {
                        }
                );
    }

    /**
     * Shows "used / total". Used is the sum of every listed app's memory plus memInfo[0]. For
     * example, apps 300 plus 1500 gives 1800. When timeExpired is false, the last cleaned amount
     * is subtracted first, so 1800 - 200 gives 1600. The parameter is not used; the text goes to
     * memUsageText.
     */
    private void updateMemoryText(final TextView memTotalText) {
        String memTotal = SizeFormatter.formatMemory(memInfo[1]);
        if (DebugConfig.DEBUG) {
            Log.e(TAG, "Total Memory: " + memInfo[1]);
            Log.e(TAG, "Usage Memory: " + memInfo[0]);
        }
        int memUsageSize = 0;
        for (AppInfo appInfo : appInfos) {
            memUsageSize += appInfo.memory;
        }
        memUsageSize += memInfo[0];
        String size = SizeFormatter.formatMemory(timeExpired ? memUsageSize : memUsageSize
                - AppPrefs.getInstance().getLastCleanedMemory());
        memUsageText.setText(size + " / " + memTotal);
    }

    /**
     * Starts the on-screen count for the scanned list by passing appInfos.size() to
     * animateMemoryCount.
     */
    private void startProgressAnimation(final TextView countText,
            final TextView processCountText, final RelativeLayout loadingLayout) {
        int appUsage = 0;
        int totalMemory = memInfo[1];
        for (AppInfo appInfo : appInfos) {
            appUsage += appInfo.memory;
        }
        if (DebugConfig.DEBUG) {
            Log.d(TAG, "mSystemMemory[0]:" + memInfo[0] + ",mSystemMemory[1]:" + memInfo[1]
                    + ",appUsage:" + appUsage);
        }
        int percentTemp = (int) ((float) memInfo[0] / totalMemory * 100) + 2;
        if (!timeExpired) {
            percentTemp = (int) ((float) (memInfo[0] - AppPrefs.getInstance().getLastCleanedMemory())
                    / totalMemory * 100) - 2;
        }
        // Only the app count reaches the animation. The memory sums above feed the debug log.
        animateMemoryCount(appInfos.size(), countText, processCountText, loadingLayout);
    }

    /**
     * Second stage of the result page. It lifts the scan block and fades the Lottie image upward,
     * shows the ad container, and reveals the check mark when the lift ends. An empty passMsg
     * shows the "cleaned" texts; otherwise only the pass message is shown.
     */
    private void showResultView(final LottieAnimationView animationView,
            View resultView, final String passMsg) {
        TextView congratulationTv = (TextView) resultView.findViewById(R.id.tv_con);
        congratulationTv.setTypeface(Typeface.createFromAsset(getAssets(),
                "FjallaOne-Regular.ttf"));
        TextView passMsgTv = (TextView) resultView.findViewById(R.id.tv_pass);
        TextView cleanratio = (TextView) resultView.findViewById(R.id.cleanratio);
        // The headline joins the stored cleaned-size text with the congratulation string.
        congratulationTv.setText(AppPrefs.getInstance(this).getCleanedSizeText() + "  "
                + getResources().getString(R.string.clean_congra));

        LinearLayout llScan = (LinearLayout) resultView.findViewById(R.id.ll_scan);
        llScan.setVisibility(View.VISIBLE);

        final RelativeLayout adContainer = (RelativeLayout) resultView.findViewById(R.id.iad_container);
        final ImageView ivCheck = (ImageView) resultView.findViewById(R.id.iv_check);
        int width = DisplayUtils.getScreenWidth();
        // Moves the block up by half of the screen width minus the icon size. On a 1080 px screen
        // at density 3, (1080 - 168) / 2 = 456 px. The pass-message case uses 72 dp instead, which
        // gives (1080 - 216) / 2 = 432 px.
        int imgUpTop = (width - DisplayUtils.dpToPx(this, 56)) / 2;

        if (!TextUtils.isEmpty(passMsg)) {
            congratulationTv.setVisibility(View.GONE);
            cleanratio.setVisibility(View.GONE);
            passMsgTv.setVisibility(View.VISIBLE);
            imgUpTop = (width - DisplayUtils.dpToPx(this, 72)) / 2;
        } else {
            congratulationTv.setVisibility(View.VISIBLE);
            cleanratio.setVisibility(View.VISIBLE);
            passMsgTv.setVisibility(View.GONE);
        }

        // All three animators run 1500 ms and start together, so the lift, the rise and the fade
        // finish at the same time.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(llScan, "translationY", -imgUpTop);
        objectAnimator.setDuration(1500);

        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.start();

        // The Lottie image rises by half the screen width while the next animator fades it from
        // alpha 1 to 0.
        ObjectAnimator imgObjectAnimator = ObjectAnimator.ofFloat(animationView, "translationY",
                -(DisplayUtils.getScreenWidth() / 2));
        imgObjectAnimator.setDuration(1500);

        imgObjectAnimator.setInterpolator(new LinearInterpolator());
        imgObjectAnimator.start();
        ObjectAnimator clean = ObjectAnimator.ofFloat(animationView, "alpha", 1, 0);
        clean.setDuration(1500);

        clean.start();

        objectAnimator.setInterpolator(new LinearInterpolator());

        // 结果页广告
        adContainer.setVisibility(View.VISIBLE);
        // The ad is requested at the same moment the container fades in from the bottom.
        showAdView(adContainer);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.layout_bottom_fade_in);
        adContainer.startAnimation(anim);

        // The listener is attached after start(), which still works because the end callback fires
        // 1.5 s later.
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (MemBoostActivity.this.isFinishing()) {
                    return;
                }
                // When the lift finishes, the check icon appears with its own animation and the
                // faded Lottie view is hidden.
                ivCheck.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(MemBoostActivity.this,
                        R.anim.anim_cropper_to_car);
                ivCheck.startAnimation(animation);
                animationView.setVisibility(View.INVISIBLE);
                if (MemBoostActivity.this.isFinishing()) {
                    return;
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * First stage of the result page. It restyles the header for the coloured background, shows
     * layout_result, and plays its Lottie animation. When that animation ends, showResultView runs
     * with the same passMsg.
     */
    private void showCleanResult(final String passMsg) {
        titleText.setTextColor(getResources().getColor(R.color.white));
        backButton.setImageResource(R.drawable.ad_top_bar_back_icon_white_selector);

        // Setting the status bar colour needs API 21 (Lollipop), so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(
                    ColorUtils.toStatusBarColor(getResources().getColor(R.color.suggest_security)));
        }

        final View resultView = findViewById(R.id.layout_result);
        resultView.setVisibility(View.VISIBLE);

        final LottieAnimationView animationView = (LottieAnimationView) resultView
                .findViewById(R.id.anim_img);

        animationView.playAnimation();
        animationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (MemBoostActivity.this.isFinishing()) {
                    return;
                }
                // This path is skipped if the activity is already finishing, because the views may
                // be gone.
                showResultView(animationView, resultView, passMsg);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Entry point once usage access is granted, called from onCreate or from onActivityResult.
     */
    private void initialize() {
        inflater = LayoutInflater.from(getApplicationContext());

        // check last scan time

        long lastScanTime = AppPrefs.getInstance().getLastScanTime();
        // 300000 ms is five minutes. A last scan two minutes ago gives false, so the result page
        // is shown without scanning.
        timeExpired = (System.currentTimeMillis() - lastScanTime) >= 300000l;
        // initViews empties appInfos, so it runs before the background scan starts filling it.
        initViews();
        // The scan runs only when the last one is at least five minutes old.
        if (timeExpired) {
            scanApps();
        }
        // If the screen was opened from the reminder notification, that notification is removed.
        String from = getIntent().getStringExtra("from");
        if (from != null && from.equals("notification")) {
            cancelNotification();
        }
    }

    private void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Cancels the notification by the id NotificationHelper exposes for the reminder.
        notificationManager.cancel(NotificationHelper.reminderNotificationId);
    }

    /**
     * Binds views and the adapter, then picks one of three starts. A recent scan goes straight to
     * the result. Otherwise it plays the scanning animation, or, when showAnimation is false,
     * shows the list layout at once.
     */
    private void initViews() {
        scanLayout = (RelativeLayout) findViewById(R.id.rl_scan_layout);
        resultLayout = (RelativeLayout) findViewById(R.id.result_layout);
        appList = (ListView) findViewById(R.id.app_list);
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.txt_title);
        titleText.setText(getResources().getString(R.string.boostmaster));
        cleanButton = (Button) findViewById(R.id.btn_clean);
        memoryView = (MemoryLayout) findViewById(R.id.layout_circle);
        cleanedLayout = (RelativeLayout) findViewById(R.id.layout_cleaned);
        cleanAnimation = (LottieAnimationView) findViewById(R.id.anim_view_clean);
        // Screens 360 dp wide or narrower get a smaller clean animation (0.8) than wider ones
        // (1.4).
        int screenWidth = DisplayUtils.getScreenWidth(this);
        if (DisplayUtils.pxToDp(this, screenWidth) <= 360) {
            cleanAnimation.setScale(0.8f);
        } else {
            cleanAnimation.setScale(1.4f);
        }
        memUsageText = (TextView) findViewById(R.id.txt_mem_usage_size);
        // The button stays disabled until the scan finds apps or a selection change re-enables it.
        cleanButton.setEnabled(false);
        adapter = new AppListAdapter();
        adapter.setSelectionListener(this);
        appList.setAdapter(adapter);
        memoryView.setMemUsage(0);
        loadingLayout = (RelativeLayout) findViewById(R.id.layout_loading);

        // Here timeExpired is false only when the last scan was under five minutes ago.
        if (!timeExpired) {
            showResultWithoutScan();
        } else if (showAnimation) {
            appInfos.clear();
            adapter.notifyDataSetChanged();
            titleText.setTextColor(getResources().getColor(R.color.suggest_security));
            backButton.setImageResource(R.drawable.ad_top_bar_back_icon_black_selector);
            scanAnimation = (LottieAnimationView) findViewById(R.id.anim_rubbish_clean);
            // loop(false) is overridden just below by an infinite repeat count, so the first
            // repeat callback marks the end of one full pass.
            scanAnimation.loop(false);

            scanLayout.setVisibility(View.VISIBLE);
            resultLayout.setVisibility(View.GONE);
            scanAnimation.setRepeatMode(ValueAnimator.RESTART);

            scanAnimation.setRepeatCount(ValueAnimator.INFINITE);

            int widthDp = DisplayUtils.pxToDp(this, DisplayUtils.getScreenWidth(this));

            final float scale = widthDp / 360f;
            if (DebugConfig.DEBUG) {
                Log.d(TAG, "scanning animation scale:" + scale);
            }
            scanAnimation.playAnimation();
            scanAnimation.addAnimatorListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    if (countAnimator != null) {
                        countAnimator.cancel();
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    // After one pass the animation is stopped and the scan layout is swapped for
                    // the list layout, restyling the header in white.
                    scanAnimation.cancelAnimation();

                    scanLayout.setVisibility(View.GONE);
                    resultLayout.setVisibility(View.VISIBLE);
                    titleText.setTextColor(getResources().getColor(R.color.white));
                    backButton.setImageResource(R.drawable.ad_top_bar_back_icon_white_selector);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        getWindow().setStatusBarColor(
                                ColorUtils.toStatusBarColor(getResources().getColor(R.color.suggest_security)));
                    }

                }

            });
            // Loads the display font onto the title and counter before the scan results arrive.
            final TextView memTotalText = (TextView) findViewById(R.id.txt_mem_usage_title);
            final TextView countAnim = (TextView) findViewById(R.id.txt_mem_anim);

            memTotalText.setTypeface(Typeface.createFromAsset(getAssets(),
                    "FjallaOne-Regular.ttf"));
            countAnim.setTypeface(Typeface.createFromAsset(getAssets(),
                    "FjallaOne-Regular.ttf"));

        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(
                        ColorUtils.toStatusBarColor(getResources().getColor(R.color.suggest_security)));
            }
            scanLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Result-only start for a recent scan. The empty message selects the "cleaned" texts in
     * showResultView.
     */
    private void showResultWithoutScan() {

        scanLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);
        showCleanResult("");
    }

    /**
     * Collects running apps off the main thread, then finishes on the main thread. On an empty
     * result it shows the "already best" page; otherwise it enables the button, fills the list and
     * starts the counters.
     */
    private void scanApps() {
        synchronized (appInfos) {

            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // This runs on a background thread. The main-thread block below is queued only
                    // after memInfo and the selections are filled, and it fills appInfos, which
                    // backs the list.
                    ignoredPackages = AppPrefs.getInstance().getWhiteList();
                    // memInfo and the selection maps are written here before the post below, so
                    // the main-thread block reads completed values.
                    memInfo = MemoryUtils.getSystemMemory();
                    final List<AppInfo> running = AppUtils.getInstance(MemBoostActivity.this)
                            .getRunningApps(getApplicationContext());

                    // filter ignored apps and fill select app list.
                    for (AppInfo appInfo : running) {
                        // Whitelisted packages are taken out of the selection, and every other
                        // running app is pre-selected.
                        if (ignoredPackages.contains(appInfo.packageName)) {
                            selectedApps.remove(appInfo.packageName);
                        } else {
                            selectedApps.put(appInfo.packageName, appInfo);
                        }
                    }
                    // Copies the initial selection so the adapter can mark apps that started
                    // unselected.
                    preselectedApps.putAll(selectedApps);
                    TaskExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            // appInfos is only filled on the main thread, because the list adapter
                            // reads it there.
                            appInfos.addAll(running);
                            Log.d("applist", appInfos.size() + " ");
                            // No running apps means nothing to clean, so the result page shows the
                            // "is best" message instead of the list.
                            if (appInfos == null || appInfos.size() == 0) {
                                showCleanResult(getResources().getString(R.string.is_best));
                                return;
                            }

                            cleanButton.setEnabled(true);
                            cleanButton.setOnClickListener(MemBoostActivity.this);
                            loadingLayout.setVisibility(View.GONE);
                            final TextView memTotalText = (TextView) findViewById(R.id.txt_mem_usage_title);
                            final TextView countAnim = (TextView) findViewById(R.id.txt_mem_anim);
                            final TextView processCountAnim = (TextView) findViewById(R.id.txt_mem_process);
                            memTotalText.setTypeface(Typeface.createFromAsset(getAssets(),
                                    "FjallaOne-Regular.ttf"));
                            countAnim.setTypeface(Typeface.createFromAsset(getAssets(),
                                    "FjallaOne-Regular.ttf"));
                            RelativeLayout progressLayout = (RelativeLayout) findViewById(R.id.layout_progress);
                            // Writes the used/total text, including the apps just added to
                            // appInfos.
                            updateMemoryText(processCountAnim);
                            startProgressAnimation(countAnim, memTotalText, progressLayout);
                            adapter.notifyDataSetChanged();
                            // Syncs the clean button with the pre-selection, which disables it if
                            // every app was whitelisted.
                            adapter.listener.onSelectedCountChanged(selectedApps.size());
                        }
                    });
                }

            });
        }
    }

    /**
     * List adapter over appInfos that renders each app with a toggle reflecting selectedApps.
     */
    private class AppListAdapter extends BaseAdapter {

        /**
         * Caches the row's child views in the row's tag so recycled rows skip the lookups.
         */
        class ViewHolder {
            public TextView nameText;
            public ImageView appIcon;
            public ImageView checkedMark;
            public TextView sizeText;
            public CheckBox checkBox;
            public View container;
            public ImageView toggleIcon;
        }

        /**
         * Set to the activity in initViews and called after each toggle and after the scan.
         */
        ProcessListAdapter.SelectionListener listener;

        @Override
        public int getCount() {
            return appInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return appInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds or reuses a row, fills it from appInfos at position, and wires a toggle that adds
         * the app to or removes it from selectedApps.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            View view = convertView;

            if (view == null) {
                view = inflater.inflate(R.layout.list_item_appinfo, null);
                holder = new ViewHolder();
                holder.appIcon = (ImageView) view.findViewById(R.id.img_app_icon);
                holder.checkedMark = (ImageView) view.findViewById(R.id.img_pre_selected);
                holder.nameText = (TextView) view.findViewById(R.id.txt_app_name);
                holder.sizeText = (TextView) view.findViewById(R.id.txt_app_size);
                holder.checkBox = (CheckBox) view.findViewById(R.id.check_toggle);
                holder.container = view.findViewById(R.id.container);
                holder.toggleIcon = (ImageView) view.findViewById(R.id.img_toggle);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            AppInfo info = appInfos.get(position);

            if (DebugConfig.DEBUG) {
                Log.d(TAG, "processName:" + info.packageName + ",mCheckedSet.contains:"
                        + selectedApps.containsKey(info.packageName));
            }
            holder.appIcon.setImageDrawable(info.icon);
            holder.nameText.setText(info.appName);
            // A memory of -1 hides the size text. Any negative value is still replaced before
            // formatting.
            long size = info.memory;
            if (size == -1) {
                holder.sizeText.setVisibility(View.GONE);
            } else {
                holder.sizeText.setVisibility(View.VISIBLE);
            }
            // unknown sizes are shown as a random value
            if (size < 0) {
                size = (long) (Math.random() * 5000 + 1024);
            }
            // Memory is multiplied by 1024 before formatting. For example, 2048 becomes 2097152
            // for the formatter.
            String spaceStr = SizeFormatter.format(size * 1024L);
            holder.sizeText.setText(spaceStr);
            holder.checkBox.setVisibility(View.GONE);
            holder.toggleIcon.setVisibility(View.VISIBLE);
            final ViewHolder h = holder;
            // A new click listener is set on every bind, so recycled rows always act on their
            // current app.
            holder.toggleIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Flips selection membership and the icon, then reports the new count to the
                    // listener and the memory view.
                    if (selectedApps.containsKey(info.packageName)) {
                        selectedApps.remove(info.packageName);
                        h.toggleIcon.setImageResource(R.drawable.clean_toogle_off_icon);
                    } else {
                        selectedApps.put(info.packageName, info);
                        h.toggleIcon.setImageResource(R.drawable.clean_toogle_on_icon);
                    }
                    listener.onSelectedCountChanged(selectedApps.size());
                    memoryView.updateMemUsage(selectedApps.size(), true);
                }
            });
            // Sets the icon from the current selection, because a recycled row may still show the
            // previous app's state.
            if (selectedApps.containsKey(info.packageName)) {
                h.toggleIcon.setImageResource(R.drawable.clean_toogle_on_icon);
            } else {
                h.toggleIcon.setImageResource(R.drawable.clean_toogle_off_icon);
            }
            // The mark is visible only for apps that were not pre-selected, which are the
            // whitelisted ones.
            if (preselectedApps.containsKey(info.packageName)) {
                h.checkedMark.setVisibility(View.INVISIBLE);
            } else {
                h.checkedMark.setVisibility(View.VISIBLE);
            }
            return view;
        }

        public void setSelectionListener(ProcessListAdapter.SelectionListener listener) {
            this.listener = listener;
        }

    }

    /**
     * Handles the clean button and the toolbar back icon.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_clean:
                cleanButton.setEnabled(false);
                tryClean();
                // getSelectedMemory sums over appInfos, so it must run before the list-out
                // animation's start callback clears that list.
                AppPrefs.getInstance(this).setCleanMemory(getSelectedMemory());
                AppPrefs.getInstance().setLastCleanedMemory(getSelectedMemory());
                AppPrefs.getInstance().setCleanedAppCount(selectedApps.size());

                break;
            case R.id.back:
                onBackPressed();
                break;

        }
    }

    /**
     * Starts cleaning if anything is selected, otherwise shows a toast.
     */
    private void tryClean() {
        // Clearing it makes later memory figures subtract the last cleaned amount.
        timeExpired = false;
        if (selectedApps.size() == 0) {
            Toast.makeText(this, R.string.no_selection, Toast.LENGTH_SHORT).show();
        } else {
            animateListOut();
        }
    }

    /**
     * Plays the list's layout animation, empties the list when it starts, and hands over to
     * runClean when it ends.
     */
    private void animateListOut() {
        LayoutAnimationController lac = AnimationUtils.loadLayoutAnimation(this,
                R.anim.mem_list_animation);
        appList.setLayoutAnimation(lac);
        appList.setLayoutAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Emptying appInfos here makes the adapter show no rows while the animation runs.
                appInfos.clear();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // The activity may be finishing by the time the animation ends, so runClean is
                // skipped in that case.
                if (MemBoostActivity.this.isFinishing()) {
                    return;
                }

                titleText.setTextColor(getResources().getColor(R.color.white));
                backButton.setImageResource(R.drawable.ad_top_bar_back_icon_white_selector);
                runClean();

            }
        });

        appList.startLayoutAnimation();

    }

    /**
     * Hides the list and button, loops the clean animation, and shows the first app's icon. After
     * 3.5 s it updates the stats, shows the result and stops the selected packages.
     */
    private void runClean() {
        final View ad = findViewById(R.id.lay_ad);
        ad.setVisibility(View.GONE);
        Animation disappear = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.clean_app_list);
        Animation circleAnim = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.circle_scale_in);

        appList.setAnimation(disappear);
        disappear.start();

        appList.setVisibility(View.GONE);
        cleanButton.setVisibility(View.GONE);
        cleanedLayout.setVisibility(View.VISIBLE);
        cleanAnimation.setAnimation(circleAnim);
        circleAnim.start();
        cleanAnimation.loop(true);
        cleanAnimation.playAnimation();

        final ImageView appIcon = (ImageView) findViewById(R.id.img_clean_icon);
        final TextView appText = (TextView) findViewById(R.id.app_text);
        // The copy follows HashMap iteration order, which is the order the progress label counts
        // in.
        Iterator<String> iterator = selectedApps.keySet().iterator();
        cleanApps.clear();

        while (iterator.hasNext()) {

            String key = iterator.next();
            cleanApps.add(selectedApps.get(key));
        }
        showAppIcon(appIcon, appText, 0);

        // Deferred by 3500 ms so the clean animation plays before the result page replaces it.
        TaskExecutor.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (MemBoostActivity.this.isFinishing()) {
                    return;
                }

                Intent intent = new Intent("master.app.boostmaster.clean");
                sendBroadcast(intent);
                // Adds the stored clean memory, scaled by 1024 like the list's sizes, to the
                // running total. For example, 10000000 + 51200 × 1024 = 62428800.
                final long total = AppPrefs.getInstance(MemBoostActivity.this).getTotalCleaned()
                        + AppPrefs.getInstance(MemBoostActivity.this).getCleanMemory() * 1024L;
                AppPrefs.getInstance(MemBoostActivity.this).setTotalCleaned(
                        total);
                int cleanCount = AppPrefs.getInstance().getCleanCount();
                cleanCount++;
                AppPrefs.getInstance().setCleanCount(cleanCount);
                // Recording the scan time here means a reopen within five minutes shows the result
                // without scanning.
                AppPrefs.getInstance().setLastScanTime(System.currentTimeMillis());
                AppPrefs.getInstance().setLastCleanTime(System.currentTimeMillis());
                cleanAnimation.cancelAnimation();

                showCleanResult("");
                // Builds the package list from the current selection and passes it to
                // MemoryUtils.killProcesses.
                List<String> packages = new ArrayList<String>();
                for (AppInfo appInfo : selectedApps.values()) {
                    if (selectedApps.containsKey(appInfo.packageName)) {
                        packages.add(appInfo.packageName);
                    }
                }
                MemoryUtils.killProcesses(MemBoostActivity.this, packages);

            }
        }, 3500);

    }

    /**
     * Sums the memory of each listed app whose package is selected. It returns 0 once appInfos has
     * been cleared.
     */
    private int getSelectedMemory() {
        int selectedMemory = 0;
        for (AppInfo info : appInfos) {
            if (selectedApps.containsKey(info.packageName)){
                selectedMemory += info.memory;
            }
            if (DebugConfig.DEBUG) {
                Log.d(TAG, "info.packageName:" + info.packageName + ",memory:" + info.memory + ",selectedMemory:"
                        + selectedMemory);
            }

        }
        if (DebugConfig.DEBUG) {
            Log.d(TAG, ",selectedMemory:" + selectedMemory);
        }
        return selectedMemory;
    }

    /**
     * The clean button is enabled exactly when at least one app is selected.
     */
    @Override
    public void onSelectedCountChanged(int count) {
        if (count == 0) {
            cleanButton.setEnabled(false);
        } else {
            cleanButton.setEnabled(true);
        }

    }

    /**
     * Slides the screen down on close.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_down_in, R.anim.slide_down_out);
    }

    /**
     * Every activity launched from here slides up.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.slide_up_in, R.anim.slide_up_out);
    }

    /**
     * Sets up the layout and the status bar. Without usage access it opens the system usage-access
     * settings and shows a guide dialog 300 ms later. With access, it initializes at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.init(this);
        setContentView(R.layout.layout_membooster);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(
                    ColorUtils.toStatusBarColor(getResources().getColor(R.color.menu_color)));
        }
        packageManager = getPackageManager();
        analyticsHelper = AnalyticsHelper.getInstance(this);
        // The extra "show_animation_extra" defaults to true, so the scan animation plays unless
        // the caller turns it off.
        showAnimation = getIntent().getBooleanExtra("show_animation_extra", true);
        if (!AppUtils.getInstance(this).hasUsageAccess(this)) {
            TaskExecutor.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(MemBoostActivity.this, GuideDialogActivity.class);
                    intent.putExtra("permission", 3);
                    startActivity(intent);
                }
            }, 300);
            // Any result from this screen is handled in onActivityResult, which re-checks access.
            startActivityForResult(new Intent("android.settings.USAGE_ACCESS_SETTINGS"), 100);
        } else {
            initialize();
        }
    }

    /**
     * Releases AdLoader resources along with the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdLoader.getInstance(this).destroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Re-checks usage access on return. If granted, it initializes after 100 ms with the animation
     * on; otherwise the activity closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (AppUtils.getInstance(this).hasUsageAccess(this)) {
            showAnimation = true;
            TaskExecutor.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initialize();
                }
            }, 100);

        } else {
            finish();
        }
    }

    /**
     * Marks the back press so pending icon updates stop, then closes the screen and broadcasts an
     * action named from the package name plus "BACK_ACTION".
     */
    @Override
    public void onBackPressed() {
        isBackPressed = true;
        super.onBackPressed();
        Intent intent = new Intent();
        intent.setAction(getPackageName() + "BACK_ACTION");
        sendBroadcast(intent);

    }

}
