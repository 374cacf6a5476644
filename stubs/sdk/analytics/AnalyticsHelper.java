/*
 * Hands out one lazily created instance; records nothing.
 */
package sdk.analytics;

import android.content.Context;

/**
 * Stand-in for the analytics service, which is not rebuilt: it records nothing.
 */
public class AnalyticsHelper {
    private static AnalyticsHelper instance;

    public static synchronized AnalyticsHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsHelper();
        }
        return instance;
    }
}
