/*
 * Collects static helpers used across the app: network and activity state checks, email and share
 * intents, day labels for deal expiry, colour lightening and darkening, HTML styling, and typeface
 * application over view trees. The link helpers depend on GlobalReferenceEngine. formatUrl adds
 * affiliate parameters or wraps a URL in the configured redirect base. openBrowserTab opens a link
 * in the store app or a Custom Tab, falling back to the in-app web view. generateDealDynamicLink
 * shortens a deal link and shares it. The font helpers fetch typefaces through FontUtil's one-slot
 * cache.
 */
package com.ixtadex.compare.online.shopping.dubai.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.ixtadex.compare.online.shopping.dubai.R;
import com.ixtadex.compare.online.shopping.dubai.StoreWebViewActivity;
import com.ixtadex.compare.online.shopping.dubai.datamodels.DailyDeal;
import com.ixtadex.compare.online.shopping.dubai.datamodels.Store;
import com.ixtadex.compare.online.shopping.dubai.helpers.ChromeTabReceiver;
import com.ixtadex.compare.online.shopping.dubai.helpers.ToastHelper;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import saschpe.android.customtabs.CustomTabsHelper;

public class Utils {

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /**
     * Returns false for a null context, a missing ConnectivityManager or no active network.
     * Otherwise it reports whether the active network is connected.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context == null) return false;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        boolean isConnected = false;

        if (manager == null)
            return false;
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected()) {
            isConnected = true;
        }

        return isConnected;
    }

    /**
     * Opens a chooser for a mailto intent addressed to the configured contact email. If nothing
     * resolves the intent, or only the fallback component named below does, it shows a toast
     * instead. Any throwable is logged and recorded rather than propagated.
     */
    public static void contactUs(Activity mContext) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", GlobalReferenceEngine.contactEmail, null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
        try {
            ComponentName emailAppComponent = emailIntent.resolveActivity(mContext.getPackageManager());
            ComponentName fallbackComponent = ComponentName.unflattenFromString("com.android.fallback/.Fallback");
            if (emailAppComponent != null && !emailAppComponent.equals(fallbackComponent)) {
                mContext.startActivity(Intent.createChooser(emailIntent, "Send email..."));
            } else {
                ToastHelper.showToast(mContext, "Email client not found on your device!", true);
            }
        } catch (Throwable exception) {
            Log.d(mContext.getLocalClassName(), exception.toString());
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }

    /**
     * Compares calendar days only. Formatting a date as yyyy-MM-dd and parsing it back drops the
     * time of day, in the default time zone. A dateStr naming today returns "Today", and one
     * naming the following day returns "Tomorrow". Any other date, unparseable text or null
     * returns "not".
     */
    public static String getDealExpiry(String dateStr) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            Date dateFromServer = formatter.parse(dateStr);
            Date todayDate = formatter.parse(formatter.format(new Date()));
            if (todayDate.equals(dateFromServer)) {
                return "Today";
            }
            // Tomorrow is taken as now plus 24 hours, then truncated to its day in the same way as
            // today.
            long tomorrowTimestamp = System.currentTimeMillis() + (24*60*60*1000);
            Date tomorrowDate = formatter.parse(formatter.format(new Date(tomorrowTimestamp)));
            if (tomorrowDate.equals(dateFromServer)) {
                return "Tomorrow";
            }

        } catch (Exception e) {

        }
        return "not";
    }

    /**
     * Converts to HSL, lowers lightness by amount percentage points, clamps at 0 and converts
     * back. For example, pure red (hue 0, saturation 1, value 1) has lightness 0.5. Amount 20
     * gives 0.3, which maps back to saturation 1 and value 0.6, about 0xFF990000.
     */
    public static int darkenColor(int color, int amount) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv = hsvToHsl(hsv);
        float percent = amount / 100f;
        hsv[2] = hsv[2] - percent;
        hsv[2] = hsv[2] < 0 ? 0 : hsv[2];
        return Color.HSVToColor(hslToHsv(hsv));
    }

    /**
     * Mirrors darkenColor by raising lightness and clamping at 1. Pure red with amount 20 reaches
     * lightness 0.7, which maps back to saturation 0.6 and value 1.0.
     */
    public static int lightenColor(int color, int amount) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv = hsvToHsl(hsv);
        float percent = amount / 100f;
        hsv[2] = hsv[2] + percent;
        hsv[2] = hsv[2] > 1 ? 1 : hsv[2];
        return Color.HSVToColor(hslToHsv(hsv));
    }

    // Converts HSV to HSL
    private static float[] hsvToHsl(float[] hsv) {
        float h = hsv[0];
        float s = hsv[1];
        float v = hsv[2];

        // Lightness is first computed doubled, in the range 0 to 2, because the saturation formula
        // below needs that form. It is halved afterwards.
        float l = v * (2 - s);

        // The divisor is the doubled lightness below 1 and 2 minus it above. The clamp keeps
        // saturation at most 1.
        s = v * s / (l < 1 ? l : 2 - l);
        s = s <= 1 ? s : 1;
        l = l / 2;

        return new float[]{h, s, l};
    }

    // Converts HSL back to HSV
    private static float[] hslToHsv(float[] hsl) {
        float h = hsl[0];
        float s = hsl[1];
        float l = hsl[2];

        // c is lightness's distance to the nearer of black or white, scaled by saturation. HSV
        // value is l + c, and HSV saturation is 2c divided by that value.
        float c = ((l < 0.5) ? l : 1 - l) * s;

        return new float[]{h, 2 * c / (l + c), l + c};
    }

    /**
     * On Android N and later, the mode-taking overload is called with legacy mode. Older releases
     * get the single-argument form, which uses the same legacy behaviour.
     */
    @SuppressWarnings("deprecation")
    public static Spanned styleText(String text) {
        Spanned span = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            span = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        } else {
            span = Html.fromHtml(text);
        }

        return span;
    }

    /**
     * True only for an Activity that is not finishing and, from API 17 on, not destroyed. Any
     * other Context returns false.
     */
    public static boolean isActivityRunning(Context context) {
        if (context instanceof Activity) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return !((Activity) context).isFinishing() && !((Activity) context).isDestroyed();
            } else {
                return !((Activity) context).isFinishing();
            }
        } else {
            return false;
        }
    }

    /**
     * Any exception, including the package not being installed, yields false. The returned package
     * info itself is not used.
     */
    public static boolean isPackageAvailable(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Play Store links, in web or market form, go straight to an ACTION_VIEW intent with
     * FLAG_ACTIVITY_NEW_TASK so a non-activity context can start it. A missing handler shows a
     * toast. Other URLs open in a Custom Tab with the app colours and a share action button.
     * buyUrl must be non-null.
     */
    public static void openBrowserTab(Context context, Activity activity, String name, String image, String description, String buyUrl) {
        if (buyUrl.contains("play.google.com") || buyUrl.contains("market://")) {
            try {
                Intent myAppLinkToPlayStore = new Intent(Intent.ACTION_VIEW);
                myAppLinkToPlayStore.setData(Uri.parse(buyUrl));
                myAppLinkToPlayStore.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(myAppLinkToPlayStore);
            } catch (Exception ex) {
                ToastHelper.showToast(context, context.getString(R.string.error_no_play_store_app), true);
            }
            return;
        }
        CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
        intentBuilder.setToolbarColor(ContextCompat.getColor(context, R.color.colorPrimary));
        intentBuilder.setSecondaryToolbarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        intentBuilder.setShowTitle(true);
        intentBuilder.enableUrlBarHiding();

        Intent intent = new Intent(context, ChromeTabReceiver.class);
        intent.putExtra("name", name);
        intent.putExtra("icon", image);
        intent.putExtra("desc", description);
        intent.putExtra("url", buyUrl);

        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending broadcast, so the
        // share button carries this call's name, icon, description and URL.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.share_white);

        String textToShow = "Share Link";

        intentBuilder.setActionButton(icon, textToShow, pendingIntent, false);

        // Opens the link in the in-app web view when no custom tabs browser is available
        CustomTabsHelper.CustomTabFallback notFoundFallback = (context1, uri) -> {
            // The web view receives only the URL and name; the image and description are not
            // passed on.
            Store store = new Store();
            store.setUrl(buyUrl);
            store.setName(name);
            Intent webIntent = new Intent(context1, StoreWebViewActivity.class);
            webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            webIntent.putExtra("store", store);
            context1.startActivity(webIntent);
        };

        CustomTabsHelper.openCustomTab(activity, intentBuilder.build(), Uri.parse(buyUrl), notFoundFallback);
    }

    public static void apply(Context context, ViewGroup root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof TextView)
                ((TextView) child).setTypeface(FontUtil.getTypeface(context, FontUtil.FontType.SOURCE_SANS_PRO_BOLD.toString()));
            else if (child instanceof ViewGroup)
                apply(context, (ViewGroup) child);
        }
    }

    public static void apply(Context context, ViewGroup root, String fontName) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof TextView) {
                if (fontName.equalsIgnoreCase("bold")) {
                    ((TextView) child).setTypeface(FontUtil.getTypeface(context, FontUtil.FontType.SOURCE_SANS_PRO_BOLD.toString()));
                } else {
                    ((TextView) child).setTypeface(FontUtil.getTypeface(context, FontUtil.FontType.SOURCE_SANS_PRO_REGULAR.toString()));
                }
            } else if (child instanceof ViewGroup)
                apply(context, (ViewGroup) child, fontName);
        }
    }

    /**
     * Shows a toast, then builds a long dynamic link on the configured link domain. The deal URL
     * is both target and fallback, and the deal title and image form the social preview. It then
     * requests a short link. The deal's URL and image must be non-null for Uri.parse.
     */
    public static void generateDealDynamicLink(Activity activity, DailyDeal deal) {
        ToastHelper.showToast(activity, "Generating Share Content", true);
        DynamicLink dynamicLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse(deal.getUrl()))
                .setDynamicLinkDomain(GlobalReferenceEngine.DYNAMIC_LINK_DOMAIN)
                // Open links with this app on Android
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder()
                                .setFallbackUrl(Uri.parse(deal.getUrl()))
                                .build())
                .setSocialMetaTagParameters(
                        new DynamicLink.SocialMetaTagParameters.Builder()
                                .setTitle(deal.getTitle())
                                .setDescription(deal.getTitle())
                                .setImageUrl(Uri.parse(deal.getImage()))
                                .build())
                    .buildDynamicLink();

        // Firebase creating short dynamic link
        Uri dynamicLinkUri = dynamicLink.getUri();
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLongLink(dynamicLinkUri)
                .buildShortDynamicLink(ShortDynamicLink.Suffix.SHORT)
                .addOnCompleteListener(activity, new OnCompleteListener<ShortDynamicLink>() {
                    // The listener is registered against the activity, so it is dropped when the
                    // activity stops and a late result does not open the share chooser.
                    @Override
                    public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                        Uri link;
                        if (task.isSuccessful()) {
                            link = task.getResult().getShortLink();
                        } else {
                            // If shortening fails, the raw deal URL is shared instead, so sharing
                            // still goes ahead.
                            link = Uri.parse(deal.getUrl());
                        }
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
                        // For a title "Phone" and link L, the text is "Phone - Buy it here: L",
                        // then a blank line, then the two share strings joined by a space.
                        sendIntent.putExtra(Intent.EXTRA_TEXT, deal.getTitle() + " - Buy it here: " + link + "\n\n" + activity.getString(R.string.share_deal) + " " + activity.getString(R.string.share_url));
                        activity.startActivity(Intent.createChooser(sendIntent, "Share via"));
                    }
                });
    }

    public static String formatUrl(String url) {
        if (url.contains("flipkart")) {
            if (!url.contains("?")) {
                return url.concat("?affid=").concat(GlobalReferenceEngine.flipkartAffiliateId).concat("&affExtParam1=externallink");
            }
            if (!url.contains("affid")) {
                return url.concat("&affid=").concat(GlobalReferenceEngine.flipkartAffiliateId).concat("&affExtParam1=externallink");
            }
            try {
                return GlobalReferenceEngine.cueLinksBaseUrl.concat(URLEncoder.encode(url, "UTF-8").replace("%2F", "/")).concat("&subid=externallink");
            } catch (Exception e) {
                e.printStackTrace();
                return url;
            }
        }
        if (url.contains("amazon.in")) {
            if (!url.contains("?")) {
                return url.concat("?tag=").concat(GlobalReferenceEngine.amazonAffiliateId).concat("&ascsubtag=externallink");
            }
            if (!url.contains("tag")) {
                return url.concat("&tag=").concat(GlobalReferenceEngine.amazonAffiliateId).concat("&ascsubtag=externallink");
            }
            try {
                return GlobalReferenceEngine.cueLinksBaseUrl.concat(URLEncoder.encode(url, "UTF-8").replace("%2F", "/")).concat("&subid=externallink");
            } catch (Exception e) {
                e.printStackTrace();
                return url;
            }
        }
        try {
            return GlobalReferenceEngine.cueLinksBaseUrl.concat(URLEncoder.encode(url, "UTF-8").replace("%2F", "/")).concat("&subid=externallink");
        } catch (Exception e) {
            e.printStackTrace();
            return url;
        }
    }

    /**
     * Runs a plain substring test over the whole URL, so a listed name appearing anywhere,
     * including the path or query, returns true. A null url throws.
     */
    public static boolean isTopWebsite(String url) {
        // Flipkart, Amazon, Myntra, Ebay, ShopClues, Walmart, LightInThebox, Snapdeal, Jabong, AliExpress, Group Americanas, Lenskart, Kohl, CLIQ, Best Buy, Indigo
        // Mercado, Dafiti
        return url.contains("flipkart") || url.contains("amazon") || url.contains("myntra") || url.contains("ebay")
        || url.contains("shopclues") || url.contains("walmart") || url.contains("lightinthebox") || url.contains("snapdeal")
        || url.contains("jabong") || url.contains("aliexpress") || url.contains("americanas") || url.contains("lenskart") || url.contains("kohl")
        || url.contains("cliq") || url.contains("bestbuy") || url.contains("indigo") || url.contains("mercado") || url.contains("dafiti");

    }
}
