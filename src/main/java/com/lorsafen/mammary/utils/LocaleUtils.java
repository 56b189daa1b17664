package com.lorsafen.mammary.utils;

import android.content.Context;

import java.util.Locale;

public class LocaleUtils {

    /**
     * True when the context's locale is mainland China.
     */
    public static boolean isCM(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale != null && isCM(locale.getCountry());
    }

    public static boolean isCM(String country) {
        return "CN".equals(country);
    }
}
