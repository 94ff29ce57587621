/*
 * Loads the detail card for one document in a folder. Execute takes the card run parameters from
 * the active tab when the folder has tabs, otherwise from the folder itself. It sets their ID
 * field to the document's ID and sends them to runList through a RequestExecuteTask.
 * onTaskCompleted parses the reply into a CardInfo and reports it with an error flag.
 */
package com.galmefen.docnet.services;

import android.app.Activity;

import com.galmefen.docnet.DocNetApplication;
import com.galmefen.docnet.interfaces.AsyncTaskListener;
import com.galmefen.docnet.models.CardInfo;
import com.galmefen.docnet.models.DocumentInfo;
import com.galmefen.docnet.models.FolderInfo;
import com.galmefen.docnet.models.LoginInfo;
import com.galmefen.docnet.services.parsers.CardInfoDataParser;
import com.galmefen.docnet.utils.CommonUtils;
import com.galmefen.docnet.utils.ExceptionUtils;
import com.galmefen.docnet.utils.JsonUtils;

import java.util.HashMap;

public class CardLoadRequestTask implements AsyncTaskListener {

    private Activity activity;
    private CardLoadRequestCompleteListener callback;

    public CardLoadRequestTask(Activity act, CardLoadRequestCompleteListener callback)
    {
        activity = act;
        this.callback = callback;
    }

    public interface CardLoadRequestCompleteListener {
        void onCardLoadRequestComplete(CardInfo cardInfo, boolean hasErrors);
    }

    public void Execute(FolderInfo folder, DocumentInfo document)
    {
        try {
            LoginInfo loginParams = ((DocNetApplication) activity.getApplication()).getLoginData();
            String sessionKey = ((DocNetApplication) activity.getApplication()).getSessionKey();

            // When not logged in, only an alert is shown and the listener is not called.
            if (loginParams == null || sessionKey.isEmpty()) {
                new CommonUtils(activity).ShowAlert("not logged in");
            } else {
                RequestExecuteTask requestTask = new RequestExecuteTask(activity, this, loginParams.getServer(), 0, false);
                // Tabs override the folder's own card template, so the same document can show a
                // different card depending on the active tab.
                String cardRunparams = folder.hasTabs() ? folder.getActiveTab().getRunparamsCard() : folder.getRunparamsCard();
                // The template's ID field is set to this document's ID, so one template serves
                // every document in the folder or tab.
                String runparams = new JsonUtils(activity).updateJsonStringField(cardRunparams, "ID", document.getID());
                requestTask.ExecuteTask("runList", new HashMap<String, String>(), sessionKey, runparams);
            }
        }
        catch (Exception e) {
            new ExceptionUtils(activity).Register(e);
        }
    }

    @Override
    public void onTaskCompleted(int context, String results) {
        CardInfo info = null;
        // The result is an error unless the reply is non-empty and the parser returns a card; on
        // error the listener receives a null CardInfo.
        boolean hasErrors = true;

        if (!results.isEmpty()) {
            if (!results.isEmpty()) {
                info = new CardInfoDataParser(activity, results).getData();
                if (info != null) {
                    hasErrors = false;
                }
            }
        }

        if (callback != null) {
            callback.onCardLoadRequestComplete(info, hasErrors);
        }
    }
}
