/*
 * Collects the APP_CACHE entries of a scan into FallbackItems. Each entry is paired with app info
 * that the shared ItemInfoProvider looks up by package name, and the list is then finalized and
 * sorted. The group's comparison returns -1 whatever it is compared with.
 */
package com.master.booster.cleaning.groups;

import android.graphics.drawable.Drawable;

import com.master.booster.R;
import com.master.booster.cleaning.appinfo.ItemInfoProvider;
import com.master.booster.cleaning.model.ScanCategory;
import com.master.booster.cleaning.model.item.ScanItem;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AppCacheGroup extends AppGroupItem {

    private final ItemInfoProvider resolver;

    public AppCacheGroup() {
        super(null);
        resolver = ItemInfoProvider.getInstance(context);
    }

    @Override
    public Drawable getIcon() {
        return context.getResources().getDrawable(R.drawable.cache_drawable);
    }

    @Override
    public void load(final Map<ScanCategory, List<ScanItem>> categories) {
        final List<ScanItem> cacheList = categories.get(ScanCategory.APP_CACHE);
        if ((cacheList == null) || cacheList.isEmpty()) {
            return;
        }

        for (final ScanItem clean : cacheList) {
            if (clean == null) {
                break;
            }
            // FallbackItem supplies a default icon, name and description wherever the looked-up
            // info lacks them.
            addItem(new FallbackItem(clean, resolver.getInfo(clean.packageName), this));
        }

        finishLoad();
        Collections.sort(items);
    }

    @Override
    public String getName() {
        return context.getString(R.string.appmgr_title_cache);
    }

    /**
     * Returns -1 for every argument, so this group reports itself as smaller than any entry it is
     * compared with.
     */
    @Override
    public int compareGroups(final AppEntry o) {
        return -1;
    }

    @Override
    public int compareTo(Object o) {
        // The cast means comparing against anything that is not an AppEntry throws
        // ClassCastException.
        return compareGroups((AppEntry) o);
    }
}
