/*
 * Sends one action's run parameters to the server's runList method and passes the raw reply to a
 * listener. Execute reads the login data and session key from the application, wraps the action's
 * run parameters in a one-element JSON array and hands it to a RequestExecuteTask with this object
 * as its listener. onTaskCompleted then forwards the reply together with the stored action.
 */
package com.galmefen.docnet.services;

import android.app.Activity;

import com.galmefen.docnet.DocNetApplication;
import com.galmefen.docnet.interfaces.AsyncTaskListener;
import com.galmefen.docnet.models.ActionInfo;
import com.galmefen.docnet.models.LoginInfo;
import com.galmefen.docnet.utils.CommonUtils;
import com.galmefen.docnet.utils.ExceptionUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActionExecuteTask implements AsyncTaskListener {
    public ActionExecuteTask(Activity act, ActionExecuteRequestCompleteListener callback)
    {
        activity = act;
        this.callback = callback;
    }

    Activity activity;
    private ActionExecuteRequestCompleteListener callback;

    public interface  ActionExecuteRequestCompleteListener {
        void  onActionExecuteRequestComplete(String results, ActionInfo actionInfo, boolean hasError);
    }

    /**
     * Set by Execute so the completion callback can say which action the reply belongs to; calling
     * Execute again before the first reply arrives replaces it.
     */
    private ActionInfo action;

    public void Execute(ActionInfo action)
    {
        try {
            LoginInfo loginParams = ((DocNetApplication) activity.getApplication()).getLoginData();
            String sessionKey = ((DocNetApplication) activity.getApplication()).getSessionKey();
            this.action = action;

            // With no login data or an empty session key, no request is sent and the listener is
            // never called.
            if (loginParams == null || sessionKey.isEmpty()) {
                new CommonUtils(activity).ShowAlert("not logged in");
            } else {
                RequestExecuteTask requestTask = new RequestExecuteTask(activity, this, loginParams.getServer(), 0, true);
                JSONArray runParamsArray = new JSONArray();

                // execParams arrives as a JSON string and is sent as a nested object
                JSONObject runParams = new JSONObject(action.getRunparams());
                JSONObject execParams = new JSONObject(runParams.getString("execParams"));
                runParams.put("execParams", execParams);
                runParamsArray.put(runParams);

                requestTask.ExecuteTask("runList", new HashMap<String, String>(), sessionKey, runParamsArray);
            }
        }
        catch (Exception e) {
            // Run parameters that are not valid JSON, or that lack an execParams string, end up
            // here: the error is registered and the listener is not called.
            new ExceptionUtils(activity).Register(e);
        }
    }

    @Override
    public void onTaskCompleted(int context, String results) {
        // Only an empty reply counts as an error; any non-empty reply is passed on unparsed.
        boolean hasError = results.isEmpty();
        if (callback != null) {
            callback.onActionExecuteRequestComplete(results, action, hasError);
        }
    }
}
