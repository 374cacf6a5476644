/*
 * Runs a junk scan followed by a clean, all on one screen. Once storage access is granted, it
 * builds four fixed groups, starts a scan through the shared ScanManager, and sends the scan
 * callbacks into an expandable selection list and animated size counters. If the last clean was
 * less than five minutes ago, it skips scanning and shows the result panel instead. When the scan
 * ends, each group loads from a result snapshot, empty groups are dropped and the adapter is
 * rebuilt. Pressing clean hands the selected items to the TrashProcessor, runs a count-up
 * animation, records totals and then reveals the result panel with a banner.
 */
package com.master.booster.ui;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.master.booster.R;
import com.master.booster.adapter.SelectionState;
import com.master.booster.cleaning.core.CleanListener;
import com.master.booster.cleaning.core.ScanListener;
import com.master.booster.cleaning.core.ScanManager;
import com.master.booster.cleaning.core.TrashProcessor;
import com.master.booster.cleaning.model.ScanCategory;
import com.master.booster.cleaning.data.ScanResult;
import com.master.booster.cleaning.groups.ApkGroup;
import com.master.booster.cleaning.groups.AppCacheGroup;
import com.master.booster.cleaning.groups.AppEntry;
import com.master.booster.cleaning.groups.AppGroupItem;
import com.master.booster.cleaning.groups.AppMemoryGroup;
import com.master.booster.cleaning.groups.AppTrashGroup;
import com.master.booster.config.DebugConfig;
import com.master.booster.data.AppPrefs;
import com.master.booster.data.ad.AdLoader;
import com.master.booster.model.ScanItem;
import com.master.booster.model.ScanProgress;
import com.master.booster.notification.NotificationHelper;
import com.master.booster.task.TaskExecutor;
import com.master.booster.util.AppUtils;
import com.master.booster.util.ColorUtils;
import com.master.booster.util.DisplayUtils;
import com.master.booster.util.MemoryUtils;
import com.master.booster.util.SizeFormatter;
import com.master.booster.view.WaveAnimator;
import com.master.booster.view.WaveView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the listener for the adapter's selection changes, view clicks, scan progress and clean
 * progress. Most callbacks change views only through TaskExecutor posts.
 */
public class CleanActivity extends BaseActivity implements SelectionState.OnChangeListener, View.OnClickListener, ScanListener,
        CleanListener {

    private static final String TAG = CleanActivity.class.getSimpleName();
    /**
     * Unit suffix split off the selected size in startCleaning and added to each count-up frame.
     */
    private String sizeUnit;
    /**
     * Fixed order from initData: memory, trash, cache, apk. onTrashItemSize relies on this order
     * when it writes scanItems by index.
     */
    private List<AppGroupItem> groups = new ArrayList<>();
    /**
     * Replaced on each size report, at scan finish and at list setup. Posted runnables read this
     * field when they run, so they act on whichever adapter is current at that moment.
     */
    private SelectionState adapter;
    private ExpandableListView expandableList;
    /**
     * One ScanItem per group, indexed by the group's position in initData.
     */
    private ArrayList<ScanItem> scanItems;
    private HashMap<Integer, Boolean> groupStates;
    /**
     * The clean count-up runs for this value plus 800 ms, so 3800 ms in total.
     */
    private int cleanDuration = 3000;
    /**
     * finishCleaning goes past its first post only when its argument equals this field.
     */
    private boolean scanFinished = false;
    private long lastScanSize = 0;
    /**
     * Newest scan progress. updateTrashProgress replays it when a count-up ends.
     */
    private ScanProgress lastProgress = new ScanProgress("", 0, 0);
    /**
     * Newest size from onScanProgress. When a count-up ends, it is compared with lastTrashSize to
     * decide whether to animate again.
     */
    private long scanSize = 0;
    /**
     * Size last written to trash_size_text. Zero means nothing has been shown yet, which forces a
     * count-up that starts at 0.
     */
    private long lastTrashSize = 0;
    /**
     * True while a trash-size count-up runs. onScanProgress starts no new one while it is set.
     */
    private boolean animating = false;
    /**
     * Count-up started by startCleaning. onBackPressed cancels it, and cancelling skips the
     * post-clean bookkeeping.
     */
    private ValueAnimator cleanAnimator;
    private TextView cleaningSizeText;
    private RelativeLayout cleanLayout;
    private ImageView backButton;
    private TextView titleText;
    private LottieAnimationView cleanAnimation;
    private LottieAnimationView cleanAnimView;
    private LottieAnimationView scanAnimView;
    private RelativeLayout mainLayout;
    private RelativeLayout scanLayout;
    private RelativeLayout resultLayout;
    private ScanProgress currentProgress;
    private ArrayList<Long> groupSizes;
    /**
     * Selected size captured when clean is pressed. It is added to the stored lifetime total after
     * the count-up ends.
     */
    private long trashSize;
    /**
     * initData creates one row of 1000 flags per group. finishCleaning replaces each row with one
     * sized to that group's child count.
     */
    private boolean[][] selectedChildren;
    private LayoutInflater inflater;
    private ScanManager scanManager;
    private Button cleanButton;
    private TrashProcessor trashProcessor;
    private TextView totalSizeText;
    private static DecimalFormat numberFormat = new DecimalFormat("###");
    private AppPrefs cacheStore;
    /**
     * Running sum of the four small-file categories that share scanItems slot 2.
     */
    private long cumulativeSize;
    private int listOffset;

    /**
     * Truncates toward zero to one decimal instead of rounding. For example, 12.37 becomes 123
     * after scaling, which gives 12.3.
     */
    private float roundToOneDecimal(float value) {
        return ((int) (value * 10)) / 10f;
    }

    /**
     * Classifies a size by the suffix SizeFormatter gives it, checking GB, then MB, then KB. Any
     * other suffix counts as "B".
     */
    private String unitOf(long size) {
        String sizeLabel = SizeFormatter.format(size);
        String unit = !sizeLabel.endsWith("GB") ? (!sizeLabel.endsWith("MB") ? (!sizeLabel.endsWith("KB") ? "B" : "KB") : "MB") : "GB";
        return unit;
    }

    /**
     * Only a one-character text changes, for example "7" becomes "7.0". That character must be a
     * digit, otherwise Integer.parseInt throws NumberFormatException.
     */
    private String padDecimal(String text) {
        String result = text.length() == 1 ? Integer.parseInt(text) + ".0" : text;
        return result;
    }

    /**
     * Requires cacheStore to be assigned and initData to have run, since it reads scanManager,
     * groups, scanItems, groupStates, groupSizes and selectedChildren.
     */
    private void initViews() {

        inflater = LayoutInflater.from(getApplicationContext());
        long lastTime = cacheStore.getLastCleanTime();
        long currentTime = System.currentTimeMillis();

        mainLayout = findViewById(R.id.main_layout);
        scanLayout = findViewById(R.id.scan_layout);
        cleanAnimation = findViewById(R.id.clean_animation);
        cleanLayout = findViewById(R.id.clean_layout);

        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(this);


        titleText = findViewById(R.id.title_text);
        titleText.setText(getResources().getString(R.string.clean_title));
        titleText.setTextColor(getResources().getColor(R.color.mainColor));
        backButton.setImageResource(R.drawable.ic_black_back);

        // The window is 5 × 60 × 1000 = 300000 ms. A clean 2 minutes ago gives 120000 < 300000, so
        // the result panel opens and no scan starts.
        long recentCleanWindow = 5 * 60 * 1000;
        if (currentTime - lastTime < recentCleanWindow) {

            // In this branch the scan is not started, and expandableList, adapter, trashProcessor
            // and totalSizeText are not assigned.
            mainLayout.setVisibility(View.GONE);

            resultLayout = findViewById(R.id.result_layout);
            showResult(resultLayout);

        } else {

            // onScanProgress and onBackPressed both check whether cleanAnimation is animating: the
            // first to decide on size count-ups, the second to decide whether to show the cancel
            // dialog.
            cleanAnimation.playAnimation();

            // Starts the rotating circles, the wave and the background colour fade on the scan
            // screen.
            showScanResult();


            cleanAnimation.loop(true);
            cleanAnimation.setVisibility(View.INVISIBLE);
            cleanAnimation.setSpeed(0.8f);


            cleanAnimation.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {


                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            // refreshCleanButton and finishCleaning write the formatted selected size here.
            totalSizeText = mainLayout.findViewById(R.id.size_text);
            // The same asset font is loaded again in onClick, animateResultIn and
            // updateTrashProgress.
            Typeface tf = Typeface.createFromAsset(getAssets(), "FjallaOne-Regular.ttf");
            totalSizeText.setTypeface(tf);

            TextView trashSizeText = findViewById(R.id.trash_size_text);
            trashSizeText.setTypeface(tf);

            scanAnimView = findViewById(R.id.lottie_animation);
            final LottieAnimationView scanAnimView2 = findViewById(R.id.lottie_animation2);
            final LottieAnimationView cleaningTrashAnimView = findViewById(R.id.trash_clean_animation2);

            scanAnimView.playAnimation();

            scanAnimView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            scanAnimView2.playAnimation();

            cleaningTrashAnimView.playAnimation();


            // The list and the clean button live inside mainLayout, which stays hidden until
            // finishCleaning shows it.
            expandableList = mainLayout.findViewById(R.id.expandableList);
            cleanButton = mainLayout.findViewById(R.id.clean_button);

            // View.findViewById checks the view's own id first, so this lookup returns mainLayout
            // itself.
            mainLayout = mainLayout.findViewById(R.id.main_layout);
            // Stays disabled until refreshCleanButton sees a nonzero selected size or the finish
            // label.
            cleanButton.setEnabled(false);
            cleanButton.setTextColor(getResources().getColor(R.color.mainColor));
            cleanButton.setOnClickListener(this);
            // Stored but not read anywhere else in this class.
            listOffset = getResources().getDimensionPixelOffset(R.dimen.expand_list_offset);
            // Progress, size and finish callbacks come back to this activity as ScanListener. The
            // returned processor supplies the results and later performs the clean.
            trashProcessor = scanManager.startScan(CleanActivity.this, false, false);
            // This first adapter is built with false as its fifth argument, while the one
            // finishCleaning builds passes true.
            adapter = new SelectionState(this, groups, scanItems, groupStates, false, groupSizes, selectedChildren, cleanButton);

            adapter.setOnChangeListener(this);
            expandableList.setOverScrollMode(View.OVER_SCROLL_NEVER);
            expandableList.setAdapter(adapter);


            expandableList.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                     int totalItemCount) {


                }
            });
            // Collapses an open group, or expands a closed one without animation. Returning true
            // consumes the click, so the list's own toggle does not also run.
            expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(final ExpandableListView parent, final View v, final int groupPosition,
                                            final long id) {
                    if (parent.isGroupExpanded(groupPosition)) {
                        parent.collapseGroup(groupPosition);
                    } else {
                        parent.expandGroup(groupPosition, false);
                    }
                    return true;
                }
            });
        }
    }


    /**
     * Must run before initViews, which hands these collections to the adapter and starts the scan.
     */
    private void initData() {
        scanItems = new ArrayList<>();
        groupStates = new HashMap<Integer, Boolean>();
        scanManager = ScanManager.getInstance();
        groups.clear();
        groups.add(new AppMemoryGroup());
        groups.add(new AppTrashGroup());
        groups.add(new AppCacheGroup());
        groups.add(new ApkGroup());
        groupSizes = new ArrayList<Long>();

        // Column count 1000 is only the initial size. finishCleaning resizes each row once the
        // group contents are known.
        this.selectedChildren = new boolean[this.groups.size()][1000];
        for (int i = 0; i < groups.size(); i++) {
            ScanItem scanItem = new ScanItem();
            scanItems.add(scanItem);
            // Every group position starts with state true.
            groupStates.put(i, true);
        }
    }

    /**
     * Called from onScanFinish and from the cancel dialog's confirm button. The first post swaps
     * the scan screen for the list screen before the guard below runs.
     */
    private void finishCleaning(boolean scanFinished) {
        TaskExecutor.post(new Runnable() {
            @Override
            public void run() {
                scanLayout.setVisibility(View.GONE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The deep-blue status bar colour is set at the start and again at the end of
                    // this runnable.
                    getWindow().setStatusBarColor(ColorUtils.darken(getResources().getColor(R.color.deepBlue)));
                }
                titleText.setTextColor(getResources().getColor(R.color.junk_result_title));
                backButton.setImageResource(R.drawable.ic_back);
                mainLayout.setVisibility(View.VISIBLE);
                titleText.setText(getResources().getString(R.string.result_title));
                cleanAnimation.cancelAnimation();
                cleanAnimation.pauseAnimation();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(ColorUtils.darken(getResources().getColor(R.color.deepBlue)));
                }
            }
        });

        // Both callers pass scanFinished itself, so the argument is compared with the field it
        // came from.
        if (this.scanFinished != scanFinished) return;
        // Publishes the total found size through HomeFragment's static junkSize.
        HomeFragment.junkSize = trashProcessor.getResult().getTotalSize();
        ScanResult scanResult = trashProcessor.getResult();

        TaskExecutor.post(new Runnable() {
            @Override
            public void run() {
                totalSizeText.setText(SizeFormatter.format(adapter.getSelectedSize()));
                cleanButton.setText(getResources().getString(R.string.junks_clean) + "  " + SizeFormatter.format(adapter.getSelectedSize()));
            }
        });

        // Called before the loop, which loads every group from getSnapshot.
        scanResult.prepare();

        List<Integer> emptyGroups = new ArrayList<>();

        // Each group loads the snapshot under its own lock. The index of any group left without
        // items is recorded.
        for (int i = 0; i < this.groups.size(); i++) {
            AppGroupItem group = this.groups.get(i);
            synchronized (group) {
                group.load(scanResult.getSnapshot());
            }
            if (!group.hasItems()) {
                emptyGroups.add(i);
            }
        }
        if (!emptyGroups.isEmpty()) {
            List<AppGroupItem> nonEmptyGroups = new ArrayList<>(this.groups);
            // Removes from back to front so the remaining indices stay valid. With empty groups
            // {1, 3} out of four, index 3 goes first, then 1, which leaves groups 0 and 2.
            // intValue() selects remove by index, not remove by object.
            for (int i = emptyGroups.size() - 1; i >= 0; i--) {
                nonEmptyGroups.remove(emptyGroups.get(i).intValue());
            }

            if (DebugConfig.DEBUG) {
                Log.d(TAG, "group.size:" + nonEmptyGroups.size());
            }
            // When every group is empty, the list is hidden and the finish layout shown. The
            // button's finish label makes onClick close the screen, and refreshCleanButton keeps
            // the button enabled.
            if (nonEmptyGroups.size() == 0) {

                TaskExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        expandableList.setVisibility(View.GONE);

                        cleanButton.setText(getResources().getString(R.string.finish));

                        RelativeLayout listLayout = findViewById(R.id.junk_list_container);
                        listLayout.setVisibility(View.GONE);

                        RelativeLayout nothingFoundLayout = findViewById(R.id.finish_layout);
                        nothingFoundLayout.setVisibility(View.VISIBLE);
                    }
                });
            }
            // Only surviving groups go to the adapter. scanItems keeps its four entries in their
            // original order.
            adapter = new SelectionState(this, nonEmptyGroups, scanItems, groupStates, true, groupSizes, selectedChildren, cleanButton);
            adapter.setOnChangeListener(this);

            // Rows of selectedChildren follow positions in nonEmptyGroups. After removals, row i
            // matches the adapter's group i, not the group's place in initData.
            for (int i = 0; i < nonEmptyGroups.size(); i++) {
                // Each row is resized to the group's child count and filled from each AppEntry's
                // checked flag. The cast requires every child to be an AppEntry.
                selectedChildren[i] = new boolean[nonEmptyGroups.get(i).getChildren().size()];
                for (int j = 0; j < nonEmptyGroups.get(i).getChildren().size(); j++) {
                    selectedChildren[i][j] = ((AppEntry) nonEmptyGroups.get(i).getChildren().get(j)).isChecked();
                }
            }
        } else {
            // No group is empty, so all four stay, and row i of selectedChildren matches group i.
            adapter = new SelectionState(this, groups, scanItems, groupStates, true, groupSizes, selectedChildren, cleanButton);

            adapter.setOnChangeListener(this);
            for (int i = 0; i < groups.size(); i++) {
                selectedChildren[i] = new boolean[groups.get(i).getChildren().size()];
                for (int j = 0; j < groups.get(i).getChildren().size(); j++) {
                    selectedChildren[i][j] = ((AppEntry) groups.get(i).getChildren().get(j)).isChecked();
                }
            }
        }


        // The finished adapter is installed and the button refreshed on one posted task, after the
        // loading above.
        TaskExecutor.post(new Runnable() {
            @Override
            public void run() {
                expandableList.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                refreshCleanButton();
            }
        });

        // After 1.5 s, expands each group whose index is below the list's current item count.
        TaskExecutor.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    if (i < expandableList.getCount()) {
                        expandableList.expandGroup(i);
                    }
                }
            }
        }, 1500);

        TaskExecutor.post(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    /**
     * Plays the cleaning animation and counts from 0 up to the number part of the selected size.
     * Stats are recorded and the result panel is shown only if the count-up ends without being
     * cancelled.
     */
    private void startCleaning() {
        cleanAnimView = cleanLayout.findViewById(R.id.startClean_animation);
        cleanAnimView.playAnimation();
        cleanAnimView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });


        // A delay of 0 still defers the setup to a later message on TaskExecutor.
        TaskExecutor.postDelayed(new Runnable() {
            @Override
            public void run() {

                String sizeString = SizeFormatter.format(adapter.getSelectedSize());
                // Stored here so the result panel can show the size. It is stored again after the
                // count-up ends.
                cacheStore.setLastSizeText(sizeString);
                int numberEnd = 0;

                // Splits off the unit. "25.3MB" gives unit MB, numberEnd 4 and the value 25.3.
                // "512B" gives unit B, numberEnd 3 and the value 512.
                if (sizeString.endsWith("GB")) {
                    sizeUnit = "GB";
                    numberEnd = sizeString.length() - 2;
                } else if (sizeString.endsWith("MB")) {
                    sizeUnit = "MB";
                    numberEnd = sizeString.length() - 2;
                } else if (sizeString.endsWith("KB")) {
                    sizeUnit = "KB";
                    numberEnd = sizeString.length() - 2;
                } else {
                    sizeUnit = "B";
                    numberEnd = sizeString.length() - 1;
                }

                // Float.parseFloat throws NumberFormatException if the text before the unit is not
                // a plain number.
                float sizeNumber = Float.parseFloat(sizeString.substring(0, numberEnd));
                cleanAnimator = ValueAnimator.ofFloat(0, sizeNumber);

                cleanAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {

                        // Each frame shows one decimal in English format, for example "12.6 MB"
                        // partway to 25.3.
                        String text = String.format(Locale.ENGLISH, "%.1f", cleanAnimator.getAnimatedValue());
                        cleaningSizeText.setText(text + " " + sizeUnit);
                    }
                });

                cleanAnimator.addListener(new Animator.AnimatorListener() {

                    // ValueAnimator.cancel calls onAnimationCancel before onAnimationEnd, so this
                    // flag is set before the end callback's runnable checks it.
                    private boolean cancelled = false;

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The 400 ms delay comes before the bookkeeping and the switch to the
                        // result panel.
                        TaskExecutor.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (DebugConfig.DEBUG) {
                                    Log.d(TAG, "clean onAnimationEnd cleanAnimator.isRunning:" + cleanAnimator.isRunning());
                                }
                                if (cancelled) {
                                    return;
                                }
                                if (isFinishing()) {
                                    return;
                                }
                                // Two separate stored counters are each increased by one per
                                // completed clean.
                                int cleanCount = AppPrefs.getInstance().getCleanCount();
                                cleanCount += 1;
                                AppPrefs.getInstance().setCleanCount(cleanCount);

                                int cleanTimes = AppPrefs.getInstance().getCleanTimes();
                                cleanTimes += 1;
                                AppPrefs.getInstance().setCleanTimes(cleanTimes);

                                String sizeString = SizeFormatter.format(adapter.getSelectedSize());
                                cacheStore.setLastSizeText(sizeString);

                                // Adds the size captured when clean was pressed to the stored
                                // lifetime total.
                                long sum = cacheStore.getTotalCleaned() + trashSize;
                                cacheStore.setTotalCleaned(sum);
                                // Announces the finished clean with an app-wide broadcast.
                                Intent intent = new Intent("master.app.boostmaster.clean");
                                sendBroadcast(intent);

                                // Sets both stored times to now, so reopening the screen within
                                // five minutes shows the result panel instead of scanning.
                                long currentTime = System.currentTimeMillis();
                                cacheStore.setLastCleanTime(currentTime);
                                cacheStore.setLastScanTime(currentTime);

                                showResult(findViewById(R.id.result_layout));
                            }
                        }, 400);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        cancelled = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                        if (DebugConfig.DEBUG) {
                            Log.d(TAG, "clean onAnimationEnd onAnimationRepeat");
                        }
                    }
                });
                // 3000 + 800 = 3800 ms for the count-up.
                cleanAnimator.setDuration(cleanDuration + 800);
                cleanAnimator.start();
            }
        }, 0);
    }

    /**
     * Removes the reminder notification by its fixed id. onCreate calls this when the launch
     * intent's "from" extra is "notification".
     */
    private void cancelNotification() {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(NotificationHelper.reminderNotificationId);
    }

    /**
     * Data and views are set up here only when both storage permissions are granted. Otherwise
     * setup waits for onRequestPermissionsResult, and below API 23 nothing further runs in this
     * method.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.init(this);
        setContentView(R.layout.init_app);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ColorUtils.darken(getResources().getColor(R.color.colorPrimary)));
        }

        // Must be assigned before initViews, which reads the last clean time from it.
        this.cacheStore = AppPrefs.getInstance();
        if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Request code 100 is not checked in onRequestPermissionsResult. Below API 23,
                // neither this request nor setup happens.
                android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, 100);
            }
        } else {
            initData();
            initViews();

        }
        // This check runs whether or not the permissions were granted.
        String intentData = getIntent().getStringExtra("from");
        if (intentData != null && intentData.equals("notification")) {
            cancelNotification();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared ad loader when the activity is destroyed.
        AdLoader.getInstance(this).destroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish uses these custom exit transitions.
        overridePendingTransition(R.anim.pam_a, R.anim.pam_d);
    }

    @Override
    public void onBackPressed() {
        // Pausing and then cancelling the clean count-up sets its cancelled flag, so the stats and
        // result panel are skipped.
        if (cleanAnimator != null && cleanAnimator.isRunning()) {
            cleanAnimator.pause();
            cleanAnimator.cancel();
        }
        // While the scan animation plays, Back asks for confirmation instead of leaving.
        // padDecimal changes these texts only if they are a single digit.
        if (cleanAnimation != null && cleanAnimation.isAnimating()) {
            if (!isFinishing())
                showConfirmDialog(this, padDecimal(getResources().getString(R.string.cancel_scan)), padDecimal(getResources().getString(R.string.cancel_scan_msg)));
        } else {
            // Otherwise Back leaves normally and broadcasts an action named from the package name
            // plus "BACK_ACTION".
            super.onBackPressed();
            Intent intent = new Intent();
            intent.setAction(getPackageName() + "BACK_ACTION");
            sendBroadcast(intent);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                onBackPressed();
                break;

            case R.id.clean_button:

                // The finish label means nothing is left to clean, so the button just closes the
                // screen.
                if (cleanButton.getText().toString().equals(getString(R.string.finish))) {
                    finish();
                } else {
                    // Disabled at once so a second tap cannot start another clean while this one
                    // runs.
                    cleanButton.setEnabled(false);
                    mainLayout.setVisibility(View.GONE);
                    cleanLayout = (RelativeLayout) findViewById(R.id.clean_layout);
                    cleanLayout.setVisibility(View.VISIBLE);
                    titleText.setText(getResources().getString(R.string.clean_title));
                    cleaningSizeText = (TextView) cleanLayout.findViewById(R.id.size_text);
                    Typeface tf = Typeface.createFromAsset(getAssets(), "FjallaOne-Regular.ttf");
                    cleaningSizeText.setTypeface(tf);
                    // Captured before cleaning starts. Later it is added to the lifetime total.
                    trashSize = adapter.getSelectedSize();
                    if (DebugConfig.DEBUG) {
                        Log.d(TAG, "trashSize1111:" + trashSize);
                    }
                    // The processor gets the adapter's current selection. The animation then runs
                    // on its own timer.
                    trashProcessor.startClean(CleanActivity.this, adapter.getSelectedItems());
                    startCleaning();
                }
                break;
        }
    }

    /**
     * Setup runs only once both storage permissions are granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Checks the actual permission state rather than grantResults, so it ignores the request
        // code and the arrays passed in.
        if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            initData();
            initViews();
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Every launch from this activity uses these custom enter transitions.
        overridePendingTransition(R.anim.pam_c, R.anim.pam_b);
    }

    /**
     * The button is enabled whenever the selected size is nonzero. The finish label is kept, and
     * keeps the button enabled.
     */
    @Override
    public void refreshCleanButton() {
        long size = adapter.getSelectedSize();
        // Detects the finish state by comparing the button text with the finish string.
        boolean finished = getResources().getString(R.string.finish).equals(cleanButton.getText().toString());
        if (!finished)
            cleanButton.setText(getResources().getString(R.string.junks_clean) + "  " + SizeFormatter.format(adapter.getSelectedSize()));
        totalSizeText.setText(SizeFormatter.format(adapter.getSelectedSize()));
        // Example: size 0 with the clean label disables the button, and size 0 with the finish
        // label enables it.
        if (size == 0 && !finished) {
            cleanButton.setEnabled(false);
        } else {
            cleanButton.setEnabled(true);
        }
    }

    /**
     * Used on the short path in initViews and after a completed clean. Switches the title, back
     * icon and status bar to the result style, then plays the result animation.
     */
    private void showResult(View view) {
        titleText.setTextColor(getResources().getColor(R.color.junk_result_title));
        titleText.setText(getResources().getString(R.string.result_title));
        backButton.setImageResource(R.drawable.ic_back);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ColorUtils.darken(getResources().getColor(R.color.mainColor)));
        }
        // The panel is made visible before its animation starts.
        view.setVisibility(View.VISIBLE);
        final LottieAnimationView lottieAnimationView = view.findViewById(R.id.result_animation2);
        lottieAnimationView.playAnimation();
        lottieAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isFinishing()) {
                    finish();
                }
                // When the first animation ends, the size text rises, the banner drops in and the
                // ad loads.
                animateResultIn(lottieAnimationView, view);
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
     * Spins the icon a whole number of turns over 16 s at constant speed, then starts again from 0
     * on end until the activity is destroyed. Integer turns make the restart seamless. Example: 3
     * turns give 1080° in 16 s, or 67.5° per second.
     */
    private void rotateImage(final ImageView icon, final int turns) {
        // Animates turn count rather than degrees. The update multiplies by 360.
        final ValueAnimator animator = ValueAnimator.ofFloat(0, turns);
        animator.setDuration(16 * 1000L);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator va) {
                // The animated value is turned into a float by going through its string form.
                float value = Float.valueOf(String.valueOf(va.getAnimatedValue()));
                icon.setRotation(value * 360);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Restarts only while the activity is alive. Each restart builds a new animator
                // with the same turn count.
                if (!isDestroyed()) {
                    rotateImage(icon, turns);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    private void showScanResult() {

        TextView ramTitleText = findViewById(R.id.junk_ram_title);
        String scanResultTitle = getResources().getString(R.string.ram_progress_title);
        // The first two entries of the memory info fill the two placeholders of the title string.
        int[] memoryInfoArr = MemoryUtils.getMemoryInfo();
        ramTitleText.setText(String.format(scanResultTitle, SizeFormatter.formatMemory(memoryInfoArr[0]), SizeFormatter.formatMemory(memoryInfoArr[1])));

        ImageView topCircle = findViewById(R.id.top_circle);
        // The top circle turns 3 times and the bottom one twice per 16 s, so 1080° against 720°,
        // at different speeds.
        rotateImage(topCircle, 3);

        ImageView bottomCircle = findViewById(R.id.bottom_circle);
        rotateImage(bottomCircle, 2);


        WaveView waveView = findViewById(R.id.wave_view);
        WaveAnimator waveAnimator = new WaveAnimator(waveView, 0.95f);
        waveAnimator.start();

        RelativeLayout bgLayout = findViewById(R.id.scan_layout);
        // The scan background fades between two colour resources over 3 s. The status bar follows
        // with a darker shade of each frame.
        animateBackground(bgLayout, getResources().getColor(R.color.phoneowner_red), getResources().getColor(R.color.junk_scan_end));
    }

    /**
     * Shows the stored size text with a rise and fade, drops in the banner, and loads an ad into
     * it.
     */
    private void animateResultIn(final LottieAnimationView lottieAnimationView, final View view) {
        TextView resultText = view.findViewById(R.id.clean_size);
        Typeface tf = Typeface.createFromAsset(getAssets(), "FjallaOne-Regular.ttf");
        resultText.setTypeface(tf);

        // Used only when no size text has been stored yet.
        String defaultStringText = "30.9MB";
        String sizeString = cacheStore.getLastSizeText();

        if (TextUtils.isEmpty(sizeString)) {
            sizeString = defaultStringText;
        }

        // The stored text is passed through Html.fromHtml before it is shown.
        resultText.setText(Html.fromHtml(sizeString));

        final LinearLayout cleanSizeLayout = view.findViewById(R.id.clean_size_layout);
        cleanSizeLayout.setVisibility(View.VISIBLE);

        final RelativeLayout bannerLayout = view.findViewById(R.id.finish_banner_layout);
        ImageView bannerAnimation = view.findViewById(R.id.result_animation);

        // Rise = (screen width − 56 dp in px) / 2. A 1080 px screen where 56 dp is 168 px gives
        // (1080 − 168) / 2 = 456 px upward.
        final int riseDistance = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(this, 56)) / 2;
        ObjectAnimator sizeRiseAnimator = ObjectAnimator.ofFloat(cleanSizeLayout, "translationY", -riseDistance);
        sizeRiseAnimator.setDuration(1500L);
        sizeRiseAnimator.start();


        // Over the same 1.5 s, the animation view moves up half the screen width and fades from
        // full alpha to 0.
        ObjectAnimator animationRiseAnimator = ObjectAnimator.ofFloat(lottieAnimationView, "translationY", -DisplayUtils.getScreenWidth() / 2);
        animationRiseAnimator.setDuration(1500L);
        animationRiseAnimator.start();

        ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(lottieAnimationView, "alpha", 1.0f, 0f);
        alphaAnimation.setDuration(1500L);
        alphaAnimation.start();

        // The banner is shown and gets its ad content before its slide-down animation starts.
        bannerLayout.setVisibility(View.VISIBLE);
        showAd(bannerLayout);
        bannerLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.finish_banner_down_anim));

        // Attached after start() but still gets the end callback. It fades in the static result
        // image and hides the animation view.
        sizeRiseAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                bannerAnimation.setVisibility(View.VISIBLE);
                Animation fadeInAnimation = AnimationUtils.loadAnimation(CleanActivity.this, R.anim.fade_in_anim);
                bannerAnimation.startAnimation(fadeInAnimation);
                lottieAnimationView.setVisibility(View.INVISIBLE);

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
     * Inflates the banner content into the container, then asks AdLoader to fill it. The interval
     * comes from an integer resource, and the callback overrides nothing.
     */
    private void showAd(RelativeLayout contentLayout) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.finish_banner_layout, null, false);
        contentLayout.addView(contentView);
        AdLoader.getInstance(this).loadAd(this, 0, contentView, false, getResources().getInteger(R.integer.interstitial_result_interval), new AdLoader.AdCallback() {

        });
    }

    public void showConfirmDialog(Context context, String title, String msg) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create(); // 创建对话框

        LayoutInflater inflater = LayoutInflater.from(context);
        final View contentView = inflater.inflate(R.layout.cancel_scan_dialog, null, false);

        TextView dialogTitle = contentView.findViewById(R.id.dialog_title);
        TextView dialogBody = contentView.findViewById(R.id.dialog_msg);

        dialogTitle.setText(title);
        dialogBody.setText(msg);

        // Cancel only closes the dialog, and the scan keeps running.
        contentView.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        // Confirm stops the processor and runs finishCleaning, so the list shows whatever the scan
        // had found. It also hides the scan screen directly.
        contentView.findViewById(R.id.done_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                trashProcessor.stop(true);
                finishCleaning(scanFinished);
                scanLayout.setVisibility(View.GONE);
                cleanAnimation.cancelAnimation();
                cleanAnimation.pauseAnimation();
                mainLayout.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(ColorUtils.darken(getResources().getColor(R.color.deepBlue)));
                }
            }
        });


        dialog.setView(contentView);

        // The dialog window wraps its content in height and is centred.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(params);

        dialog.show();
    }

    public void animateBackground(final RelativeLayout layout, int originalColor, int targetColor) {
        // ArgbEvaluator blends each colour channel separately between the two colours.
        ValueAnimator colorAnim = ValueAnimator.ofObject(new ArgbEvaluator(), originalColor, targetColor);

        colorAnim.setDuration(3000);
        colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int color = (int) animation.getAnimatedValue();
                layout.setBackgroundColor(color);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(ColorUtils.darken(color));
                }
            }
        });
        colorAnim.start();
    }

    /**
     * Maps categories to scanItems slots in initData's group order: 0 memory, 1 trash, 2 cache, 3
     * apk. Any other category still rebuilds the adapter.
     */
    @Override
    public void onTrashItemSize(final ScanCategory type, long size) {
        switch (type) {
            case APP_MEM:
                scanItems.get(0).setActive(true);
                scanItems.get(0).setSize(size);
                break;
            case APP_TRASH_FILE:
                scanItems.get(1).setActive(true);
                scanItems.get(1).setSize(size);
                break;
            case THUMBNAIL:
            case TEMP_FILE:
            case LOG_FILE:
            case EMPTY_FOLDER:
                // The four small-file categories share slot 2, so their sizes are summed, while
                // the other slots are overwritten. THUMBNAIL at 2 MB then LOG_FILE at 1 MB leaves
                // slot 2 at 3 MB.
                cumulativeSize += size;
                scanItems.get(2).setActive(true);
                scanItems.get(2).setSize(cumulativeSize);
                break;
            case APK_FILE:
                scanItems.get(3).setActive(true);
                scanItems.get(3).setSize(size);
                break;
        }
        // Copies only the list. The ScanItem objects are the same ones held in scanItems.
        ArrayList<ScanItem> temp = new ArrayList<>(scanItems);
        adapter = new SelectionState(this, groups, temp, groupStates, false, groupSizes,

                selectedChildren, cleanButton);
        adapter.setOnChangeListener(this);

        // Each report schedules its own swap after 1.5 s. The runnable reads the adapter field
        // when it runs, so the newest adapter is installed.
        TaskExecutor.postDelayed(new Runnable() {
            @Override
            public void run() {
                expandableList.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }, 1500);

    }

    @Override
    public void onScanProgress(final String desc, final int percent, long size) {
        if (DebugConfig.DEBUG) {
            Log.d(TAG, "onScanProgressUpdate desc:" + desc + ",percent:" + percent + ",size:" + size);
        }
        // At 100% the reported size is replaced by the processor's result total.
        if (percent == 100) {
            size = trashProcessor.getResult().getTotalSize();
        }
        lastScanSize = size;
        currentProgress = new ScanProgress();
        currentProgress.setDesc(desc);
        currentProgress.setPercent(percent);
        currentProgress.setSize(size);
        // The current task text is updated on a posted task with zero delay.
        TaskExecutor.postDelayed(new Runnable() {
            @Override
            public void run() {
                TextView currentTaskText = findViewById(R.id.currentTask);
                currentTaskText.setText(desc);

            }
        }, 0);


        // A final copy of the possibly replaced size for the posted runnable.
        final long finalSize = size;
        TaskExecutor.post(new Runnable() {
            @Override
            public void run() {
                scanSize = finalSize;
                lastProgress = currentProgress;
                // Only a size larger than the one last shown starts a display update, and none
                // while a count-up runs: its end picks up the newest progress.
                if (lastTrashSize < finalSize && cleanAnimation.isAnimating() && !animating) {
                    updateTrashProgress(currentProgress);
                }
            }
        });
    }

    /**
     * Counts up only when nothing has been shown yet or when both the old and new sizes are in MB.
     * Otherwise the new value is set directly. Example: 0 to "3.4MB" counts from 0 to 3.4, "3.4MB"
     * to "12.1MB" counts from 3.4 to 12.1, and "900KB" to "1.2MB" jumps straight to "1.2MB".
     */
    private void updateTrashProgress(final ScanProgress progress) {
        if (DebugConfig.DEBUG) {
            Log.d(TAG, "trashProgress:" + progress.toString());
        }
        long currentSize = progress.getSize();

        final TextView trashSizeText = findViewById(R.id.trash_size_text);
        Typeface tf = Typeface.createFromAsset(getAssets(), "FjallaOne-Regular.ttf");
        trashSizeText.setTypeface(tf);

        if (lastTrashSize == 0 || (unitOf(lastTrashSize).equals(unitOf(currentSize)) && "MB".equals(unitOf(currentSize)))) {
            animating = true;
            final String finalUnit = unitOf(currentSize);
            // This branch has a previous size of either 0 or MB, so stripping two characters
            // leaves its number.
            float startValue = lastTrashSize != 0 ? Float.parseFloat(SizeFormatter.format(lastTrashSize).substring(0, SizeFormatter.format(lastTrashSize).length() - 2)) : 0f;
            String finishText = SizeFormatter.format(currentSize);
            // Strips two characters for GB, MB and KB, and one for B.
            finishText = finishText.substring(0, (finishText.endsWith("GB") || finishText.endsWith("MB") || finishText.endsWith("KB")) ? finishText.length() - 2 : finishText.length() - 1);
            float endValue = Float.parseFloat(finishText);
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(startValue, endValue);
            valueAnimator.setDuration(1500);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame is truncated to one decimal, for example 7.46 shows as "7.4MB".
                    String valueText = padDecimal(String.valueOf(roundToOneDecimal(Float.valueOf(String.valueOf(animation.getAnimatedValue())))));
                    trashSizeText.setText(valueText + finalUnit);
                }
            });

            valueAnimator.addListener(new Animator.AnimatorListener() {
                public void onAnimationStart(Animator animation) {
                }

                public void onAnimationEnd(Animator animation) {
                    if (isFinishing()) return;
                    animating = false;
                    // lastTrashSize already holds this run's target, so a larger scanSize means a
                    // newer report arrived. Unfinished progress also replays the latest progress.
                    if (scanSize > lastTrashSize || progress.getPercent() != 100) {
                        updateTrashProgress(lastProgress);
                    }
                }

                public void onAnimationCancel(Animator animation) {
                }

                public void onAnimationRepeat(Animator animation) {

                }
            });
            valueAnimator.start();
        } else if ("GB".equals(unitOf(currentSize)) || "MB".equals(unitOf(currentSize)) || "KB".equals(unitOf(currentSize))) {
            String finalUnit = unitOf(currentSize);
            String currentText = SizeFormatter.format(currentSize).substring(0, SizeFormatter.format(currentSize).length() - 2);
            currentText = padDecimal(currentText);
            trashSizeText.setText(currentText + finalUnit);
        } else if ("B".equals(unitOf(currentSize))) {
            String finalUnit = unitOf(currentSize);
            String currentText = SizeFormatter.format(currentSize).substring(0, SizeFormatter.format(currentSize).length() - 1);
            currentText = padDecimal(currentText);
            trashSizeText.setText(currentText + finalUnit);
        }
        // Recorded right away, even while a count-up still runs.
        lastTrashSize = currentSize;
    }

    @Override
    public void onScanStart() {

    }

    @Override
    public void onScanFinish() {
        if (DebugConfig.DEBUG) {
            Log.d(TAG, "=====onScanfinish");
        }

        // Scan completion moves to the list screen and loads the results.
        finishCleaning(scanFinished);
    }

    @Override
    public void onScanIdle() {

    }

    /**
     * Stopping the scan only logs here. The dialog's confirm path calls finishCleaning itself.
     */
    @Override
    public void onScanStop() {
        if (DebugConfig.DEBUG) {
            Log.d(TAG, "======onScanStop");
        }
    }
}
