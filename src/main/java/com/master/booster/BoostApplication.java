/*
 * Holds the running Application in a static field set in onCreate, so code without a Context can
 * reach it; both getters return null until then.
 */
package com.master.booster;

import android.app.Application;
import android.content.Context;

public class BoostApplication extends Application {
    private static BoostApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static BoostApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }
}
