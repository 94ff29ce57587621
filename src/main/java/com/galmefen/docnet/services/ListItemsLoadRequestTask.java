/*
 * Loads the ID and caption of every record of one entity, used as a lookup list. The entity code
 * given to the constructor is put into a select request sent to runList. The parsed reply arrives
 * in onTaskCompleted as a table from ID to caption and is returned with the same code, so one
 * listener can serve several lists.
 */
package com.galmefen.docnet.services;

import android.app.Activity;

import com.galmefen.docnet.DocNetApplication;
import com.galmefen.docnet.interfaces.AsyncTaskListener;
import com.galmefen.docnet.models.LoginInfo;
import com.galmefen.docnet.services.parsers.ListItemsDataParser;
import com.galmefen.docnet.utils.CommonUtils;
import com.galmefen.docnet.utils.ExceptionUtils;

import java.util.HashMap;
import java.util.Hashtable;

public class ListItemsLoadRequestTask implements AsyncTaskListener {
    private Activity activity;
    private ListItemsLoadRequestCompleteListener callback;
    /**
     * The entity to list; it is put into the request body and echoed to the listener so replies
     * for different lists can be told apart.
     */
    private String objectCode;

    public ListItemsLoadRequestTask(Activity act, ListItemsLoadRequestCompleteListener callback, String objectCode)
    {
        activity = act;
        this.callback = callback;
        this.objectCode = objectCode;
    }

    public interface  ListItemsLoadRequestCompleteListener {
        void  onListItemsLoadRequestComplete(Hashtable<Long, String> items, String objectCode, boolean hasErrors);
    }

    public void Execute()
    {

        try {
            LoginInfo loginParams = ((DocNetApplication) activity.getApplication()).getLoginData();
            String sessionKey = ((DocNetApplication) activity.getApplication()).getSessionKey();

            if (loginParams == null || sessionKey.isEmpty()) {
                new CommonUtils(activity).ShowAlert("not logged in");
            } else {
                RequestExecuteTask requestTask = new RequestExecuteTask(activity, this, loginParams.getServer(), 0, false);
                requestTask.ExecuteTask("runList", new HashMap<String, String>(), sessionKey, getRequestBody());
            }
        }
        catch (Exception e) {
            new ExceptionUtils(activity).Register(e);
        }
    }

    private String getRequestBody() {
        // objectCode is inserted verbatim, so it must contain no characters that need escaping in
        // JSON; for the code X the body is
        // [{"entity":"X","method":"select","fieldList":["ID","caption"]}].
        String mask = "[{\"entity\":\"%s\",\"method\":\"select\",\"fieldList\":[\"ID\",\"caption\"]}]";
        return String.format(mask, this.objectCode);
    }

    @Override
    public void onTaskCompleted(int context, String results) {
        Hashtable<Long, String> items = null;
        boolean hasErrors = true;

        if (!results.isEmpty()) {
            if (!results.isEmpty()) {
                items =  new ListItemsDataParser(activity, results).getData();
                if (items != null) {
                    hasErrors = false;
                }
            }
        }

        // The listener never gets null; on error it gets an empty table, so hasErrors is the only
        // way to tell a failed load from a list with no entries.
        if (items == null) {
            items = new Hashtable<Long, String>();
        }

        if (callback != null) {
            callback.onListItemsLoadRequestComplete(items, objectCode, hasErrors);
        }
    }
}
