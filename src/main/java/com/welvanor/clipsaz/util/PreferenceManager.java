/*
 * Wraps one private SharedPreferences file named clipsaz, keyed by the constants below. Every
 * setter writes through apply(), so later reads see the value at once while the disk write happens
 * in the background. The ad configuration is stored as one Gson JSON string and parsed anew on
 * each read, so each getAdObj call returns a separate object.
 */
package com.welvanor.clipsaz.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.welvanor.clipsaz.model.Ad;

/**
 * The app's stored settings. One instance, over the context it was first created with.
 */
public class PreferenceManager {

    private static final String PREFERENCES_NAME = "clipsaz";
    private static final String CURRENT_LANGUAGE = "current_language";
    private static final String APP_VERSION_CODE = "app_version_code";
    private static final String AD_OBJ = "ad_obj";
    private static final String CUSTOM_DIALOG_SKIP_COUNT = "custom_dialog_skip_count";
    private static final String CUSTOM_DIALOG_SKIP_COUNTED = "custom_dialog_skip_counted";
    private static final String RATE_DIALOG_COUNT = "rate_dialog_count";

    /**
     * Created on the first getInstance and never replaced; later calls ignore their context.
     */
    private static PreferenceManager instance;
    private final SharedPreferences preferences;

    /**
     * Only the SharedPreferences object is kept, not the context itself.
     */
    private PreferenceManager(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static PreferenceManager getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceManager(context);
        }
        return instance;
    }

    /**
     * "" while no language has been chosen.
     */
    public String getCurrentLanguage() {
        return preferences.getString(CURRENT_LANGUAGE, "");
    }

    public void setCurrentLanguage(String language) {
        preferences.edit().putString(CURRENT_LANGUAGE, language).apply();
    }

    public void setAppVersionCode(int versionCode) {
        preferences.edit().putInt(APP_VERSION_CODE, versionCode).apply();
    }

    /**
     * The cached ad configuration, or null when none was stored.
     */
    public Ad getAdObj() {
        // Gson returns null for a null string, which covers the never-stored case. Stored JSON
        // whose keys no longer match Ad's fields gives an Ad with those fields null.
        return new Gson().fromJson(preferences.getString(AD_OBJ, null), Ad.class);
    }

    public void setAdObj(Ad ad) {
        // The whole object is serialized each time, nested AutoUpdate and Dialog included. Gson
        // leaves out null fields by default, and they read back as null.
        preferences.edit().putString(AD_OBJ, new Gson().toJson(ad)).apply();
    }

    /**
     * 0 until first set.
     */
    public int getCustomDialogSkipCount() {
        return preferences.getInt(CUSTOM_DIALOG_SKIP_COUNT, 0);
    }

    public void setCustomDialogSkipCount(int count) {
        preferences.edit().putInt(CUSTOM_DIALOG_SKIP_COUNT, count).apply();
    }

    /**
     * Marks that the skip count was already advanced in the current run. MainActivity clears it on
     * each start without saved state.
     */
    public boolean getCustomDialogSkipCounted() {
        return preferences.getBoolean(CUSTOM_DIALOG_SKIP_COUNTED, false);
    }

    public void setCustomDialogSkipCounted(boolean counted) {
        preferences.edit().putBoolean(CUSTOM_DIALOG_SKIP_COUNTED, counted).apply();
    }

    public int getRateDialogCount() {
        return preferences.getInt(RATE_DIALOG_COUNT, 0);
    }

    public void setRateDialogCount(int count) {
        preferences.edit().putInt(RATE_DIALOG_COUNT, count).apply();
    }
}
