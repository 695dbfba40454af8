/*
 * Shows a toast with the given text, using the short duration when the flag is true and the long
 * one otherwise.
 */
package com.ixtadex.compare.online.shopping.dubai.helpers;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

    public static void showToast(Context context, String message, boolean isShortDuration){
        int duration = isShortDuration ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG;
        Toast.makeText(context, message, duration).show();
    }
}
