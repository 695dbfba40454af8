/*
 * Passes a JSON reply straight through to a handler typed on JSONObject, with no parsing step, and
 * forwards errors as their message.
 */
package com.ixtadex.compare.online.shopping.dubai.handlers.response;

import com.ixtadex.compare.online.shopping.dubai.handlers.TaskHandler;

import org.json.JSONObject;

public class CountriesResponseHandler implements TaskHandler.JsonResponseHandler {

    private TaskHandler.ResponseHandler<JSONObject> responseHandler;

    public CountriesResponseHandler(TaskHandler.ResponseHandler<JSONObject> responseHandler) {
        this.responseHandler = responseHandler;

    }

    @Override
    public void onResponse(JSONObject response) {
        // An exception thrown by the downstream handler is only printed; it is not recorded or
        // forwarded as an error.
        try {
            //notify response handler
            responseHandler.onResponse(response);
        }catch (Exception e){
            e.printStackTrace();

        }
    }

    @Override
    public void onError(String message) {
        //notify response of an error
        responseHandler.onError(message);
    }
}
