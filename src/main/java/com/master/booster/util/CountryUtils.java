/*
 * Picks a two-letter country code by trying the SIM, the network and the default locale in turn.
 */
package com.master.booster.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

public class CountryUtils {

    /** Upper-case ISO country of the SIM, else of the network, else of the default locale. */
    public static String getCountry(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = null;
        if (tm != null) {
            country = tm.getSimCountryIso();
            // An empty or null SIM country falls through to the network country.
            if (TextUtils.isEmpty(country)) {
                country = tm.getNetworkCountryIso();
            }
        }
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        // Locale.US keeps upper-casing stable whatever the device locale.
        return country.toUpperCase(Locale.US);
    }
}
