/*
 * Sets up the whole process. On creation it registers itself as the shared instance, installs a
 * ViewPump with a Calligraphy default font, initializes GlobalContext and Firebase, and starts a
 * Remote Config fetch whose values go to GlobalReferenceEngine. It also creates a single
 * GlobalTracker over Firebase Analytics on first request, for callers using
 * GlobalTracker.Provider. The Firebase steps are wrapped so that a failure is logged and the rest
 * of startup continues.
 */
package com.ixtadex.compare.online.shopping.dubai;

import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.ixtadex.compare.online.shopping.dubai.helpers.GlobalTracker;
import com.ixtadex.compare.online.shopping.dubai.utils.FontUtil;
import com.ixtadex.compare.online.shopping.dubai.utils.GlobalContext;
import com.ixtadex.compare.online.shopping.dubai.utils.GlobalReferenceEngine;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

public class BaseApplication extends MultiDexApplication implements GlobalTracker.Provider {
    private static BaseApplication mInstance;
    private final String TAG = BaseApplication.class.getSimpleName();
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    protected volatile GlobalTracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so getContext and instance return this object to code that runs during
        // the rest of startup.
        mInstance = this;

        // The default font path comes from FontUtil's enum. R.attr.fontPath is the layout
        // attribute Calligraphy reads to choose a font per view.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                        .setDefaultFontPath(FontUtil.FontType.SOURCE_SANS_PRO_REGULAR.toString())
                        .setFontAttrId(R.attr.fontPath)
                        .build()))
                .build());

        GlobalContext.initialize(this);

        try {
            FirebaseApp.initializeApp(this);
        } catch (Exception e) {
            Log.e(TAG, " " + e.getMessage());
        }

        try {
            manageFirebaseRemoteConfig();
        } catch (Exception e) {
            Log.e(TAG, " " + e.getMessage());
        }
    }

    public static Context getContext() {
        return BaseApplication.instance();
    }

    /**
     * If called before onCreate has run, this constructs a plain instance that has not gone
     * through onCreate.
     */
    public static BaseApplication instance() {
        synchronized (BaseApplication.class) {
            if (mInstance == null) {
                mInstance = new BaseApplication();
            }
            return mInstance;
        }
    }

    private void manageFirebaseRemoteConfig() {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // Fetches are spaced at least 11 * 60 = 660 seconds apart.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(11 * 60)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        //noinspection ConstantConditions
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener((task) -> {
                    // Values reach GlobalReferenceEngine only after a successful fetch and
                    // activate. On failure the engine keeps whatever it had.
                    if (task.isSuccessful()) {
                        Log.d(TAG, "Firebase Remote config Fetch Succeeded");
                        GlobalReferenceEngine.updateConfig(mFirebaseRemoteConfig);
                    } else {
                        Log.e(TAG, "FirebaseRemoteConfig onComplete failed");
                    }
                });

    }

    @Override
    public GlobalTracker getTracker() {
        // Double-checked locking: the volatile field is read once into a local, and the lock is
        // taken only while no tracker exists. The second check stops two racing threads from each
        // creating a tracker.
        GlobalTracker tracker = mTracker;
        if (tracker == null) {
            synchronized (this) {
                tracker = mTracker;
                if (tracker == null) {
                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
                    tracker = mTracker = new GlobalTracker(firebaseAnalytics);
                }
            }
        }
        return tracker;
    }
}
