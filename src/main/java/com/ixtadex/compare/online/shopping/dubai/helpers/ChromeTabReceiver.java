/*
 * Receives a broadcast carrying a deal's name and url extras. When the intent has a data string,
 * it opens the system share chooser with a text combining them and the app's share lines.
 */
package com.ixtadex.compare.online.shopping.dubai.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixtadex.compare.online.shopping.dubai.R;

public class ChromeTabReceiver extends BroadcastReceiver {

    private String name;
    private String url;
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        String dataString = intent.getDataString();
        name = intent.getStringExtra("name");
        url = intent.getStringExtra("url");
        if (dataString != null) {
           shareUrl();
        }
    }

    private void shareUrl() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        // Missing extras appear as the text null, since string concatenation turns null into it.
        shareIntent.putExtra(Intent.EXTRA_TEXT, name + " - Buy it here: " + url + "\n\n" + context.getString(R.string.share_deal) + " " + context.getString(R.string.share_url));

        Intent chooserIntent = Intent.createChooser(shareIntent, "Share using");
        // The context is a broadcast receiver's, not an activity's, so starting the chooser needs
        // FLAG_ACTIVITY_NEW_TASK.
        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(chooserIntent);
    }
}
