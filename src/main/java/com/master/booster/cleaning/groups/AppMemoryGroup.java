/*
 * Turns the APP_MEM entries of a scan into FallbackItems. Each item carries app info resolved by
 * package name through ItemInfoProvider, and the list is then finalized and sorted.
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

public class AppMemoryGroup extends AppGroupItem{
    private final ItemInfoProvider resolver;

    public AppMemoryGroup(){
        super(null);
        // The context field is usable here because the superclass constructor has already run.
        resolver = ItemInfoProvider.getInstance(context);
    }

    @Override
    public Drawable getIcon() {
        return context.getResources().getDrawable(R.drawable.ram_drawable);
    }

    @Override
    public void load(final Map<ScanCategory, List<ScanItem>> categories) {
        final List<ScanItem> memList = categories.get(ScanCategory.APP_MEM);
        if ((memList == null) || memList.isEmpty()) {
            return;
        }

        for (final ScanItem clean : memList) {
            // A null entry ends the loop, so entries after it are not added.
            if (clean == null) {
                break;
            }
            addItem(new FallbackItem(clean, resolver.getInfo(clean.packageName), this));
        }
        finishLoad();
        Collections.sort(items);
    }

    @Override
    public String getName() {
        return context.getResources().getString(R.string.app_mem);
    }
}
