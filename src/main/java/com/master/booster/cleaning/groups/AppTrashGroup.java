/*
 * Groups the leftover files of uninstalled apps by package. load() buckets the APP_TRASH_FILE
 * entries by packageName in a HashMap, then adds one PackageTrashGroup per package, carrying info
 * from ItemInfoProvider. Each PackageTrashGroup builds, finishes and sorts its children in its
 * constructor. Each child is an AppCacheItem that shows its AppTrashScanItem's displayName, so the
 * subgroup's own load() does nothing.
 */
package com.master.booster.cleaning.groups;

import android.graphics.drawable.Drawable;

import com.master.booster.R;
import com.master.booster.cleaning.appinfo.ItemInfo;
import com.master.booster.cleaning.appinfo.ItemInfoProvider;
import com.master.booster.cleaning.model.ScanCategory;
import com.master.booster.cleaning.model.item.AppTrashScanItem;
import com.master.booster.cleaning.model.item.ScanItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppTrashGroup extends AppGroupItem {
    private final ItemInfoProvider resolver;

    public AppTrashGroup() {
        super(null);
        resolver = ItemInfoProvider.getInstance(context);
    }

    @Override
    public Drawable getIcon() {
        return context.getResources().getDrawable(R.drawable.residual_file);
    }

    @Override
    public void load(final Map<ScanCategory, List<ScanItem>> categories) {
        final List<ScanItem> trashList = categories.get(ScanCategory.APP_TRASH_FILE);
        if ((trashList == null) || trashList.isEmpty()) {
            return;
        }

        // Example: entries for packages a, b, a give two buckets, with a holding 2 items and b
        // holding 1.
        final Map<String, ArrayList<ScanItem>> pkgMaps = new HashMap<String, ArrayList<ScanItem>>();

        for (final ScanItem clean : trashList) {
            if (clean == null) {
                break;
            }
            final String pkgName = clean.packageName;
            final ArrayList<ScanItem> pkgItems;
            // HashMap accepts a null key, so entries with a null packageName share one bucket.
            if (!pkgMaps.containsKey(pkgName)) {
                pkgItems = new ArrayList<ScanItem>();
                pkgMaps.put(pkgName, pkgItems);
            } else {
                pkgItems = pkgMaps.get(pkgName);
            }
            pkgItems.add(clean);
        }

        // HashMap iteration order is unspecified, so the sort after finishLoad() decides the final
        // order.
        for (final String pkgName : pkgMaps.keySet()) {
            addItem(new PackageTrashGroup(pkgName, this, resolver.getInfo(pkgName), pkgMaps
                    .get(pkgName)));
        }

        finishLoad();
        Collections.sort(items);
    }

    @Override
    public String getName() {
        return context.getResources().getString(R.string.appmgr_title_uninstalled_application_residual);
    }

    public static class PackageTrashGroup extends ScanSubGroup {
        private final ItemInfo info;

        PackageTrashGroup(final String packageName, final AppGroupItem parent,
                          final ItemInfo info, final ArrayList<ScanItem> items) {
            super(parent);
            this.info = info;
            // Unlike ApkGroup, this subgroup is marked both expandable and checkable.
            expandable = true;
            checkable = true;

            for (final ScanItem clean : items) {
                // The child's parent is this subgroup, not the outer AppTrashGroup.
                addItem(new AppCacheItem(clean, PackageTrashGroup.this) {
                    @Override
                    public Drawable getIcon() {
                        return PackageTrashGroup.this.context.getResources().getDrawable(R.drawable.app_file);
                    }

                    @Override
                    public String getName() {
                        // The cast expects every APP_TRASH_FILE entry to be an AppTrashScanItem;
                        // any other type throws ClassCastException when the name is read.
                        return ((AppTrashScanItem) scanItem).displayName;
                    }
                });
            }

            // Children are finished and sorted here, before the outer group adds this subgroup.
            finishLoad();
            Collections.sort(this.items);
        }

        @Override
        public Drawable getIcon() {
            // A null info gives a null icon and empty name and description, with no default like
            // FallbackItem's.
            return info == null ? null
                    : info.getIcon();
        }

        @Override
        public String getName() {
            return info == null ? "" : info.getLabel();
        }

        @Override
        public String getDescription() {
            return info == null ? "" : info.getPackageName();
        }

        /**
         * Children come only from the constructor, so calling load with a category map changes
         * nothing.
         */
        @Override
        public void load(final Map<ScanCategory, List<ScanItem>> categories) {
            // NO-OP
        }
    }
}
