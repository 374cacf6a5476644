/*
 * Lists installed apps and lets the user sort them, check several, and remove them through the
 * system's ACTION_DELETE screen. The user can also open one app's detail dialog. loadApps fetches
 * the list on a worker thread, then fills allApps and two sorted copies on the UI thread.
 * applySortOrder copies the chosen list into the adapter. selectedApps, keyed by package name, is
 * shared by the row checkboxes, the uninstall button label and the uninstall flow.
 * UninstallReceiver drops removed packages from every list and counts them, and onResume reports
 * that count once. onCreate must register the receiver and run initViews before loadApps and
 * initPopupMenu, since both use views found there.
 */
package com.master.booster.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.master.booster.R;
import com.master.booster.data.ad.AdLoader;
import com.master.booster.config.DebugConfig;
import com.master.booster.model.AppInfo;
import com.master.booster.task.TaskExecutor;
import com.master.booster.util.AppUtils;
import com.master.booster.util.ColorUtils;
import com.master.booster.util.DisplayUtils;
import com.master.booster.util.SizeFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * App列表界面：App管理activity
 */
public class AppManagerActivity extends BaseActivity implements View.OnClickListener, AppUtils.AppLoadListener {
    private static final String TAG = "AppManagerActivity";

    private ImageView menuButton;
    private TextView sortLabel;
    private RelativeLayout loadingView;
    private ListView appList;
    private ImageView backButton;
    private Button uninstallButton;
    private UninstallReceiver uninstallReceiver;
    private PackageManager packageManager;
    private TextView popupTitle;
    private PopupWindow popupWindow;
    // 1: default order, 2: sorted by name, 3: sorted by date
    private int sortOrder = 1;


    /**
     * allApps keeps the loaded order. The two sorted lists are separate copies holding the same
     * AppInfo objects, so a removal has to be applied to all three.
     */
    private List<AppInfo> allApps = new ArrayList<AppInfo>();
    private List<AppInfo> appsSortedByDate = new ArrayList<AppInfo>();
    private List<AppInfo> appsSortedByName = new ArrayList<AppInfo>();

    /**
     * Keyed by package name, so checking the same app twice keeps one entry. A recycled row
     * restores its checkbox state from this map.
     */
    private HashMap<String, AppInfo> selectedApps = new HashMap<String, AppInfo>();

    /**
     * Raised by UninstallReceiver for each removal broadcast. It is reset to 0 when a batch
     * starts, when apps load on Oreo and later, and after onResume shows it.
     */
    private int uninstalledCount = 0;
    private AppListAdapter adapter;

    /**
     * Inflates layout_short_cut and hands it to AdLoader together with the integer resource
     * ad_store_web. The callback overrides nothing, and the container argument is not used in the
     * body.
     */
    private void showAd(RelativeLayout container) {
        View adView = LayoutInflater.from(this).inflate(R.layout.layout_short_cut, null, false);
        AdLoader.getInstance(this).loadAd(this, 0, adView, true, getResources().getInteger(R.integer.ad_store_web), new AdLoader.AdCallback() {
        });
    }

    /**
     * Caches a row's child views in its tag, so getView looks them up only when it inflates a new
     * row.
     */
    class ViewHolder {
        TextView nameView;
        TextView dateView;
        TextView sizeView;
        ImageView icon;
        CheckBox checkBox;
    }

    /**
     * Handles ACTION_PACKAGE_REMOVED broadcasts on the UI thread. Each broadcast counts toward
     * uninstalledCount, whichever package it names.
     */
    class UninstallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String dataString = intent.getDataString();
            if(DebugConfig.DEBUG) Log.d(TAG, "uninstall action:" + intent.getAction() + ",dataString:" + dataString);
            uninstalledCount++;
            // The data string has the form "package:<name>", so the part after the colon is the
            // package name used as the map key.
            String packageName = dataString.split(":")[1];
            if(selectedApps.containsKey(packageName)) {
                selectedApps.remove(packageName);
            }
            updateUninstallButton();
            // The loop breaks right after removing, because continuing a for-each over allApps
            // after remove would throw ConcurrentModificationException.
            for(AppInfo appInfo : allApps) {
                if(appInfo.packageName.equals(packageName)) {
                    boolean removed = allApps.remove(appInfo);
                    appsSortedByName.remove(appInfo);
                    appsSortedByDate.remove(appInfo);
                    if(DebugConfig.DEBUG) Log.d(TAG, "packageName:" + appInfo.packageName + ",dataString:" + dataString + ",remove:" + removed);
                    break;
                }
            }
            // The adapter holds its own copy, so the current order is re-applied to push the
            // shortened list to the screen.
            applySortOrder(sortOrder);
        }
    }

    /**
     * setApps clears and refills a private list, so later edits to the activity's lists appear
     * only after another setApps call.
     */
    class AppListAdapter extends BaseAdapter {
        private Context context;
        private List<AppInfo> apps = new ArrayList<AppInfo>();

        public AppListAdapter(Context context) {
            this.context = context;
        }

        public void setApps(List<AppInfo> apps) {
            this.apps.clear();
            this.apps.addAll(apps);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return apps == null || apps.size() == 0 ? 0 : apps.size();
        }

        @Override
        public Object getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reports the last row as disabled, so a one-item list has no enabled row. An empty list
         * gives -1, which matches no position.
         */
        @Override
        public boolean isEnabled(int position) {
            if(position == (getCount() - 1)) {
                return false;
            }
            return super.isEnabled(position);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if(convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_app_list_view_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.icon = (ImageView)convertView.findViewById(R.id.img_app_icon);
                viewHolder.nameView = (TextView)convertView.findViewById(R.id.txt_app_name);
                viewHolder.checkBox = (CheckBox)convertView.findViewById(R.id.checkbox_uninstall);
                viewHolder.dateView = (TextView)convertView.findViewById(R.id.txt_install_date);
                viewHolder.sizeView = (TextView)convertView.findViewById(R.id.txt_app_size);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }
            // Restores visibility on every bind, because a recycled row may have had its size
            // hidden by an earlier bind without usage access.
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            viewHolder.icon.setVisibility(View.VISIBLE);
            viewHolder.nameView.setVisibility(View.VISIBLE);
            viewHolder.sizeView.setVisibility(View.VISIBLE);
            final AppInfo appInfo = apps.get(position);

            if(DebugConfig.DEBUG) Log.d(TAG, "appInfo:" + appInfo);
            viewHolder.nameView.setText(appInfo.appName);
            viewHolder.icon.setImageDrawable(appInfo.icon);
            String dateString = formatDate(appInfo.installTime);
            viewHolder.dateView.setText(dateString);
            viewHolder.sizeView.setText(SizeFormatter.format(appInfo.size));
            if (!AppUtils.getInstance(context).hasUsageAccess(context)) {
                viewHolder.sizeView.setVisibility(View.INVISIBLE);
            }
            // The listener is replaced before setChecked below, so the checked state fires this
            // row's listener. Otherwise the listener left from a recycled row would edit
            // selectedApps for the previous app.
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked) {
                        selectedApps.put(appInfo.packageName, appInfo);
                    } else {
                        if(selectedApps.containsKey(appInfo.packageName))
                            selectedApps.remove(appInfo.packageName);
                    }
                    updateUninstallButton();
                }
            });
            viewHolder.checkBox.setChecked(selectedApps.containsKey(appInfo.packageName));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAppDetail(appInfo);
                }
            });
            return convertView;
        }

    }

    /**
     * Builds a 280 x 236 dp centred dialog with icon, name, install date, version and size. If
     * getPackageInfo throws NameNotFoundException, the dialog is never shown, because show() comes
     * last.
     */
    private void showAppDetail(final AppInfo appInfo) {
        try {
            final AlertDialog dialog = new AlertDialog.Builder(AppManagerActivity.this).create();
            View appDetail = LayoutInflater.from(AppManagerActivity.this).inflate(R.layout.layout_app_detail, null, false);
            ImageView icon = (ImageView)appDetail.findViewById(R.id.img_app_icon);
            TextView nameTextView = (TextView)appDetail.findViewById(R.id.txt_app_name);
            TextView versionTextView = (TextView)appDetail.findViewById(R.id.txt_app_detail_version);
            TextView dateTextView = (TextView)appDetail.findViewById(R.id.txt_app_detail_install_date);
            TextView sizeTextView = (TextView)appDetail.findViewById(R.id.txt_app_size);

            Button cancelButton = (Button)appDetail.findViewById(R.id.button_cancel);
            Button uninstallButton = (Button)appDetail.findViewById(R.id.btn_uninstall);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            uninstallButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the system uninstall screen for this one app. Its removal broadcast
                    // then updates the lists through UninstallReceiver.
                    Uri packageUri = Uri.parse("package:"+appInfo.packageName);
                    Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
                    AppManagerActivity.this.startActivity(uninstallIntent);
                    dialog.dismiss();
                }
            });

            icon.setImageDrawable(appInfo.icon);

            nameTextView.setText(appInfo.appName);

            long date = appInfo.installTime;
            SimpleDateFormat sdf = new SimpleDateFormat("M/dd/yyyy");
            String dateString = sdf.format(new Date(date));
            dateTextView.setText(String.format(getResources().getString(R.string.txt_app_detail_install_date), dateString));

            PackageInfo packageInfo = getPackageManager().getPackageInfo(appInfo.packageName, 0);
            versionTextView.setText(String.format(getResources().getString(R.string.txt_app_detail_version), packageInfo.versionName));

            long appSize = appInfo.size;
            String formatedSize = SizeFormatter.format(appSize);
            sizeTextView.setText(String.format(getResources().getString(R.string.txt_app_detail_size), formatedSize));

            dialog.setView(appDetail);
            Window window = dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = DisplayUtils.dpToPx(AppManagerActivity.this, 280);
            params.height = DisplayUtils.dpToPx(AppManagerActivity.this, 236);
            window.setGravity(Gravity.CENTER);
            // An empty BitmapDrawable replaces the default window background, so only the inflated
            // layout's own background is drawn.
            window.setBackgroundDrawable(new BitmapDrawable());
            window.setAttributes(params);
            dialog.show();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps 1 to allApps, 2 to the name-sorted copy and 3 to the date-sorted copy. Any other value
     * leaves the adapter as it is.
     */
    private void applySortOrder(int orderWay) {
        if(DebugConfig.DEBUG) Log.d(TAG, "order_way:" + orderWay);
        switch (orderWay) {
            case 1:
                adapter.setApps(allApps);
                break;
            case 3:
                adapter.setApps(appsSortedByDate);
                break;
            case 2:
                adapter.setApps(appsSortedByName);
                break;
        }
    }

    private void initViews() {
        RelativeLayout container = (RelativeLayout)findViewById(R.id.container);
        showAd(container);
        menuButton = (ImageView)findViewById(R.id.button_menu);
        menuButton.setOnClickListener(this);
        sortLabel = (TextView)findViewById(R.id.txt_sort_label);
        loadingView = (RelativeLayout)findViewById(R.id.layout_progress);
        appList = (ListView)findViewById(R.id.list_app);
        backButton = (ImageView)findViewById(R.id.button_back);
        uninstallButton = (Button)findViewById(R.id.btn_uninstall);
        // The button stays disabled until loadApps' UI-thread block enables it.
        uninstallButton.setEnabled(false);
        backButton.setOnClickListener(this);
        uninstallButton.setOnClickListener(this);
        uninstallButton.setEnabled(false);
    }

    /**
     * Creates a fresh adapter on each call, so a reload from onActivityResult replaces the old
     * one. The loading view stays visible until one of the load paths hides it.
     */
    private void loadApps() {
        adapter = new AppListAdapter(this);
        appList.setAdapter(adapter);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The apps are loaded here on the worker thread, and allApps is replaced only
                // inside the runOnUiThread block below.
                final List<AppInfo> apps = AppUtils.getInstance(AppManagerActivity.this)
                        .getInstalledApps(AppManagerActivity.this, packageManager, false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        allApps = apps;
                        // From Oreo on, the lists are sorted and shown here. On older versions,
                        // loadAppSizes is called and the loading view stays up. In that case
                        // onAppsLoaded rebuilds the lists and hides the loading view.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        {
                            uninstalledCount = 0;

                            appsSortedByDate.clear();
                            appsSortedByName.clear();

                            appsSortedByName.addAll(allApps);
                            appsSortedByDate.addAll(allApps);

                            Collections.sort(appsSortedByName, AppUtils.appNameComparator);
                            Collections.sort(appsSortedByDate, AppUtils.appDateComparator);

                            loadingView.setVisibility(View.GONE);
                            applySortOrder(sortOrder);
                            // Asks for usage access only after the list is shown. Without it, rows
                            // hide their size column.
                            if (!AppUtils.getInstance(AppManagerActivity.this).hasUsageAccess(AppManagerActivity.this)) {
                                showUsageAccessDialog();
                            }
                        } else {
                            AppUtils.getInstance(AppManagerActivity.this).loadAppSizes(AppManagerActivity.this);
                        }
                        uninstallButton.setEnabled(true);
                    }
                });
            }
        }).start();
    }

    private void confirmUninstall() {
        // With nothing selected, a toast is shown and no dialog opens.
        if(selectedApps.size() <= 0) {
            Toast.makeText(this, "Please select the app you want to uninstall", Toast.LENGTH_SHORT).show();
            return;
        }
        final AlertDialog uninstallDialog = new AlertDialog.Builder(this).create();
        View layoutView = LayoutInflater.from(this).inflate(R.layout.layout_uninstall_confrim, null, false);
        TextView alertTextView = (TextView)layoutView.findViewById(R.id.txt_alert_info);
        Button cancelButton = (Button)layoutView.findViewById(R.id.button_cancel);
        Button yesButton = (Button)layoutView.findViewById(R.id.btn_uninstall);
        String alertInfo = getResources().getString(R.string.txt_alter_uninstall_app);
        // With more than one app selected, the count, such as "3", is formatted into
        // txt_alter_uninstall_app. With exactly one, the separate txt_alert_exit string is used
        // instead.
        if(selectedApps.size() > 1) {
            alertInfo = String.format(alertInfo,selectedApps.size()+"");
        } else if(selectedApps.size() == 1){
            alertInfo = getResources().getString(R.string.txt_alert_exit);
        }
        alertTextView.setText(alertInfo);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uninstallDialog.dismiss();
            }
        });
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the live selection map. Each package then gets its own system uninstall
                // screen.
                uninstallApps(selectedApps);
                uninstallDialog.dismiss();
            }
        });

        uninstallDialog.setView(layoutView);
        Window window = uninstallDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = DisplayUtils.dpToPx(AppManagerActivity.this, 280);
        params.height = DisplayUtils.dpToPx(AppManagerActivity.this, 164);
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setAttributes(params);
        uninstallDialog.show();
    }

    /**
     * Reads sortLabel, so it must run after initViews. popupTitle is assigned only here, and
     * onClick's sort cases write to it.
     */
    private void initPopupMenu() {
        View popupMenu = LayoutInflater.from(this).inflate(R.layout.layout_popup_menu, null, false);
        popupTitle = (TextView)popupMenu.findViewById(R.id.txt_popup_title);
        popupTitle.setText(sortLabel.getText());
        ImageView hideButton = (ImageView)popupMenu.findViewById(R.id.button_hide_popupwindow);
        TextView nameSort = (TextView)popupMenu.findViewById(R.id.txt_sort_name);
        TextView defaultSort = (TextView)popupMenu.findViewById(R.id.txt_sort_default);
        hideButton.setOnClickListener(this);
        nameSort.setOnClickListener(this);
        defaultSort.setOnClickListener(this);
        // The popup is not focusable but dismisses on outside touches. Its width is 120 dp and its
        // elevation, from Lollipop on, is 8 dp.
        popupWindow = new PopupWindow(popupMenu, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setWidth(DisplayUtils.dpToPx(this, 120));
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            popupWindow.setElevation(DisplayUtils.dpToPx(this,8));
        }
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.app_manager_popup_menu_style);

    }

    private void showPopupMenu() {
        if(popupWindow != null && !popupWindow.isShowing()) {
            // The -270 and -80 offsets are passed as raw pixels relative to the menu button, not
            // converted from dp.
            popupWindow.showAsDropDown(menuButton, -270, -80);
        }
    }

    private void hidePopupMenu() {
        if(popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Shows a full-width dialog at the bottom of the screen. Its button opens the usage access
     * settings with request code 4, which onActivityResult checks.
     */
    private void showUsageAccessDialog() {
        final Dialog dialog = new Dialog(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.layout_accessibility_tip, null,
                false);
        TextView guideInfoTextView = (TextView)dialogView.findViewById(R.id.txt_guide_info);
        String functionName = getResources().getString(R.string.txt_sort_date);
        guideInfoTextView.setText(String.format(getString(R.string.txt_guide_usage_access), functionName));
        Button gotoButton = (Button)dialogView.findViewById(R.id.btn_go_to_setting);
        gotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // open the system usage access settings; the result is handled in onActivityResult
                Intent securityIntent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                securityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivityForResult(securityIntent, 4);
                dialog.dismiss();
            }
        });
        ImageView closeButton = (ImageView)dialogView.findViewById(R.id.button_close_dialog);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(dialogView);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.BOTTOM);
        dialog.show();
        window.setAttributes(params);

        dialog.getWindow().setWindowAnimations(R.style.usage_access_dialog_style);
    }

    /**
     * A new formatter is made per call and uses the default locale and time zone.
     */
    public String formatDate(long date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new Date(date));
    }

    /**
     * The empty check reads the field while the loop reads the argument. In the shown call from
     * confirmUninstall, both are the same map.
     */
    public void uninstallApps(HashMap<String, AppInfo> selectedApps) {
        if(this.selectedApps.size() == 0) return;

        // Reset here, so the onResume snackbar reports only removals that follow this batch.
        uninstalledCount = 0;
        for(String packageName : selectedApps.keySet()) {
            Uri packageUri = Uri.parse("package:" + packageName);
            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
            if(DebugConfig.DEBUG) Log.d(TAG, "Uninstall Apps:" + packageName);
            startActivity(uninstallIntent);
        }
    }

    /**
     * Wrapped in runOnUiThread, so it may be called from any thread. It rebuilds both sorted
     * copies from the new list, then re-applies the current order.
     */
    @Override
    public void onAppsLoaded(final List<AppInfo> apps) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.setApps(apps);
                allApps = apps;

                appsSortedByDate.clear();
                appsSortedByName.clear();

                appsSortedByName.addAll(allApps);
                appsSortedByDate.addAll(allApps);

                Collections.sort(appsSortedByName, AppUtils.appNameComparator);
                Collections.sort(appsSortedByDate, AppUtils.appDateComparator);

                loadingView.setVisibility(View.GONE);
                applySortOrder(sortOrder);
            }
        });
    }

    /**
     * Sums the size field of each selected app. For example, sizes 1000 and 500 give 1500, which
     * SizeFormatter.format turns into the text put into txt_uninstall_format.
     */
    public void updateUninstallButton() {
        Set<Map.Entry<String, AppInfo>> entries = selectedApps.entrySet();
        if(selectedApps.size() == 0) {
            uninstallButton.setText(R.string.txt_uninstall);
        } else {
            long clearSize = 0;
            Iterator<Map.Entry<String, AppInfo>> iterator = entries.iterator();
            while(iterator.hasNext()) {
                Map.Entry<String, AppInfo> entry = iterator.next();
                clearSize += entry.getValue().size;
            }
            String clearSizeStr = SizeFormatter.format(clearSize);
            String uninstallString = String.format(getResources().getString(R.string.txt_uninstall_format),clearSizeStr);
            uninstallButton.setText(uninstallString);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 4 comes from the usage access dialog. With access granted, the list reloads behind
        // the loading view.
        if(requestCode == 4) {
            if (AppUtils.getInstance(this).hasUsageAccess(this)) {
                loadingView.setVisibility(View.VISIBLE);
                loadApps();
            } else {
                // Only the field changes here. The adapter keeps its current list until
                // applySortOrder next runs.
                sortOrder = 1;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent();
        // After the default back handling, broadcasts an action made from the package name plus
        // "BACK_ACTION".
        intent.setAction(getPackageName() + "BACK_ACTION");
        sendBroadcast(intent);
    }

    @Override
    public void onClick(View v) {

        // Cases that return skip applySortOrder. The two sort cases break out, so the list is
        // re-applied below.
        switch (v.getId()) {
            case R.id.button_back:
                finish();
                return;
            case R.id.btn_uninstall:
                confirmUninstall();
                return;
            case R.id.button_menu:
                showPopupMenu();
                return;
            case R.id.button_hide_popupwindow:
                hidePopupMenu();
                return;
            case R.id.txt_sort_name:
                boolean usageStats = AppUtils.getInstance(this)
                        .hasUsageAccess(AppManagerActivity.this);
                if(DebugConfig.DEBUG)
                    Log.d(TAG,"usageStats:"+usageStats);

                // The name order is applied even without usage access. In that case the access
                // dialog is also shown.
                sortOrder = 2;
                if (!usageStats) {
                    showUsageAccessDialog();
                }
                appList.smoothScrollToPosition(0);
                popupTitle.setText(R.string.txt_sort_name);
                sortLabel.setText(R.string.txt_sort_name);

                hidePopupMenu();
                break;
            case R.id.txt_sort_default:
                sortOrder = 1;
                popupTitle.setText(R.string.txt_sort_default);
                sortLabel.setText(R.string.txt_sort_default);
                hidePopupMenu();
                appList.smoothScrollToPosition(0);
                break;
            default:
                return;
        }
        applySortOrder(sortOrder);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_manager);
        packageManager = getPackageManager();
        uninstallReceiver = new UninstallReceiver();
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ColorUtils.toStatusBarColor(getResources().getColor(R.color.activity_statusbar_background_app_manager)));
        }
        uninstalledCount = 0;
        // ACTION_PACKAGE_REMOVED carries a "package:" data URI, so the filter must declare that
        // scheme or it matches no removal broadcast.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addDataScheme("package");
        registerReceiver(uninstallReceiver, intentFilter);

        // initViews must come before loadApps, which uses the list, loading view and uninstall
        // button found there.
        initViews();
        loadApps();

        initPopupMenu();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(uninstallReceiver != null) {
            unregisterReceiver(uninstallReceiver);
        }
        // Releases the AdLoader state after the receiver registered in onCreate is unregistered.
        AdLoader.getInstance(this).destroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(DebugConfig.DEBUG) Log.d(TAG, "mUnInstallAppCount:" + uninstalledCount);
        // Runs 500 ms after resuming, for example on return from the system uninstall screens. It
        // shows the removal count once, then clears it so the same count is not shown again.
        TaskExecutor.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(uninstalledCount != 0) {
                    String info = String.format(AppManagerActivity.this.getResources().getString(R.string.txt_uninstall_result), uninstalledCount + "");
                    Snackbar.make(uninstallButton, info, Snackbar.LENGTH_SHORT).show();
                    uninstalledCount = 0;
                }
            }
        },500);
    }

}
