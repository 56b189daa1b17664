package com.lorsafen.mammary.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

/**
 * Shaped like AndroidAnnotations @SharedPref(Scope.UNIQUE) output: one file "MyPrefs" shared by
 * the application and every screen. Keys are the accessor names; strings default to "" and
 * booleans to false.
 */
public final class MyPrefs_ extends SharedPreferencesHelper {

    public MyPrefs_(Context context) {
        super(context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE));
    }

    public MyPrefs_.MyPrefsEditor_ edit() {
        return new MyPrefs_.MyPrefsEditor_(getSharedPreferences());
    }

    public StringPrefField account() {
        return stringField("account", "");
    }

    public StringPrefField password() {
        return stringField("password", "");
    }

    public BooleanPrefField savePassword() {
        return booleanField("savePassword", false);
    }

    /**
     * The country code without "+", e.g. "86".
     */
    public StringPrefField countryCode() {
        return stringField("countryCode", "");
    }

    /**
     * Constant.Lang code: "sh", "ch", "jp" or "en".
     */
    public StringPrefField lang() {
        return stringField("lang", "");
    }

    public StringPrefField bindIdCodeURL() {
        return stringField("bindIdCodeURL", "");
    }

    /**
     * Gson JSON of the search history.
     */
    public StringPrefField searchHistory() {
        return stringField("searchHistory", "");
    }

    /**
     * Gson JSON of the current ShopInfo.
     */
    public StringPrefField shopString() {
        return stringField("shopString", "");
    }

    /**
     * The running monitoring task's id, "" when none.
     */
    public StringPrefField taskId() {
        return stringField("taskId", "");
    }

    public static final class MyPrefsEditor_ extends EditorHelper<MyPrefs_.MyPrefsEditor_> {

        MyPrefsEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public StringPrefEditorField<MyPrefs_.MyPrefsEditor_> shopString() {
            return stringField("shopString");
        }
    }
}
