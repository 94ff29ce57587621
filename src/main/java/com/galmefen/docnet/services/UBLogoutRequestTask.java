/*
 * Sends a logout GET request to the server in the background and reports any error that the server
 * returns. The caller passes a LoginInfo and a session key string as the two execute parameters.
 * doInBackground chooses https or http from the application's secure flag, fills in the server and
 * key, and returns either the response body or an exception message. onPostExecute runs on the UI
 * thread, turns a JSON error reply into an exception and passes it to ExceptionUtils.Handle.
 */
package com.galmefen.docnet.services;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.os.AsyncTask;

import com.galmefen.docnet.DocNetApplication;
import com.galmefen.docnet.models.LoginInfo;
import com.galmefen.docnet.utils.CommonUtils;
import com.galmefen.docnet.utils.ExceptionUtils;
import com.galmefen.docnet.utils.JsonUtils;
import com.galmefen.docnet.utils.StringUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

public class UBLogoutRequestTask extends AsyncTask<Object, Void, String> {

    private Activity activity;
    private LoginInfo loginInfo;
    private String sessionKey;

    public UBLogoutRequestTask(Activity activity){
        this.activity = activity;
    }

    @Override
    protected String doInBackground(Object... params) {
        String result = "";
        try{
            if (new CommonUtils(this.activity).isOnline()) {
                loginInfo = (LoginInfo) params[0];
                sessionKey = (String) params[1];

                String authUrl = "";
                if (((DocNetApplication) activity.getApplication()).getIsSecure()){
                    authUrl = "https://%s/logout?session_signature=%s";
                }else{
                    authUrl = "http://%s/logout?session_signature=%s";
                };
                // The server fills the first %s and the session key fills the second, as the
                // session_signature query value.
                String url = String.format(authUrl , loginInfo.getServer(), sessionKey);
                HttpGet httpGet = new HttpGet(url);
                HttpClient httpClient = new DefaultHttpClient();
                HttpContext localContext = new BasicHttpContext();
                HttpResponse response = httpClient.execute(httpGet, localContext);
                HttpEntity entity = response.getEntity();

                // The body is read before the connection manager is shut down, since shutting it
                // down first would release the connection the entity is read from.
                result = StringUtils.getASCIIContentFromEntity(entity);
                httpClient.getConnectionManager().shutdown();
            } else {
                // Being offline is turned into an exception so that the catch below returns its
                // message as the result.
                throw new NetworkErrorException("Network is not available");
            }
        }catch (Exception e){
            result = e.getLocalizedMessage();
        }

        return result;
    }

    @Override
    protected void onPostExecute(String results) {
        if (results!=null) {
            try{
                // When the check fails, the reply's errMsg becomes the message of the thrown
                // exception and is handled in the catch below.
                if(!new JsonUtils(this.activity).CheckNoJsonError(results)) {
                    JSONObject json = new JSONObject(results);
                    throw new RuntimeException(json.getString("errMsg"));
                }
                super.onPostExecute(results);
            }catch (Exception e){
                // Both the exception and the raw result text are passed on.
                new ExceptionUtils(this.activity).Handle(e, results);
            }
        }
    }

    /**
     * A cancelled task skips onPostExecute, so no result or error is reported.
     */
    @Override
    protected void onCancelled(){
    }

}
