/*
 * Marks or unmarks a document as favorite by posting a setFavorite call on docmobile_api to
 * runList through RequestExecuteTask, with this object as listener. The listener hears the outcome
 * from onTaskCompleted after the request. If building or starting the request throws, the catch
 * block tells the listener directly. The not-logged-in branch only shows an alert.
 */
package com.galmefen.docnet.services;

import android.app.Activity;

import com.galmefen.docnet.DocNetApplication;
import com.galmefen.docnet.interfaces.AsyncTaskListener;
import com.galmefen.docnet.models.LoginInfo;
import com.galmefen.docnet.utils.CommonUtils;
import com.galmefen.docnet.utils.ExceptionUtils;

import java.util.HashMap;

public class SetFavoriteDocumentRequestTask implements AsyncTaskListener {
    /**
     * docID is inserted unquoted through %s, while isFavorite is a quoted string; docID 15 with
     * true gives "docID":15, "isFavorite": "true".
     */
    private static final String runParamsFormat = "[{ \"entity\": \"docmobile_api\", \"method\": \"setFavorite\", \"execParams\":\t{ \"docID\":%s, \"isFavorite\": \"%s\" }}\t]";

    Activity activity;
    private SetFavoriteDocumentRequestCompleteListener callback;

    public SetFavoriteDocumentRequestTask(Activity activity, SetFavoriteDocumentRequestCompleteListener listener){

        this.activity = activity;
        this.callback = listener;
    }

    public void Execute(Long docID, boolean newValue){
        try {
            LoginInfo loginParams = ((DocNetApplication)activity.getApplication()).getLoginData();
            String sessionKey = ((DocNetApplication)activity.getApplication()).getSessionKey();

            if (loginParams != null && !sessionKey.isEmpty()) {
                RequestExecuteTask task = new RequestExecuteTask(activity, this, loginParams.getServer(), 0, true);
                // A null docID throws here and ends in the catch below, which reports an error to
                // the listener.
                String runParams = String.format(runParamsFormat, docID.toString(), newValue ? "true" : "false" );

                task.ExecuteTask(RequestHelper.RunListMethod, new HashMap<String, String>(), sessionKey, runParams);
            } else {
                new CommonUtils(activity).ShowAlert("not logged in");
            }

        } catch (Exception e) {
            new ExceptionUtils(activity).Register(e);
            if (callback != null) {
                callback.onSetFavoriteDocumentRequestComplete(false, true);
            }
        }
    }

    @Override
    public void onTaskCompleted(int context, String result) {

        boolean res = false;
        boolean hasErrors = true;

        // Success means only that the reply text is non-empty; its content is not parsed.
        if (!result.isEmpty()) {
            hasErrors = false;
        }

        if (callback != null) {
            callback.onSetFavoriteDocumentRequestComplete(res, hasErrors);
        }
    }

    public interface SetFavoriteDocumentRequestCompleteListener {
        void onSetFavoriteDocumentRequestComplete(boolean result, boolean hasErrors);
    }
}
