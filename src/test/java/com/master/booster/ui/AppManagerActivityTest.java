/*
 * Tests AppManagerActivity against two fake packages. Each is installed in the shadow package
 * manager with an APK file of set size in a temporary folder. The usage-stats app-op is switched
 * per test, and with it the sizes and the access dialog. The list loads on a worker thread, so
 * start polls the main looper until both apps appear. Rows are found by label, because their order
 * depends on the chosen sort.
 */
package com.master.booster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.master.booster.R;
import com.master.booster.model.AppInfo;
import com.master.booster.util.SizeFormatter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/** App manager: list, sort, detail dialog, uninstall, removed packages. */
@RunWith(RobolectricTestRunner.class)
public class AppManagerActivityTest {
    /**
     * Zeta's install time. Alpha is installed one day (86,400,000 ms) later.
     */
    private static final long ZETA_TIME = 1500000000000L;
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Context context;

    @Before
    public void installApps() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Zeta is 3 MB and Alpha 1 MB, 4 MB together when both are selected.
        install("com.a.zeta", "Zeta", ZETA_TIME, 3 * 1024 * 1024);
        install("com.b.alpha", "Alpha", ZETA_TIME + 86400000L, 1024 * 1024);
    }

    /**
     * setLength makes the APK exactly size bytes long, and sourceDir points at it. The listed size
     * is expected to equal that length. nonLocalizedLabel gives a label without resources, and
     * versionName "1.2" feeds the detail dialog.
     */
    private void install(String pkg, String label, long time, int size) throws Exception {
        File apk = tmp.newFile(pkg + ".apk");
        try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
            file.setLength(size);
        }
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.2";
        info.firstInstallTime = time;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk.getPath();
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /**
     * Sets the usage-stats op for this app's uid and package. Denial uses MODE_IGNORED.
     */
    private void setUsageAccess(boolean allowed) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
    }

    /** Starts the screen and waits (bounded) for the worker thread's list. */
    private AppManagerActivity start() throws InterruptedException {
        AppManagerActivity activity = Robolectric.buildActivity(AppManagerActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list_app);
        // Runs up to 100 rounds of idle plus 100 ms sleep, about 10 s, and stops as soon as two
        // apps are listed.
        for (int i = 0; i < 100 && list.getAdapter().getCount() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // A last idle delivers anything posted after the loop ended.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getCount());
        return activity;
    }

    private String name(AppManagerActivity activity, int position) {
        ListView list = activity.findViewById(R.id.list_app);
        return String.valueOf(((AppInfo) list.getAdapter().getItem(position)).appName);
    }

    private View row(AppManagerActivity activity, String label) {
        ListView list = activity.findViewById(R.id.list_app);
        // Looks only at laid-out child rows, not the adapter. An absent label fails the test with
        // an AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (label.equals(((TextView) row.findViewById(R.id.txt_app_name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + label);
    }

    @Test
    public void listsInstalledAppsWithSizeAndDateAndSortsByName() throws Exception {
        setUsageAccess(true);
        AppManagerActivity activity = start();
        assertEquals(View.GONE, activity.findViewById(R.id.layout_progress).getVisibility());
        View zeta = row(activity, "Zeta");
        assertEquals(SizeFormatter.format(3 * 1024 * 1024), ((TextView) zeta.findViewById(R.id.txt_app_size)).getText().toString());
        assertEquals(View.VISIBLE, zeta.findViewById(R.id.txt_app_size).getVisibility());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(ZETA_TIME)),
                ((TextView) zeta.findViewById(R.id.txt_install_date)).getText().toString());
        // With usage access granted, no dialog appears when the screen opens.
        assertNull(ShadowDialog.getLatestDialog());

        activity.findViewById(R.id.button_menu).performClick();
        // The popup is read from the activity's private field popupWindow by reflection.
        PopupWindow popup = ReflectionHelpers.getField(activity, "popupWindow");
        assertTrue(popup.isShowing());
        // Sorting by name puts Alpha before Zeta.
        popup.getContentView().findViewById(R.id.txt_sort_name).performClick();
        assertEquals("Alpha", name(activity, 0));
        assertEquals("Zeta", name(activity, 1));
        assertEquals(activity.getString(R.string.txt_sort_name),
                ((TextView) activity.findViewById(R.id.txt_sort_label)).getText().toString());
        // Another app removed from the device leaves the order as it is.
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.other.app")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Alpha", name(activity, 0));

        activity.findViewById(R.id.button_menu).performClick();
        // The default sort brings Zeta back to the top.
        popup.getContentView().findViewById(R.id.txt_sort_default).performClick();
        assertEquals("Zeta", name(activity, 0));
    }

    @Test
    public void detailDialogShowsTheAppAndUninstallsIt() throws Exception {
        setUsageAccess(true);
        AppManagerActivity activity = start();
        row(activity, "Alpha").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Alpha", ((TextView) dialog.findViewById(R.id.txt_app_name)).getText().toString());
        assertEquals(String.format(activity.getString(R.string.txt_app_detail_version), "1.2"),
                ((TextView) dialog.findViewById(R.id.txt_app_detail_version)).getText().toString());

        // Uninstalling from the dialog starts ACTION_DELETE for package:com.b.alpha and closes the
        // dialog.
        dialog.findViewById(R.id.btn_uninstall).performClick();
        Intent delete = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.b.alpha", delete.getDataString());
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void uninstallsEachSelectedAppAndDropsRemovedPackages() throws Exception {
        setUsageAccess(true);
        AppManagerActivity activity = start();
        // With nothing selected the button only shows a toast.
        activity.findViewById(R.id.btn_uninstall).performClick();
        assertEquals("Please select the app you want to uninstall", ShadowToast.getTextOfLatestToast());

        row(activity, "Zeta").findViewById(R.id.checkbox_uninstall).performClick();
        row(activity, "Alpha").findViewById(R.id.checkbox_uninstall).performClick();
        // The button label carries the selected total: 3 MB + 1 MB = 4 MB.
        assertEquals(String.format(activity.getString(R.string.txt_uninstall_format), SizeFormatter.format(4 * 1024 * 1024)),
                ((TextView) activity.findViewById(R.id.btn_uninstall)).getText().toString());

        activity.findViewById(R.id.btn_uninstall).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm dialog shows the selected count, "2".
        assertEquals(String.format(activity.getString(R.string.txt_alter_uninstall_app), "2"),
                ((TextView) confirm.findViewById(R.id.txt_alert_info)).getText().toString());
        confirm.findViewById(R.id.btn_uninstall).performClick();
        Set<String> deleted = new HashSet<String>();
        // Drains every started intent. Each must be a DELETE, one per selected app, in any order.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertEquals(Intent.ACTION_DELETE, intent.getAction());
            deleted.add(intent.getDataString());
        }
        assertEquals(new HashSet<String>(java.util.Arrays.asList("package:com.a.zeta", "package:com.b.alpha")), deleted);

        // The package is removed from the package manager and the removal broadcast is sent, as
        // the system would do.
        shadowOf(context.getPackageManager()).removePackage("com.a.zeta");
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.a.zeta")));
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.list_app);
        // Zeta leaves the list and its 3 MB leaves the selected total, so the label drops to 1 MB.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Alpha", name(activity, 0));
        assertEquals(String.format(activity.getString(R.string.txt_uninstall_format), SizeFormatter.format(1024 * 1024)),
                ((TextView) activity.findViewById(R.id.btn_uninstall)).getText().toString());
    }

    /** Without usage access the sizes are hidden and the dialog leads to the usage settings. */
    @Test
    public void withoutUsageAccessAsksForItThroughSettings() throws Exception {
        setUsageAccess(false);
        AppManagerActivity activity = start();
        // Without access the size is INVISIBLE, not GONE, so the row keeps its space.
        assertEquals(View.INVISIBLE, row(activity, "Zeta").findViewById(R.id.txt_app_size).getVisibility());
        // Without access a dialog is shown on start. Its button leads to the usage access
        // settings.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_go_to_setting).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.getAction());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        boolean sent = false;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // The expected action is the package name followed directly by "BACK_ACTION".
            sent |= (context.getPackageName() + "BACK_ACTION").equals(intent.getAction());
        }
        assertTrue(sent);
    }
}
