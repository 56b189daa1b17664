package com.lorsafen.mammary.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.util.Locale;

public class LanguageUtils {

    private static final String PREFS_NAME = "language";
    private static final String KEY_LOCALE = "locale";

    /**
     * Returns a context whose resources use the locale saved by saveLanguage, or base unchanged
     * when none was saved (the system language then applies).
     */
    public static Context setAppLocalLanguage(Context base) {
        Locale locale = getSavedLocale(base);
        if (locale == null) {
            return base;
        }
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(locale);
        return base.createConfigurationContext(configuration);
    }

    /**
     * Stores the chosen locale as a language tag, e.g. "zh-CN", "zh-TW", "ja", "en".
     */
    public static void saveLanguage(Context context, Locale locale) {
        getPrefs(context).edit().putString(KEY_LOCALE, locale.toLanguageTag()).apply();
    }

    private static Locale getSavedLocale(Context context) {
        String tag = getPrefs(context).getString(KEY_LOCALE, null);
        if (TextUtils.isEmpty(tag)) {
            return null;
        }
        return Locale.forLanguageTag(tag);
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
