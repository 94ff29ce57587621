/*
 * Fetches the executors of one execution item. When login data and a session key exist, Execute
 * posts a select on doc_executor, filtered by execItemID, to runList through RequestExecuteTask,
 * with this object as listener; otherwise it shows a "not logged in" alert. onTaskCompleted turns
 * the reply into ResolutionExecutorInfo items with ResolutionExecutorsDataParser and reports them
 * to the listener. An empty or unparsable reply is reported as an empty list with hasErrors set.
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

public class ResolutionExecutorsLoadRequestTask implements AsyncTaskListener {
    private Activity activity;
    private Long ID;
    private ResolutionExecutorsLoadRequestCompleteListener callback;

    public ResolutionExecutorsLoadRequestTask(Activity activity, ResolutionExecutorsLoadRequestCompleteListener listener, Long ID){

        this.activity = activity;
        this.callback = listener;
        this.ID = ID;
    }

    public void Execute(){
        // The no-argument form runs without a progress dialog.
        Execute(false);
    }
    public void Execute(boolean isShowProgress){
        try {
            LoginInfo loginParams = ((DocNetApplication)activity.getApplication()).getLoginData();
            String sessionKey = ((DocNetApplication)activity.getApplication()).getSessionKey();

            if (loginParams != null && !sessionKey.isEmpty()) {
                RequestExecuteTask task = new RequestExecuteTask(activity, this, loginParams.getServer(), 0, isShowProgress);
                task.ExecuteTask(RequestHelper.RunListMethod, new HashMap<String, String>(), sessionKey, getRequestBody());
            } else {
                new CommonUtils(activity).ShowAlert("not logged in");
            }

        } catch (Exception e) {
            // Failures before the request is sent are only registered; the listener is not called.
            new ExceptionUtils(activity).Register(e);
        }
    }

    private String getRequestBody(){
        String mask = "[{ " +
                "\"entity\": \"doc_executor\", " +
                "\"method\": \"select\", " +
                "\"fieldList\": [\"ID\", \"execItemID\", \"orgUnitID\", \"orgUnitID.caption\", \"execRole\"], " +
                "\"whereList\": {\"execItemID\": {\"expression\":\"[execItemID]\", \"condition\":\"equal\", \"values\": {\"execItemID\": %d} } } " +
                "}]";

        // ID 15 gives "values": {"execItemID": 15}; unlike the template query, the field list also
        // asks for execItemID.
        String result = String.format(mask, ID);
        return result;
    }

    @Override
    public void onTaskCompleted(int context, String result) {

        ArrayList<ResolutionExecutorInfo> info = null;
        // Cleared only when the reply is non-empty and the parser turns it into a non-null list.
        boolean hasErrors = true;

        if (!result.isEmpty()) {
            if (!result.isEmpty()) {
                info = new ResolutionExecutorsDataParser(activity, result).getData();
                if (info != null) {
                    hasErrors = false;
                }
            }
        }

        if (info == null){
            info = new ArrayList<>();
        }

        if (callback != null) {
            // Skipped without notice when no listener was given.
            callback.onResolutionExecutorsLoadRequestComplete(info, hasErrors);
        }
    }

    public interface ResolutionExecutorsLoadRequestCompleteListener {
        void onResolutionExecutorsLoadRequestComplete(ArrayList<ResolutionExecutorInfo> info, boolean hasErrors);
    }
}
