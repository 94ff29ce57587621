/*
 * Fetches the user's folder tree from the server's getFolders method. Execute checks the login
 * data and session key held by the application and sends a request with no parameters besides the
 * session key. onTaskCompleted parses the reply into a FolderEnvelopeInfo and reports it with an
 * error flag that also reflects the server's own success field.
 */
package com.galmefen.docnet.services;

import android.app.Activity;

import com.galmefen.docnet.DocNetApplication;
import com.galmefen.docnet.interfaces.AsyncTaskListener;
import com.galmefen.docnet.models.FolderEnvelopeInfo;
import com.galmefen.docnet.models.LoginInfo;
import com.galmefen.docnet.services.parsers.FolderListDataParser;
import com.galmefen.docnet.utils.CommonUtils;
import com.galmefen.docnet.utils.ExceptionUtils;

import java.util.HashMap;

public class FolderListLoadRequestTask implements AsyncTaskListener {
    private Activity activity;
    private FolderListLoadRequestCompleteListener callback;

    public FolderListLoadRequestTask(Activity act, FolderListLoadRequestCompleteListener callback)
    {
        activity = act;
        this.callback = callback;
    }

    public interface FolderListLoadRequestCompleteListener {
        void onFolderListLoadRequestComplete(FolderEnvelopeInfo envInfo, boolean hasErrors);
    }

    public void Execute()
    {
        try {
            LoginInfo loginParams = ((DocNetApplication) activity.getApplication()).getLoginData();
            String sessionKey = ((DocNetApplication) activity.getApplication()).getSessionKey();

            if (loginParams == null || sessionKey.isEmpty()) {
                new CommonUtils(activity).ShowAlert("not logged in");
            } else {
                // Unlike the other loaders, this one uses the four-argument constructor and an
                // ExecuteTask call without run parameters, because getFolders needs none.
                RequestExecuteTask requestTask = new RequestExecuteTask(activity, this, loginParams.getServer(), 0);
                requestTask.ExecuteTask("getFolders", new HashMap<String, String>(), sessionKey);
            }
        }
        catch (Exception e) {
            new ExceptionUtils(activity).Register(e);
        }
    }

    @Override
    public void onTaskCompleted(int context, String results) {
        FolderEnvelopeInfo envInfo = null;
        boolean hasErrors = true;

        // This handler also accepts a null reply and treats it as an error.
        if (results != null && !results.isEmpty()) {
            if (!results.isEmpty()) {
                envInfo = new FolderListDataParser(activity, results).getData();
                // A reply that parses but whose envelope reports no success still reaches the
                // listener, flagged as an error, so the caller can inspect it.
                if (envInfo != null && envInfo.getSuccess()) {
                    hasErrors = false;
                }
            }
        }

        if (callback != null) {
            callback.onFolderListLoadRequestComplete(envInfo, hasErrors);
        }
    }
}
