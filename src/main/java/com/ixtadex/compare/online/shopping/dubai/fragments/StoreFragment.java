/*
 * Builds a scrollable store directory by hand from the country's front-store response. For each
 * category that has stores, it inflates a header with a "see all" link plus a horizontal row of
 * store tiles whose icons load through Picasso; tapping a tile opens that store via
 * Utils.openBrowserTab. The response and country come from the arguments set in newInstance, and
 * when the response is missing the country falls back to the saved preference. After the
 * categories are drawn, it binds the custom tabs service, and on connection it prewarms the first
 * category's store URLs. A search toolbar is shown unless the saved country is "in"; searching
 * logs an event and opens ComparisonActivity with the deal stores.
 */
package com.ixtadex.compare.online.shopping.dubai.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;
import com.ixtadex.compare.online.shopping.dubai.CategoryDetailActivity;
import com.ixtadex.compare.online.shopping.dubai.ComparisonActivity;
import com.ixtadex.compare.online.shopping.dubai.R;
import com.ixtadex.compare.online.shopping.dubai.datamodels.Category;
import com.ixtadex.compare.online.shopping.dubai.datamodels.FrontStoreResponse;
import com.ixtadex.compare.online.shopping.dubai.datamodels.Store;
import com.ixtadex.compare.online.shopping.dubai.helpers.GlobalTracker;
import com.ixtadex.compare.online.shopping.dubai.helpers.ToastHelper;
import com.ixtadex.compare.online.shopping.dubai.utils.PreferencesHelper;
import com.ixtadex.compare.online.shopping.dubai.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import saschpe.android.customtabs.CustomTabsHelper;

public class StoreFragment extends Fragment implements CustomTabsHelper.ConnectionCallback
{
    private static final String COUNTRY_CONTENT = "countryContent";
    private static final String CURRENT_COUNTRY = "currentCountry";

    private Context context;

    private FrontStoreResponse response;
    private String currentCountry;

    private CustomTabsHelper customTabsHelper;

    public StoreFragment()
    {
        // Required empty public constructor
    }

    /**
     * Stores both values in the arguments bundle, which the framework restores when it recreates
     * the fragment.
     */
    public static StoreFragment newInstance(FrontStoreResponse response, String currentCountry)
    {
        StoreFragment fragment = new StoreFragment();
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
        // The helper is created before the arguments are read, so it exists for onDestroy even
        // when no arguments were supplied.
        customTabsHelper = new CustomTabsHelper();
        if (getArguments() != null)
        {
            response = (FrontStoreResponse) getArguments().getSerializable(COUNTRY_CONTENT);
            currentCountry = getArguments().getString(CURRENT_COUNTRY);
        }

        // if response not found, fallback to shared preference
        if (response == null)
        {
            // Only when the response is missing, the country comes from preferences instead,
            // replacing any country passed in the arguments.
            currentCountry = PreferencesHelper.getCurrentCountry();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_store, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        NestedScrollView nestedScrollView = view.findViewById(R.id.fragmentScrollView);
        LinearLayout fragmentLinearLayout = view.findViewById(R.id.fragmentLinearLayout);

        // With no response or no categories, nothing is drawn and the custom tabs service is not
        // bound; the toolbar below is still configured.
        if (response != null && response.getCategories() != null)
        {
            for (Category category : response.getCategories())
            {
                // A category with zero stores gets neither a header nor a row. getStores() must
                // return non-null here.
                if (category.getStores().size() > 0)
                {
                    // Inflating with a null parent drops the layout params declared on the
                    // template's root, so the added view takes the LinearLayout defaults.
                    View categoryView = LayoutInflater.from(context).inflate(R.layout.template_home_categories, null);
                    TextView txvCategoryName = categoryView.findViewById(R.id.txvCategoryName);
                    txvCategoryName.setText(Utils.styleText(category.getName()));
                    TextView txvSeeAll = categoryView.findViewById(R.id.txvSeeAll);

                    fragmentLinearLayout.addView(categoryView);

                    // The lambda captures this iteration's category, so each "see all" link opens
                    // the detail screen for its own category.
                    txvSeeAll.setOnClickListener(v -> {
                        Intent intent = new Intent(context, CategoryDetailActivity.class);
                        intent.putExtra("category", category);
                        context.startActivity(intent);
                    });

                    HorizontalScrollView childHorizontalScrollView = new HorizontalScrollView(context);
                    childHorizontalScrollView.setHorizontalScrollBarEnabled(false);

                    // A new LinearLayout is horizontal by default, so the tiles line up side by
                    // side inside the horizontal scroll view.
                    LinearLayout childHorizontalLinearLayout = new LinearLayout(context);
                    for (Store store : category.getStores())
                    {
                        View storeView = LayoutInflater.from(context).inflate(R.layout.template_home_stores, null);
                        TextView txvStoreName = storeView.findViewById(R.id.txvStoreName);
                        txvStoreName.setText(Utils.styleText(store.getName()));
                        ImageView imageView = storeView.findViewById(R.id.storeIcon);
                        // The default app drawable shows while the icon loads and also replaces it
                        // if loading fails.
                        Picasso.with(context).load(store.getIcon()).placeholder(R.drawable.app_default).error(R.drawable.app_default).into(imageView);
                        childHorizontalLinearLayout.addView(storeView);

                        storeView.setOnClickListener(v -> {
                            // Each tile captures its own store, and context is read at click time
                            // rather than at build time.
                            Utils.openBrowserTab(context, getActivity(), store.getName(), store.getIcon(), store.getOneLiner(), store.getUrl());
                        });
                    }
                    childHorizontalScrollView.addView(childHorizontalLinearLayout);
                    fragmentLinearLayout.addView(childHorizontalScrollView);
                }
            }

            nestedScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {

            });

            // The callback is registered before binding, so onCustomTabsConnected can run once the
            // service connects.
            customTabsHelper.setConnectionCallback(this);
            customTabsHelper.bindCustomTabsService(getActivity());
        }

        RelativeLayout toolbar = view.findViewById(R.id.homeScreenToolbar);
        // The check reads the saved preference, not the currentCountry field, and ignores case, so
        // both "IN" and "in" hide the toolbar.
        if (!PreferencesHelper.getCurrentCountry().equalsIgnoreCase("in"))
        {
            toolbar.setVisibility(View.VISIBLE);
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

            // Returning true consumes the search action; other IME actions return false.
            text.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    performSearch(text.getText().toString());
                    return true;
                }
                return false;
            });
        }
        else
        {
            toolbar.setVisibility(View.GONE);
        }
    }

    /**
     * Prewarms custom tabs with the URLs of the first category's stores, requesting the first
     * store's URL. Without a first category or its stores there is nothing to prewarm.
     */
    @Override
    public void onCustomTabsConnected()
    {
        if (response.getCategories().isEmpty() || response.getCategories().get(0).getStores().isEmpty()) return;
        List<Bundle> likelyUrls = new ArrayList<>();
        for (Store store : response.getCategories().get(0).getStores())
        {
            Bundle bundleLikelyUrl = new Bundle();
            // Each candidate URL is wrapped in its own Bundle under "KEY_URL", the form in which
            // the list is passed to mayLaunchUrl.
            bundleLikelyUrl.putParcelable("KEY_URL", Uri.parse(store.getUrl()));
            likelyUrls.add(bundleLikelyUrl);
        }

        // The requested URL is the first store's, which is also the first entry in likelyUrls.
        Uri requestedUri = Uri.parse(response.getCategories().get(0).getStores().get(0).getUrl());
        customTabsHelper.mayLaunchUrl(requestedUri, null, likelyUrls);
    }

    @Override
    public void onCustomTabsDisconnected()
    {

    }

    /**
     * An empty keyword only shows a toast. Otherwise the event is logged as "Custom Search" with
     * this class as its source, separate from the home screen's event name, and it is sent before
     * checking whether any deal stores exist.
     */
    private void performSearch(String keyword)
    {
        if (Utils.isNullOrEmpty(keyword))
        {
            ToastHelper.showToast(context, "Please enter search text", true);
            return;
        }

        Bundle params = new Bundle();
        params.putString("Source", StoreFragment.class.getSimpleName());
        params.putString("Keyword", keyword);
        GlobalTracker.from(context).sendCustomEvent("Custom Search", params);

        if (response != null &&
                response.getDealsStores() != null &&
                !response.getDealsStores().isEmpty())
        {
            Intent intent = new Intent(context, ComparisonActivity.class);
            intent.putExtra("SEARCH_QUERY", keyword);
            intent.putExtra("PLACEHOLDER_TEXT", response.getPlaceholderText());
            // The cast succeeds at runtime only if the list object implements Serializable.
            intent.putExtra("DEALS_STORES", (Serializable) response.getDealsStores());
            startActivity(intent);
        }
        else
        {
            ToastHelper.showToast(context, "Store details not found, try again later", true);
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // Stored for the view building and click handlers, which all use this field instead of
        // requireContext().
        this.context = context;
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
        // Releases the service through the host activity, which is still attached in onDestroy.
        customTabsHelper.unbindCustomTabsService(getActivity());
    }

}
