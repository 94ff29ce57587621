/*
 * Runs one HTTP request to the document server off the UI thread and hands the response text back
 * to a listener. Callers pass a method name, a query map, a session key and an optional body to
 * ExecuteTask. doInBackground builds the URL with getRequestUrl, then sends a POST when there is a
 * body and a GET otherwise. Both senders store any failure in a RequestExecuteTaskResult instead
 * of throwing. Back on the UI thread, onPostExecute closes the progress dialog, shows a logout
 * alert or hands the error on, then calls the listener with the response text, which stays empty
 * unless the server answered 200.
 */
package com.galmefen.docnet.services;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.galmefen.docnet.DocNetApplication;
import com.galmefen.docnet.R;
import com.galmefen.docnet.interfaces.AsyncTaskListener;
import com.galmefen.docnet.models.LoginInfo;
import com.galmefen.docnet.utils.CommonUtils;
import com.galmefen.docnet.utils.ExceptionUtils;
import com.galmefen.docnet.utils.HttpUtils;
import com.galmefen.docnet.utils.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class RequestExecuteTask extends AsyncTask<Object, Void, RequestExecuteTaskResult> {

	/**
	 * Receives onTaskCompleted; either passed in or taken by casting the activity or fragment.
	 */
	private AsyncTaskListener callback;
    private Activity activity;
    private Fragment fragment;
    /**
     * Integer tag handed back unchanged in onTaskCompleted, so one listener can tell its requests
     * apart.
     */
    private int context;
    private ProgressDialog dialog;
    private LoginInfo login;
    /**
     * Defaults to true, so constructors without the flag show a dialog.
     */
    private boolean showProgress = true;
    /**
     * Host part placed between the scheme and the method name in the URL.
     */
    private String server;

    public RequestExecuteTask(Activity act, AsyncTaskListener callback, String server, int context){
        this.activity = act;
        this.callback = callback;
        this.server = server;
        this.context = context;
	}

    /**
     * The fragment must implement AsyncTaskListener or the cast throws ClassCastException; its
     * activity is read once, here, and later used for the dialog, resources and the secure flag.
     */
    public RequestExecuteTask(Fragment frg, String server, int context){
        this.fragment = frg;
        this.activity = fragment.getActivity();
        this.callback = (AsyncTaskListener) frg;
        this.server = server;
        this.context = context;
    }

    /**
     * Uses the activity itself as listener, so the activity must implement AsyncTaskListener.
     */
    public RequestExecuteTask(Activity act, String server, int context, boolean showProgress){
        this(act, (AsyncTaskListener) act, server, context);
        this.showProgress = showProgress;
    }

    public RequestExecuteTask(Activity act, AsyncTaskListener callback, String server, int context, boolean showProgress){
        this(act, callback, server, context);
        this.showProgress = showProgress;
    }

    public RequestExecuteTask(Activity act, String server, int context){
        this(act, (AsyncTaskListener) act, server, context);
    }

    public RequestExecuteTask(Fragment frg, String server, int context, boolean showProgress){
        this(frg, server, context);
        this.showProgress = showProgress;
    }

    @Override
    protected void onPreExecute(){
        super.onPreExecute();

        if (activity != null && showProgress) {
            dialog = new ProgressDialog(activity);
            dialog.setMessage(activity.getResources().getString(R.string.loading));
            dialog.show();
        }
    }

	@Override
	protected RequestExecuteTaskResult doInBackground(Object... params) {
        // Expected params: [0] method name, [1] query map or null, [2] session key, [3] optional
        // body as a String or JSONArray.
        String method = (String)params[0];
        HashMap<String, String> prms = (HashMap<String, String>) params[1];
        String sessionKey = (String) params[2];

        String url = getRequestUrl(method, prms, sessionKey);

        String request = "";
        // Any other type in params[3], or no fourth element, leaves the body empty.
        if (params.length > 3) {
            if (params[3] instanceof String) {
                request = (String)params[3];
            } else if (params[3] instanceof JSONArray){
                JSONArray jsonRequest = (JSONArray)params[3];
                request = jsonRequest.toString();
            }
        }

        // An empty String body also means GET, so an empty string from a RequestHelper builder
        // whose JSON building failed sends a GET.
        if (!request.isEmpty()){
            return ExecutePostRequest(url, request);
        } else {
            return ExecuteGetRequest(url);
        }
	}

    /**
     * Never throws: network, read and status failures all end up in errorResult, and jsonResult
     * keeps its empty default.
     */
    private RequestExecuteTaskResult ExecuteGetRequest(String url){
        HttpClient httpClient = HttpUtils.getNewHttpClient();
        HttpContext localContext = new BasicHttpContext();
        RequestExecuteTaskResult result = new RequestExecuteTaskResult();

        try {
            HttpGet httpGet = new HttpGet(url);

            HttpResponse response = httpClient.execute(httpGet, localContext);
            HttpEntity entity = response.getEntity();
            // The body is read before the status check so it can feed the error message.
            String resultStr = StringUtils.getASCIIContentFromEntity(entity);

            int statusCode = response.getStatusLine().getStatusCode();
            // Only 200 counts as success; 201 or 204 also take the error path.
            if (statusCode == HttpStatus.SC_OK){
                result.jsonResult = resultStr;
            } else {
                // A 401 also flags the result, so onPostExecute offers the login screen.
                if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
                    result.needLogout = true;
                }
                // Thrown inside the try, so the catch below stores it like any other failure.
                // Example: status 500, reason "Internal Server Error", body
                // {"success":false,"errMsg":"bad id"} gives "500: Internal Server Error - bad id".
                throw new HttpException(statusCode +": " + response.getStatusLine().getReasonPhrase() + " - " + getErrorMessage(resultStr));
            }
        } catch (Exception ex) {
            result.errorResult = ex;
        }

        return result;
    }

    /**
     * Each call builds its own pool: 60 core threads, up to 80, and a queue bounded at 80. The
     * task then runs on that pool, which is shut down at once so that its thread ends with the
     * task.
     */
    public void ExecuteTask (Object... params){
        int corePoolSize = 60;
        int maximumPoolSize = 80;
        int keepAliveTime = 10;

        BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(maximumPoolSize);
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, workQueue);

        executeOnExecutor(threadPoolExecutor, params);
        threadPoolExecutor.shutdown();
    }

    /**
     * Same result handling as ExecuteGetRequest, but sends the body as UTF-8 bytes labelled
     * application/json and decodes the reply as UTF-8.
     */
    private RequestExecuteTaskResult ExecutePostRequest(String url, String requestBody){
        HttpClient httpClient = HttpUtils.getNewHttpClient();
        HttpContext localContext = new BasicHttpContext();
        RequestExecuteTaskResult result = new RequestExecuteTaskResult();

        try {
            HttpPost httpPost = new HttpPost(url);
            ByteArrayEntity entity = new ByteArrayEntity(requestBody.getBytes("UTF8"));
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            httpPost.setEntity(entity);

            HttpResponse response = httpClient.execute(httpPost, localContext);
            String resultStr = EntityUtils.toString(response.getEntity(),"UTF-8");

            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == HttpStatus.SC_OK){
                result.jsonResult = resultStr;
            } else {
                if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
                    result.needLogout = true;
                }
                throw new HttpException(statusCode +": " + response.getStatusLine().getReasonPhrase() + " - " + getErrorMessage(resultStr));
            }
        } catch (Exception ex) {
            result.errorResult = ex;
        }
        return result;
    }

    @Override
    protected void onPostExecute(RequestExecuteTaskResult result){
        super.onPostExecute(result);

        if (showProgress && dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        // A 401 takes precedence: its HttpException is also in errorResult, but only the logout
        // alert is shown, and the alert's action runs popLoginScreen.
        if (result != null && result.needLogout) {
                new CommonUtils(activity).ShowAlert(activity.getResources().getString(R.string.ErrorUnauthorized),
                        activity.getResources().getString(R.string.error),
                        new Runnable() {
                            @Override
                            public void run() {
                                new CommonUtils(activity).popLoginScreen();
                            }
                        });
        } else if (result != null && result.errorResult != null) {
            // Any other failure goes to ExceptionUtils.Handle.
            new ExceptionUtils(activity).Handle(result.errorResult);
        }

        Log.i("REQUEST", result.jsonResult);
        // Reached after error handling too, so listeners must treat an empty string as failure;
        // jsonResult is only filled on a 200.
        callback.onTaskCompleted(context, result.jsonResult);
    }

    /**
     * Returns errMsg when the body is a JSON object with success false; otherwise, including
     * non-JSON bodies, returns the body unchanged. Example: {"success":false,"errMsg":"Session
     * expired"} gives "Session expired", while {"success":true} or an HTML page comes back as is.
     */
    private String getErrorMessage(String jsonString){
        String result = jsonString;

        try {
            JSONObject errObj = new JSONObject(jsonString);
            if (errObj.has("success") && !errObj.getBoolean("success")) {
                result = errObj.getString("errMsg");
            }
        } catch (Exception ex){}

        return result;
    }

    private String getRequestUrl(String method, HashMap<String, String> params, String sessionKey){
        // The application's getIsSecure flag picks the scheme: https when true, http otherwise.
        String authUrl = "http" + (((DocNetApplication)activity.getApplication()).getIsSecure() ? "s" : "") +  "://%s/%s";
        String url = String.format(authUrl, server, method);

        String urlParams = "";
        // Each map entry becomes key=value, in the map's iteration order, with ? before the first
        // and & before the rest; keys and values are inserted exactly as given.
        if (params != null && params.size() > 0) {
            Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
            while (iterator.hasNext())  {
                String urlDelim;
                if (urlParams.isEmpty()){
                    urlDelim = "?";
                } else {
                    urlDelim = "&";
                }
                Map.Entry<String, String> pairs = iterator.next();
                urlParams = urlParams + String.format("%s%s=%s", urlDelim, pairs.getKey(), pairs.getValue());
            }
        }

        if (!sessionKey.isEmpty()){
            urlParams = urlParams + String.format("%s%s=%s", urlParams.isEmpty() ? "?" : "&", "session_signature", sessionKey);
        }
        return url + urlParams;
    }
}
