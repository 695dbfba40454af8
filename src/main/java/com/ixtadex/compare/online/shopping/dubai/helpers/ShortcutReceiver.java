/*
 * Shows a short toast on receiving the shortcut-added broadcast action and ignores any other
 * action.
 */
package com.ixtadex.compare.online.shopping.dubai.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ShortcutReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The constant comes first, so a null action just compares false.
        if ("general.intent.action.SHORTCUT_ADDED".equals(intent.getAction())) {
            ToastHelper.showToast(context, "TADA!!!", true);
        }
    }
}
