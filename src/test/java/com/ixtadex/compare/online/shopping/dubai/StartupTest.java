/*
 * Robolectric tests of MainActivity start-up against the DealsApiServer held in the inherited api
 * field. They cover tabs chosen by country and by the storefront's tabsOrder, country choice from
 * the SIM or a picker, and the retry dialog when offline or when the server is down. They also
 * cover update and maintenance dialogs driven by remote config, and analytics and crash records.
 * The served config map is copied when each test instance is built and put back after the test.
 * reloadConfig must follow a change to api.remoteConfig and come before startMain so the activity
 * reads the new values.
 */
package com.ixtadex.compare.online.shopping.dubai;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ixtadex.compare.online.shopping.dubai.helpers.ServerMaintenanceNotifier;
import com.ixtadex.compare.online.shopping.dubai.utils.PreferencesHelper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;

import dealsapi.DealsApiServer;

/** J1 start, J9 remote config, J20 analytics. */
public class StartupTest extends AppTestBase {

    /**
     * Copied before any test edits the map, so restoreConfig can put the served values back.
     */
    private final Map<String, String> config = new HashMap<>(api.remoteConfig);

    @After
    public void restoreConfig() {
        api.remoteConfig.putAll(config);
    }

    static MainActivity startMain() {
        // setup() drives create, start, post-create, resume and visible; settle then lets posted
        // work run before callers inspect the screen.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    static String tabs(MainActivity activity) {
        Menu menu = activity.<BottomNavigationView>findViewById(R.id.bottomNavigationView).getMenu();
        StringBuilder titles = new StringBuilder();
        // Titles are joined with commas and no spaces, e.g. "Home,Stores"; an empty menu gives "".
        for (int i = 0; i < menu.size(); i++) titles.append(i == 0 ? "" : ",").append(menu.getItem(i).getTitle());
        return titles.toString();
    }

    static String title(MainActivity activity) {
        return activity.<TextView>findViewById(R.id.action_bar_title).getText().toString();
    }

    @Test
    public void defaultCountryGetsFourTabsInTabsOrder() {
        MainActivity activity = startMain();
        assertEquals("Home,Stores,Coupons,Daily Deals", tabs(activity));
        assertEquals(4, activity.<ViewPager>findViewById(R.id.viewpager).getAdapter().getCount());
        assertEquals("Home", title(activity));
        assertEquals("in", PreferencesHelper.getCurrentCountry());

        // A tabsOrder out of range gives the list order, and a tap shows the page of the tab tapped.
        com.ixtadex.compare.online.shopping.dubai.datamodels.FrontStoreResponse cached = storeFront("in");
        // Setting one entry to 9 switches from the tabsOrder order to the list order, here Home,
        // Daily Deals, Coupons, Stores.
        cached.getTabsOrder().set(1, 9);
        // Saved as the cached home data so the next startMain builds its tabs from this edited
        // storefront.
        PreferencesHelper.setHomeScreenData(cached);
        activity = startMain();
        assertEquals("Home,Daily Deals,Coupons,Stores", tabs(activity));
        // Stores, Home, then Stores again checks moving away and back; in this order Stores is the
        // fourth tab, so the pager ends on page 3.
        for (int item : new int[]{R.id.navigation_stores, R.id.navigation_home, R.id.navigation_stores}) {
            activity.<BottomNavigationView>findViewById(R.id.bottomNavigationView).setSelectedItemId(item);
            settle();
        }
        assertEquals(3, activity.<ViewPager>findViewById(R.id.viewpager).getCurrentItem());

        // Without a Home tab, back goes on to the rating dialog or leaves.
        cached.getTabsOrder().subList(2, 4).clear();
        cached.getTabsOrder().set(0, 3);
        cached.getTabsOrder().set(1, 1);
        PreferencesHelper.setHomeScreenData(cached);
        activity = startMain();
        assertEquals("Stores,Daily Deals", tabs(activity));
        activity.onBackPressed();
        assertEquals(1, PreferencesHelper.getExitHomePageRatingDialogCount());
    }

    @Test
    public void otherCountryGetsOneStoresTab() {
        PreferencesHelper.setCurrentCountry("ae");
        MainActivity activity = startMain();
        assertEquals("Stores", tabs(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.bottomNavigationView).getVisibility());
        assertEquals("Stores", title(activity));
        Menu drawer = activity.<NavigationView>findViewById(R.id.nav_view).getMenu();
        assertFalse(drawer.findItem(R.id.nav_daily_deals).isVisible());
        // The drawer entry shows the country code upper-cased, "ae" giving "AE".
        assertEquals("AE - Tap to Change", drawer.findItem(R.id.currentCountry).getTitle().toString());
    }

    @Test
    public void simCountryPicksTheCountryOrOpensThePicker() {
        TelephonyManager telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimCountryIso("ae");
        startMain();
        assertEquals("ae", PreferencesHelper.getCurrentCountry());

        // Clearing the stored country makes start-up consult the SIM again; "fr" is expected to
        // open the picker instead of being taken.
        PreferencesHelper.setCurrentCountry("");
        shadowOf(telephony).setSimCountryIso("fr");
        MainActivity activity = startMain();
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("COUNTRY_PICKER");
        assertTrue(picker.getDialog().isShowing());
        assertEquals("in", PreferencesHelper.getCurrentCountry());
        // Picking the United Arab Emirates rebuilds the screen for it.
        shadowOf(((androidx.appcompat.app.AlertDialog) picker.getDialog()).getListView()).performItemClick(1);
        settle();
        assertEquals("ae", PreferencesHelper.getCurrentCountry());
        assertEquals("Stores", tabs(activity));
    }

    @Test
    public void offlineOrFailedFetchGivesRetryDialogThatBuildsAgain() {
        setOnline(false);
        startMain();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_internet_alert_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        setOnline(true);
        // The port is kept so the server can be started again on the address the app already uses.
        int port = java.net.URI.create(api.url()).getPort();
        // With the server stopped, the fetch fails while online, which is expected to give the
        // general error message and no tabs.
        api.stop();
        MainActivity activity = startMain();
        dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("", tabs(activity));

        api = DealsApiServer.start(port);
        // The positive button retries on the same activity, which then shows the default four
        // tabs.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("Home,Stores,Coupons,Daily Deals", tabs(activity));
    }

    /** Loads the remote config again after a test changed what the stand-in serves. */
    private static void reloadConfig() {
        settle(); // the fetch that BaseApplication started lands first
        // A one-element array lets the lambda set the flag; the completion listener fires on
        // success or failure, so waitFor cannot hang on a failed fetch.
        boolean[] done = {false};
        FirebaseRemoteConfig.getInstance().fetchAndActivate().addOnCompleteListener(task -> done[0] = true);
        waitFor(() -> done[0]);
    }

    @Test
    public void updateDialogsFollowRemoteConfig() {
        api.remoteConfig.put("update_min_version", "23");
        reloadConfig();
        startMain();
        AlertDialog required = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update required", shadowOf(required).getTitle().toString());
        assertEquals(View.GONE, required.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        // A minimum of 0 with 23 offered as the new version turns the forced update into an
        // optional one whose message ends with the change log.
        api.remoteConfig.put("update_min_version", "0");
        api.remoteConfig.put("update_new_version", "23");
        api.remoteConfig.put("update_has_change_log", "true");
        api.remoteConfig.put("update_change_log", "Faster deals");
        reloadConfig();
        startMain();
        AlertDialog optional = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update available", shadowOf(optional).getTitle().toString());
        assertTrue(shadowOf(optional).getMessage().toString().endsWith("Faster deals"));
        assertEquals(View.VISIBLE, optional.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void maintenanceDialogExitClosesTheScreen() {
        api.remoteConfig.put("server_under_maintenance", "true");
        reloadConfig();
        MainActivity activity = startMain();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(ServerMaintenanceNotifier.ServerMaintenanceDialog.class.getSimpleName());
        assertTrue(dialog.getDialog().isShowing());
        // Two config loads that land together give one dialog.
        ServerMaintenanceNotifier.hideDialog();
        ServerMaintenanceNotifier.showDialog(activity);
        ServerMaintenanceNotifier.showDialog(activity);
        settle();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof DialogFragment).count());
        dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(ServerMaintenanceNotifier.ServerMaintenanceDialog.class.getSimpleName());
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void analyticsEventsAndCrashRecordsReachTheirStandIns() {
        MainActivity activity = startMain();
        // Runs the drawer's share item directly; the FirebaseAnalytics stub logs each event under
        // its own tag, so the event name is found in ShadowLog.
        activity.<NavigationView>findViewById(R.id.nav_view).getMenu().performIdentifierAction(R.id.nav_share, 0);
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.contains("SHARE_APP")));
        // Screens other than MainActivity record the failed cast in BaseActivity.
        Robolectric.buildActivity(CategoryDetailActivity.class).setup();
        assertTrue(ShadowLog.getLogsForTag("FirebaseCrashlytics").stream().anyMatch(log -> log.throwable instanceof ClassCastException));
    }
}
