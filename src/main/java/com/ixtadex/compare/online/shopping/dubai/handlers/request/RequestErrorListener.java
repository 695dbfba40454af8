/*
 * Volley error callback matching the success listener. It first closes the loader's progress
 * dialog under the same four conditions, then sends the same localized error_message string to the
 * loader's JsonResponseHandler.
 */
package com.ixtadex.compare.online.shopping.dubai.handlers.request;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ixtadex.compare.online.shopping.dubai.R;
import com.ixtadex.compare.online.shopping.dubai.utils.Utils;

public class RequestErrorListener implements Response.ErrorListener {

  private RequestLoader requestLoader;

  public RequestErrorListener(RequestLoader requestLoader) {
    this.requestLoader = requestLoader;
  }

  /**
   * Every failure reaches the handler as the same localized error_message, whether or not a
   * network response exists. The error details are only logged.
   */
  @Override
  public void onErrorResponse(VolleyError error) {
    // Same checks as in JsonResponseListener, so a dialog is only cancelled if it was shown, the
    // context's activity is running and the dialog is still visible.
    if (requestLoader.isProgressDialogShowing &&
        Utils.isActivityRunning(requestLoader.context) &&
        requestLoader.progressDialog != null &&
        requestLoader.progressDialog.isShowing()) {
      requestLoader.taskHandler.cancelProgressDialog(requestLoader.progressDialog);
    }
    final NetworkResponse networkResponse = error.networkResponse;
    // Volley leaves networkResponse null when no HTTP reply arrived, for example on a timeout or
    // lost connection. Such errors skip logging and return early.
    if (networkResponse == null) {
      requestLoader.jsonResponseHandler.onError(requestLoader.context.getString(R.string.error_message));
      return;
    }
    try {
      // Both log lines use RequestLoader's simple class name as their tag, and the debug line
      // includes the error's string form.
      Log.e(requestLoader.getClass().getSimpleName(), "onErrorResponse: ");
    } catch (Exception e) {
      FirebaseCrashlytics.getInstance().recordException(e);
    }
    Log.d(requestLoader.getClass().getSimpleName(), "onErrorResponse: " + error);
    //always show error message.
    requestLoader.jsonResponseHandler.onError(requestLoader.context.getString(R.string.error_message));
  }
}
