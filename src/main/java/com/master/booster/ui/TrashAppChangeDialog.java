/*
 * Activity shown as a dialog after an app install or uninstall, reporting the size of the files
 * listed in the launching intent. onCreate reads the extras and finishes at once if there are no
 * paths. Otherwise it sums the file sizes, replaces a zero total with 4096, and passes the result
 * to showDialog, which fills in the message and the app icon. Cancel just closes the dialog; the
 * other button closes it and opens the main screen.
 */
package com.master.booster.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.master.booster.R;
import com.master.booster.clean.file.FileSizeCalculator;
import com.master.booster.config.DebugConfig;
import com.master.booster.util.AppUtils;
import com.master.booster.util.IconUtils;
import com.master.booster.util.SizeFormatter;

import java.io.File;
import java.util.ArrayList;

/**
 * App change&install dialog
 */
public class TrashAppChangeDialog extends BaseActivity implements View.OnClickListener {

    private TextView cancelButton;
    private TextView openMainButton;
    private TextView messageView;
    private ImageView iconView;

    /**
     * Adds FileSizeCalculator.getSize(f, 20) for each path and returns 0 for a null or empty list.
     * An exception ends the loop, and the total summed up to that point is returned.
     */
    private long calculateSize(ArrayList<String> fileList) {
        long size = 0;
        if (fileList == null || fileList.isEmpty()) {
            return size;
        }
        try {
            for (String file : fileList) {
                File f = new File(file);
                size += FileSizeCalculator.getSize(f, 20);
            }
        } catch (Exception e) {
            if (DebugConfig.DEBUG) {
                e.printStackTrace();
            }
        }
        return size;
    }

    private void showDialog(boolean fromInstall, String appName, String pkgName,
                            ArrayList<String> fileList,
                            long size,
                            boolean suggestClean,
                            ArrayList<Integer> suggestCleanList) {
        // Install and uninstall use different format strings, each filled with the app name and
        // the formatted size.
        String message = fromInstall ?
                String.format(getString(R.string.trash_install_message), appName, SizeFormatter.format(size)) :
                String.format(getString(R.string.trash_uninstall_message), appName, SizeFormatter.format(size));
        cancelButton = (TextView) findViewById(R.id.cancel);
        openMainButton = (TextView) findViewById(R.id.open_main);
        messageView = (TextView) findViewById(R.id.message);
        iconView = (ImageView) findViewById(R.id.icon);

        openMainButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // The single-argument Html.fromHtml is used up to M; newer versions use the flag form in
        // legacy mode, since the single-argument form is deprecated from N.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            messageView.setText(Html.fromHtml(message));
        } else {
            messageView.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
        }

        // Without a package name no icon can be loaded, so the activity finishes after the message
        // has been set.
        if (pkgName != null) {
            Drawable drawable = IconUtils.loadIcon(pkgName);
            iconView.setImageDrawable(drawable);
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                finish();
                break;
            case R.id.open_main:
                // finish() only schedules the close, so the main screen is still started on the
                // next lines.
                finish();
                Intent intentOpenMain = new Intent(this, MainActivity.class);
                startActivity(intentOpenMain);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setupWindow(this);
        setContentView(R.layout.activity_trash_app_change);
        Intent intent = getIntent();
        // A missing flag defaults to false, which selects the uninstall message.
        boolean fromInstall = intent.getBooleanExtra("extra_from_install", false);
        String appName = intent.getStringExtra("extra_app_name");
        String pkgName = intent.getStringExtra("extra_pkg_name");
        ArrayList<String> fileList = intent.getStringArrayListExtra("extra_file_paths");
        if (fileList == null || fileList.isEmpty()) {
            finish();
        } else {
            long size = calculateSize(fileList);
            if (DebugConfig.DEBUG) {
                Log.i("TrashAppChangeDialog", "OnCreate this=" + this + ",mFromInstall="
                        + fromInstall + ",appName=" + appName + ",pkgName=" + pkgName +
                        ",size=" + size);
            }
            // A zero total becomes 4096 bytes, so the message never shows a size of zero.
            if (size == 0) {
                size = 4096;
            }
            showDialog(fromInstall, appName, pkgName,
                    fileList, size,
                    false, intent.getIntegerArrayListExtra("extra_suggest_clean"));
        }
    }
}
