/*
 * Hosts the app's main screen: a three-page ViewPager (home, manage, about) tied to a bottom
 * RadioGroup, plus a side drawer whose items open other activities. onCreate builds it in a fixed
 * order: fragment manager, drawer helper, one-time home-screen shortcut, views and stats, pager,
 * broadcast receivers, and last the routing of the launch intent by its action. The fragments list
 * is shared by the pager adapter and both receivers, which call the home fragment when their
 * broadcasts arrive. Back presses return to the first page, and from there a second press within
 * two seconds exits. Every startActivity call adds a slide transition.
 */
package com.master.booster.ui;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatDelegate;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.master.booster.R;
import com.master.booster.config.DebugConfig;
import com.master.booster.data.AppPrefs;
import com.master.booster.notification.NotificationHelper;
import com.master.booster.util.AppUtils;
import com.master.booster.util.ColorUtils;
import com.master.booster.util.DrawerHelper;
import com.master.booster.util.SizeFormatter;

import java.util.ArrayList;

/**
 * Registered as the click listener for the drawer items wired in initViews; onClick routes them by
 * view id.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Both receivers are created and registered in registerReceivers and unregistered in onDestroy
     * only when non-null.
     */
    private CleanReceiver cleanReceiver;
    private BackActionReceiver backActionReceiver;
      private FragmentManager fragmentManager;
    private ViewPager viewPager;
    private FragmentsAdapter pagerAdapter;
    /**
     * Filled once in setupViewPager in home, manage, about order; BackActionReceiver relies on
     * index 0 being the HomeFragment when it casts.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Set to true when BackActionReceiver gets its broadcast and passed on to the home fragment;
     * nothing in this class sets it back to false.
     */
    private boolean backActionReceived = false;

    public DrawerLayout drawerLayout;
    private int primaryColor;
    private RadioGroup tabGroup;
    /**
     * Page index remembered across the adapter reset in BackActionReceiver.
     */
    private int savedPageIndex = 0;
    /**
     * Time of the last back press on the first page; starting at 0 means the first press always
     * shows the hint, since now minus 0 is far above 2000 ms.
     */
    long lastBackPressTime = 0;



    static {
        // Lets AppCompat load vector drawables from resources; a static block runs it before any
        // instance inflates layouts.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    //检查启动器中是否已存在同名快捷方式
    public static boolean hasLauncherShortcut(Context context, String title) {
        // Looks for a favorites row with the given title in two launcher content providers, one
        // after the other. A null cursor, such as when a provider isn't present, counts as not
        // found, and the second query runs only when the first finds nothing.
        ContentResolver resolver = context.getContentResolver();

        Uri uri = Uri.parse("content://com.android.launcher2.settings/favorites?notify=true");
        String[] projection = new String[]{"title", "iconResource"};
        Cursor cursor = resolver.query(uri, projection, "title=?", new String[]{title}, null);
        // Any matching row is enough; the projected columns are never read.
        boolean exists = cursor != null && cursor.getCount() > 0;
        // The cursor is closed before the early return, so the first query never leaves one open.
        if(cursor != null) {
            cursor.close();
        }

        if(exists) {
            return true;
        }

        uri = Uri.parse("content://com.android.launcher.settings/favorites?notify=true");
        projection = new String[]{"title", "iconResource"};
        cursor = resolver.query(uri, projection, "title=?", new String[]{title}, null);
        exists = cursor != null && cursor.getCount() > 0;
        if(cursor != null) {
            cursor.close();
        }

        return exists;
    }

        /**
         * Routes an intent by its action: each known suffix after the package name opens a
         * matching activity, while BOOST_MAIN switches back to the home page and tab. A null or
         * unknown action does nothing. viewPager and tabGroup must already exist, which is why
         * onCreate calls this after setupViewPager.
         */
        private void handleIntent(Intent intent) {
        String action = intent.getAction();
            if (DebugConfig.DEBUG) {
                Log.d(TAG, "notification action:" + action);
            }

        // If getPackageName returned com.master.booster, the action matched here would be
        // com.master.booster.BOOST_CLEAN.
        if (action != null && action.equals(getPackageName() + ".BOOST_CLEAN")) {
            startActivity(new Intent(this, CleanActivity.class));
        }

        if (action != null && action.equals(getPackageName() + ".BOOST_MEMBOOST")) {
            startActivity(new Intent(this, MemBoostActivity.class));
        }

        if (action != null && action.equals(getPackageName() + ".BOOST_CPUCOOL")) {
            startActivity(new Intent(this, CpuCoolActivity.class));
        }

        if (action != null && action.equals(getPackageName() + ".BOOST_MAIN")) {
            // Both page and tab are set; when the page actually changes, the pager listener from
            // setupViewPager also unlocks the drawer and sets the status bar colour.
            viewPager.setCurrentItem(0);
            tabGroup.check(R.id.tab_main);
        }

        if (action != null && action.equals(getPackageName() + ".BOOST_NOTIFICATION")) {
            startActivity(new Intent(this, NotificationManagerActivity.class));
        }
    }

    /**
     * Finds the drawer, applies a font from assets to the about label, makes the drawer panels
     * consume touches, fills the stats and attaches this activity as click listener for six drawer
     * items. drawerLayout is assigned here and used later by the pager listener and onClick.
     */
    private void initViews() {

        drawerLayout = (DrawerLayout) this.findViewById(R.id.drawer_layout);

        // Typeface.createFromAsset throws if the font file is missing from assets, so the name
        // must match a bundled file.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "Rubik-Medium.ttf");
        TextView about = (TextView) findViewById(R.id.about_tv);
        about.setTypeface(typeface);

        LinearLayout leftDrawer = (LinearLayout) findViewById(R.id.left_drawer);
        leftDrawer.setOnTouchListener(new View.OnTouchListener() {


            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });//禁止抽屉点击时穿透效果,点击动不了
        // The drawer's content layout and its main item consume touches the same way, returning
        // true so no event continues to views behind them.
        RelativeLayout drawerContent = (RelativeLayout) findViewById(R.id.drawer_layoutID);
        drawerContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                    return true;
            }
        });

        LinearLayout mainDrawerItem = (LinearLayout) findViewById(R.id.main_drawer_item);
        mainDrawerItem.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Stats are filled only here, once per onCreate, so they don't refresh while the activity
        // stays alive.
        initStats();

        RelativeLayout deviceStatusLayout = (RelativeLayout) findViewById(R.id.device_status_layout);
        deviceStatusLayout.setOnClickListener(this);
        LinearLayout menuItem = (LinearLayout) findViewById(R.id.Menu);
        menuItem.setOnClickListener(this);
        LinearLayout feedbackItem = (LinearLayout) findViewById(R.id.feedback_item);
        feedbackItem.setOnClickListener(this);
        LinearLayout shareItem = (LinearLayout) findViewById(R.id.share_item);
        shareItem.setOnClickListener(this);
        LinearLayout aboutItem = (LinearLayout) findViewById(R.id.Mainactivity_About);
        aboutItem.setOnClickListener(this);
        LinearLayout toolkitItem = (LinearLayout) findViewById(R.id.toolkit_item);
        toolkitItem.setOnClickListener(this);
    }

    /**
     * Shows the days since the first start, counted from day 1, and a saved-space figure formatted
     * by SizeFormatter.
     */
    private void initStats() {
        TextView timeText = (TextView) findViewById(R.id.optimized_days);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "FjallaOne-Regular.ttf");
        timeText.setTypeface(typeface);
        TextView saveText = (TextView) findViewById(R.id.save_memory_text);
        saveText.setTypeface(typeface);

        long firstTime = AppPrefs.getInstance(this).getFirstStartTime();
        long passTime = System.currentTimeMillis() - firstTime;
        // Integer division drops partial days before adding 1: 36 hours is 129,600,000 ms, divided
        // by 86,400,000 gives 1, so the text shows 2 days; less than a day shows 1. The divisor
        // 1000*3600*24 fits in an int.
        int days = (int) (passTime / (1000 * 3600 * 24)) + 1;

        // Day 1 uses the singular string; other counts are formatted into the plural string as
        // text.
        String des = days == 1 ? getResources().getString(R.string.optimization) : String.format(getResources().getString(R.string.optimizations), "" + days);
        timeText.setText(des);

        long saveSpace = AppPrefs.getInstance(this).getSavedSpace();
        // When nothing is stored yet, a value from 10000 up to but not including 20000 is drawn
        // once and stored, so later launches show the same number.
        if (saveSpace == 0) {
            saveSpace = (long) (10000 + Math.random() * 10000);
            AppPrefs.getInstance(this).setSavedSpace(saveSpace);
        }

        if (DebugConfig.DEBUG) {
            Log.d(TAG, "optimized time days:" + days + ",saveSpace:" + saveSpace);
        }

        saveText.setText(SizeFormatter.format(saveSpace));
    }

    /**
     * Adds a home-screen shortcut, returning early when a non-zero added time is stored. On
     * Android 8.0 and later it asks ShortcutManager to pin one when pinning is supported. Then, on
     * every API level, it checks the launcher providers and sends the legacy install broadcast
     * only if no shortcut with the app name exists.
     */
    private void addShortcut() {
        long addedTime = AppPrefs.getInstance(getApplicationContext()).getShortcutAddedTime();
        if (DebugConfig.DEBUG) {
            Log.d(TAG, "=====addShortcut:" + addedTime);
        }

        if (addedTime != 0) return;//表示快捷方式已经创建

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8.0 使用以下方式创建快捷方式
            ShortcutManager shortcutManager = (ShortcutManager)getSystemService(Context.SHORTCUT_SERVICE);
            if (shortcutManager.isRequestPinShortcutSupported()) {
                Intent shortcutInfoIntent = new Intent(this, MainActivity.class);
                shortcutInfoIntent.setAction(Intent.ACTION_VIEW);//action必须设置，但是不起实际作用
                // The PendingIntent built from this is handed to requestPinShortcut as the
                // callback for a successful pin.
                Intent callbackIntent = new Intent(this, BroadcastReceiver.class);
                // The fixed id means a repeated request refers to the same pinned shortcut.
                ShortcutInfo info = new ShortcutInfo.Builder(this, "The only id")
                        .setIcon(Icon.createWithResource(this, R.drawable.launcher_ic))
                        .setShortLabel(getResources().getString(R.string.app_name))
                        .setIntent(shortcutInfoIntent)
                        .build();
                PendingIntent shortcutCallbackIntent = PendingIntent.getBroadcast(this, 0, callbackIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                shortcutManager.requestPinShortcut(info, shortcutCallbackIntent.getIntentSender());
            }
        }

            // This check and broadcast also run after the API 26 block. When a shortcut already
            // exists it returns before storing a time, so the check repeats on the next launch.
            boolean shortcutExisted = hasLauncherShortcut(this, getString(R.string.app_name));
            if(shortcutExisted){
                return;
            }
            // 创建快捷方式的Intent
            Intent shortCutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            // 允许重复创建
            shortCutIntent.putExtra("duplicate", true);
            // 需要现实的名称
            shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));

            // 点击快捷图片，运行的程序主入口
            Intent intent = new Intent("android.intent.action.MAIN");
            // 设置启动目标intent
            intent.setClassName(this, this.getClass().getName());
            shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            // 快捷图片
            shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.
                    fromContext(this, R.drawable.launcher_ic));
            // 发送广播
            sendBroadcast(shortCutIntent);
            // Storing the time is what makes later calls return at the top; it's reached only
            // after the broadcast is sent.
            AppPrefs.getInstance().setShortcutAddedTime(System.currentTimeMillis());
    }

    /**
     * Registers the two receivers at runtime; they live as long as the activity and are
     * unregistered in onDestroy.
     */
    private void registerReceivers() {

        cleanReceiver = new CleanReceiver();
        IntentFilter filter = new IntentFilter("master.app.boostmaster.clean");
        registerReceiver(cleanReceiver, filter);

        backActionReceiver = new BackActionReceiver();
        // The action is the package name followed directly by BACK_ACTION with no separator;
        // BackActionReceiver rebuilds the same string to compare.
        filter = new IntentFilter(getPackageName() + "BACK_ACTION");
        registerReceiver(backActionReceiver, filter);
    }

    /**
     * Binds the tab group and the pager both ways: checking a tab moves the pager, and selecting a
     * page checks its tab, sets the status bar colour and locks or unlocks the drawer.
     * fragmentManager and drawerLayout must be set first.
     */
    private void setupViewPager() {
        viewPager = (ViewPager) findViewById(R.id.pager);
        tabGroup = (RadioGroup) findViewById(R.id.tab_group);

        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Tab ids map to pages 0, 1 and 2; any other id leaves the pager as it is.
                switch (checkedId) {
                    case R.id.tab_main:
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.tab_tools:
                        viewPager.setCurrentItem(1);
                        break;
                    case R.id.tab_me:
                        viewPager.setCurrentItem(2);
                        break;
                }

            }
        });

        HomeFragment homeFragment = new HomeFragment();
        ManageFragment manageFragment = new ManageFragment();
        AboutFragment aboutFragment = new AboutFragment();
        fragments.add(homeFragment);
        fragments.add(manageFragment);
        fragments.add(aboutFragment);

        // The adapter reads the shared fragments list, so the list is filled before this.
        pagerAdapter = new FragmentsAdapter(fragmentManager);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 2 with three pages keeps every page's fragment alive whichever page is
        // showing.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(0);
        tabGroup.check(R.id.tab_main);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only the home page unlocks the drawer; pages 1 and 2 lock it closed so it can't
                // be swiped open there. All three set the same darkened colour, and only on
                // Lollipop and later, where setStatusBarColor exists.
                if (position == 0) {

                    tabGroup.check(R.id.tab_main);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        getWindow().setStatusBarColor(ColorUtils.darken(getResources().getColor(R.color.drawerblue)));
                    }
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                } else if (position == 1) {
                    tabGroup.check(R.id.tab_tools);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        getWindow().setStatusBarColor(ColorUtils.darken(getResources().getColor(R.color.drawerblue)));
                    }
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } else if (position == 2) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        getWindow().setStatusBarColor(ColorUtils.darken(getResources().getColor(R.color.drawerblue)));
                    }
                    tabGroup.check(R.id.tab_me);
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Opens a mail app through ACTION_SENDTO with a mailto URI, which limits handlers to email
     * clients, prefilled with a subject and body.
     */
    private void sendFeedbackEmail() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SENDTO);

        intent.setData(Uri.parse("mailto:" + "feedback@mail.example"));
        intent.putExtra(Intent.EXTRA_SUBJECT, "这是标题");
        intent.putExtra(Intent.EXTRA_TEXT, "这是内容");

        startActivity(intent);
    }

    /**
     * Shares plain text built from the share_text format string with the package name inserted,
     * through a system chooser.
     */
    private void shareApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, String.format(getResources().getString(R.string.share_text), getPackageName()));
        startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_action)));
    }

    protected void setupDrawer() {
        primaryColor = getResources().getColor(R.color.colorPrimary);

        // Hands the drawer and the primary colour to DrawerHelper for its setup.
        DrawerHelper.setup(this, (DrawerLayout) findViewById(R.id.drawer_layout), primaryColor, 31);

    }

    /**
     * On pages 1 or 2, back returns to page 0 and restores the home state by hand; on page 0, two
     * presses less than 2000 ms apart exit.
     */
    @Override
    public void onBackPressed() {
        //back

        if (viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(0);
            tabGroup.check(R.id.tab_main);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(ColorUtils.darken(getResources().getColor(R.color.drawerblue)));
            }
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        }else {
             // A press at 10,000 ms shows the hint and stores the time; one at 11,500 ms is 1,500
             // ms later and exits, while one at 12,000 ms shows the hint again.
             if (System.currentTimeMillis() - lastBackPressTime >= 2000) {
                 Toast.makeText(this, getResources().getString(R.string.press_second_back_origin), Toast.LENGTH_SHORT).show();
                 lastBackPressTime = System.currentTimeMillis();
             } else {
                 // The static HomeFragment.junkSize is cleared to 0 just before the activity
                 // finishes through super.onBackPressed.
                 HomeFragment.junkSize = 0;
                 super.onBackPressed();
             }

        }

    }

    /**
     * Each known drawer id opens its screen or action, then the drawer is closed; ids not listed
     * return at default and leave the drawer open.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.Menu:

                startActivity(new Intent(this, MenuActivity.class));
                break;
            case R.id.feedback_item:

                //发邮件
                sendFeedbackEmail();

                break;
            case R.id.share_item:
                shareApp();
                break;
            case R.id.Mainactivity_About:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.toolkit_item:
                startActivity(new Intent(this, ToolsActivity.class));//进入工具页
                break;
            case R.id.device_status_layout:
                startActivity(new Intent(this, MyDeviceStatusActivity.class));//进入设备信息页

                break;

            default:
                return ;
        }
        drawerLayout.closeDrawer(Gravity.START);//关闭抽屉

    }

    /**
     * Setup order matters: fragmentManager before setupViewPager, initViews before setupViewPager
     * because the page listener uses drawerLayout, and setupViewPager before handleIntent, which
     * uses viewPager and tabGroup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setupWindow(this);
        setContentView(R.layout.activity_main);
        boolean isShow = AppUtils.isNotificationEnabled(this);
        if (DebugConfig.DEBUG) {
            Log.d(TAG, "isNotificationEnable:" + isShow);
        }
        if (isShow) {//如果开启了通知栏notificaitoncation的权限
            NotificationHelper.showAppsNotification(this);
        }
        fragmentManager = getSupportFragmentManager();

        setupDrawer();

        addShortcut();

        //findView

        initViews();

        setupViewPager();


        registerReceivers();


        handleIntent(getIntent());


    }

    /**
     * The null checks skip receivers that were never created.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cleanReceiver != null) {
            unregisterReceiver(cleanReceiver);
        }


        if (backActionReceiver != null) {
            unregisterReceiver(backActionReceiver);
        }
    }

    /**
     * A new intent delivered to a running instance is routed like the launch intent, with the
     * views already built.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        handleIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Pager adapter over the shared fragments list; each position returns the instance created in
     * setupViewPager.
     */
    class FragmentsAdapter extends FragmentPagerAdapter {

        public FragmentsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * On the broadcast registered in registerReceivers, calls onVisibilityChanged(true) on every
     * HomeFragment in the list.
     */
    class CleanReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof HomeFragment) {
                    ((HomeFragment) fragment).onVisibilityChanged(true);
                }
            }
        }
    }

    /**
     * Handles the BACK_ACTION broadcast by passing the flag to the home fragment and rebuilding
     * the pager while keeping the current page.
     */
    public class BackActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String specifiedAction = context.getPackageName() + "BACK_ACTION";
            if (DebugConfig.DEBUG) {
                Log.d(TAG, "receive action:" + action + ",specifiedAction:" + specifiedAction);
            }
            // getAction is non-null here because the filter matches only this action.
            if (action.equals(specifiedAction)) {
                backActionReceived = true;

                savedPageIndex = viewPager.getCurrentItem();

                // The cast relies on index 0 holding the HomeFragment added first in
                // setupViewPager.
                HomeFragment homeFragment = (HomeFragment) fragments.get(0);
                homeFragment.onVisibilityChanged(backActionReceived);
                fragments.set(0, homeFragment);
                pagerAdapter.notifyDataSetChanged();
                // Setting the adapter again moves ViewPager back to its first page, so the index
                // saved above is restored next.
                viewPager.setAdapter(pagerAdapter);
                viewPager.setCurrentItem(savedPageIndex);
            }
        }
    }

    /**
     * Every activity started through this method, including those from handleIntent, onClick and
     * the share chooser, uses the in and out animations.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.in, R.anim.out);
    }


}
