package com.ixtadex.compare.online.shopping.dubai.handlers.response;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.ixtadex.compare.online.shopping.dubai.datamodels.DailyDeals;
import com.ixtadex.compare.online.shopping.dubai.handlers.TaskHandler;

import org.json.JSONObject;

/**
 * Converts a JSON reply to DailyDeals with Gson for the wrapped handler; onError messages are
 * forwarded as they come.
 */
public class DailyDealsResponseHandler implements TaskHandler.JsonResponseHandler {

    private TaskHandler.ResponseHandler<DailyDeals> responseHandler;

    public DailyDealsResponseHandler(TaskHandler.ResponseHandler<DailyDeals> responseHandler) {

        this.responseHandler = responseHandler;
    }


    @Override
    public void onResponse(JSONObject response) {
        // If parsing or the callback throws, the exception is recorded and the handler receives no
        // call at all.
        try {
            //initiate a gson object to parse the incoming response
            Gson gson = new Gson();

            //initiate a daily deals object
            DailyDeals dailyDeals = gson.fromJson(response.toString(), DailyDeals.class);

            //notify response handler.
            responseHandler.onResponse(dailyDeals);
        }catch (Exception e){
            //save an exception
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onError(String message) {

        //notify response of an error.
        responseHandler.onError(message);
    }
}
