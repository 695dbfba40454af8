package com.ixtadex.compare.online.shopping.dubai.fragments;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * One store tab of ComparisonActivity: the store's search page for the query, in a WebView whose
 * links stay inside it.
 */
public class ComparisonStoreFragment extends Fragment {

    private static final String URL = "url";
    private static final String COLOR_CODE = "colorCode";

    private WebView webView;

    public static ComparisonStoreFragment newInstance(String url, String colorCode) {
        ComparisonStoreFragment fragment = new ComparisonStoreFragment();
        Bundle args = new Bundle();
        args.putString(URL, url);
        args.putString(COLOR_CODE, colorCode);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(inflater.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // The store's colour shows while its page loads; an unparsable code keeps the default.
        try {
            webView.setBackgroundColor(Color.parseColor(requireArguments().getString(COLOR_CODE)));
        } catch (Exception ignored) {
        }
        webView.loadUrl(requireArguments().getString(URL));
        return webView;
    }

    /**
     * Goes back one page when the tab has web history. Returns false when there is none, so the
     * caller can leave the screen.
     */
    public boolean checkIfHistoryExists() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}
