// Stand-in for the custom-tabs helper library, on androidx.browser: binds to the browser that
// offers the custom tabs service, prewarms URLs, and opens a custom tab there or, without such a
// browser, hands the URL to the fallback; a connection callback hears when the service connects.
package saschpe.android.customtabs;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

import java.util.List;

public class CustomTabsHelper {

    private CustomTabsServiceConnection connection;
    private CustomTabsSession session;
    private ConnectionCallback connectionCallback;

    public interface CustomTabFallback {
        void openUri(Context context, Uri uri);
    }

    public interface ConnectionCallback {
        void onCustomTabsConnected();

        void onCustomTabsDisconnected();
    }

    public static void openCustomTab(Activity activity, CustomTabsIntent customTabsIntent, Uri uri,
                                     CustomTabFallback fallback) {
        // Only the browser that CustomTabsClient.getPackageName picks is used; without one the
        // fallback gets the URI, and a null fallback means nothing opens.
        String packageName = CustomTabsClient.getPackageName(activity, null);
        if (packageName == null) {
            if (fallback != null) fallback.openUri(activity, uri);
        } else {
            customTabsIntent.intent.setPackage(packageName);
            customTabsIntent.launchUrl(activity, uri);
        }
    }

    public void setConnectionCallback(ConnectionCallback connectionCallback) {
        this.connectionCallback = connectionCallback;
    }

    public void bindCustomTabsService(Activity activity) {
        if (connection != null || activity == null) return;
        String packageName = CustomTabsClient.getPackageName(activity, null);
        if (packageName == null) return;
        connection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                client.warmup(0L);
                session = client.newSession(null);
                if (connectionCallback != null) connectionCallback.onCustomTabsConnected();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                session = null;
                if (connectionCallback != null) connectionCallback.onCustomTabsDisconnected();
            }
        };
        // A failed bind clears the connection so a later call can try again.
        if (!CustomTabsClient.bindCustomTabsService(activity, packageName, connection)) connection = null;
    }

    public void unbindCustomTabsService(Activity activity) {
        if (connection == null || activity == null) return;
        activity.unbindService(connection);
        connection = null;
        session = null;
    }

    public boolean mayLaunchUrl(Uri uri, Bundle extras, List<Bundle> otherLikelyBundles) {
        return session != null && session.mayLaunchUrl(uri, extras, otherLikelyBundles);
    }
}
