// Stand-in for the URL-shortener library: asks the service whose address is in the system
// property "urlshortener.url" (GET <address>?url=<long url>, answered with the short URL as plain
// text); finishedLoading gets null when no service is set or the request fails.
package com.talmelia.urlshortener;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public class URLShortener {

    public interface LoadingCallback {
        void startedLoading();

        void finishedLoading(String shortUrl);
    }

    public static void shortUrl(String longUrl, LoadingCallback callback) {
        callback.startedLoading();
        Handler main = new Handler(Looper.getMainLooper());
        String service = System.getProperty("urlshortener.url");
        if (service == null || service.isEmpty()) {
            main.post(() -> callback.finishedLoading(null));
            return;
        }
        new Thread(() -> {
            String shortUrl = null;
            String request = Uri.parse(service).buildUpon().appendQueryParameter("url", longUrl).build().toString();
            try (InputStream in = new URL(request).openStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
                shortUrl = bytes.toString("UTF-8").trim();
            } catch (Exception ignored) {
            }
            String result = shortUrl;
            main.post(() -> callback.finishedLoading(result));
        }).start();
    }
}
