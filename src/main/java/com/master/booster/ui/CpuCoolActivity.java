/*
 * Runs the cooling screen, which moves through four stages: scan animation, a list of running
 * apps, the cooling animation, and a final result card. onCreate either waits for usage-access
 * permission via onActivityResult or calls initViews. initViews calls setupScanState, which skips
 * straight to showFinalState if a cool was recorded in the last five minutes, or else starts the
 * scan animation and loadProcessList. The run button kills the selected packages and animates the
 * list out, which leads to showCoolResult. That method stores a lowered temperature that
 * showFinalState and then showResultPanel display. processList, selectedPackages and initialTemp
 * are shared between these stages.
 */
package com.master.booster.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.master.booster.R;
import com.master.booster.adapter.ProcessListAdapter;
import com.master.booster.model.AppInfo;
import com.master.booster.config.DebugConfig;
import com.master.booster.data.AppPrefs;
import com.master.booster.data.ad.AdLoader;
import com.master.booster.notification.NotificationHelper;
import com.master.booster.task.TaskExecutor;
import com.master.booster.util.AppUtils;
import com.master.booster.util.BoostStats;
import com.master.booster.util.ColorUtils;
import com.master.booster.util.DeviceInfo;
import com.master.booster.util.DisplayUtils;
import com.master.booster.util.TemperatureUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

/**
 * 降温页面
 */

public class CpuCoolActivity extends BaseActivity implements View.OnClickListener, ProcessListAdapter.SelectionListener {
    private Button actionButton;
    private TextView statusText;

    /**
     * Tag for the debug-only log lines in loadProcessList.
     */
    private String logTag = CpuCoolActivity.class.getSimpleName();

    /**
     * Set to this activity in onCreate; killSelectedProcesses gets ActivityManager from it.
     */
    private Context appContext;

    private ListView appListView;
    private ProcessListAdapter appAdapter;

    /**
     * Filled on a background thread in loadProcessList, then read on the UI thread after
     * TaskExecutor.post. It is emptied again when the list slides out.
     */
    private List<AppInfo> processList = new ArrayList<>();

    private TextView tempText;
    private TextView bigTempText;
    private TextView subtitleText;
    private LottieAnimationView scanLottie;
    /**
     * Package names chosen for killing. This stays null until loadProcessList builds it. The run
     * button only gets its click listener after that, so killSelectedProcesses never sees it
     * unset.
     */
    private HashSet selectedPackages;

    private RelativeLayout scanLayout;
    private RelativeLayout loadingLayout;
    private RelativeLayout resultLayout;
    /**
     * Temperature read when the scan starts; showCoolResult subtracts a random amount from it.
     */
    private double initialTemp;
    /**
     * Overwritten in showCoolResult before it is read.
     */
    private float finalTemp = 12f;


    private RelativeLayout doneLayout;
    private LottieAnimationView coolLottie;

    private ImageView statusIcon;


    /**
     * Truncates toward zero to one decimal: 36.87f becomes 368.7, then int 368, then 36.8f. For
     * negative input, -1.25f becomes -1.2f.
     */
    private float truncateToTenth(float f) {
        float result = (int) (f * 10);
        return result / 10;
    }

    /**
     * Adds a freshly inflated ad holder to the given layout and asks AdLoader to fill it, waiting
     * at most the max_delay_time resource value. The callback overrides nothing.
     */
    private void showAd(final RelativeLayout layoutAdContainer) {
        final View adView = LayoutInflater.from(this).inflate(R.layout.ad_medium_common_container_layout, null, false);
        layoutAdContainer.addView(adView);
        AdLoader.getInstance(this).loadAd(this, 0, adView, false, getResources().getInteger(R.integer.max_delay_time), new AdLoader.AdCallback() {
        });

    }

    //增加一个动态温度下降的动画
    private void animateTemperature(final TextView textView, float targetTemperature, float initialTemperature) {
        // Runs over 5.3 s from the starting reading down to the target. Each frame shows the value
        // cut to one decimal, followed by a space and the current unit.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(initialTemperature, targetTemperature);
        valueAnimator.setDuration(5300); // 动画持续时间，5.3秒
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float temperature = truncateToTenth(truncateToTenth((float) animation.getAnimatedValue()));
                textView.setText(temperature + " " + TemperatureUtils.getTemperatureUnit(getApplicationContext()));
            }
        });
        valueAnimator.start();
    }


    /**
     * Final card for both the recent-cool case and the after-cooling case. The temperature shown
     * is the one showCoolResult cached in AppPrefs, not a fresh reading. With an empty message,
     * the card shows that temperature and its subtitle. With a non-empty message, such as the
     * no-apps text, it shows only that message.
     */
    private void showResultPanel(final LottieAnimationView lottie, final View container, String message) {
        TextView bigTempTextView = (TextView) container.findViewById(R.id.text_temp);
        bigTempTextView.setTypeface(Typeface.createFromAsset(getAssets(), "FjallaOne-Regular.ttf"));
        TextView bigTextView = (TextView) container.findViewById(R.id.text_big);
        TextView subtitleCoolText = (TextView) container.findViewById(R.id.text_subtitle_cool);

        final String temperatureUnit = TemperatureUtils.getTemperatureUnit(this);
        String finalTemperatureValue = TemperatureUtils.formatTemperature(this, AppPrefs.getInstance(this).getLastTemperature());

        // For Arabic and Persian locales the unit is placed before the number, for example unit
        // then "37.2" instead of "37.2" then unit.
        String language = Locale.getDefault().getLanguage().toLowerCase();
        String text = finalTemperatureValue + temperatureUnit;

        if (language.equals("ar") || language.equals("fa")) {
            text = temperatureUnit + finalTemperatureValue;
        }
        bigTempTextView.setText(text);


        final RelativeLayout cardese1 = (RelativeLayout) container.findViewById(R.id.cardese1);
        cardese1.setVisibility(View.VISIBLE);
        final RelativeLayout bannerContainer = (RelativeLayout) container.findViewById(R.id.banner_container);
        final ImageView resultIcon = (ImageView) container.findViewById(R.id.result_icon);

        int screenWidth = DisplayUtils.getScreenWidth();
        // The card rises by half of the screen width minus 56 dp. For example, at 1080 px wide and
        // density 3, 56 dp is 168 px, so the rise is (1080 − 168) / 2 = 456 px. The message layout
        // uses 72 dp instead.
        int cardese1MoveDistance = (screenWidth - DisplayUtils.dpToPx(this, 56)) / 2;

        // 如果传入的 message 不为空，则将 bigTempTextView 和 subtitleCoolText 隐藏，显示 bigTextView
        if (!TextUtils.isEmpty(message)) {
            bigTempTextView.setVisibility(View.GONE);
            subtitleCoolText.setVisibility(View.GONE);
            bigTextView.setVisibility(View.VISIBLE);
            bigTextView.setText(message);
            cardese1MoveDistance = (screenWidth - DisplayUtils.dpToPx(this, 72)) / 2;

        } else {
            bigTempTextView.setVisibility(View.VISIBLE);
            subtitleCoolText.setVisibility(View.VISIBLE);
            bigTextView.setVisibility(View.GONE);
        }

        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(cardese1, "translationY", -cardese1MoveDistance);
        translationAnimator.setDuration(1500);
        translationAnimator.start();

        // The Lottie view rises by half the screen width and fades out over the same 1.5 s as the
        // card.
        ObjectAnimator lottieRiseAnimator = ObjectAnimator.ofFloat(lottie, "translationY", -(float) (DisplayUtils.getScreenWidth() / 2));
        lottieRiseAnimator.setDuration(1500);
        lottieRiseAnimator.start();

        ObjectAnimator lottieFadeAnimator = ObjectAnimator.ofFloat(lottie, "alpha", 1.0f, 0f);
        lottieFadeAnimator.setDuration(1500);
        lottieFadeAnimator.start();

        bannerContainer.setVisibility(View.VISIBLE);
        showAd(bannerContainer);
        bannerContainer.startAnimation(AnimationUtils.loadAnimation(this, R.anim.banner_animation_show));

        // The listener is added after start(); this still works because the end callback only
        // fires 1.5 s later.
        translationAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isFinishing()) {
                    return;
                }
                // Once the card has risen, the result icon replaces the faded Lottie view.
                resultIcon.setVisibility(View.VISIBLE);
                Animation translationAnimation = AnimationUtils.loadAnimation(CpuCoolActivity.this, R.anim.result_icon_animation_show);
                resultIcon.startAnimation(translationAnimation);
                lottie.setVisibility(View.INVISIBLE);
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
     * Switches the status bar and back icon to the light style, shows the already-cool container
     * and plays its animation. Half a second after that animation ends, it hands over to
     * showResultPanel with the same message. An empty message means "show the temperature".
     */
    private void showFinalState(final String message) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ColorUtils.darken(getResources().getColor(R.color.common_bg)));
        }
        statusText.setTextColor(getResources().getColor(R.color.colorWhite));
        statusIcon.setImageResource(R.mipmap.ic_white_back);

        final View container = findViewById(R.id.container_already_cool);
        container.setVisibility(View.VISIBLE);
        final LottieAnimationView finalLottie = (LottieAnimationView) container.findViewById(R.id.final_coolest);
        finalLottie.playAnimation();

        finalLottie.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // 使用TaskExecutor延迟执行某个任务，延迟时间为500ms
                TaskExecutor.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The delayed task can run after the user has left, so it stops if the
                        // activity is finishing.
                        if (isFinishing()) {
                            return;
                        }
                        showResultPanel(finalLottie, container, message);
                    }
                }, 500);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }


    private void initViews() {
        // Stays disabled until loadProcessList has a non-empty list; onSelectionChanged then
        // drives its state.
        actionButton = (Button) findViewById(R.id.run_cool);
        actionButton.setEnabled(false);

        loadingLayout = (RelativeLayout) findViewById(R.id.layout_loading);

        statusText = (TextView) findViewById(R.id.text_status);
        statusText.setText(getResources().getString(R.string.say_high_temperature));

        statusIcon = (ImageView) findViewById(R.id.status_icon);
        statusIcon.setOnClickListener(this);
        setupScanState();
        initHooks();

        // When the screen was opened with "from" set to "notification", the reminder notification
        // is removed so it doesn't linger.
        String from = getIntent().getStringExtra("from");
        if (from != null && from.equals("notification")) {
            cancelNotification();
        }
    }

    private void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NotificationHelper.reminderNotificationId);
    }

    private void loadProcessList() {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // This runs on a TaskExecutor worker, so the app query stays off the UI thread.
                processList.addAll(AppUtils.getInstance(getApplicationContext()).getRunningApps(getApplicationContext()));

                final Set<String> whitelist = AppPrefs.getInstance().getWhiteList();
                // Only packages outside the whitelist end up selected. A package with several
                // processes counts once because the set holds names, so two entries for one
                // package give a count of 1.
                selectedPackages = new HashSet<>();
                for (AppInfo item : processList) {
                    if (whitelist.contains(item.packageName)) {
                        selectedPackages.remove(item.packageName);
                    } else {
                        selectedPackages.add(item.packageName);
                    }
                }

                for (AppInfo item : processList) {
                    if (DebugConfig.DEBUG) {
                        Log.i(logTag, "pkg: " + item.packageName + "  pid:" + item.pid);
                    }
                }

                TaskExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        // With no running apps there is nothing to kill, so the list stage is
                        // skipped and the final card shows the no-need-to-cool message.
                        if (processList == null || processList.size() == 0) {
                            statusText.setTextColor(getResources().getColor(R.color.colorWhite));
                            statusIcon.setImageResource(R.mipmap.ic_white_back);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                getWindow().setStatusBarColor(ColorUtils.darken(getResources().getColor(R.color.common_bg)));
                            }
                            showFinalState(getResources().getString(R.string.say_no_need_cool));
                            return;
                        }

                        actionButton.setEnabled(true);
                        loadingLayout.setVisibility(View.GONE);
                        // The adapter gets the same list and set objects, so later changes to them
                        // show up after notifyDataSetChanged.
                        appAdapter.setItems(processList);
                        appAdapter.setSelected(selectedPackages);
                        appAdapter.getSummary().setCount(selectedPackages.size());
                        appAdapter.notifyDataSetChanged();
                        // The click listener is attached only here, after selectedPackages exists.
                        actionButton.setOnClickListener(CpuCoolActivity.this);
                    }
                });
            }
        });
    }

    private void setupScanState() {
        tempText = (TextView) findViewById(R.id.text_temp);
        bigTempText = (TextView) findViewById(R.id.bigTempText);
        bigTempText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/DINPro-Medium.otf"));

        subtitleText = (TextView) findViewById(R.id.text_subtitle);
        subtitleText.setTypeface(Typeface.createFromAsset(getAssets(), "FjallaOne-Regular.ttf"));
        tempText.setTypeface(Typeface.createFromAsset(getAssets(), "FjallaOne-Regular.ttf"));

        // tempText must hold a plain number, because animateTemperatureDown and showCoolResult
        // parse it with Float.valueOf.
        String currentTemp = TemperatureUtils.formatTemperature(this, DeviceInfo.get().getTemperature());
        tempText.setText(currentTemp);
        subtitleText.setText(getResources().getString(R.string.being_cooled));

        scanLottie = (LottieAnimationView) findViewById(R.id.progress);
        scanLayout = (RelativeLayout) findViewById(R.id.container_scan);
        resultLayout = (RelativeLayout) findViewById(R.id.container_result);
        appListView = (ListView) findViewById(R.id.app_list);
        // appAdapter must already exist, so onCreate creates it before initViews runs.
        appListView.setAdapter(appAdapter);

        // 判断是否刚刚执行过降温，如果5分钟内点击多次降温。提示已经降温
        if (System.currentTimeMillis() - AppPrefs.getInstance().getLastCoolTime() < 5 * 60 * 1000) {
            View container = findViewById(R.id.container_already_cool);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(ColorUtils.darken(getResources().getColor(R.color.colorDefaultBG)));
            }
            scanLayout.setVisibility(View.GONE);
            container.setVisibility(View.VISIBLE);
            showFinalState("");
        } else {
            loadProcessList();
            statusText.setTextColor(getResources().getColor(R.color.common_bg));
            statusIcon.setImageResource(R.mipmap.ic_cpu_cool_back);
            scanLayout.setVisibility(View.VISIBLE);
            initialTemp = DeviceInfo.get().getTemperature();
            resultLayout.setVisibility(View.GONE);

            // The width is converted to dp, so 360 dp and narrower screens use the 0.8 scale
            // whatever their pixel density.
            int screenWidth = DisplayUtils.pxToDp(this, DisplayUtils.getScreenWidth(this));
            if (screenWidth <= 360) {
                //下面这一句很重要，一定要让它编程0.8f
                scanLottie.setScale(0.8f);
            }
            scanLottie.playAnimation();

            // 动态降温
            animateTemperatureDown();

            // 重复次数
            scanLottie.loop(false);
            // 调速
            scanLottie.setSpeed(0.8f);
            scanLottie.setRepeatMode(ValueAnimator.RESTART);

            // The scan animation plays once, and when it ends the list stage is revealed. The
            // list's contents may still be arriving from loadProcessList.
            scanLottie.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (isFinishing()) {
                        return;
                    }
                    scanLottie.cancelAnimation();
                    scanLayout.setVisibility(View.GONE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        getWindow().setStatusBarColor(ColorUtils.darken(getResources().getColor(R.color.colorDefaultBG)));
                    }
                    statusText.setTextColor(getResources().getColor(R.color.colorWhite));
                    statusIcon.setImageResource(R.mipmap.ic_white_back);
                    resultLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }
    }

    private void initHooks() {

    }

    /**
     * Loads the slide-out layout animation onto the list. The list is cleared as the animation
     * starts, and the cooling stage is shown once it ends.
     */
    private void animateListOut() {
        LayoutAnimationController layoutAnimationController = AnimationUtils.loadLayoutAnimation(this,
                R.anim.list_item_slide_out);
        appListView.setLayoutAnimation(layoutAnimationController);
        appListView.setLayoutAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                processList.clear();
                appAdapter.notifyDataSetChanged();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isFinishing()) {
                    return;
                }
                showCoolResult();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // 开始播放动画
        appListView.startLayoutAnimation();
    }

    /**
     * Cooling stage. It plays the cool animation and computes and caches the new temperature. When
     * the animation finishes without being cancelled, it records the cool and moves to the final
     * card.
     */
    private void showCoolResult() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorDefaultBG));
        }
        doneLayout = (RelativeLayout) findViewById(R.id.container_done);
        doneLayout.setVisibility(View.VISIBLE);

        coolLottie = (LottieAnimationView) findViewById(R.id.cool);

        int screenWidth = DisplayUtils.pxToDp(this, DisplayUtils.getScreenWidth(this));
        if (screenWidth <= 360) {
            //下面这一句很重要，一定要让它编程0.8f
            coolLottie.setScale(0.8f);
        }

        coolLottie.setVisibility(View.VISIBLE);
        coolLottie.playAnimation();
        // The drop is nextInt(3) + 4 + nextFloat(), which lies between 4.0 and just under 7.0. For
        // example, 42.5 with picks 1 and 0.3 gives 42.5 − 5.3 = 37.2. The result is then floored
        // at 30, so a start of 33 ends at 30.
        finalTemp = Float.parseFloat(String.valueOf(initialTemp)) - (new Random().nextInt(3) + 4 + new Random().nextFloat());
        finalTemp = Math.max(finalTemp, 30f);

        // 缓存本次降温的后温度
        AppPrefs.getInstance(this).setLastTemperature(finalTemp);
        String curTemperature = TemperatureUtils.formatTemperature(this, finalTemp);

        final TextView textView = findViewById(R.id.tv_dynamic_temperature);
        textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/DINPro-Medium.otf"));
        // The display counts down from the number shown during the scan to the formatted new
        // value. Both strings must parse as floats.
        animateTemperature(textView, Float.valueOf(curTemperature), Float.valueOf(String.valueOf(tempText.getText())));


        coolLottie.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            // onBackPressed cancels coolLottie, and an Animator calls onAnimationEnd right after
            // onAnimationCancel. This flag keeps that end call from recording a cool or opening
            // the final card.
            boolean isCancel = false;

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isCancel) {
                    return;
                }
                if (isFinishing()) {
                    return;
                }

                FrameLayout bannerContainer = (FrameLayout) findViewById(R.id.banner_container);

                // Storing this time is what makes setupScanState take the five-minute shortcut on
                // the next visit.
                AppPrefs.getInstance().setLastCoolTime(System.currentTimeMillis());
                // 降温清理 也需要添加
                AppPrefs.getInstance().setLastCleanTime(System.currentTimeMillis());

                // 统一添加10个
                BoostStats.get().addCleaned(10);
                // Increments the stored clean count by one per finished cool.
                int cleanerCount = AppPrefs.getInstance().getCleanCount() + 1;
                AppPrefs.getInstance(CpuCoolActivity.this).setCleanCount(cleanerCount);

                final Intent intent = new Intent("master.app.boostmaster.clean");
                sendBroadcast(intent);

                // Slides the banner up 200 dp while fading it out, both over 500 ms, as the final
                // card takes over.
                ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(bannerContainer, "translationY", -DisplayUtils.dpToPx(CpuCoolActivity.this, 200));
                ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(bannerContainer, "alpha", 1.0f, 0.0f);

                translationAnimator.setDuration(500);
                alphaAnimator.setDuration(500);

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.play(translationAnimator).with(alphaAnimator);

                animatorSet.start();

                showFinalState("");
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                isCancel = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }


    private void animateTemperatureDown() {
        float initialTemperature = 0f; // 初始温度
        // Counts up from 0 to the reading shown in tempText over 5.3 s while the scan plays, with
        // each frame cut to one decimal.
        float targetTemperature = Float.valueOf(String.valueOf(tempText.getText())); // 降到的目标温度
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(initialTemperature, targetTemperature);
        valueAnimator.setDuration(5300); // 动画持续时间，5.3秒
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float) animation.getAnimatedValue();
                float temperature = truncateToTenth(animatedValue);
                bigTempText.setText(temperature + " " + TemperatureUtils.getTemperatureUnit(getApplicationContext()));
            }
        });
        valueAnimator.start();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.run_cool:
                // The kill uses the selection as it stands at the moment of the click.
                killSelectedProcesses();

                // 缓存本次的 温度状态等级
                AppPrefs.getInstance().setTemperatureLevel(DeviceInfo.get().getTemperatureLevel());

                animateListOut();
                // Disabled so that a second tap can't start another kill and list animation.
                actionButton.setEnabled(false);
                break;
            case R.id.status_icon:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onSelectionChanged(int count) {
        // Enabled only while at least one app is selected; a count of 0 disables it.
        actionButton.setEnabled(count != 0);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
    }

    /**
     * Every adapter item is visited. Item i's row, if attached, is the ListView child at i less
     * the first visible position.
     */
    public void killSelectedProcesses() {
        // Row animations are staggered by 100 ms for each selected item: the first at 0 ms, the
        // second at 100 ms, the third at 200 ms. Off-screen selected rows still advance the
        // counter.
        int delay = 0;
        for (int i = 0; i < appAdapter.getCount(); i++) {
            AppInfo appInfo = (AppInfo) appAdapter.getItem(i);
            if (selectedPackages.contains(appInfo.packageName)) {
                ActivityManager activityManager = (ActivityManager) appContext.getSystemService(ACTIVITY_SERVICE);
                activityManager.killBackgroundProcesses(appInfo.packageName);
                // killProcess is given the pid recorded in the AppInfo item.
                android.os.Process.killProcess(appInfo.pid);
                View view = appListView.getChildAt(i - appListView.getFirstVisiblePosition());
                AnimationSet set = new AnimationSet(this, null);
                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                // Each row slides left by a full screen width while fading out over 150 ms.
                // setFillAfter keeps it hidden until the list is cleared.
                Animation translateAnimation = new TranslateAnimation(0.0f, DisplayUtils.getScreenWidth(this) * -1, 0.0f, 0.0f);
                set.addAnimation(alphaAnimation);
                set.addAnimation(translateAnimation);
                set.setFillAfter(true);
                set.setDuration(150);
                set.setStartOffset(delay * 100);
                if (view != null) {
                    view.startAnimation(set);
                }
                delay++;
            }
        }

    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        if (AppUtils.getInstance(this).hasUsageAccess(this)) {
            initViews();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Cancelling here makes the cool animation's listener skip recording, so leaving mid-cool
        // does not count as a cool.
        if (coolLottie != null && coolLottie.isAnimating()) {
            coolLottie.cancelAnimation();
            coolLottie.pauseAnimation();
        }
        super.onBackPressed();

        Intent intent = new Intent();
        // The broadcast action is the package name with "BACK_ACTION" appended.
        intent.setAction(getPackageName() + "BACK_ACTION");
        sendBroadcast(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AppUtils is initialised before any of its getInstance calls below.
        AppUtils.init(this);
        setContentView(R.layout.activity_cpu_cooler);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ColorUtils.darken(getResources().getColor(R.color.colorDefault)));
        }
        appContext = this;
        appAdapter = new ProcessListAdapter(this, getPackageManager());
        appAdapter.setSelectionListener(this);

        // Without usage access, the system settings screen is opened. 300 ms later the guide
        // overlay is started with permission 3 so it shows the usage-access tip. initViews then
        // waits for onActivityResult.
        if (!AppUtils.getInstance(this).hasUsageAccess(this)) {
            startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), 100);
            TaskExecutor.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(CpuCoolActivity.this, GuideDialogActivity.class);
                    intent.putExtra("permission", 3);
                    startActivity(intent);
                }
            }, 300);
        } else {
            initViews();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases whatever AdLoader holds, including the ad loaded by showAd.
        AdLoader.getInstance(this).destroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
    }
}
