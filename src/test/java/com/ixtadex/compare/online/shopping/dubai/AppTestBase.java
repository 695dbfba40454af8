package com.ixtadex.compare.online.shopping.dubai;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtadex.compare.online.shopping.dubai.utils.GlobalReferenceEngine;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.ixtadex.compare.online.shopping.dubai.handlers.request.RequestLoader;
import com.ixtadex.compare.online.shopping.dubai.datamodels.FrontStoreResponse;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import dealsapi.DealsApiServer;

/**
 * Starts the deals API stand-in (once for all tests) and points the app's settings at it before
 * BaseApplication starts; each test begins once the remote config has reached the app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static DealsApiServer api;

    @BeforeClass
    public static void startApi() {
        if (api != null) return;
        api = DealsApiServer.start();
        System.setProperty("remoteconfig.url", api.url() + "remote_config");
        System.setProperty("urlshortener.url", api.url() + "shorten");
    }

    @Before
    public void waitForRemoteConfig() {
        GlobalReferenceEngine.setCallback(null); // a screen of an earlier test
        Set<?> earlier = requests(); // requests of an earlier test whose answers it never took
        synchronized (earlier) {
            earlier.clear();
        }
        waitFor(() -> GlobalReferenceEngine.prependAPIBaseUrl("").equals(api.url() + "api/"));
    }

    /** Runs the main looper between short waits until the condition holds (at most 10 s). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // animations run too
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** The row at a position of a list, laid out (scrolled to) first. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The next activity the app started, from any of its contexts. */
    public static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Takes the device off the network, or puts it back on. */
    public static void setOnline(boolean online) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The store front that the stand-in serves for a country. */
    public static FrontStoreResponse storeFront(String country) {
        try (Reader reader = new InputStreamReader(new URL(api.url() + "api/" + country + "/store_front_data").openStream())) {
            return new Gson().fromJson(reader, FrontStoreResponse.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs the main looper for half a second and until the app's API requests have been answered. */
    public static void settle() {
        long end = System.currentTimeMillis() + 500;
        Set<?> requests = requests();
        waitFor(() -> {
            synchronized (requests) {
                return System.currentTimeMillis() > end && requests.isEmpty();
            }
        });
    }

    /** The requests of the app's Volley queue that have not been delivered yet. */
    private static Set<?> requests() {
        try {
            Field queue = RequestLoader.class.getDeclaredField("requestQueue");
            queue.setAccessible(true);
            if (queue.get(null) == null) return new HashSet<>();
            Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
            current.setAccessible(true);
            return (Set<?>) current.get(queue.get(null));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
