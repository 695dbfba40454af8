package com.ixtadex.compare.online.shopping.dubai.handlers.response;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.ixtadex.compare.online.shopping.dubai.datamodels.CategoryDeals;
import com.ixtadex.compare.online.shopping.dubai.handlers.TaskHandler;

import org.json.JSONObject;

/**
 * Turns a JSON reply into a CategoryDeals object and hands it to the wrapped handler; request
 * errors pass straight through.
 */
public class CategoryDealsResponseHandler implements TaskHandler.JsonResponseHandler {

    private TaskHandler.ResponseHandler<CategoryDeals> responseHandler;

    public CategoryDealsResponseHandler(TaskHandler.ResponseHandler<CategoryDeals> responseHandler) {

        this.responseHandler = responseHandler;
    }


    @Override
    public void onResponse(JSONObject response) {

        // A parse failure or an exception thrown by the callback is only recorded, so the caller
        // hears nothing back.
        try {
            //Initiate a gson object to parse the incoming response
            Gson gson = new Gson();

            //Initiate a category deals object
            CategoryDeals categoryDeals = gson.fromJson(response.toString(), CategoryDeals.class);
            //notify response handler
            responseHandler.onResponse(categoryDeals);
        }catch (Exception e){
            //save an exception
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onError(String message) {
        //notify response of an error
        responseHandler.onError(message);
    }
}
