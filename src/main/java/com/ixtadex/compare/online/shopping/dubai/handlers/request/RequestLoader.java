/*
 * Builds one Volley JSON request from the stored method, URL and params and adds it to a single
 * queue shared by the process. The response and error listeners get this loader so they can reach
 * its handler, dialog and context. The queue is created lazily on the first request and then
 * shared by every loader.
 */
package com.ixtadex.compare.online.shopping.dubai.handlers.request;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixtadex.compare.online.shopping.dubai.handlers.TaskHandler;

import java.io.File;
import java.util.Map;

/**
 * One API request as TaskHandler builds it. The listeners read its fields to close the progress
 * dialog and to reach the handler.
 */
public class RequestLoader {

  /**
   * Created only in queue(). AppTestBase reads this field by name through reflection to see
   * pending requests, so renaming it breaks the tests.
   */
  private static RequestQueue requestQueue;

  final TaskHandler taskHandler;
  final Context context;
  final ProgressDialog progressDialog;
  final boolean isProgressDialogShowing;
  final TaskHandler.JsonResponseHandler jsonResponseHandler;
  private final int requestMethod;
  private final Map<String, String> params;
  private final String url;
  /**
   * Set as the Volley request tag, so the queue can cancel requests that share a tag together.
   */
  private final String requestTag;

  public RequestLoader(TaskHandler taskHandler, int requestMethod, Map<String, String> params, String url,
      boolean isProgressDialogShowing, Context context, ProgressDialog progressDialog,
      TaskHandler.JsonResponseHandler jsonResponseHandler, String requestTag) {
    this.taskHandler = taskHandler;
    this.requestMethod = requestMethod;
    this.params = params;
    this.url = url;
    this.isProgressDialogShowing = isProgressDialogShowing;
    this.context = context;
    this.progressDialog = progressDialog;
    this.jsonResponseHandler = jsonResponseHandler;
    this.requestTag = requestTag;
  }

  /**
   * Volley sends getParams only for POST and PUT, so for GET the params go into the query string.
   * A null value is left out.
   */
  public void request() {
    // Example: for GET with params page=2 and sort=null, the URL gains only ?page=2. For any other
    // method the params are not added. For GET, params must not be null, since its entries are
    // iterated.
    Uri.Builder builder = Uri.parse(url).buildUpon();
    if (requestMethod == Request.Method.GET) {
      for (Map.Entry<String, String> param : params.entrySet()) {
        if (param.getValue() != null) builder.appendQueryParameter(param.getKey(), param.getValue());
      }
    }
    JsonObjectRequest request = new JsonObjectRequest(requestMethod, builder.build().toString(), null,
        new JsonResponseListener(this), new RequestErrorListener(this));
    request.setTag(requestTag);
    queue(context).add(request);
  }

  /**
   * synchronized so that two first requests on different threads cannot each create and start
   * their own queue.
   */
  private static synchronized RequestQueue queue(Context context) {
    if (requestQueue == null) {
      requestQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
          new BasicNetwork(new HurlStack()));
      requestQueue.start();
    }
    return requestQueue;
  }
}
