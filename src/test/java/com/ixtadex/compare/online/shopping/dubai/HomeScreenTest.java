package com.ixtadex.compare.online.shopping.dubai;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import com.ixtadex.compare.online.shopping.dubai.datamodels.Category;
import com.ixtadex.compare.online.shopping.dubai.datamodels.CategoryDeal;
import com.ixtadex.compare.online.shopping.dubai.datamodels.Store;
import com.ixtadex.compare.online.shopping.dubai.utils.PreferencesHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The jobs of MainActivity's tabs, deal sheet, drawer and back key (J2, J4-J8). */
public class HomeScreenTest extends AppTestBase {

    private static MainActivity main() {
        return StartupTest.startMain();
    }

    /** The list of the pager page at a position. */
    private static RecyclerView page(MainActivity activity, int position, int listId) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        View page = ((androidx.fragment.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(position).getView();
        return page.findViewById(listId);
    }

    private static void selectTab(MainActivity activity, int itemId) {
        activity.<BottomNavigationView>findViewById(R.id.bottomNavigationView).setSelectedItemId(itemId);
        settle();
    }

    private static String text(View view, int id) {
        return view.<TextView>findViewById(id).getText().toString();
    }

    @Test
    public void homeTabRowsOpenTheirScreens() {
        MainActivity activity = main();
        RecyclerView home = page(activity, 0, R.id.homeFragmentRecyclerView);
        assertEquals(6, home.getAdapter().getItemCount());

        RecyclerView carousels = row(home, 0).findViewById(R.id.carouselWidgetRecyclerView);
        row(carousels, 1).performClick();
        assertEquals("https://www.amazon.in/deals", ((Store) started(StoreWebViewActivity.class).getSerializableExtra("store")).getUrl());
        row(carousels, 0).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.allAppsRecyclerView));
        ShadowDialog.getLatestDialog().dismiss();

        RecyclerView categories = row(home, 1).findViewById(R.id.listView);
        assertEquals(12, categories.getAdapter().getItemCount());
        assertEquals("View All", text(row(categories, 11), R.id.dealsstorename));
        row(categories, 11).performClick();
        assertEquals(13, ((List<?>) started(AllCategoriesActivity.class).getSerializableExtra("data")).size());
        row(categories, 1).performClick();
        assertEquals("Fashion", ((Category) started(CategoryDetailActivity.class).getSerializableExtra("category")).getName());

        RecyclerView topStores = row(home, 2).findViewById(R.id.listView);
        assertEquals(4, topStores.getAdapter().getItemCount());
        row(topStores, 0).performClick();
        assertEquals("https://www.amazon.in/", ((Store) started(StoreWebViewActivity.class).getSerializableExtra("store")).getUrl());

        RecyclerView dealCategories = row(home, 3).findViewById(R.id.listView);
        assertEquals(8, dealCategories.getAdapter().getItemCount());
        row(dealCategories, 7).performClick();
        assertEquals(9, ((List<?>) started(DealsCategoryActivity.class).getSerializableExtra("data")).size());
        row(dealCategories, 0).performClick();
        assertEquals("categoryId", started(DealsListActivity.class).getStringExtra("type"));

        View storesRow = row(home, 4);
        RecyclerView dealStores = storesRow.findViewById(R.id.listView);
        assertEquals(6, dealStores.getAdapter().getItemCount());
        assertEquals("3 Offers", text(row(dealStores, 0), R.id.dealsCount));
        storesRow.findViewById(R.id.exploreAllTxt).performClick();
        assertEquals(8, ((List<?>) started(DealsByStoresActivity.class).getSerializableExtra("data")).size());

        assertEquals(View.GONE, row(home, 5).findViewById(R.id.upperLayout).getVisibility());
    }

    /** The next started activity, which must be of this class. */
    private static Intent started(Class<?> activityClass) {
        Intent intent = started();
        while (intent != null && !intent.getComponent().getClassName().equals(activityClass.getName())) intent = started();
        assertNotNull(activityClass.getSimpleName() + " started", intent);
        return intent;
    }

    @Test
    public void shareRowListsInstalledShareApps() throws Exception {
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        whatsapp.applicationInfo = new android.content.pm.ApplicationInfo();
        whatsapp.applicationInfo.packageName = "com.whatsapp";
        whatsapp.applicationInfo.name = "WhatsApp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
        ComponentName share = new ComponentName("com.whatsapp", "com.whatsapp.ShareActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(share, filter);
        MainActivity activity = main();
        View shareRow = row(page(activity, 0, R.id.homeFragmentRecyclerView), 5);
        assertEquals(View.VISIBLE, shareRow.findViewById(R.id.upperLayout).getVisibility());
        RecyclerView apps = shareRow.findViewById(R.id.listView);
        assertEquals(1, apps.getAdapter().getItemCount());
        row(apps, 0).performClick();
        Intent sent = started();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
    }
}
