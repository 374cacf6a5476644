/*
 * Maps a country code to one of the app's supported locales. SUPPORTED_LOCALES is matched by index
 * against the R.array.locale_name strings, which are loaded once on first use. getAppLocale
 * returns a matched locale only when CountryUtils' country differs from the default locale's
 * country. In every other case it returns the current configuration locale.
 */
package com.master.booster.util;

import android.content.Context;

import com.master.booster.BoostApplication;
import com.master.booster.R;

import java.util.Locale;

public class LocaleUtils {
	/**
	 * The order matters: entry i must line up with entry i of the locale_name string array.
	 */
	public static final Locale[] SUPPORTED_LOCALES = { new Locale("en"),
			new Locale("in"), new Locale("de"), new Locale("es"),
			new Locale("es", "US"), new Locale("fr"), new Locale("it"),
			new Locale("pt", "BR"), new Locale("pt"), new Locale("pl"),
			new Locale("ru"), new Locale("tr"), new Locale("vi"),
			new Locale("th"), new Locale("ar"),
			new Locale("ja"),
			new Locale("ko"),
			Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE,
			new Locale("hi") };

	public static final int SUPPORTED_COUNT = SUPPORTED_LOCALES.length;

	public static String currentCountry = null;

	private static boolean localeLoaded = false;

	private static String[] localeNames;

	public static String getLocaleName(final int ordinal) {
		// The names are cached after the first load, so later resource changes are not picked up.
		if (localeNames == null) {
	       localeNames = BoostApplication.getInstance().getResources().getStringArray(R.array.locale_name);
		}
		// An ordinal outside the array throws ArrayIndexOutOfBoundsException.
		return localeNames[ordinal];
	}

	public static boolean isCountryChanged(Context context) {
		return !(Locale.getDefault().getCountry()
				.equals(CountryUtils.getCountry(context)));

	}

	public static Locale getAppLocale(Context context) {
		if (isCountryChanged(context)) {
			for (int i = 0; i < SUPPORTED_COUNT; i++) {
				// If no name matches the country, the loop ends and the configuration locale is
				// returned.
				if (CountryUtils.getCountry(context).equals(
						getLocaleName(i))) {
					return SUPPORTED_LOCALES[i];
				}
			}
		}
		return context.getResources().getConfiguration().locale;
	}
}
