package com.ixtadex.compare.online.shopping.dubai.handlers.response;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.ixtadex.compare.online.shopping.dubai.datamodels.FrontStoreResponse;
import com.ixtadex.compare.online.shopping.dubai.handlers.TaskHandler;

import org.json.JSONObject;

/**
 * Maps a JSON reply onto FrontStoreResponse and delivers it to the wrapped handler; request errors
 * are relayed unchanged.
 */
public class FrontStoreResponseHandler implements TaskHandler.JsonResponseHandler {

    private TaskHandler.ResponseHandler<FrontStoreResponse> responseHandler;

    public FrontStoreResponseHandler(TaskHandler.ResponseHandler<FrontStoreResponse> responseHandler) {
        this.responseHandler = responseHandler;
    }

    @Override
    public void onResponse(JSONObject response) {
        // Whatever throws here, parsing or the callback, ends up only in Crashlytics; neither
        // onResponse nor onError is then invoked.
        try {
            //initiate a gson object to parse the incoming response
            Gson gson = new Gson();
            //initiate a front store response object
            FrontStoreResponse frontStoreResponse = gson.fromJson(response.toString(), FrontStoreResponse.class);
            //notify response handler
            responseHandler.onResponse(frontStoreResponse);
        }catch (Exception e){
            //save an exception
            FirebaseCrashlytics.getInstance().recordException(e);

        }
    }

    @Override
    public void onError(String message) {
        //notify response handler of any error

        responseHandler.onError(message);
    }
}
