/*
 * Decides whether to ask the user to update the installed app, and shows that request as a dialog.
 * A caller chains with for the minimum and latest version codes, initialize for the change log and
 * setAppVersions for versions that must update, then calls showDialog, which compares these with
 * the installed version code. Fields left unset keep their defaults of zero, null and false. Once
 * an optional prompt is shown, a static flag makes later calls in the same process return at once;
 * a required prompt does not set it.
 */
package com.ixtadex.compare.online.shopping.dubai.helpers;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ixtadex.compare.online.shopping.dubai.R;
import com.ixtadex.compare.online.shopping.dubai.utils.Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdateNotifier {

    /**
     * Shared by all instances, set once an optional dialog has been shown and never cleared here.
     */
    private static boolean canSkip = false;
    private int updateMinVersion;
    private int updateNewVersion;
    private String updateChangeLog;
    private boolean updateHasChangeLog;
    private int[] appVersions;

    public AppUpdateNotifier() {
    }

    public AppUpdateNotifier with(int updateMinVersion, int updateNewVersion){
        this.updateMinVersion = updateMinVersion;
        this.updateNewVersion = updateNewVersion;
        return this;
    }

    public AppUpdateNotifier initialize(String updateChangeLog, boolean updateHasChangeLog){
        this.updateChangeLog = updateChangeLog;
        this.updateHasChangeLog = updateHasChangeLog;
        return this;
    }

    /**
     * Copies the "versions" array into appVersions, so {"versions":[12,15]} gives {12, 15}. A null
     * argument keeps the previous list. A missing key or an entry getInt cannot read is recorded
     * with Crashlytics; a failure partway leaves the later slots at zero.
     */
    public AppUpdateNotifier setAppVersions(JSONObject appVersions){
        if (appVersions != null){
            try {
                JSONArray jsonArray = appVersions.getJSONArray("versions");
                this.appVersions = new int[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    this.appVersions[i] = jsonArray.getInt(i);
                }
            }catch (JSONException e) {
                //save an exception
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        return this;
    }

    public void showDialog(final Context context) {
        // The optional update dialog is shown only once
        if (canSkip){
            return;
        }
        try {

            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            int localVersion = packageManager.getPackageInfo(packageName, 0).versionCode;

            // force is 1 for a required update: the installed code is below the minimum or matches
            // an entry in appVersions. With minimum 10, latest 14 and an unlisted installed 12, it
            // stays 0.
            int force = localVersion < updateMinVersion ? 1 : 0;

            if (appVersions != null) {
                for (int version : appVersions) {
                    if (localVersion == version) {
                        force = 1;
                    }
                }
            }

            // No prompt when the app is at or past the latest code and not forced, e.g. installed
            // 14 against latest 14.
            if (localVersion >= updateNewVersion && force == 0) {
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            String title;
            String message;
            builder.setCancelable(force == 0);
            if (force != 0) {
                title = context.getString(R.string.msi_utils_update_dialog_required_header);
                message = context.getString(R.string.msi_utils_update_dialog_required_message);
            } else {
                title = context.getString(R.string.msi_utils_update_dialog_available_header);
                message = context.getString(R.string.msi_utils_update_dialog_available_message);
                builder.setNegativeButton(R.string.msi_utils_later, null);
                // The change log is appended only when the installed code is exactly one behind
                // the latest, e.g. 13 against 14.
                int versionDifference = updateNewVersion - localVersion;
                if (versionDifference == 1 && updateHasChangeLog) {
                    message = message + "\n\n" + updateChangeLog;
                }
            }
            // Opens the first update link; if no app handles it, tries the second link and finally
            // falls back to a toast.
            builder.setPositiveButton(R.string.msi_utils_update, (dialog, which) -> {
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.APP_UPDATE_LINK)));
                } catch (ActivityNotFoundException anfe) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.APP_UPDATE_LINK_2));
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(context, "Manually update this app from Google Play Store.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            builder.setTitle(title);
            builder.setMessage(message.replace("[app_name]", context.getString(R.string.app_name)));
            if (force == 0){
                canSkip = true;
            }
            builder.show();

        } catch (PackageManager.NameNotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
