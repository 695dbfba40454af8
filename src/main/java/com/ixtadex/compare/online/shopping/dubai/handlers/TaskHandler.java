/*
 * Sends GET requests to the shopping backend and returns the results through callbacks. Each
 * public fetch method fills an endpoint node with the country from PreferencesHelper and adds the
 * API base URL. It may also set a loading message, and it wraps the caller's typed ResponseHandler
 * in a response-handler class that is passed on as the JsonResponseHandler. Every request goes
 * through the seven-argument requestUrl, which may show a blocking ProgressDialog. That method
 * gives the dialog, the flag and this instance to a RequestLoader, whose listeners later call
 * cancelProgressDialog.
 */
package com.ixtadex.compare.online.shopping.dubai.handlers;

import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.Request;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ixtadex.compare.online.shopping.dubai.R;
import com.ixtadex.compare.online.shopping.dubai.datamodels.CategoriesResponse;
import com.ixtadex.compare.online.shopping.dubai.datamodels.CategoryDeals;
import com.ixtadex.compare.online.shopping.dubai.datamodels.DailyDeals;
import com.ixtadex.compare.online.shopping.dubai.datamodels.FrontStoreResponse;
import com.ixtadex.compare.online.shopping.dubai.handlers.request.RequestLoader;
import com.ixtadex.compare.online.shopping.dubai.handlers.response.AllCategoriesResponseHandler;
import com.ixtadex.compare.online.shopping.dubai.handlers.response.CategoryDealsResponseHandler;
import com.ixtadex.compare.online.shopping.dubai.handlers.response.CountriesResponseHandler;
import com.ixtadex.compare.online.shopping.dubai.handlers.response.DailyDealsResponseHandler;
import com.ixtadex.compare.online.shopping.dubai.handlers.response.FrontStoreResponseHandler;
import com.ixtadex.compare.online.shopping.dubai.utils.GlobalContext;
import com.ixtadex.compare.online.shopping.dubai.utils.GlobalReferenceEngine;
import com.ixtadex.compare.online.shopping.dubai.utils.PreferencesHelper;
import com.ixtadex.compare.online.shopping.dubai.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TaskHandler {

  /**
   * Created on the first getInstance call and then reused by every later caller.
   */
  private static TaskHandler mInstance;

  public static TaskHandler getInstance() {
    if (mInstance == null) mInstance = new TaskHandler();
    return mInstance;
  }

  /**
   * Uses the five-argument overload, so the request has no parameters and an empty message, which
   * means no dialog is shown; the URL also does not include the current country.
   */
  public void fetchCountries(Context mContext, ResponseHandler<JSONObject> responseHandler) {
    requestUrl(mContext, Request.Method.GET,
        GlobalReferenceEngine.prependAPIBaseUrl(GlobalReferenceEngine.COUNTRIES_NODE), "tag_countries",
        new CountriesResponseHandler(responseHandler));
  }

  public void fetchStoreFrontData(
      Context mContext, boolean shouldShowProgress, ResponseHandler<FrontStoreResponse> responseHandler) {
    // When shouldShowProgress is false the message is null, and whether a dialog appears then
    // depends on how Utils.isNullOrEmpty treats null in requestUrl.
    requestUrl(mContext, Request.Method.GET,
        GlobalReferenceEngine
            .prependAPIBaseUrl(String.format(GlobalReferenceEngine.STORE_FRONT_NODE,
                PreferencesHelper.getCurrentCountry())),
        "tag_store_front_data",
        shouldShowProgress ? mContext.getString(R.string.loading) : null,
        new FrontStoreResponseHandler(responseHandler));
  }

  public void fetchAllCategories(
      Context mContext, boolean shouldShowProgress, ResponseHandler<CategoriesResponse> responseHandler) {
    requestUrl(mContext, Request.Method.GET,
        GlobalReferenceEngine
            .prependAPIBaseUrl(
                String.format(GlobalReferenceEngine.ALL_CATEGORIES_NODE,
                    PreferencesHelper.getCurrentCountry())),
        "tag_all_categories",
        shouldShowProgress ? mContext.getString(R.string.loading) : null,
        new AllCategoriesResponseHandler(responseHandler));
  }

  /**
   * Paged request: for example, offset 20 and count 10 send the parameters offset="20" and
   * count="10".
   */
  public void fetchCategoryDeals(Context mContext, int offset, int count, boolean shouldShowProgress,
      ResponseHandler<CategoryDeals> responseHandler) {
    requestUrl(mContext, Request.Method.GET,
        GlobalReferenceEngine.prependAPIBaseUrl(
            String.format(GlobalReferenceEngine.CATEGORY_DEALS_NODE,
                PreferencesHelper.getCurrentCountry())), "tag_category_deals",
        getOffsetParams(offset, count),
        shouldShowProgress ? mContext.getString(R.string.loading) : null,
        new CategoryDealsResponseHandler(responseHandler));
  }

  /**
   * The filter strings are stored exactly as given, and a null value still becomes a map entry
   * because HashMap accepts nulls; the result uses the same CategoryDealsResponseHandler as the
   * unfiltered call.
   */
  public void fetchCategoryDeals(Context mContext, int offset, int count, String stores, String category,
      String types, boolean shouldShowProgress, ResponseHandler<CategoryDeals> responseHandler) {
    Map<String, String> categoryDealsParams = getOffsetParams(offset, count);
    categoryDealsParams.put("stores", stores);
    categoryDealsParams.put("categories", category);
    categoryDealsParams.put("types", types);
    requestUrl(mContext, Request.Method.GET,
        GlobalReferenceEngine.prependAPIBaseUrl(
            String.format(GlobalReferenceEngine.CATEGORY_DEALS_SELECTION_NODE,
                PreferencesHelper.getCurrentCountry())), "tag_category_deals_selection",
        categoryDealsParams,
        shouldShowProgress ? mContext.getString(R.string.loading) : null,
        new CategoryDealsResponseHandler(responseHandler));
  }

  public void fetchDailyDeals(Context mContext, int offset, int count, boolean shouldShowProgress,
      ResponseHandler<DailyDeals> responseHandler) {
    requestUrl(mContext, Request.Method.GET,
        GlobalReferenceEngine.prependAPIBaseUrl(
            String.format(GlobalReferenceEngine.DAILY_DEALS_NODE,
                PreferencesHelper.getCurrentCountry())), "tag_daily_deals",
        getOffsetParams(offset, count),
        shouldShowProgress ? mContext.getString(R.string.loading) : null,
        new DailyDealsResponseHandler(responseHandler));
  }

  public void fetchDailyDeals(Context mContext, int offset, int count, String stores, String category,
      String types, boolean shouldShowOnlyDeals,
      boolean shouldShowProgress, ResponseHandler<DailyDeals> responseHandler) {
    Map<String, String> categoryDealsParams = getOffsetParams(offset, count);
    categoryDealsParams.put("stores", stores);
    categoryDealsParams.put("categories", category);
    categoryDealsParams.put("types", types);
    // Boolean.toString sends the flag as the literal "true" or "false".
    categoryDealsParams.put("deals_only", Boolean.toString(shouldShowOnlyDeals));
    requestUrl(mContext, Request.Method.GET,
        GlobalReferenceEngine.prependAPIBaseUrl(
            String.format(GlobalReferenceEngine.DAILY_DEALS_SELECTION_NODE,
                PreferencesHelper.getCurrentCountry())), "tag_daily_deals_selection",
        categoryDealsParams,
        shouldShowProgress ? mContext.getString(R.string.loading) : null,
        new DailyDealsResponseHandler(responseHandler));
  }

  /**
   * Passes an empty message, so by the rule on the main overload no dialog is shown.
   */
  private void requestUrl(Context mContext, int requestMethod, String url,
      String requestTag, JsonResponseHandler jsonResponseHandler) {
    requestUrl(mContext, requestMethod, url, requestTag, new HashMap<>(), "", jsonResponseHandler);
  }

  private void requestUrl(
      Context mContext, int requestMethod, String url, String requestTag, String message,
      JsonResponseHandler jsonResponseHandler) {
    // A new HashMap is built on every call, so no two loaders share a parameter map.
    requestUrl(
        mContext, requestMethod, url, requestTag, new HashMap<>(), message, jsonResponseHandler);
  }

  /**
   * A dialog is created and shown only when the message is non-empty and Utils.isActivityRunning
   * returns true. The same dialog and flag are passed to RequestLoader so the listeners can close
   * it. If mContext is null, the loader gets the global context instead.
   */
  private void requestUrl(Context mContext, int requestMethod, String url, String requestTag,
      Map<String, String> params, String message, JsonResponseHandler jsonResponseHandler) {
    // These defaults reach the loader unchanged when no dialog is shown, and the listeners check
    // both the flag and the dialog for null before cancelling.
    ProgressDialog dialog = null;
    boolean isProgressDialogShowing = false;
    // The activity check runs before the ProgressDialog is built from mContext, so no dialog is
    // created for a context that Utils does not report as running.
    if (!Utils.isNullOrEmpty(message) && Utils.isActivityRunning(mContext)) {
      isProgressDialogShowing = true;
      dialog = new ProgressDialog(mContext);
      dialog.setMessage(message);
      // The dialog cannot be cancelled with back or an outside touch, so it stays up until a
      // RequestLoader listener closes it.
      dialog.setCancelable(false);
      dialog.setCanceledOnTouchOutside(false);
      dialog.show();
    }
    // The request starts at once, and from here on the loader holds the only reference to the
    // dialog.
    new RequestLoader(this, requestMethod, params, url, isProgressDialogShowing,
        mContext == null ? GlobalContext.getInstance().getContext() : mContext, dialog,
        jsonResponseHandler, requestTag).request();
  }

  /**
   * Returns a new mutable map on every call, so the selection overloads can add their filter keys
   * without affecting other requests.
   */
  private Map<String, String> getOffsetParams(int offset, int count) {
    Map<String, String> params = new HashMap<>();
    params.put("offset", String.valueOf(offset));
    params.put("count", String.valueOf(count));
    return params;
  }

  /**
   * Uses form-style UTF-8 encoding, so "a b&c" becomes "a+b%26c". A null input returns an empty
   * string, and if the encoding fails the exception is recorded and an empty string is returned.
   */
  public String encodeString(String string) {
    String encodedString = "";
    if (string == null) return encodedString;
    try {
      encodedString = URLEncoder.encode(string, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      FirebaseCrashlytics.getInstance().recordException(e);
    }
    return encodedString;
  }

  public void cancelProgressDialog(ProgressDialog progressDialog) {
    // Null-safe. A dialog that is not showing is left untouched, and any exception from cancel or
    // dismiss is sent to Crashlytics instead of being thrown.
    if (progressDialog == null) return;
    try {
      if (progressDialog.isShowing()) {
        progressDialog.cancel();
        progressDialog.dismiss();
      }
    } catch (Exception e) {
      FirebaseCrashlytics.getInstance().recordException(e);
    }
  }

  /**
   * Raw-JSON callback that the RequestLoader listeners call, with onResponse receiving the
   * JSONObject and onError receiving a display string.
   */
  public interface JsonResponseHandler {
    void onError(String error);

    void onResponse(JSONObject response);
  }

  /**
   * Typed callback that callers of the fetch methods supply and that the response-handler classes
   * call.
   */
  public interface ResponseHandler<T> {
    void onError(String error);

    void onResponse(T response);
  }
}
