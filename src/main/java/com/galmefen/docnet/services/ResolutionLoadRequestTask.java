/*
 * Loads one resolution item by its ID. When login data and a session key are present, Execute
 * posts a select on doc_resolutionitem, filtered by ID, to runList through RequestExecuteTask,
 * with this object as listener. onTaskCompleted parses the reply with ResolutionDataParser and
 * hands a ResolutionInfo plus an error flag to the listener. A failed or unparsable reply yields a
 * freshly constructed ResolutionInfo with hasErrors true, so the listener never receives null.
 */
package com.galmefen.docnet.services;

import android.app.Activity;

import com.galmefen.docnet.DocNetApplication;
import com.galmefen.docnet.interfaces.AsyncTaskListener;
import com.galmefen.docnet.models.LoginInfo;
import com.galmefen.docnet.models.dialog_result.ResolutionInfo;
import com.galmefen.docnet.services.parsers.ResolutionDataParser;
import com.galmefen.docnet.utils.CommonUtils;
import com.galmefen.docnet.utils.ExceptionUtils;

import java.util.HashMap;

public class ResolutionLoadRequestTask implements AsyncTaskListener {
    private Activity activity;
    private Long ID;
    private ResolutionLoadRequestCompleteListener callback;

    public ResolutionLoadRequestTask(Activity activity, ResolutionLoadRequestCompleteListener listener, Long ID){

        this.activity = activity;
        this.callback = listener;
        this.ID = ID;
    }

    public void Execute(){
        // Runs without a progress dialog by default.
        Execute(false);
    }
    public void Execute(boolean isShowProgress){
        try {
            LoginInfo loginParams = ((DocNetApplication)activity.getApplication()).getLoginData();
            String sessionKey = ((DocNetApplication)activity.getApplication()).getSessionKey();

            if (loginParams != null && !sessionKey.isEmpty()) {
                // Context tag 0 is passed but never read back in onTaskCompleted.
                RequestExecuteTask task = new RequestExecuteTask(activity, this, loginParams.getServer(), 0, isShowProgress);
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
                "\"entity\": \"doc_resolutionitem\", " +
                "\"method\": \"select\", " +
                "\"fieldList\": [\"ID\", \"resolutionID\", \"executionTerm\", \"executionDate\", \"shortText\", \"taskType\", \"forMyControl\"], " +
                "\"whereList\": {\"ID\": {\"expression\":\"[ID]\", \"condition\":\"equal\", \"values\": {\"ID\": %d} } } " +
                "}]";

        // ID 301 gives "values": {"ID": 301}; the field list asks for the dates, short text, task
        // type and the forMyControl flag.
        String result = String.format(mask, ID);
        return result;
    }

    @Override
    public void onTaskCompleted(int context, String result) {

        ResolutionInfo info = null;
        // RequestExecuteTask passes an empty string on any HTTP or network failure, which keeps
        // this flag true.
        boolean hasErrors = true;

        if (!result.isEmpty()) {
            if (!result.isEmpty()) {
                info = new ResolutionDataParser(activity, result).getData();
                if (info != null) {
                    hasErrors = false;
                }
            }
        }

        if (info == null){
            // Callers must check hasErrors, since this object is newly constructed, not parsed
            // from a reply.
            info = new ResolutionInfo();
        }

        if (callback != null) {
            callback.onResolutionLoadRequestComplete(info, hasErrors);
        }
    }

    public interface ResolutionLoadRequestCompleteListener {
        void onResolutionLoadRequestComplete(ResolutionInfo info, boolean hasErrors);
    }
}
