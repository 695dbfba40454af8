package com.ixtadex.compare.online.shopping.dubai.helpers;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Analytics facade class to be used for logging analytics events. Provided services are based on Firebase Analytics.
 */
@SuppressWarnings("unused")
public class GlobalTracker {

    /**
     * Interface that must be implemented by provider class (in this case - Application class).
     */
    public interface Provider {
        GlobalTracker getTracker();
    }

    // Event categories
    public static final String BUTTON = "BUTTON";
    /**
     * BUTTON is the content type that sendSelectButtonEvent sets; the BUTTON_* constants hold item
     * names without that prefix.
     */
    public static final String BUTTON_START_APP = "START_APP";
    public static final String BUTTON_PROFILE = "PROFILE";
    public static final String BUTTON_RATE_APP = "RATE_APP";
    public static final String BUTTON_RATE_APP_NO = "RATE_APP_NO";
    public static final String BUTTON_RATE_APP_YES = "RATE_APP_YES";
    public static final String BUTTON_MORE_APPS = "MORE_APPS";
    public static final String BUTTON_SHARE_APP = "SHARE_APP";
    /**
     * Statically obtains a tracker instance. Needs a Provider implemented by your application class.
     */
    public static GlobalTracker from(Context context) {
        // The application object must implement Provider, or this cast throws ClassCastException.
        return ((GlobalTracker.Provider) context.getApplicationContext()).getTracker();
    }

    /**
     * Statically obtains a tracker instance from a Fragment.
     */
    public static GlobalTracker from(Fragment fragment) {
        // The fragment must be attached; a null activity makes the lookup throw.
        return GlobalTracker.from(fragment.getActivity());
    }

    /**
     * Every send method logs through this instance; getAnalytics exposes it for calls this facade
     * does not wrap.
     */
    private FirebaseAnalytics mAnalytics;

    public GlobalTracker(FirebaseAnalytics firebaseAnalytics) {
        mAnalytics = firebaseAnalytics;
        Log.d(GlobalTracker.class.getSimpleName(), "Initialized analytics facade.");
    }

    /**
     * Sends an event for a user selecting an object from the UI. Typically used to capture engagements with buttons or screens.
     */
    public void sendSelectContentEvent(Bundle params) {
        Log.i(GlobalTracker.class.getSimpleName(), FirebaseAnalytics.Event.SELECT_CONTENT);
        mAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }

    /**
     * Logs SELECT_CONTENT with the given item name and content type BUTTON, e.g. itemName
     * BUTTON_RATE_APP.
     */
    public void sendSelectButtonEvent(String itemName) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, BUTTON);
        sendSelectContentEvent(params);
    }

    /**
     * Sends an event indicating a user viewing an item from your store.
     */
    public void sendViewItemEvent(Bundle params) {
        mAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
    }

    /**
     * Sends an event indicating a user viewing a list of items from your store.
     */
    public void sendViewItemListEvent(Bundle params) {
        mAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, params);
    }

    /**
     * Sends a custom event decided by your application's use case
     */
    public void sendCustomEvent(String eventName, Bundle params) {
        mAnalytics.logEvent(eventName, params);
    }

    public FirebaseAnalytics getAnalytics() {
        return mAnalytics;
    }
}
