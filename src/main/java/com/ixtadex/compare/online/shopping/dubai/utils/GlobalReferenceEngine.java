/*
 * Holds process-wide configuration in static fields: server and site URLs, app-update thresholds,
 * maintenance and rating flags, contact and affiliate settings, and node path templates. The
 * fields start with built-in defaults, and updateConfig overwrites them from a fetched
 * FirebaseRemoteConfig and then notifies the single registered Callback. Other classes read the
 * fields directly, as Utils does for the contact, affiliate and link-domain values, or through the
 * prepend helpers. Any value read before updateConfig runs is the default.
 */
package com.ixtadex.compare.online.shopping.dubai.utils;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ixtadex.compare.online.shopping.dubai.helpers.AppUpdateNotifier;

import org.json.JSONObject;

public class GlobalReferenceEngine {

    /**
     * Written only together with API_BASE_URL, when remote config supplies a non-empty base_url.
     */
    private static String BASE_URL = "https://www.deals.example/api/v1.0/shopping/";
    private static String API_BASE_URL = "https://www.deals.example/api/v1.0/shopping/";
    private static String SITE_URL = "https://www.deals.example/";

    private static String updateChangeLog = "";
    private static boolean updateHasChangeLog;
    private static int updateMinVersion;
    private static int updateNewVersion;
    /**
     * Parsed form of the update_bad_versions value; stays null until that value parses as a JSON
     * object.
     */
    private static JSONObject jsonObject;

    public static boolean serverUnderMaintenance;
    /**
     * Both flags are reassigned on every updateConfig call, so a key absent from remote config
     * resets them to remote config's default for that key.
     */
    public static boolean showRatingDialog;

    static String amazonAffiliateId = "AMAZON_AFFILIATE_ID";
    static String flipkartAffiliateId = "FLIPKART_AFFILIATE_ID";
    static String cueLinksBaseUrl = "https://linksredirect.com/?cid=CUELINKS_CID&subid=sharedLink&source=linkkit&url=";
    static  String contactEmail = "support@deals.example";

    public static String COUNTRIES_NODE = "countries";
    /**
     * Each template holds one %s placeholder that must be filled with String.format before it is
     * used as a node path.
     */
    public static String DAILY_DEALS_NODE = "%s/daily_deals";
    public static String CATEGORY_DEALS_NODE = "%s/category_deals";
    public static String DAILY_DEALS_SELECTION_NODE = "%s/daily_deals_selection";
    public static String CATEGORY_DEALS_SELECTION_NODE = "%s/category_deals_selection";
    public static String STORE_FRONT_NODE = "%s/store_front_data";
    public static String ALL_CATEGORIES_NODE = "%s/all_categories";

    static String DYNAMIC_LINK_DOMAIN = "links.deals.example";

    // For firebase remote config data
    private static Callback mCallback;

    public interface Callback {
        void onConfigLoaded();
    }

    /**
     * Only one listener is kept. A later call replaces the earlier one, and passing null stops
     * notification.
     */
    public static void setCallback(Callback callback) {
        mCallback = callback;
    }

    public static String prependSiteUrl(String url) {
        if (!Utils.isNullOrEmpty(SITE_URL) && !SITE_URL.endsWith("/")) {
            SITE_URL = SITE_URL + "/";
        }
        return SITE_URL + url;
    }

    /**
     * Uses the same slash handling as prependSiteUrl, applied to API_BASE_URL, which updateConfig
     * may have replaced with the remote base_url.
     */
    public static String prependAPIBaseUrl(String url) {
        if (!Utils.isNullOrEmpty(API_BASE_URL) && !API_BASE_URL.endsWith("/")) {
            API_BASE_URL = API_BASE_URL + "/";
        }
        return API_BASE_URL + url;
    }

    /**
     * Uses the update values from the last updateConfig call. Before any call, both versions are
     * 0, the change log is empty and jsonObject is null.
     */
    public static void showAppUpdateDialog(Context context) {
        AppUpdateNotifier appUpdateNotifier = new AppUpdateNotifier();
        appUpdateNotifier.with(updateMinVersion, updateNewVersion).setAppVersions(jsonObject).initialize(updateChangeLog, updateHasChangeLog).showDialog(context);
    }

    /**
     * A null config logs and returns without notifying the callback. An empty string setting keeps
     * the current value. The change log and the three booleans are assigned unconditionally.
     */
    public static void updateConfig(FirebaseRemoteConfig remoteConfig) {
        if (remoteConfig == null) {
            Log.e(GlobalReferenceEngine.class.getSimpleName(), "Remote config object null");
            return;
        }

        Log.d(GlobalReferenceEngine.class.getSimpleName(), "Remote config");

        if (!Utils.isNullOrEmpty(remoteConfig.getString("base_url"))) {
            BASE_URL = remoteConfig.getString("base_url");
            API_BASE_URL = BASE_URL;
        }

        if (!Utils.isNullOrEmpty(remoteConfig.getString("site_url"))) {
            SITE_URL = remoteConfig.getString("site_url");
        }
        if (!Utils.isNullOrEmpty(remoteConfig.getString("update_min_version"))) {
            // A non-numeric value makes Integer.parseInt throw NumberFormatException out of this
            // method, skipping every later assignment and the callback.
            updateMinVersion = Integer.parseInt(remoteConfig.getString("update_min_version"));
        }
        if (!Utils.isNullOrEmpty(remoteConfig.getString("update_new_version"))) {
            updateNewVersion = Integer.parseInt(remoteConfig.getString("update_new_version"));
        }
        updateChangeLog = remoteConfig.getString("update_change_log");
        updateHasChangeLog = remoteConfig.getBoolean("update_has_change_log");
        serverUnderMaintenance = remoteConfig.getBoolean("server_under_maintenance");
        showRatingDialog = remoteConfig.getBoolean("show_rating_dialog");

        if (!Utils.isNullOrEmpty(remoteConfig.getString("contact_us_email"))) {
            contactEmail = remoteConfig.getString("contact_us_email");
        }

        // Affiliate config
        if (!Utils.isNullOrEmpty(remoteConfig.getString("cue_links_base_url"))) {
            cueLinksBaseUrl = remoteConfig.getString("cue_links_base_url");
        }
        if (!Utils.isNullOrEmpty(remoteConfig.getString("flipkart_affiliate_id"))) {
            flipkartAffiliateId = remoteConfig.getString("flipkart_affiliate_id");
        }
        if (!Utils.isNullOrEmpty(remoteConfig.getString("amazon_affiliate_id"))) {
            amazonAffiliateId = remoteConfig.getString("amazon_affiliate_id");
        }

        // A value that is not valid JSON is recorded to Crashlytics and leaves any previously
        // parsed jsonObject in place.
        if (!Utils.isNullOrEmpty(remoteConfig.getString("update_bad_versions"))) {
            try {
                jsonObject = new JSONObject(remoteConfig.getString("update_bad_versions"));
            } catch (Exception exception) {
                FirebaseCrashlytics.getInstance().recordException(exception);
            }
        }

        // Runs after every field is assigned, so the listener sees the complete new configuration.
        if (mCallback != null) {
            mCallback.onConfigLoaded();
        }
    }
}
