/*
 * Loads the executors of one resolution template. Execute checks for login data and a session key,
 * then posts a select on doc_executorfortemplate, filtered by template id, to the runList method
 * through RequestExecuteTask, with this object as listener. onTaskCompleted parses the reply and
 * passes a non-null list, the template id and an error flag to the caller's listener. The listener
 * is reached only after a request was sent; the not-logged-in and exception branches end without
 * calling it.
 */
package com.galmefen.docnet.services;

import android.app.Activity;

import com.galmefen.docnet.DocNetApplication;
import com.galmefen.docnet.interfaces.AsyncTaskListener;
import com.galmefen.docnet.models.LoginInfo;
import com.galmefen.docnet.models.ResolutionExecutorInfo;
import com.galmefen.docnet.services.parsers.ResolutionExecutorsDataParser;
import com.galmefen.docnet.utils.CommonUtils;
import com.galmefen.docnet.utils.ExceptionUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ResolutionExecutorsForTemplateLoadRequestTask implements AsyncTaskListener {
    private Activity activity;
    private Long templateId;
    private ResolutionExecutorsForTemplateLoadRequestTask.ResolutionExecutorsForTemplateLoadRequestCompleteListener callback;

    public ResolutionExecutorsForTemplateLoadRequestTask(Activity activity, ResolutionExecutorsForTemplateLoadRequestCompleteListener listener, Long templateId){

        this.activity = activity;
        this.callback = listener;
        this.templateId = templateId;
    }

    public void Execute(){

        try {
            LoginInfo loginParams = ((DocNetApplication)activity.getApplication()).getLoginData();
            String sessionKey = ((DocNetApplication)activity.getApplication()).getSessionKey();

            // Needs both the login data and a non-empty session key; the key becomes the
            // session_signature URL parameter.
            if (loginParams != null && !sessionKey.isEmpty()) {
                // Tag 0 is not read in onTaskCompleted; a progress dialog is shown.
                RequestExecuteTask task = new RequestExecuteTask(activity, this, loginParams.getServer(), 0, true);
                task.ExecuteTask(RequestHelper.RunListMethod, new HashMap<String, String>(), sessionKey, getRequestBody());
            } else {
                new CommonUtils(activity).ShowAlert("not logged in");
            }

        } catch (Exception e) {
            new ExceptionUtils(activity).Register(e);
        }
    }

    private String getRequestBody(){
        String mask = "[{ " +
                "\"entity\": \"doc_executorfortemplate\", " +
                "\"method\": \"select\", " +
                "\"fieldList\": [\"ID\", \"orgUnitID\", \"orgUnitID.caption\", \"execRole\"], " +
                "\"whereList\": {\"executorsTemplateID\": {\"expression\":\"[executorsTemplateID]\", \"condition\":\"equal\", \"values\": {\"executorsTemplateID\": %d} } } " +
                "}]";

        // %d takes the Long id; templateId 42 yields "values": {"executorsTemplateID": 42}.
        String result = String.format(mask, templateId);
        return result;
    }

    @Override
    public void onTaskCompleted(int context, String result) {

        ArrayList<ResolutionExecutorInfo> items = null;
        // Stays true when the reply is empty, which covers any failed request, or when the parser
        // returns null.
        boolean hasErrors = true;

        if (!result.isEmpty()) {
            if (!result.isEmpty()) {
                items = new ResolutionExecutorsDataParser(activity, result).getData();
                if (items != null) {
                    hasErrors = false;
                }
            }
        }

        // Callers always get a list; when hasErrors is true it is empty.
        if (items == null){
            items = new ArrayList<>();
        }

        if (callback != null) {
            callback.onResolutionExecutorsForTemplateLoadRequestComplete(items, templateId, hasErrors);
        }
    }

    public interface ResolutionExecutorsForTemplateLoadRequestCompleteListener {
        void onResolutionExecutorsForTemplateLoadRequestComplete(ArrayList<ResolutionExecutorInfo> info, Long templateId, boolean hasErrors);
    }
}
