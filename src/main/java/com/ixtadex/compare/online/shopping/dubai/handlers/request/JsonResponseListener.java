/*
 * Volley success callback that reads shared state from its RequestLoader: it closes the loader's
 * progress dialog if one was shown and is still showing, then passes the JSON object to the
 * loader's JsonResponseHandler.
 */
package com.ixtadex.compare.online.shopping.dubai.handlers.request;

import com.android.volley.Response;
import com.ixtadex.compare.online.shopping.dubai.utils.Utils;

import org.json.JSONObject;

public class JsonResponseListener implements Response.Listener<JSONObject> {

  private RequestLoader requestLoader;

  public JsonResponseListener(RequestLoader requestLoader) {
    this.requestLoader = requestLoader;
  }

  @Override
  public void onResponse(JSONObject jsonResponse) {
    // All four checks must pass before the dialog is cancelled, but the handler is called in every
    // case.
    if (requestLoader.isProgressDialogShowing &&
        Utils.isActivityRunning(requestLoader.context) &&
        requestLoader.progressDialog != null &&
        requestLoader.progressDialog.isShowing()) {
      requestLoader.taskHandler.cancelProgressDialog(requestLoader.progressDialog);
    }
    requestLoader.jsonResponseHandler.onResponse(jsonResponse);
  }
}
