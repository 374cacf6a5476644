/*
 * Builds a device status screen. onCreate sets up the window, reads one intent extra and then
 * calls initViews, which fills every section once from the SystemStatus and BatteryHelper
 * singletons and the DisplayUtils and HardwareUtils helpers. The battery, memory and storage bars
 * each turn a usage fraction into a progress value from 0 to 100 by truncation. Each bar uses the
 * green drawable below 50 and the yellow one at 50 or more. updateStorageView stores the storage
 * sizes in a field that updateMemoryInfo reads later, so initViews runs the storage section before
 * the memory info section.
 */
package com.master.booster.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.master.booster.BoostApplication;
import com.master.booster.R;
import com.master.booster.config.DebugConfig;
import com.master.booster.util.AppUtils;
import com.master.booster.util.BatteryHelper;
import com.master.booster.util.ColorUtils;
import com.master.booster.util.DisplayUtils;
import com.master.booster.util.HardwareUtils;
import com.master.booster.util.SizeFormatter;
import com.master.booster.util.SystemStatus;

import java.util.Map;

public class MyDeviceStatusActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = MyDeviceStatusActivity.class.getSimpleName();

    /**
     * Set by updateStorageView only while external storage is mounted. Index 0 is read as total, 1
     * as available and 2 as used, matching the debug log labels. If it stays null,
     * updateMemoryInfo leaves both external card rows untouched.
     */
    private long[] storageSizes;

    /**
     * Taken from the launching intent's "fullscreen_adkey" extra in onCreate, and stays 0 when
     * there is no intent or no such extra.
     */
    private int fullscreenAdKey = 0;

    /**
     * Returns 0 when the system resource "config_showNavigationBar" has no identifier, because
     * getIdentifier returns 0 for a missing resource, or when its value is false.
     */
    public static int getNavigationBarHeight(Context context) {
        int showId = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        if (showId != 0 && context.getResources().getBoolean(showId)) {
            // This dimension is looked up only after the platform reports that a navigation bar is
            // shown. Its pixel size is what updateDisplayInfo adds to the screen height.
            int resourceId = context.getResources().getIdentifier(
                    "navigation_bar_height", "dimen", "android");
            Log.d(TAG, "height：" + resourceId);
            Log.d(TAG, "height：" + context.getResources().getDimensionPixelSize(resourceId));
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * Integer division truncates at each step. For example, 1,610,612,735 bytes gives 1,572,863
     * and then 1535, and any value below 1,048,576 gives 0.
     */
    private long bytesToMb(long bytes) {
        return bytes / 1024 / 1024;
    }

    /**
     * The lottie animation starts first, then the sections are filled in a fixed order.
     * updateStorageView must stay ahead of updateMemoryInfo, because updateMemoryInfo reads the
     * storageSizes field that updateStorageView assigns.
     */
    private void initViews() {
        findViewById(R.id.back_button).setOnClickListener(this);
        LottieAnimationView lottieAnimationView = (LottieAnimationView) findViewById(R.id.sun_animation);
        lottieAnimationView.playAnimation();

        updateBatteryView();
        updateMemoryView();
        updateStorageView();
        updateDeviceInfo();
        updateCpuInfo();
        updateMemoryInfo();
        updateDisplayInfo();
        updateAccessibilityStatus();
        updateFeatureStatus();

    }

    private void updateBatteryView() {
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.battery_bar);
        TextView textView = (TextView) findViewById(R.id.battery_status);
        // The code treats the returned level as a fraction and scales it by 100 with truncation,
        // so a level of 0.876 shows as 87%.
        int level = (int) (BatteryHelper.getInstance().getBatteryLevel() * 100);
        // The same threshold is used for memory and storage: 49 gets the green drawable, and 50 or
        // more gets the yellow one.
        if (level < 50) {
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.bg_bar_progress_green));
        } else {
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.bg_bar_progress_yellow));
        }
        progressBar.setProgress(level);
        textView.setText(level + "%");
    }

    private void updateMemoryView() {
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.memory_bar);
        TextView textView = (TextView) findViewById(R.id.memory_status);
        String status = getString(R.string.device_info_total_memory);
        // The text is built from total minus available bytes, while the bar uses getMemoryUsage.
        // The label and the bar therefore come from separate calls to the singleton.
        long total = SystemStatus.getInstance(BoostApplication.getInstance()).getTotalMemory();
        long used = total - SystemStatus.getInstance(BoostApplication.getInstance()).getAvailableMemory();
        String totalMemoryString = SizeFormatter.format(total);
        // The device_info_total_memory format takes the used size first and the total size second,
        // both already formatted by SizeFormatter.
        status = String.format(status, SizeFormatter.format(used), totalMemoryString);

        float memoryUsage = SystemStatus.getInstance(BoostApplication.getInstance()).getMemoryUsage();
        // Truncation, not rounding, so a usage of 0.734 gives progress 73 and the green drawable.
        int progress = (int) (memoryUsage * 100);

        textView.setText(status);
        if (progress < 50) {
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.bg_bar_progress_green));
        } else {
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.bg_bar_progress_yellow));
        }
        progressBar.setProgress(progress);

    }

    private void updateStorageView() {
        String state = Environment.getExternalStorageState();
        // Any state other than MEDIA_MOUNTED hides the whole storage_layout. In that case no sizes
        // are fetched and the field keeps its previous value.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            String status;
            int progress = 0;
            storageSizes = SystemStatus.getInstance(BoostApplication.getInstance()).getStorageSizes();
            ProgressBar progressBar = (ProgressBar) findViewById(R.id.storage_bar);
            TextView textView = (TextView) findViewById(R.id.storage_status);

            status = getString(R.string.device_info_total_storage);
            // The format receives the used size (index 2) first and the total size (index 0)
            // second.
            status = String.format(status, SizeFormatter.format(storageSizes[2]), SizeFormatter.format(storageSizes[0]));
            // The cast to float comes before the division. For example, 32,000,000,000 used of
            // 64,000,000,000 total gives 0.5 and progress 50, rather than the integer quotient 0.
            // A total of 0 yields NaN or Infinity instead of throwing, and the int cast turns
            // these into 0 or Integer.MAX_VALUE.
            float usedFraction = (float) storageSizes[2] / storageSizes[0];
            progress = (int) (usedFraction * 100);
            textView.setText(status);

            if (progress < 50) {
                progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.bg_bar_progress_green));
            } else {
                progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.bg_bar_progress_yellow));
            }
            progressBar.setProgress(progress);
            if (DebugConfig.DEBUG) {
                Log.d(TAG, "totalSize:" + storageSizes[0] + ",availableSize:" + storageSizes[1] + ",usedSize:" + storageSizes[2]);
            }
        } else {
            findViewById(R.id.storage_layout).setVisibility(View.GONE);
        }
    }

    private void updateDeviceInfo() {
        TextView textViewDeviceName = (TextView) findViewById(R.id.device_name);
        TextView textViewDeviceVersion = (TextView) findViewById(R.id.device_version);
        TextView textViewRootStatus = (TextView) findViewById(R.id.root_status);
        TextView textViewBuildId = (TextView) findViewById(R.id.build_id);
        String model = Build.MODEL;
        String manufacturer = Build.MANUFACTURER;
        String version = Build.VERSION.RELEASE;
        String buildId = Build.DISPLAY;

        textViewDeviceVersion.setText("Android " + version);
        // Only the manufacturer is upper-cased, so manufacturer "acme" with model "X1" shows as
        // "ACME X1".
        textViewDeviceName.setText(manufacturer.toUpperCase() + " " + model);
        textViewBuildId.setText(buildId);
        // The distribution row is hidden unconditionally every time this runs.
        findViewById(R.id.distribution_area).setVisibility(View.GONE);

        if (SystemStatus.getInstance(BoostApplication.getInstance()).isRooted()) {
            textViewRootStatus.setText(getString(R.string.common_yes));
        } else {
            textViewRootStatus.setText(getString(R.string.common_no));
        }

        // This only checks the camera permission; it does not request it. Without the permission,
        // both camera rows are hidden and updatePermissionViews is not called.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(
                this, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
            updatePermissionViews();
        } else {
            View permissionLayout1 = findViewById(R.id.permission_layout_1);
            View permissionLayout2 = findViewById(R.id.permission_layout_2);
            permissionLayout1.setVisibility(View.GONE);
            permissionLayout2.setVisibility(View.GONE);
        }
    }

    private void updateCpuInfo() {
        LinearLayout hardwareLayout = (LinearLayout) findViewById(R.id.cpu_hardware_container);
        TextView textViewHardware = (TextView) findViewById(R.id.cpu_processor);
        TextView textViewCpuName = (TextView) findViewById(R.id.cpu_model);
        TextView textViewCpuCores = (TextView) findViewById(R.id.cpu_core);
        TextView textViewMaxCpuFrequency = (TextView) findViewById(R.id.cpu_frequency);
        Log.d(TAG, "cpuName:" + SystemStatus.getInstance(BoostApplication.getInstance()).getCpuInfo()
                + ",:" + SystemStatus.getInstance(BoostApplication.getInstance()).getCpuCoreCount()
                + ",maxFrequency:" + SystemStatus.getInstance(BoostApplication.getInstance()).getMaxCpuFrequency()
                + ",minFrequency:" + SystemStatus.getInstance(BoostApplication.getInstance()).getMinCpuFrequency());
        // The CPU section reads the keys cpu_name, cpu_cores and cpu_hardware. Map.get returns
        // null for a missing key, and concatenating null yields the text "null".
        Map<String, String> infoMap = SystemStatus.getInstance(BoostApplication.getInstance()).getCpuInfo();
        textViewCpuName.setText(infoMap.get("cpu_name"));
        textViewCpuCores.setText(infoMap.get("cpu_cores") + " Cores");
        if(DebugConfig.DEBUG){
            Log.d(TAG,"cpu_hardware："+infoMap.get("cpu_hardware"));
        }

        // TextUtils.isEmpty treats both null and "" as empty, and in either case the whole
        // hardware row is hidden instead of showing a blank value.
        if (!TextUtils.isEmpty(infoMap.get("cpu_hardware"))) {
            textViewHardware.setText(infoMap.get("cpu_hardware"));
        } else {
            hardwareLayout.setVisibility(View.GONE);
        }
        textViewMaxCpuFrequency.setText(SystemStatus.getInstance(BoostApplication.getInstance()).getMaxCpuFrequency());
    }

    private void updateDisplayInfo() {
        TextView textViewResolution = (TextView) findViewById(R.id.resolution);
        TextView textViewDpi = (TextView) findViewById(R.id.dpi);
        String resolutionFormat = getString(R.string.display_resolution_format);
        // The navigation bar height is added to the height only. For example, a reported height of
        // 1920 with a 126-pixel bar shows 2046. Both values go into the format as strings, width
        // first and then height.
        String height = "" + (DisplayUtils.getScreenHeight() + getNavigationBarHeight(this));
        String width = "" + DisplayUtils.getScreenWidth(this);
        String resolution = String.format(resolutionFormat, width, height);
        String dpi = DisplayUtils.getDensityDpi() + " DPI";
        textViewResolution.setText(resolution);
        textViewDpi.setText(dpi);
    }

    private void updateFeatureStatus() {

        TextView textViewWifi = (TextView) findViewById(R.id.wifi);
        TextView textViewBluetooth = (TextView) findViewById(R.id.bluetooth);
        TextView textViewData = (TextView) findViewById(R.id.data);
        TextView textViewGPS = (TextView) findViewById(R.id.gps);
        TextView textViewNFC = (TextView) findViewById(R.id.nfc);
        TextView textViewAudioJack = (TextView) findViewById(R.id.video_jack);

        // Each int code is checked on its own and shown as common_on or common_off. Codes 1 to 5
        // fill the wifi, bluetooth, data, GPS and NFC rows, and code 7 fills the video_jack view.
        if (SystemStatus.getInstance(BoostApplication.getInstance()).isFeatureEnabled(1)) {
            textViewWifi.setText(getString(R.string.common_on));
        } else {
            textViewWifi.setText(getString(R.string.common_off));
        }
        if (SystemStatus.getInstance(BoostApplication.getInstance()).isFeatureEnabled(2)) {
            textViewBluetooth.setText(getString(R.string.common_on));
        } else {
            textViewBluetooth.setText(getString(R.string.common_off));
        }
        if (SystemStatus.getInstance(BoostApplication.getInstance()).isFeatureEnabled(3)) {
            textViewData.setText(getString(R.string.common_on));
        } else {
            textViewData.setText(getString(R.string.common_off));
        }
        if (SystemStatus.getInstance(BoostApplication.getInstance()).isFeatureEnabled(4)) {
            textViewGPS.setText(getString(R.string.common_on));
        } else {
            textViewGPS.setText(getString(R.string.common_off));
        }
        if (SystemStatus.getInstance(BoostApplication.getInstance()).isFeatureEnabled(5)) {
            textViewNFC.setText(getString(R.string.common_on));
        } else {
            textViewNFC.setText(getString(R.string.common_off));
        }
        if (SystemStatus.getInstance(BoostApplication.getInstance()).isFeatureEnabled(7)) {
            textViewAudioJack.setText(getString(R.string.common_on));
        } else {
            textViewAudioJack.setText(getString(R.string.common_off));
        }
    }


    @Override
    public void finish() {
        super.finish();
        // Calling overridePendingTransition right after super.finish sets the exit animation: the
        // screen underneath fades in while this one slides out to the right.
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_slide_right_out);
    }

    /**
     * updateDeviceInfo calls this only after the camera permission is found granted. Each row
     * stays visible only when HardwareUtils returns the id this code expects, 0 for the back
     * camera and 1 for the front camera; any other id hides that row's layout.
     */
    public void updatePermissionViews() {

        TextView textViewBackCamera = (TextView) findViewById(R.id.permission_1_status);
        TextView textViewFrontCamera = (TextView) findViewById(R.id.permission_2_status);

        if (HardwareUtils.getBackCameraId() == 0) {
            textViewBackCamera.setText(HardwareUtils.getCameraInfo(0));
        } else {
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.permission_layout_1);
            linearLayout.setVisibility(View.GONE);
        }

        if (HardwareUtils.getFrontCameraId() == 1) {
            textViewFrontCamera.setText(HardwareUtils.getCameraInfo(1));
        } else {
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.permission_layout_2);
            linearLayout.setVisibility(View.GONE);
        }
    }

    public void updateMemoryInfo() {

        TextView textViewInternalCard, textViewExternalCard0, textViewExternalCard1;

        textViewInternalCard = (TextView) findViewById(R.id.internal_card);
        textViewExternalCard0 = (TextView) findViewById(R.id.extenral_card_0);
        textViewExternalCard1 = (TextView) findViewById(R.id.extenral_card_1);

        // The internal card row shows memory in whole MB, with available as the first format
        // argument and total plus "MB" as the second. For example, 3,221,225,472 total bytes
        // becomes "3072MB".
        long totalSize = SystemStatus.getInstance(BoostApplication.getInstance()).getTotalMemory();
        totalSize = bytesToMb(totalSize);
        long avail = bytesToMb(SystemStatus.getInstance(BoostApplication.getInstance()).getAvailableMemory());
        String size = String.format(this.getString(R.string.device_info_total_memory_rom_sd),
                "" + avail, totalSize + "MB");
        textViewInternalCard.setText(size);

        // Storage sizes are only loaded when external storage is mounted
        if (storageSizes != null) {
            // Uses storageSizes index 0 as total and index 1 as available, converted to MB the
            // same way as the memory row.
            totalSize = bytesToMb(storageSizes[0]);
            avail = bytesToMb(storageSizes[1]);
            size = String.format(this.getString(R.string.device_info_total_storage_rom_sd),
                    "" + avail, totalSize + "MB");
            textViewExternalCard0.setText(size);

            textViewExternalCard1.setText(size);
        }
    }

    public void updateAccessibilityStatus() {
        TextView textView = (TextView) findViewById(R.id.accessibility_status);
        if (SystemStatus.getInstance(BoostApplication.getInstance()).isAccessibilityEnabled(this)) {
            textView.setText(getString(R.string.common_on));
        } else {
            textView.setText(getString(R.string.common_off));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // initViews registers this listener only on back_button. Going through finish means the
        // custom exit transition runs.
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setupWindow(this);
        setContentView(R.layout.activity_my_device_status);
        // Window.setStatusBarColor exists only from API 21, so older devices keep their default
        // status bar colour.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().setStatusBarColor(ColorUtils.toStatusBarColor(getResources().getColor(R.color.main_color_bg_toolbar)));
        }
        Intent intent = getIntent();
        if (intent != null) {
            fullscreenAdKey = intent.getIntExtra("fullscreen_adkey", 0);
        }
        // Must come after setContentView, because every update method looks up its views by id in
        // the inflated layout.
        initViews();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Every startActivity(Intent) call from this activity gets the slide-in-from-right and
        // slide-out-to-left transition.
        overridePendingTransition(R.anim.activity_slide_right_in,R.anim.activity_slide_left_out);
    }
}
