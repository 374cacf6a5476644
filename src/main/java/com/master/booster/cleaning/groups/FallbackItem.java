/*
 * When info is present, each getter takes the icon, label and package name from the ItemInfo.
 * Otherwise it falls back to resources from BoostApplication or to the scan entry's own package
 * name.
 */
package com.master.booster.cleaning.groups;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.master.booster.BoostApplication;
import com.master.booster.R;
import com.master.booster.cleaning.appinfo.ItemInfo;
import com.master.booster.cleaning.model.item.ScanItem;

/**
 * An app item that falls back to a default icon and name when the app info is missing.
 */
class FallbackItem extends AppCacheItem {
    private final ItemInfo info;

    FallbackItem(final ScanItem item, final ItemInfo info, final AppGroupItem parent) {
        super(item, parent);
        this.info = info;
    }

    @Override
    public Drawable getIcon() {
        // A null info and an info without an icon both lead to the default icon.
        final Drawable drawable = info == null ? null : info.getIcon();
        return (drawable != null) ? drawable
                : BoostApplication.getInstance().getResources().getDrawable(R.drawable.application_default_icon_optimized);
    }

    @Override
    public String getName() {
        final String name = info == null ? null : info.getLabel();
        // TextUtils.isEmpty treats null and "" alike, so a blank label also shows the unknown-app
        // string.
        return !TextUtils.isEmpty(name) ? name : BoostApplication.getInstance().getResources().getString(R.string.appmgr_unknown_app);
    }

    @Override
    public String getDescription() {
        // Only a null info falls back to the scan entry's package name; a non-null info's value is
        // returned as is.
        return info == null ? scanItem.packageName : info.getPackageName();
    }

}
