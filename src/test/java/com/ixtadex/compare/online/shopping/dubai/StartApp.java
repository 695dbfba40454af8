/*
 * Builds a launch intent from system properties, runs the activity that intent names through its
 * Robolectric lifecycle, then reports what it shows. It prints the visible text of the window, of
 * any dialog showing over it, and the next activity it started, and renders the decor view into a
 * PNG. liteAppIntent looks a store up in the cached "in" storefront, and print walks the view tree
 * depth first.
 */
package com.ixtadex.compare.online.shopping.dubai;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.ixtadex.compare.online.shopping.dubai.datamodels.Store;
import com.ixtadex.compare.online.shopping.dubai.datamodels.StoreCategoryIdentifier;

import java.io.FileOutputStream;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Starts the app the way its host does, against the deals API stand-in, prints what the screen
 * shows and saves it to target/screen.png. Run by the README's start command; -Dstart.url opens a
 * VIEW intent with that link, -Dstart.store a lite-app shortcut for that deals store id.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // Empty defaults mean an unset property, so the plain MainActivity intent is kept; a set
        // start.url wins over start.store.
        String url = System.getProperty("start.url", "");
        String store = System.getProperty("start.store", "");
        if (!url.isEmpty()) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(url));
        } else if (!store.isEmpty()) {
            intent = liteAppIntent(store);
        }
        // The class comes from the intent's component, so a lite-app intent starts
        // Shortcut2Activity rather than MainActivity.
        AppCompatActivity activity = (AppCompatActivity) Robolectric.buildActivity(
                (Class<? extends AppCompatActivity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        // Called twice so that work queued while the first call ran also finishes before the
        // screen is read.
        settle();
        settle();
        View window = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + " shows:");
        print(window);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== over it, a dialog:");
            print(dialog.getWindow().getDecorView());
        }
        Intent next = Shadows.shadowOf(activity).peekNextStartedActivity();
        // A Store extra means the started screen was given a store, so its URL is printed;
        // otherwise the intent's data string is.
        if (next != null) System.out.println("== and started: " + next.getComponent().getShortClassName() + " "
                + (next.getSerializableExtra("store") == null ? next.getDataString() : ((Store) next.getSerializableExtra("store")).getUrl()));
        // Sized from the laid-out decor view; a zero width or height would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved target/screen.png");
    }

    /** The intent of the lite-app shortcut that AddLiteAppsDialog pins for the store with this id. */
    private static Intent liteAppIntent(String storeId) {
        // Only the deals stores of the "in" storefront are searched, and ids are compared as text,
        // so "12" matches id 12 but "012" does not.
        for (StoreCategoryIdentifier store : storeFront("in").getDealsStores()) {
            if (String.valueOf(store.getId()).equals(storeId)) {
                return new Intent(RuntimeEnvironment.getApplication(), Shortcut2Activity.class)
                        .setAction(Intent.ACTION_CREATE_SHORTCUT).setData(Uri.parse(storeId))
                        .putExtra("name", store.getName() + " Lite").putExtra("url", store.getUrl())
                        .putExtra("iconUrl", store.getIcon()).putExtra("storeId", storeId)
                        .putExtra("colorCode", store.getColorCode());
            }
        }
        throw new IllegalArgumentException("no deals store " + storeId);
    }

    private static void print(View view) {
        // A view that is not VISIBLE or has no on-screen area is skipped together with all its
        // children.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Line breaks become spaces so each text stays on one printed line.
            System.out.println("  " + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
