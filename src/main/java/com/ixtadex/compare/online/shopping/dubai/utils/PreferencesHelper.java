/*
 * Reads and writes a few app-wide settings in the default SharedPreferences: a first-launch flag,
 * the current country, a rating-dialog exit counter and a cached home-screen response. Keys come
 * from string resources resolved through the GlobalContext singleton, except the home-screen
 * cache, which uses a literal key. GlobalContext must therefore hold a context before any call.
 * Writes use apply, which updates the in-memory values at once and writes to disk in the
 * background.
 */
package com.ixtadex.compare.online.shopping.dubai.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.ixtadex.compare.online.shopping.dubai.R;
import com.ixtadex.compare.online.shopping.dubai.datamodels.FrontStoreResponse;

public class PreferencesHelper {

    /**
     * Defaults to true when the key has never been written, so a fresh install reports a first
     * launch.
     */
    public static boolean isFirstLaunch() {
        return getSharedPreference().getBoolean(GlobalContext.getInstance().getContext().getString(R.string.first_launch), true);
    }

    public static void setFirstLaunch(boolean isFirstLaunch) {
        SharedPreferences.Editor editor = getSharedPreference().edit();
        editor.putBoolean(GlobalContext.getInstance().getContext().getString(R.string.first_launch), isFirstLaunch);
        editor.apply();
    }

    public static String getCurrentCountry() {
        // Returns an empty string, not null, when no country has been saved.
        return getSharedPreference().getString(GlobalContext.getInstance().getContext().getString(R.string.current_country), "");
    }

    public static void setCurrentCountry(String country) {
        SharedPreferences.Editor editor = getSharedPreference().edit();
        editor.putString(GlobalContext.getInstance().getContext().getString(R.string.current_country), country);
        editor.apply();
    }

    /**
     * Starts at 0 until setExitHomePageRatingDialogCount stores a value.
     */
    public static int getExitHomePageRatingDialogCount() {
        return getSharedPreference().getInt(GlobalContext.getInstance().getContext().getString(R.string.exit_home_page_rating_count), 0);
    }

    public static void setExitHomePageRatingDialogCount(int count) {
        SharedPreferences.Editor editor = getSharedPreference().edit();
        editor.putInt(GlobalContext.getInstance().getContext().getString(R.string.exit_home_page_rating_count), count);
        editor.apply();
    }

    /**
     * Gson returns null for a null string, so this yields null when nothing was cached. Fields
     * missing from the stored JSON keep their Java defaults.
     */
    public static FrontStoreResponse getHomeScreenData() {
        String countryJson  = getSharedPreference().getString("home_screen_data", null);
        return new Gson().fromJson(countryJson, FrontStoreResponse.class);
    }

    /**
     * Serialises the whole response to JSON and overwrites any earlier cache under the same
     * literal key that getHomeScreenData reads.
     */
    public static void setHomeScreenData(FrontStoreResponse value) {
        String mappingJson = new Gson().toJson(value);
        SharedPreferences.Editor editor = getSharedPreference().edit();
        editor.putString("home_screen_data", mappingJson);
        editor.apply();
    }

    /**
     * Looks up the default preferences on every call through the application context held by
     * GlobalContext.
     */
    private static SharedPreferences getSharedPreference() {
        return PreferenceManager.getDefaultSharedPreferences(GlobalContext.getInstance().getContext());
    }
}
