/*
 * Downloads an attachment's file bytes from the server's getDocument method and stores them on the
 * attachment. Execute builds query parameters naming the entity, the attribute and the attachment
 * ID, then starts an inner AsyncTask that issues an HTTP GET on a background thread. Its
 * onPostExecute hands the bytes back to onTaskCompleted on the UI thread, which marks the
 * attachment loaded and notifies the listener. An empty byte array stands for failure throughout.
 */
package com.galmefen.docnet.services;

import android.app.Activity;
import android.os.AsyncTask;

import com.galmefen.docnet.DocNetApplication;
import com.galmefen.docnet.interfaces.AttachmentAsyncTaskListener;
import com.galmefen.docnet.models.AttachmentInfo;
import com.galmefen.docnet.models.LoginInfo;
import com.galmefen.docnet.utils.CommonUtils;
import com.galmefen.docnet.utils.ExceptionUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class AttachmentLoadRequestTask implements AttachmentAsyncTaskListener {
    private Activity activity;
    private AttachmentLoadRequestCompleteListener callback;
    /**
     * The attachment being loaded; Execute sets it and onTaskCompleted fills it in, so one
     * instance follows one request at a time.
     */
    private AttachmentInfo attachment;

    public AttachmentLoadRequestTask(Activity act, AttachmentLoadRequestCompleteListener callback)
    {
        activity = act;
        this.callback = callback;
    }

    public interface  AttachmentLoadRequestCompleteListener {
        void  onAttachmentLoadRequestComplete(AttachmentInfo attachment, boolean hasErrors);
    }

    public void Execute(AttachmentInfo attachment)
    {
        try {

            this.attachment = attachment;

            LoginInfo loginParams = ((DocNetApplication) activity.getApplication()).getLoginData();
            String sessionKey = ((DocNetApplication) activity.getApplication()).getSessionKey();

            // Without login data or a session key the download is not started and the listener is
            // not called.
            if (loginParams == null || sessionKey.isEmpty()) {
                new CommonUtils(activity).ShowAlert("not logged in");
            } else {
                InnerRequestExecuteTask innerRequestExecuteTask = new InnerRequestExecuteTask(activity, this, loginParams.getServer());

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("entity", "KSM2_edmContent");
                params.put("attribute", "DOCUMENT");
                params.put("ID", attachment.getID().toString());

                String runparams = "";
                innerRequestExecuteTask.execute("getDocument", params, sessionKey, runparams);
            }
        }
        catch (Exception e) {
            new ExceptionUtils(activity).Register(e);
        }
    }

    @Override
    public void onTaskCompleted(byte[] result) {
        // Starts as an error and is cleared only when bytes arrived; an empty array, which
        // ExecuteGetRequest returns for a non-200 status, leaves the attachment unchanged.
        boolean hasErrors = true;

        if (result.length > 0) {
            attachment.setLoaded(true);
            attachment.setFileData(result);
            hasErrors = false;
        }

        if (callback != null) {
            callback.onAttachmentLoadRequestComplete(attachment, hasErrors);
        }
    }

    /**
     * Runs one GET request. The execute arguments must be, in order, the method name String, a
     * HashMap<String, String> of query parameters, the session key String and optionally one more
     * String; a wrong type makes a cast throw and doInBackground return null.
     */
    public class InnerRequestExecuteTask extends AsyncTask<Object, Void, byte[]> {

        private AttachmentAsyncTaskListener callback;
        private Activity activity;
        private String server;

        public InnerRequestExecuteTask(Activity act, AttachmentAsyncTaskListener callback, String server) {
            activity = act;
            this.callback = callback;
            this.server = server;
        }

        @Override
        protected byte[] doInBackground(Object... params) {
            String method = "";
            HashMap<String, String> prms = null;
            String sessionKey = "";
            String runparams = "";

            try {
                method = (String) params[0];
                prms = (HashMap<String, String>) params[1];
                sessionKey = (String) params[2];
                String url = getRequestUrl(method, prms, sessionKey);

                if (params.length > 3) {
                    runparams =  (String) params[3];
                }
                return ExecuteGetRequest(url);

            } catch (Exception e) {
                e.printStackTrace();
                try {
                    return null;

                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(byte[] results) {
            super.onPostExecute(results);
            // onPostExecute runs on the UI thread, so the listener may update views directly.
            if (callback != null) {
                callback.onTaskCompleted(results);
            }
        }

        private byte[] ExecuteGetRequest(String url) {
            // A new client is made for each request, and the finally block shuts down its
            // connection manager so no connection outlives the call.
            HttpClient httpClient = new DefaultHttpClient();
            HttpContext localContext = new BasicHttpContext();

            byte[] result = new byte[0];

            try {
                HttpGet httpGet = new HttpGet(url);
                HttpResponse response = httpClient.execute(httpGet, localContext);
                HttpEntity entity = response.getEntity();
                // The body is read before the status is checked and then thrown away for any
                // status other than 200.
                result = EntityUtils.toByteArray(entity);

                int code = response.getStatusLine().getStatusCode();
                // An error page is no content: the caller sees an empty result as a failure.
                if (code != HttpStatus.SC_OK) {
                    result = new byte[0];
                }

            } catch (Exception ex) {
                // A network error raised before the body is read leaves result as the empty array
                // set above, which the caller treats as failure.
                ex.printStackTrace();
            } finally {
                httpClient.getConnectionManager().shutdown();
            }

            return  result;
        }

        private String getRequestUrl(String method, HashMap<String, String> srcParams, String sessionKey) {
            // The server string from the login data is inserted as is, and the scheme is always
            // https.
            String url = String.format("https://%s/%s", server, method);
            String params = "";

            if (srcParams != null && srcParams.size() > 0) {
                Iterator it = srcParams.entrySet().iterator();
                while (it.hasNext()) {
                    // The first pair gets "?" and each later pair gets "&", e.g. {a=1, b=2}
                    // becomes ?a=1&b=2 in iteration order.
                    String urlDelim = params.isEmpty() ? "?" : "&";
                    Map.Entry pairs = (Map.Entry) it.next();
                    params += String.format("%s%s=%s", urlDelim, pairs.getKey(), pairs.getValue());
                }
            }

            // The session key always comes last; with no other parameters it opens the query with
            // "?".
            if (!sessionKey.isEmpty()) {
                String urlDelim = params.isEmpty() ? "?" : "&";
                params += String.format("%s%s=%s", urlDelim, "session_signature", sessionKey);
            }

            url += params;
            return url;
        }
    }
}
