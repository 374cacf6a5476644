/*
 * Checks that MyDeviceStatusActivity shows the figures the shadowed device reports. Before each
 * test, setUpDevice posts a sticky battery broadcast at 73%, sets 4 GB of memory with 1 GB
 * available, and mounts external storage with StatFs stats. It also sets the manufacturer and
 * model and turns Wi-Fi on. The first test reads every text and bar. The second test overrides
 * storage to unmounted and grants the camera permission with two cameras, then checks the rows
 * that change.
 */
package com.master.booster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.master.booster.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** MyDeviceStatusActivity shows what the device reports. */
@RunWith(RobolectricTestRunner.class)
public class DeviceStatusTest {
    /**
     * Binary gigabyte, so GB figures divide evenly into the MB texts: 4 GB is 4096 MB.
     */
    private static final long GB = 1024L * 1024 * 1024;

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUpDevice() {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        // Level 73 on a scale of 100 gives "73%" and a battery bar progress of 73.
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 73);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
        context.sendStickyBroadcast(battery);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Used memory is total minus available, 4 GB minus 1 GB, which shows as "3.0GB / 4.0GB"
        // with the bar at 75.
        memory.totalMem = 4 * GB;
        memory.availMem = GB;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 8 GB of 4 KB blocks, 2 GB of them free.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2097152, 524288, 524288);
        // The manufacturer is shown upper-cased before the model: "ACME Phone 1".
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("Phone 1");
        ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
    }

    private static String text(MyDeviceStatusActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheDeviceFigures() {
        MyDeviceStatusActivity activity = Robolectric.buildActivity(MyDeviceStatusActivity.class).setup().get();
        assertEquals("73%", text(activity, R.id.battery_status));
        assertEquals(73, ((ProgressBar) activity.findViewById(R.id.battery_bar)).getProgress());
        assertEquals("3.0GB / 4.0GB", text(activity, R.id.memory_status));
        assertEquals(75, ((ProgressBar) activity.findViewById(R.id.memory_bar)).getProgress());
        assertEquals("6.0GB / 8.0GB", text(activity, R.id.storage_status));
        // These numbers match the memory info, 1 GB available of 4 GB, written in MB.
        assertEquals("1024MB free of 4096MB", text(activity, R.id.internal_card));
        assertEquals("2048MB free of 8192MB", text(activity, R.id.extenral_card_0));
        assertEquals("ACME Phone 1", text(activity, R.id.device_name));
        // The version depends on the SDK the test runs against, so only the prefix is checked.
        assertTrue(text(activity, R.id.device_version).startsWith("Android "));
        assertEquals(activity.getString(R.string.common_no), text(activity, R.id.root_status));
        // Core count, frequency, resolution and dpi depend on the host and configuration, so only
        // their shape is checked.
        assertTrue(text(activity, R.id.cpu_core).matches("\\d+ Cores"));
        assertFalse(text(activity, R.id.cpu_frequency).isEmpty());
        assertTrue(text(activity, R.id.resolution).matches("\\d+ x \\d+"));
        assertTrue(text(activity, R.id.dpi).matches("\\d+ DPI"));
        // Reads on because Wi-Fi was enabled in setUpDevice.
        assertEquals(activity.getString(R.string.common_on), text(activity, R.id.wifi));
        assertEquals(activity.getString(R.string.common_off), text(activity, R.id.video_jack));
        assertEquals(activity.getString(R.string.common_off), text(activity, R.id.accessibility_status));
        // Camera permission was never granted: both camera rows are hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.permission_layout_1).getVisibility());

        // The back button finishes the activity.
        activity.findViewById(R.id.back_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unmountedStorageHidesItsRowsAndGrantedCameraShowsBothCameras() {
        // Overrides the mounted state from setUpDevice before the activity is built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera 0 faces back and camera 1 faces front.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);

        MyDeviceStatusActivity activity = Robolectric.buildActivity(MyDeviceStatusActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.storage_layout).getVisibility());
        // The external card text is empty when storage is unmounted.
        assertEquals("", text(activity, R.id.extenral_card_0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.permission_layout_1).getVisibility());
        // Only the shape of each camera status is checked: one ends with ")" and the other
        // contains "MP".
        assertTrue(text(activity, R.id.permission_1_status).endsWith(")"));
        assertTrue(text(activity, R.id.permission_2_status).contains("MP"));
    }
}
