/*
 * Receives package broadcasts and, depending on whether a package was fully removed or newly
 * added, looks up leftover folders or APK files through TrashProcessor. It then opens
 * TrashAppChangeDialog with their paths, and opens nothing when the list is empty. For an install
 * the lookup and label loading run on TaskExecutor's pool under goAsync, so the broadcast stays
 * pending until that work ends. Updates of an installed package are ignored.
 */
package com.master.booster.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.master.booster.cleaning.appinfo.ItemInfoProvider;
import com.master.booster.cleaning.core.TrashProcessor;
import com.master.booster.task.TaskExecutor;
import com.master.booster.ui.TrashAppChangeDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * On an install, offers to delete the package's *.apk files on storage; on a removal, the
 * folders it left under Android/data and Android/obb. Nothing is shown when there are none.
 */
public class PackageChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        // An update sends removal and addition broadcasts with EXTRA_REPLACING set; skipping them
        // means only real installs and full removals lead to a dialog.
        if (intent.getData() == null || intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            return;
        }
        // For a package: URI the scheme-specific part is the package name.
        final String pkg = intent.getData().getSchemeSpecificPart();
        if (Intent.ACTION_PACKAGE_FULLY_REMOVED.equals(intent.getAction())) {
            // The removal path runs the leftover search on the receiver's own thread, and both
            // name arguments are the package name, since the app is gone.
            showDialog(context, false, pkg, pkg, TrashProcessor.findLeftovers(context, pkg));
        } else if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            // goAsync keeps the broadcast open after onReceive returns, so the process is not
            // treated as idle while the background search runs; finish must be called when the
            // work ends.
            final PendingResult pending = goAsync();
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    showDialog(context, true, pkg, labelOf(context, pkg), TrashProcessor.findApks(context, pkg));
                    // goAsync returns null when the receiver is not handling a live broadcast,
                    // hence the check before finish.
                    if (pending != null) {
                        pending.finish();
                    }
                }
            });
        }
    }

    /**
     * Falls back to the package name when the info provider gives no label.
     */
    private static String labelOf(Context context, String pkg) {
        String label = ItemInfoProvider.getInstance(context).getInfo(pkg).getLabel();
        return label != null ? label : pkg;
    }

    private static void showDialog(Context context, boolean fromInstall, String pkg, String appName, List<File> files) {
        // No files means no dialog at all.
        if (files.isEmpty()) {
            return;
        }
        ArrayList<String> paths = new ArrayList<>();
        for (File file : files) {
            paths.add(file.getPath());
        }
        // The extra keys must match those that TrashAppChangeDialog reads. NEW_TASK is required to
        // start an activity from a receiver's context.
        Intent dialog = new Intent(context, TrashAppChangeDialog.class);
        dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dialog.putExtra("extra_from_install", fromInstall);
        dialog.putExtra("extra_app_name", appName);
        dialog.putExtra("extra_pkg_name", pkg);
        dialog.putStringArrayListExtra("extra_file_paths", paths);
        context.startActivity(dialog);
    }
}
