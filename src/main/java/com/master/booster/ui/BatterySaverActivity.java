/*
 * Runs a battery saver screen that lists running apps, lets the user pick some, plays a per-app
 * "stopping" animation, and then shows a result panel with an ad. Without usage access it opens
 * the system usage access settings and decides in onActivityResult whether to continue or finish.
 * initViews either plays a looping scan animation, whose first repeat triggers loadApps and the
 * battery readout, or jumps straight to playOverAnimation when the last run was under five minutes
 * ago. Clicking the clean button runs animateList, then startCleanAnimation and the chained
 * animateApp steps, which record the run in AppPrefs before calling playOverAnimation and
 * showResult. runningApps, selectedApps, initialSelection and cleanQueue are shared by the worker
 * thread, the list adapter and these animation steps.
 */
package com.master.booster.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import sdk.analytics.AnalyticsHelper;

import com.airbnb.lottie.LottieAnimationView;
import com.master.booster.R;
import com.master.booster.adapter.ProcessListAdapter;
import com.master.booster.config.DebugConfig;
import com.master.booster.data.AppPrefs;
import com.master.booster.data.ad.AdLoader;
import com.master.booster.model.AppInfo;
import com.master.booster.task.TaskExecutor;
import com.master.booster.util.AppUtils;
import com.master.booster.util.ColorUtils;
import com.master.booster.util.DisplayUtils;
import com.master.booster.util.SizeFormatter;
import com.master.booster.view.BatteryView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The adapter reports the selection count through SelectionListener, and onSelectionChanged turns
 * it into the top count text and the clean button's enabled state.
 */
public class BatterySaverActivity extends BaseActivity implements View.OnClickListener, ProcessListAdapter.SelectionListener {
    private static final String TAG = "BatterySaverActivity";
    private LayoutInflater inflater;
    /**
     * Filled by loadApps and handed to the adapter by reference, so clearing it in animateList
     * also empties the visible list.
     */
    private List<AppInfo> runningApps = new ArrayList<>();
    /**
     * Keyed by package name, so an app listed twice counts once; this map decides which apps are
     * animated and the saved count that is stored.
     */
    private HashMap<String, AppInfo> selectedApps = new HashMap<>();
    private AppListAdapter adapter;
    private TextView countText;
    private PackageManager packageManager;
    private AnalyticsHelper analyticsHelper;
    private TextView titleText;
    private Button cleanButton;
    private ImageView backButton;
    private ListView appListView;
    private RelativeLayout scanLayout;
    private RelativeLayout doneLayout;
    private RelativeLayout resultLayout;
    private RelativeLayout loadingLayout;
    /**
     * Snapshot of the selection right after the scan; rows whose package is missing from it (for
     * example whitelisted apps) show the new badge.
     */
    private HashMap<String, AppInfo> initialSelection = new HashMap<>();
    private LottieAnimationView lottieView;
    /**
     * Ordered copy of the selected apps built in startCleanAnimation; animateApp indexes into it
     * by position.
     */
    private List<AppInfo> cleanQueue = new ArrayList<>();
    /**
     * Set in onBackPressed and checked at the start of every animateApp step, which stops the
     * chain of delayed steps.
     */
    private boolean isBackPressed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_saver);
        inflater = LayoutInflater.from(this);
        adapter = new AppListAdapter();
        packageManager = getPackageManager();
        analyticsHelper = AnalyticsHelper.getInstance(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(ColorUtils.toStatusBarColor(getResources().getColor(R.color.battery_saver_loading_bar_top_color)));

        // Listing running apps needs usage access, so without it the settings screen is opened
        // with request code 100, and the guide dialog (permission 3) is started 300 ms later,
        // after the settings screen has been launched.
        if (AppUtils.getInstance(this).hasUsageAccess(this)) {
            initViews();
        } else {
            startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), 100);
            TaskExecutor.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(BatterySaverActivity.this, GuideDialogActivity.class);
                    intent.putExtra("permission", 3);
                    startActivity(intent);
                }
            }, 300);
        }
        inflater = LayoutInflater.from(this);
        packageManager = getPackageManager();
        analyticsHelper = AnalyticsHelper.getInstance(this);
        // This status bar color replaces the loading color set above and is the one in effect when
        // onCreate returns.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(ColorUtils.toStatusBarColor(getResources().getColor(R.color.junk_clean_top_color_result)));

        // Looked up here as well as in initViews, so onSelectionChanged has a view to write to
        // whenever it is called.
        countText = (TextView) findViewById(R.id.junk_clean_top_count);
        adapter = new AppListAdapter();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for any request code; it is the only place initViews is reached when access was
        // missing in onCreate, and the activity finishes if access is still not granted.
        if (AppUtils.getInstance(this).hasUsageAccess(this)) {
            initViews();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The flag is set before anything else so that a pending animateApp step returns instead
        // of continuing. The broadcast action is the package name followed directly by
        // BACK_ACTION, with no separator.
        isBackPressed = true;
        super.onBackPressed();
        Intent intent = new Intent();
        intent.setAction(getPackageName() + "BACK_ACTION");
        sendBroadcast(intent);
    }

    /**
     * Binds the views, shows the scan layout, and chooses between a fresh scan and the finished
     * screen based on the time of the last completed run.
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.ic_back);
        backButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.feature_title);
        loadingLayout = (RelativeLayout) findViewById(R.id.battery_saver_loading_layout_banner);
        lottieView = (LottieAnimationView) findViewById(R.id.lottie_animation_overlay);
        scanLayout = (RelativeLayout) findViewById(R.id.loading_animation_layout);
        resultLayout = (RelativeLayout) findViewById(R.id.list_layout);
        doneLayout = (RelativeLayout) findViewById(R.id.done_layout);
        scanLayout.setVisibility(View.VISIBLE);
        doneLayout.setVisibility(View.GONE);
        appListView = (ListView) findViewById(R.id.load_list_result);
        appListView.setAdapter(adapter);
        appListView.setVisibility(View.GONE);
        cleanButton = (Button) findViewById(R.id.action_btn);
        cleanButton.setOnClickListener(this);
        countText = (TextView) findViewById(R.id.junk_clean_top_count);
        ImageView backButton = (ImageView) findViewById(R.id.ic_back);
        backButton.setOnClickListener(this);
        // Rescan only if the last run was more than five minutes ago
        if (System.currentTimeMillis() - AppPrefs.getInstance(this).getLastBatterySaveTime() > 300000L) {
            titleText.setTextColor(getResources().getColor(R.color.junk_clean_top_color));
            this.backButton.setImageResource(R.drawable.ic_back_battery_saver);
            loadingLayout.setVisibility(View.VISIBLE);
            resultLayout.setVisibility(View.GONE);
            lottieView.playAnimation();
            lottieView.loop(true);
            lottieView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                // The scan and battery readout are triggered from the first repeat, so they run
                // once, after the animation has played through once.
                @Override
                public void onAnimationRepeat(Animator animation) {
                    lottieView.removeAnimatorListener(this);
                    loadApps();
                    updateBatteryLevel();
                }
            });
        } else {
            // An empty message makes showResult show the saved app count instead of the success
            // text.
            playOverAnimation("");
        }
    }

    /**
     * On a TaskExecutor thread, this appends the running apps and preselects every one that is
     * neither already selected nor whitelisted. It then snapshots that selection and posts a
     * Runnable that swaps the loading views for the result views.
     */
    private void loadApps() {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                runningApps.addAll(AppUtils.getInstance(BatterySaverActivity.this).getRunningApps(BatterySaverActivity.this));
                Set<String> ignored = AppPrefs.getInstance().getWhiteList();
                for (AppInfo app : runningApps) {
                    // The containsKey check keeps the first AppInfo when a package appears more
                    // than once.
                    if (!selectedApps.containsKey(app.packageName) && !ignored.contains(app.packageName)) {
                        selectedApps.put(app.packageName, app);
                    }
                }
                // Taken before the user can touch any checkbox, so the badge reflects only the
                // automatic preselection.
                initialSelection.putAll(selectedApps);
                TaskExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        resultLayout.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.GONE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            getWindow().setStatusBarColor(ColorUtils.toStatusBarColor(getResources().getColor(R.color.battery_saver_result_top_color)));
                        titleText.setTextColor(getResources().getColor(R.color.title_bar_text_color_dark));
                        backButton.setImageResource(R.drawable.ic_back);
                        lottieView.cancelAnimation();
                        // With no running apps, the no_need_clean message is passed on, which
                        // makes showResult hide the count and show the success text.
                        if (runningApps == null || runningApps.size() == 0) {
                            playOverAnimation(getResources().getString(R.string.no_need_clean));
                        } else {
                            cleanButton.setEnabled(true);
                            scanLayout.setVisibility(View.GONE);
                            appListView.setVisibility(View.VISIBLE);
                            doneLayout.setVisibility(View.GONE);
                            adapter.setApps(runningApps);
                            adapter.setListener(BatterySaverActivity.this);
                            appListView.setAdapter(adapter);
                            // Calling the listener directly makes the count and the button state
                            // match the preselection before any checkbox changes.
                            adapter.getListener().onSelectionChanged(selectedApps.size());
                            adapter.notifyDataSetChanged();
                            cleanButton.setOnClickListener(BatterySaverActivity.this);
                            updateSummary();
                        }
                    }
                });
            }
        });
    }

    private void updateSummary() {
        TextView topCountText = (TextView) findViewById(R.id.junk_clean_top_count);
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "FjallaOne-Regular.ttf");
        topCountText.setTypeface(typeFace);
        TextView summary = (TextView) findViewById(R.id.junk_clean_summary);
        // The running app count is formatted into the string resource and parsed as HTML, so
        // markup in that resource is rendered.
        summary.setText(Html.fromHtml(String.format(getResources().getString(R.string.one_app_active), "" + runningApps.size())));
    }

    private void updateBatteryLevel() {
        BatteryView batteryView = (BatteryView) findViewById(R.id.battery_saver_battery_view);
        // Registering a null receiver for the sticky battery broadcast returns the latest battery
        // intent without registering anything.
        Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // For example, level 45 and scale 100 give 45 for the battery view. The text next to it
        // shows the raw level with a percent sign, which matches only when scale is 100.
        int percent = level * 100 / scale;
        batteryView.setPercent(percent);
        TextView percentText = (TextView) findViewById(R.id.battery_saver_percentage);
        percentText.setText(level + "%");
    }

    /**
     * When the fall-down layout animation starts, runningApps is cleared and the adapter
     * refreshed. selectedApps is left untouched, so it still holds the apps to animate when the
     * done layout takes over at the end.
     */
    private void animateList() {
        LayoutAnimationController animationController =
                AnimationUtils.loadLayoutAnimation(this, R.anim.cleanup_list_fall_down);
        appListView.setLayoutAnimation(animationController);
        appListView.setLayoutAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                runningApps.clear();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The listener can fire after the activity has started finishing, and in that case
                // the view switch and the clean animation are skipped.
                if (isFinishing()) {
                    return;
                }
                Animation fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.cleanup_list_fade_out);
                appListView.setAnimation(fadeOut);
                fadeOut.start();
                appListView.setVisibility(View.GONE);
                resultLayout.setVisibility(View.GONE);
                scanLayout.setVisibility(View.GONE);
                doneLayout.setVisibility(View.VISIBLE);
                startCleanAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        appListView.startLayoutAnimation();
    }

    /**
     * Sets the done-screen colors, loops the clean animation, and rebuilds cleanQueue from the
     * map's values in its iteration order before starting at position 0.
     */
    private void startCleanAnimation() {
        titleText.setTextColor(getResources().getColor(R.color.title_bar_text_color_dark));
        backButton.setImageResource(R.drawable.ic_back);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(ColorUtils.toStatusBarColor(getResources().getColor(R.color.autorun_manager_top_color)));
        LottieAnimationView cleanLottieView = (LottieAnimationView) findViewById(R.id.lottie_animation_clean);
        cleanLottieView.playAnimation();
        cleanLottieView.loop(true);

        final ImageView icon = (ImageView) findViewById(R.id.deep_clean_done_item_icon);
        final TextView progressText = (TextView) findViewById(R.id.deep_clean_done_item_title);
        Iterator<String> iterator = selectedApps.keySet().iterator();
        cleanQueue.clear();
        while (iterator.hasNext()) {
            String key = iterator.next();
            AppInfo app = selectedApps.get(key);
            cleanQueue.add(app);
        }
        animateApp(icon, progressText, 0);
    }

    /**
     * One step of a chain: it shows the app at position, fades its icon out, and once the fade
     * ends it posts the next position after the delay. Reaching the end of the queue records the
     * run and moves on to the finished screen.
     */
    private void animateApp(final ImageView icon, final TextView progressText, final int position) {
        if (isBackPressed) {
            return;
        }
        // Shorter delay per app the more apps are queued
        int timeDelay = 1000;
        // The checks override one another in order, so the last one that matches wins; for
        // example, 45 apps give 800 ms per app and 100 apps give 400 ms.
        if (cleanQueue.size() > 30) {
            timeDelay = 800;
        }
        if (cleanQueue.size() > 60) {
            timeDelay = 600;
        }
        if (cleanQueue.size() > 90) {
            timeDelay = 400;
        }

        // Also reached at once when the queue is empty. The saved count is shown by showResult,
        // the time feeds the five-minute check in initViews, and the clean count goes up by one.
        if (position >= cleanQueue.size()) {
            AppPrefs.getInstance(this).setSavedAppCount(selectedApps.size());
            AppPrefs.getInstance(this).setLastBatterySaveTime(System.currentTimeMillis());
            int onceCleanCount = AppPrefs.getInstance().getCleanCount() + 1;
            AppPrefs.getInstance(this).setCleanCount(onceCleanCount);
            playOverAnimation("");
            return;
        }
        // For example, the third of twelve apps reads "3/12 apps".
        progressText.setText((position + 1) + "/" + cleanQueue.size() + " apps");
        // The same ImageView is reused for every app, so its animation, scale and alpha are reset
        // to make each icon start at full size and opacity.
        icon.clearAnimation();
        icon.setScaleX(1.0f);
        icon.setScaleY(1.0f);
        icon.setAlpha(1.0f);
        Drawable drawable = cleanQueue.get(position).icon;
        // Icons not loaded during the scan are fetched from PackageManager. If the package no
        // longer exists, the drawable stays null and the view shows no icon.
        if (drawable == null) {
            try {
                drawable = packageManager.getApplicationInfo(cleanQueue.get(position).packageName, 0).loadIcon(
                        packageManager);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        icon.setImageDrawable(drawable);
        final Animation fadeOutAnimation =
                AnimationUtils.loadAnimation(this, R.anim.deepclean_item_protagonist_fade_out);
        icon.setAnimation(fadeOutAnimation);
        fadeOutAnimation.setInterpolator(new LinearInterpolator());
        fadeOutAnimation.start();
        // Captured in a final copy so the anonymous listener below can use the delay chosen for
        // this step.
        final int endTimeDelay = timeDelay;
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                TaskExecutor.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                        }
                    }
                }, 200);
                // The next step starts endTimeDelay ms after this fade ends; for example, 12 apps
                // at 1000 ms each take about 12 s plus the fade times.
                TaskExecutor.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        // The same icon and text views are passed along, so every step updates the
                        // same two views.
                        animateApp(icon, progressText, position + 1);
                    }
                }, endTimeDelay);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    /**
     * Shows the finishing overlay and plays its animation once; when it ends and the activity is
     * still running, showResult lays out the panel for the given message.
     */
    private void playOverAnimation(final String message) {
        backButton.setImageResource(R.drawable.ic_back);
        titleText.setTextColor(getResources().getColor(R.color.title_bar_text_color_dark));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(ColorUtils.toStatusBarColor(getResources().getColor(R.color.junk_clean_top_color)));
        final View view = findViewById(R.id.battery_saver_over_animation);
        view.setVisibility(View.VISIBLE);
        final LottieAnimationView overAnimationView = (LottieAnimationView) view.findViewById(R.id.lottie_animation_clean_over);
        overAnimationView.playAnimation();
        overAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isFinishing()) {
                    return;
                }
                showResult(overAnimationView, view, message);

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
     * Empty message: the panel shows the saved count and its description. Non-empty message: it
     * shows the success text, and a 72 dp height is subtracted instead of 48 dp. The panel rises
     * by half of what remains of the screen height; for example, a 1920 px screen with 48 dp equal
     * to 144 px moves it up by 888 px.
     */
    private void showResult(final LottieAnimationView overAnimationView, final View view, final String message) {
        TextView appAccelerated = (TextView) view.findViewById(R.id.deep_clean_over_text_num);
        appAccelerated.setTypeface(Typeface.createFromAsset(getAssets(), "FjallaOne-Regular.ttf"));
        // The count comes from AppPrefs, so a return within five minutes shows the number saved by
        // the earlier run.
        appAccelerated.setText("" + AppPrefs.getInstance(this).getSavedAppCount());
        TextView successView = (TextView) view.findViewById(R.id.deep_clean_over_successfully);
        TextView accelerationText = (TextView) view.findViewById(R.id.junk_clean_over_text_desc);
        final LinearLayout contentLayout = (LinearLayout) view.findViewById(R.id.junk_clean_over_result_layout);
        contentLayout.setVisibility(View.VISIBLE);
        final RelativeLayout adContainer = (RelativeLayout) view.findViewById(R.id.in_junk_clean_over_ad);
        final ImageView doneMark = (ImageView) view.findViewById(R.id.clean_over_animation_bottom);
        int translateHeight = DisplayUtils.getScreenHeight();
        int time = 1000;
        if (!TextUtils.isEmpty(message)) {
            appAccelerated.setVisibility(View.GONE);
            accelerationText.setVisibility(View.GONE);
            successView.setVisibility(View.VISIBLE);
            translateHeight = (translateHeight - DisplayUtils.dpToPx(this, 72)) / 2;
        } else {
            appAccelerated.setVisibility(View.VISIBLE);
            accelerationText.setVisibility(View.VISIBLE);
            successView.setVisibility(View.GONE);
            translateHeight = (translateHeight - DisplayUtils.dpToPx(this, 48)) / 2;
        }
        // The panel slide, the overlay's upward move, and its fade all run for time + 500 = 1500
        // ms at the same time.
        ObjectAnimator yTranslation = ObjectAnimator.ofFloat(contentLayout, "translationY", -translateHeight);
        yTranslation.setDuration(time + 500);
        yTranslation.start();
        // The overlay moves up by half the screen height while fading from opaque to transparent.
        ObjectAnimator animation = ObjectAnimator.ofFloat(overAnimationView, "translationY", -DisplayUtils.getScreenHeight() / 2);
        animation.setDuration(time + 500);
        animation.start();
        ObjectAnimator animator = ObjectAnimator.ofFloat(overAnimationView, "alpha", 1.0f, 0.0f);
        animator.setDuration(time + 500);
        animator.start();
        // The ad container is made visible and starts its slide-in animation while the panel is
        // still moving.
        adContainer.setVisibility(View.VISIBLE);
        showAd(adContainer);
        Animation bottomAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_native_ad_fade_in_from_bottom);
        adContainer.startAnimation(bottomAnimation);
        yTranslation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            // After the panel finishes moving, the done mark animates in and the overlay is
            // hidden.
            @Override
            public void onAnimationEnd(Animator animation) {
                doneMark.setVisibility(View.VISIBLE);
                Animation in = AnimationUtils.loadAnimation(BatterySaverActivity.this,
                        R.anim.anim_action_done_prompt_in);
                doneMark.startAnimation(in);
                overAnimationView.setVisibility(View.INVISIBLE);
                if (isFinishing()) {
                    return;
                }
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
     * Inflates a fresh ad container into the given layout and asks AdLoader to fill it, passing
     * index 0, the timeout from resources, and a callback with no overrides.
     */
    private void showAd(final RelativeLayout adContainer) {
        View adView = LayoutInflater.from(this).inflate(R.layout.native_ad_container, null, false);
        adContainer.addView(adView);
        AdLoader.getInstance(this).loadAd(this, 0, adView, false, getResources().getInteger(R.integer.timeout), new AdLoader.AdCallback() {});
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_btn:
                // Disabling the button first keeps a second click from starting the list animation
                // again while it runs.
                cleanButton.setEnabled(false);
                animateList();
                break;
            case R.id.ic_back:
                // Unlike the system back key, this path neither sets isBackPressed nor sends the
                // back broadcast.
                finish();
                break;
        }
    }

    @Override
    public void onSelectionChanged(int count) {
        // A count of zero disables the clean button, so nothing can be cleaned when no app is
        // checked.
        countText.setText(count + "");
        countText.invalidate();
        cleanButton.setEnabled(count != 0);
    }

    /**
     * Shows the running apps with checkboxes; each checkbox writes directly into the activity's
     * selectedApps and reports the new size to the listener.
     */
    private class AppListAdapter extends BaseAdapter {
        private List<AppInfo> apps = new ArrayList<>();
        /**
         * Set by loadApps before the list is shown; every checkbox change calls it.
         */
        ProcessListAdapter.SelectionListener listener;

        private void setApps(List<AppInfo> apps) {
            // Keeps the caller's list rather than a copy, so changes to runningApps show up
            // after notifyDataSetChanged.
            this.apps = apps;
        }

        public ProcessListAdapter.SelectionListener getListener() {
            return listener;
        }

        public void setListener(ProcessListAdapter.SelectionListener listener) {
            this.listener = listener;
        }

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int i) {
            return apps.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        class ViewHolder {
            public ImageView icon;
            public TextView nameText;
            public TextView sizeText;
            public CheckBox checkBox;
            public View background;
            public ImageView newBadge;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (convertView == null) {
                // Rows are inflated without a parent, and the ViewHolder stored as the tag lets
                // recycled rows skip the findViewById lookups.
                convertView = inflater.inflate(R.layout.battery_saver_list_item, null);
                holder = new ViewHolder();
                holder.newBadge = (ImageView) convertView.findViewById(R.id.new_badge_view);
                holder.icon = (ImageView) convertView.findViewById(R.id.is_own_default_home_apps);
                holder.nameText = (TextView) convertView.findViewById(R.id.junk_commom_item_name);
                holder.sizeText = (TextView) convertView.findViewById(R.id.junk_commom_item_desc);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.junk_apps_item_checkbox);
                holder.background = convertView.findViewById(R.id.backgroud_container);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final AppInfo info = apps.get(i);
            holder.icon.setImageDrawable(info.icon);
            holder.nameText.setText(info.appName);
            long size = info.memory;
            // A memory of -1 hides the size line, though the text is still set below.
            if (info.memory == -1L) {
                holder.sizeText.setVisibility(View.GONE);
            } else {
                holder.sizeText.setVisibility(View.VISIBLE);
            }
            // memory is in kilobytes; e.g. 2048 KB becomes 2097152 bytes before formatting.
            String sizeStr = SizeFormatter.format(size * 1024L);
            holder.sizeText.setText(sizeStr);
            // The new listener is attached before setChecked, so when a recycled row's checkbox
            // changes state it updates this row's app and not the previously bound one. Because
            // the checked state mirrors map membership, that put or remove leaves the map
            // unchanged.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (DebugConfig.DEBUG) {
                        Log.d(TAG, "onCheckedChanged isChecked:" + isChecked);
                    }
                    if (isChecked) {
                        selectedApps.put(info.packageName, info);
                    } else {
                        selectedApps.remove(info.packageName);
                    }
                    // Called on every change, so the top count and button state follow each tick
                    // or untick.
                    listener.onSelectionChanged(selectedApps.size());
                }
            });
            holder.checkBox.setChecked(selectedApps.containsKey(info.packageName));
            // Rows for apps that were not preselected after the scan show the badge, and the
            // others hide it.
            if (!initialSelection.containsKey(info.packageName)) {
                holder.newBadge.setVisibility(View.VISIBLE);
            } else {
                holder.newBadge.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ad loader after the activity is destroyed, once showResult may have loaded
        // an ad.
        AdLoader.getInstance(BatterySaverActivity.this).destroy();
    }
}
