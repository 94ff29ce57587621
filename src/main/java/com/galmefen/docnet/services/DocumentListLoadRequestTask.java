/*
 * Loads one page of a folder's document list. Execute picks the register run parameters of the
 * selected tab, or of the folder when no tab applies. It turns them into paged parameters for the
 * requested page and sends them to runList, with the caller deciding whether progress is shown.
 * onTaskCompleted parses the reply into a list of DocumentInfo and passes it to the listener with
 * an error flag.
 */
package com.galmefen.docnet.services;

import android.app.Activity;

import com.galmefen.docnet.DocNetApplication;
import com.galmefen.docnet.interfaces.AsyncTaskListener;
import com.galmefen.docnet.models.DocumentInfo;
import com.galmefen.docnet.models.FolderInfo;
import com.galmefen.docnet.models.FolderTabInfo;
import com.galmefen.docnet.models.LoginInfo;
import com.galmefen.docnet.services.parsers.DocumentListDataParser;
import com.galmefen.docnet.utils.CommonUtils;
import com.galmefen.docnet.utils.ExceptionUtils;
import com.galmefen.docnet.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class DocumentListLoadRequestTask implements AsyncTaskListener {
    private Activity activity;
    private DocumentListLoadRequestCompleteListener callback;

    public DocumentListLoadRequestTask(Activity act, DocumentListLoadRequestCompleteListener callback)
    {
        activity = act;
        this.callback = callback;
    }

    public interface DocumentListLoadRequestCompleteListener {
        void onDocumentListLoadRequestComplete(ArrayList<DocumentInfo> docs, boolean hasErrors);
    }

    public void Execute(FolderInfo folder, int pageNum, boolean showProgress)
    {
        try {
            LoginInfo loginParams = ((DocNetApplication) activity.getApplication()).getLoginData();
            String sessionKey = ((DocNetApplication) activity.getApplication()).getSessionKey();

            // Without login data or a session key nothing is requested and the listener is not
            // called, so a caller waiting for a page gets no reply.
            if (loginParams == null || sessionKey.isEmpty()) {
                new CommonUtils(activity).ShowAlert("not logged in");
            } else {
                RequestExecuteTask requestTask = new RequestExecuteTask(activity, this, loginParams.getServer(), 0, showProgress);
                String runparams = folder.getRunparamsRegister();

                // The tab's parameters replace the folder's only when tabs exist and the selection
                // index is non-negative; a selection of -1 keeps the folder-level parameters, and
                // an index past the end throws and is registered below.
                if (folder.getTabs() != null && folder.getTabs().size() > 0 && folder.getSelectedTab() >= 0) {
                    FolderTabInfo tab = folder.getTabs().get(folder.getSelectedTab());
                    runparams = tab.getRunparamsRegister();

                }
                // The page number is applied to a copy of the run parameters through JsonUtils, so
                // the folder and tab templates themselves are reused for every page.
                requestTask.ExecuteTask("runList", new HashMap<String, String>(), sessionKey, new JsonUtils(activity).getPagedRunParams(runparams, pageNum));
            }
        }
        catch (Exception e) {
            new ExceptionUtils(activity).Register(e);
        }
    }

    @Override
    public void onTaskCompleted(int context, String results) {
        // Stays null unless parsing succeeds, so on error the listener receives null rather than
        // an empty list.
        ArrayList<DocumentInfo> docs = null;
        boolean hasErrors = true;

        if (!results.isEmpty()) {
            if (!results.isEmpty()) {
                docs = new DocumentListDataParser(activity, results).getData();
                if (docs != null) {
                    hasErrors = false;
                }
            }
        }

        if (callback != null) {
            callback.onDocumentListLoadRequestComplete(docs, hasErrors);
        }
    }
}
