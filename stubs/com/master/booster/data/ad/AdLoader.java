/*
 * Keeps one shared instance; loading and destroying ads do nothing.
 */
package com.master.booster.data.ad;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the ad service, which is not rebuilt: it shows no ad and calls nothing back.
 */
public class AdLoader {
    private static AdLoader instance;

    /** Callbacks of an ad request; the stand-in never calls them. */
    public interface AdCallback {
    }

    public static synchronized AdLoader getInstance(Context context) {
        if (instance == null) {
            instance = new AdLoader();
        }
        return instance;
    }

    public void loadAd(Context context, int type, View container, boolean showDefault, int param, AdCallback callback) {
    }

    public void destroy() {
    }
}
