/*
 * Shows the home screen for one country's front-store data as a vertical list driven by a single
 * HomeRecyclerViewAdapter. The response arrives as a serializable argument from newInstance and is
 * read back in onCreate. onViewCreated then fixes the section order, picks out the "Top Stores"
 * category and the installed share-app packages, builds the list and the search box, and swaps the
 * shimmer placeholder for the list. A keyboard search logs an analytics event and opens
 * ComparisonActivity with the response's deal stores. The custom tabs service is bound in
 * onViewCreated and unbound in onDestroy, and context and activity are captured in onAttach.
 */
package com.ixtadex.compare.online.shopping.dubai.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.ixtadex.compare.online.shopping.dubai.ComparisonActivity;
import com.ixtadex.compare.online.shopping.dubai.R;
import com.ixtadex.compare.online.shopping.dubai.adapters.HomeRecyclerViewAdapter;
import com.ixtadex.compare.online.shopping.dubai.datamodels.Category;
import com.ixtadex.compare.online.shopping.dubai.datamodels.FrontStoreResponse;
import com.ixtadex.compare.online.shopping.dubai.datamodels.Store;
import com.ixtadex.compare.online.shopping.dubai.helpers.GlobalTracker;
import com.ixtadex.compare.online.shopping.dubai.helpers.ToastHelper;
import com.ixtadex.compare.online.shopping.dubai.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import saschpe.android.customtabs.CustomTabsHelper;

public class HomeFragment extends Fragment implements FetchDataCallback
{
    private static final String COUNTRY_CONTENT = "countryContent";
    private static final String CURRENT_COUNTRY = "currentCountry";

    private Context context;
    private Activity activity;

    private FrontStoreResponse response;
    private Category category;

    private RecyclerView homeRecyclerView;
    private ShimmerFrameLayout shimmerLayout;
    private CustomTabsHelper customTabsHelper;
    private List<Integer> viewTypeList;

    public HomeFragment()
    {
        // Required empty public constructor
    }

    /**
     * Passes the data through the arguments bundle rather than fields, because the framework
     * restores arguments when it recreates the fragment with the empty constructor; the two values
     * are stored under the COUNTRY_CONTENT and CURRENT_COUNTRY keys.
     */
    public static HomeFragment newInstance(FrontStoreResponse response, String currentCountry)
    {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putSerializable(COUNTRY_CONTENT, response);
        args.putString(CURRENT_COUNTRY, currentCountry);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            // Without arguments, response stays null.
            response = (FrontStoreResponse) getArguments().getSerializable(COUNTRY_CONTENT);
        }
        customTabsHelper = new CustomTabsHelper();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        shimmerLayout = view.findViewById(R.id.shimmerLayout);
        // Binds to the custom tabs service through the host activity; onDestroy releases the same
        // binding.
        customTabsHelper.bindCustomTabsService(getActivity());

        viewTypeList = new ArrayList<>();
        // Must run before the adapter is built, because viewTypeList is handed to the adapter's
        // constructor.
        prioritizeViewTypes();

        List<Store> topStores = new ArrayList<>();
        // The loop variable shadows the field, so the field is set through this.category. There is
        // no break, so if several categories are named "Top Stores" the last one wins; with none,
        // topStores stays an empty list and the field stays null.
        for (Category category : response.getCategories())
            if (category.getName().equals("Top Stores"))
            {
                topStores = category.getStores();
                this.category = category;
            }

        List<String> appIds = new ArrayList<>();
        // Keeps only the package names from the resource array that Utils.isPackageAvailable
        // reports; for example, an array of three where one app is installed yields a one-element
        // list.
        for (String appId : getResources().getStringArray(R.array.shareAppsPackages))
            if (Utils.isPackageAvailable(context, appId))
                appIds.add(appId);

        homeRecyclerView = view.findViewById(R.id.homeFragmentRecyclerView);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        homeRecyclerView.setLayoutManager(layoutManager);
        // Keeps up to 10 off-screen item views ready so they are not rebound when scrolled back
        // into view.
        homeRecyclerView.setItemViewCacheSize(10);

        HomeRecyclerViewAdapter adapter = new HomeRecyclerViewAdapter(context, activity, viewTypeList, this,
                response.getCategories(), topStores, response.getDealsStores(), response.getDealsCategories(), appIds, response.getCarousels());
        adapter.setTopStoreCategoryData(category);
        homeRecyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        homeRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            int position = 0;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState != RecyclerView.SCROLL_STATE_IDLE) return;
                layoutManager.findLastCompletelyVisibleItemPosition();
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                // Sums vertical scroll deltas since the listener was added; scrolling down 300 px
                // and then up 100 px leaves 200.
                position += dy;
            }
        });

        final EditText text = view.findViewById(R.id.etSearch);
        // Uses the server-supplied placeholder when present, otherwise the string resource.
        if (response != null && !Utils.isNullOrEmpty(response.getPlaceholderText()))
        {
            text.setHint(response.getPlaceholderText());
        }
        else
        {
            text.setHint(context.getString(R.string.placeholder_search));
        }

        // Returning true consumes the search action; every other IME action returns false and is
        // left to the default handling.
        text.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH)
            {
                performSearch(text.getText().toString());
                return true;
            }
            return false;
        });

        // Runs synchronously at the end of setup, since all data is already in the arguments and
        // nothing is loaded asynchronously here.
        hideLoading();
    }

    @Override
    public void callback(View view, String url, int pos)
    {
    }

    /**
     * An empty keyword only shows a toast and returns, so no event is logged. Otherwise the event
     * is sent before the deal-store check, so it is recorded even when the comparison screen does
     * not open.
     */
    private void performSearch(String keyword)
    {
        if (Utils.isNullOrEmpty(keyword))
        {
            ToastHelper.showToast(context, "Please enter search text", true);
            return;
        }

        Bundle params = new Bundle();
        params.putString("Source", HomeFragment.class.getSimpleName());
        params.putString("Keyword", keyword);
        GlobalTracker.from(context).sendCustomEvent("Common Search", params);

        if (response != null &&
                response.getDealsStores() != null &&
                !response.getDealsStores().isEmpty())
        {
            Intent intent = new Intent(context, ComparisonActivity.class);
            intent.putExtra("SEARCH_QUERY", keyword);
            intent.putExtra("PLACEHOLDER_TEXT", response.getPlaceholderText());
            // The cast compiles for any List, but it fails at runtime unless the list object
            // actually implements Serializable.
            intent.putExtra("DEALS_STORES", (Serializable) response.getDealsStores());
            startActivity(intent);
        }
        else
        {
            ToastHelper.showToast(context, "Store details not found, try again later", true);
        }
    }

    /**
     * Stops the animation and shows the list in place of the placeholder.
     */
    private void hideLoading()
    {
        shimmerLayout.stopShimmer();
        homeRecyclerView.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);
    }

    /**
     * The insertion order is the order in which the adapter receives the view types; the values
     * are passed on as they stand.
     */
    private void prioritizeViewTypes()
    {
        viewTypeList.add(6);
        viewTypeList.add(0);
        viewTypeList.add(4);
        viewTypeList.add(1);
        viewTypeList.add(2);
        viewTypeList.add(5);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // shimmerLayout is null until onViewCreated has run, so it is guarded here and in onPause.
        if (shimmerLayout != null)
            shimmerLayout.startShimmer();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (shimmerLayout != null)
            shimmerLayout.stopShimmer();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        this.context = context;
        // The cast requires the host context to be an Activity; any other context throws
        // ClassCastException.
        this.activity = (Activity) context;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        this.context = null;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        customTabsHelper.unbindCustomTabsService(getActivity());
    }
}
