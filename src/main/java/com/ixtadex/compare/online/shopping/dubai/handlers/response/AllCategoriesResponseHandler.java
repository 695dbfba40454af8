/*
 * Turns a raw JSON reply into a CategoriesResponse for the caller's typed handler. onResponse
 * converts the JSONObject back to text, lets Gson map it onto CategoriesResponse and passes the
 * object on. onError forwards the message unchanged.
 */
package com.ixtadex.compare.online.shopping.dubai.handlers.response;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.ixtadex.compare.online.shopping.dubai.datamodels.CategoriesResponse;
import com.ixtadex.compare.online.shopping.dubai.handlers.TaskHandler;

import org.json.JSONObject;

public class AllCategoriesResponseHandler implements TaskHandler.JsonResponseHandler {

    private TaskHandler.ResponseHandler<CategoriesResponse> responseHandler;

    public AllCategoriesResponseHandler(TaskHandler.ResponseHandler<CategoriesResponse> responseHandler) {

        this.responseHandler = responseHandler;
    }

    @Override
    public void onResponse(JSONObject response) {
        // Any exception from parsing or from the downstream handler is recorded with Crashlytics
        // and stops here, so the typed handler then gets neither onResponse nor onError.
        try {
            // Initiate a gson object to parse the incoming response
            Gson gson = new Gson();

            // Initiate a categories response object
            CategoriesResponse categoriesResponse = gson.fromJson(response.toString(), CategoriesResponse.class);
            // Notify response handler
            responseHandler.onResponse(categoriesResponse);
        } catch (Exception e) {
            // Save an exception
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    @Override
    public void onError(String message) {
        // Notify response of an error
        responseHandler.onError(message);
    }
}
