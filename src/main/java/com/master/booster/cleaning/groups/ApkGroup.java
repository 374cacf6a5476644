/*
 * Builds a flat group of APK files found by a scan. load() reads the APK_FILE entries from the
 * category map, wraps each one as an ApkItem, then calls finishLoad() and sorts the items. Each
 * ApkItem keeps the cast ApkFileScanItem and a date string that is formatted once, when the item
 * is built. It shows the file's label, or the installer string when FLAG_INSTALLED is set, with
 * the package name as its description.
 */
package com.master.booster.cleaning.groups;

import android.graphics.drawable.Drawable;

import com.master.booster.R;
import com.master.booster.cleaning.model.ScanCategory;
import com.master.booster.cleaning.model.item.ApkFileScanItem;
import com.master.booster.cleaning.model.item.ScanItem;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ApkGroup extends AppGroupItem {
    public ApkGroup() {
        super(null);
        // Set after the superclass constructor runs, so this group is not marked expandable.
        expandable = false;
    }

    @Override
    public Drawable getIcon() {
        return context.getResources().getDrawable(R.drawable.ic_file);
    }

    @Override
    public void load(final Map<ScanCategory, List<ScanItem>> categories) {
        final List<ScanItem> apkList = categories.get(ScanCategory.APK_FILE);
        if ((apkList == null) || apkList.isEmpty()) {
            return;
        }

        for (final ScanItem clean : apkList) {
            // A null entry ends the loop, so entries after it are not added.
            if (clean == null) {
                break;
            }
            addItem(new ApkItem(clean));
        }

        // The sort runs after finishLoad() and orders items by their own compareTo.
        finishLoad();
        Collections.sort(items);
    }

    @Override
    public String getName() {
        return context.getResources().getString(R.string.appmagr_title_data_residual_file);
    }

    public class ApkItem extends AppCacheItem {
        public ApkFileScanItem apkFile;
        private final String dateText;

        ApkItem(final ScanItem item) {
            super(item, ApkGroup.this);
            // scanItem is set by the superclass constructor from item, so a non-APK entry fails
            // here before the cast below.
            if (!(scanItem instanceof ApkFileScanItem)) {
                throw new IllegalArgumentException("Not ApkFileItem found in TrashApkGroup");
            }
            apkFile = (ApkFileScanItem) item;
            // lastModified is read as milliseconds since the epoch, as Date expects, and formatted
            // in the default locale.
            dateText = new SimpleDateFormat("yyyy-MM-dd").format(new Date(apkFile.lastModified));
        }

        @Override
        public Drawable getIcon() {
            return ApkGroup.this.context.getResources().getDrawable(R.drawable.residual_drawable);
        }

        @Override
        public String getName() {
            // When FLAG_INSTALLED is set, the generic installer string is shown instead of the
            // file's label.
            return apkFile.hasFlag(ApkFileScanItem.FLAG_INSTALLED) ? ApkGroup.this.context.getResources()
                    .getString(R.string.appmagr_apk_installer) : apkFile.label;
        }

        @Override
        public String getDescription() {
            return apkFile.packageName;
        }
    }

}
