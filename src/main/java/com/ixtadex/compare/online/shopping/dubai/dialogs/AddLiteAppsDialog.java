/*
 * Shows a dialog that lists stores in a four-column grid. When the button is pressed, it turns
 * each selected store into a home-screen shortcut that opens Shortcut2Activity with the store's
 * name, url, icon url, id and color code. showDialog handles the UI and matches the selected ids
 * to stores. createLiteAppsShortcut does the work for each store: it skips a store whose pinned
 * shortcut "store-<id>" already exists, then either broadcasts the legacy install intent below
 * Android O or asks ShortcutManager to pin the shortcut. Icons come from a private file named
 * "store-<id>", with the launcher icon as the fallback.
 */
package com.ixtadex.compare.online.shopping.dubai.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ixtadex.compare.online.shopping.dubai.R;
import com.ixtadex.compare.online.shopping.dubai.Shortcut2Activity;
import com.ixtadex.compare.online.shopping.dubai.adapters.LiteAppsRecyclerViewAdapter;
import com.ixtadex.compare.online.shopping.dubai.datamodels.StoreCategoryIdentifier;
import com.ixtadex.compare.online.shopping.dubai.helpers.GlobalTracker;
import com.ixtadex.compare.online.shopping.dubai.helpers.ShortcutReceiver;
import com.ixtadex.compare.online.shopping.dubai.helpers.ToastHelper;
import com.ixtadex.compare.online.shopping.dubai.utils.PreferencesHelper;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class AddLiteAppsDialog {

    /**
     * Must be called on the UI thread with a live activity. storeIdentifiers feeds the adapter and
     * also serves as the lookup table that the click handler searches later.
     */
    public static void showDialog(Activity activity, ArrayList<StoreCategoryIdentifier> storeIdentifiers) {

        final View addLiteAppsDialogLayout = LayoutInflater.from(activity).inflate(R.layout.lite_apps_dialog, null);
        final Dialog addLiteAppDialog = new AlertDialog.Builder(activity)
                .setView(addLiteAppsDialogLayout)
                .create();

        // The window's current attributes are copied first, so only the width and height change:
        // full screen width and a height that wraps the content.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = addLiteAppDialog.getWindow();
        if (window != null) {
            layoutParams.copyFrom(window.getAttributes());
        }
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // The size is applied after show(), so it replaces the size the dialog took when it was
        // shown.
        addLiteAppDialog.show();
        addLiteAppDialog.getWindow().setAttributes(layoutParams);

        // The views are looked up through the dialog after show(), when the custom layout has been
        // installed in it.
        RecyclerView allAppsRecyclerView = addLiteAppDialog.findViewById(R.id.allAppsRecyclerView);
        // The adapter records which stores the user selects, and getStoreIdList reads that
        // selection when the button is clicked.
        LiteAppsRecyclerViewAdapter addLiteAppsRecyclerViewAdapter = new LiteAppsRecyclerViewAdapter(activity, storeIdentifiers, true, true);

        // Four columns, up to ten off-screen item views cached, and nested scrolling turned off.
        allAppsRecyclerView.setLayoutManager(new GridLayoutManager(activity, 4));
        allAppsRecyclerView.setItemViewCacheSize(10);
        allAppsRecyclerView.setNestedScrollingEnabled(false);
        allAppsRecyclerView.setAdapter(addLiteAppsRecyclerViewAdapter);

        Button addShortcutsToHomeScreenButton = addLiteAppDialog.findViewById(R.id.addShortcutsToHomeScreenButton);
        if (addShortcutsToHomeScreenButton != null) {
            addShortcutsToHomeScreenButton.setOnClickListener(view -> {

                List<String> selectedStoreIdList = addLiteAppsRecyclerViewAdapter.getStoreIdList();
                // With an empty selection only the hint toast appears, and the dialog stays open.
                if (selectedStoreIdList.size() > 0) {
                    for (String storeId : selectedStoreIdList) {
                        // Ids are matched as text. A store whose id is 12 gives
                        // String.valueOf(12), "12", which matches a selected id of "12". A
                        // selected id with no matching store is skipped without notice.
                        for (StoreCategoryIdentifier storeIdentifier : storeIdentifiers) {
                            if (storeId.equals(String.valueOf(storeIdentifier.getId()))) {

                                Bundle bundle = new Bundle();
                                bundle.putString("Store Name", storeIdentifier.getName());
                                GlobalTracker.from(activity)
                                        .sendCustomEvent("LiteApp Created", bundle);

                                // The label gets a " Lite" suffix, so a store named "Shop" becomes
                                // "Shop Lite".
                                createLiteAppsShortcut(
                                        activity,
                                        storeIdentifier.getName() + " Lite",
                                        storeIdentifier.getUrl(),
                                        storeIdentifier.getIcon(),
                                        storeIdentifier.getColorCode(),
                                        storeId);
                                // Stops at the first matching store, so one selected id creates at
                                // most one shortcut even if several stores share that id.
                                break;
                            }
                        }
                    }

                    // Shown once after the loop, whatever each call did, including when it stopped
                    // early because the shortcut already existed.
                    ToastHelper.showToast(activity, "Lite Apps added to home screen successfully!", true);
                    addLiteAppDialog.dismiss();

                } else {
                    ToastHelper.showToast(activity, "Please select at least one app to add to home screen.", true);
                }
            });
        }
    }

    /**
     * Any exception from building or requesting the shortcut goes to Crashlytics, and the user is
     * not told.
     */
    private static void createLiteAppsShortcut(
            Activity activity,
            String shortcutName,
            String shortcutUrl,
            String shortcutIcon,
            String shortcutColorCode,
            String shortcutStoreId) {

        // ShortcutManager exists only from API 25, so on older devices the duplicate check happens
        // only through the "duplicate" extra below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {

            ShortcutManager shortcutManager = activity.getSystemService(ShortcutManager.class);
            List<ShortcutInfo> pinnedShortcuts = shortcutManager.getPinnedShortcuts();

            if (pinnedShortcuts.size() > 0) {
                for (ShortcutInfo shortcutInfo : pinnedShortcuts) {
                    // Compares ids without regard to case, using the same "store-" + id form as
                    // the pin request below.
                    if (shortcutInfo.getId().equalsIgnoreCase("store-" + shortcutStoreId)) {
                        ToastHelper.showToast(activity, shortcutName + " shortcut already exists", true);
                        return;
                    }
                }
            }

        }

        try {

            Intent shortcutIntent = new Intent(activity, Shortcut2Activity.class);
            // Putting the store id in the data makes each store's intent distinct under
            // Intent.filterEquals, which ignores extras.
            shortcutIntent.setData(Uri.parse(shortcutStoreId));
            shortcutIntent.setAction(Intent.ACTION_CREATE_SHORTCUT);
            shortcutIntent.putExtra("name", shortcutName);
            shortcutIntent.putExtra("url", shortcutUrl);
            shortcutIntent.putExtra("iconUrl", shortcutIcon);
            shortcutIntent.putExtra("storeId", shortcutStoreId);
            shortcutIntent.putExtra("colorCode", shortcutColorCode);

            String currentCountry = PreferencesHelper.getCurrentCountry();
            // For any current country other than "in", the hideDeals extra is added.
            if (!currentCountry.equalsIgnoreCase("in")) {
                shortcutIntent.putExtra("hideDeals", true);
            }

            // Before Android O, the shortcut is installed through the legacy launcher broadcast,
            // and no shortcut id is involved.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                final Intent installIntent = new Intent();
                installIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                installIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
                // Asks the launcher not to add a second shortcut with the same name and intent.
                installIntent.putExtra("duplicate", false);
                // With an empty store id, no icon extra is set at all.
                if (shortcutStoreId.length() > 0) {
                    try {
                        // A missing file throws here, and the catch falls back to the launcher
                        // icon resource. Both the bitmap and the resource extra are sent, so the
                        // resource is still there if decoding gives null.
                        FileInputStream fis = activity.openFileInput("store-" + shortcutStoreId);
                        installIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, BitmapFactory.decodeStream(fis));
                        installIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(activity, R.mipmap.ic_launcher));
                        fis.close();
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(activity, R.mipmap.ic_launcher);
                        installIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
                    }
                }
                // The action is set last, and the broadcast reaches launchers that listen for this
                // install action.
                installIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                activity.sendBroadcast(installIntent);
            } else {
                // On Android O and later, the request works only if the launcher supports pin
                // requests; otherwise the user gets a toast.
                if (ShortcutManagerCompat.isRequestPinShortcutSupported(activity)) {
                    ShortcutManager mShortcutManager = activity.getSystemService(ShortcutManager.class);
                    // The same request code and intent are used every time, so all stores share
                    // one PendingIntent that targets ShortcutReceiver by class.
                    IntentSender pinned = PendingIntent.getBroadcast(activity, 0,
                            new Intent("general.intent.action.SHORTCUT_ADDED").setClass(activity, ShortcutReceiver.class),
                            PendingIntent.FLAG_IMMUTABLE).getIntentSender();
                    try {
                        // A missing icon file throws, and a file that won't decode makes
                        // Icon.createWithBitmap reject the null bitmap. Both cases move to the
                        // catch.
                        FileInputStream fis = activity.openFileInput("store-" + shortcutStoreId);
                        ShortcutInfo pinShortcutInfo =
                                new ShortcutInfo.Builder(activity, "store-" + shortcutStoreId)
                                        .setIcon(Icon.createWithBitmap(BitmapFactory.decodeStream(fis)))
                                        .setShortLabel(shortcutName)
                                        .setIntent(shortcutIntent)
                                        .build();
                        fis.close();
                        // The system asks the user to confirm. Once the shortcut is pinned, the
                        // callback reaches ShortcutReceiver, which tells the user.
                        mShortcutManager.requestPinShortcut(pinShortcutInfo, pinned);
                    } catch (Exception e) {
                        // The fallback keeps the same id, label and intent and swaps in only the
                        // launcher icon; this catch does not record the exception.
                        ShortcutInfo pinShortcutInfo = new ShortcutInfo.Builder(activity, "store-" + shortcutStoreId)
                                .setIcon(Icon.createWithResource(activity, R.mipmap.ic_launcher))
                                .setShortLabel(shortcutName)
                                .setIntent(shortcutIntent)
                                .build();
                        mShortcutManager.requestPinShortcut(pinShortcutInfo, pinned);
                    }
                } else {
                    // Shown for each selected store when pinning isn't supported.
                    ToastHelper.showToast(activity, "You need permission to add these apps to your home screen.", true);
                }
            }

        } catch (Exception e) {
            // Catches failures from building the intent, from the country lookup or from the
            // install or pin request, so one store's failure never stops the loop in showDialog.
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }
}
