/*
 * Loads one page of "org_staffunit" records, optionally filtered by caption, and passes them to a
 * listener. Execute reads the login data and session key from the application object and builds
 * the JSON body with getRequestBody. It hands the body to a RequestExecuteTask that has this
 * object as its listener. That task later calls onTaskCompleted with the raw response, which
 * StuffUnitListDataParser turns into StuffUnitInfo items; the listener is given an empty list
 * instead of null when parsing yields nothing.
 */
package com.galmefen.docnet.services;

import android.app.Activity;

import com.galmefen.docnet.DocNetApplication;
import com.galmefen.docnet.interfaces.AsyncTaskListener;
import com.galmefen.docnet.models.LoginInfo;
import com.galmefen.docnet.models.StuffUnitInfo;
import com.galmefen.docnet.services.parsers.StuffUnitListDataParser;
import com.galmefen.docnet.utils.CommonUtils;
import com.galmefen.docnet.utils.ExceptionUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class StaffUnitListLoadRequestTask implements AsyncTaskListener {
    private Activity activity;
    /**
     * May be null; onTaskCompleted checks it before calling.
     */
    private PerformerListLoadRequestCompleteListener callback;
    private String entity;

    public StaffUnitListLoadRequestTask(Activity activity, PerformerListLoadRequestCompleteListener listener) {
        this.activity = activity;
        this.callback = listener;
        // Inserted into the request prefix by getRequestBody.
        this.entity = "org_staffunit";
    }

    /**
     * A negative pageNum sends no paging options. searchText must not be null, because
     * getRequestBody calls length on it. Any exception here is passed to ExceptionUtils.Register
     * rather than thrown to the caller.
     */
    public void Execute(int pageNum, String searchText) {
        try{
            LoginInfo loginParams = (( DocNetApplication) activity.getApplication()).getLoginData();
            String  sessionKey = (( DocNetApplication) activity.getApplication()).getSessionKey();
            // The request is sent only when login data exists and the session key is non-empty;
            // otherwise an alert is shown and nothing is sent.
            if((loginParams!=null)&&(!sessionKey.isEmpty())){
                // Passing this as the listener routes the server response back to onTaskCompleted.
                RequestExecuteTask task = new RequestExecuteTask(this.activity, this, loginParams.getServer(),0,false);
                task.ExecuteTask("runList", new HashMap(), sessionKey, getRequestBody(pageNum, searchText));
            }else{
                new CommonUtils(activity).ShowAlert("not logged in");
            }
        }catch (Exception e){
            new ExceptionUtils(activity).Register(e);
        }
    }

    /**
     * Each optional fragment ends with a comma so that fieldList can follow it directly. For
     * example, pageNum 2 and searchText "ab" give start 40 and limit 20, a captionLike filter with
     * caption "ab", and then the fieldList that closes the object and the array.
     */
    public String  getRequestBody(int pageNum, String searchText){
        int pageSize;            //rows by page
        int startIndex;          //start row
        String limitStr = "";         //limit by rows
        String limitStr2 = "";        //limit by caption

        if (pageNum>=0){
            pageSize = 20;             //rows by page
            startIndex = pageNum * pageSize;
            limitStr = String.format("\"options\":{\"start\":%d,\"limit\":%d},", startIndex, pageSize);
        };

        // An empty search text leaves limitStr2 empty, so no caption filter is sent.
        if (searchText.length()>0){
            //escape backslashes and quotes for embedding in a JSON string
            String escapedText = searchText.replace("\\", "\\\\").replace("\"", "\\\"");
            // The text goes into the like condition as given; no wildcard characters are added
            // here.
            limitStr2 = String.format("\"whereList\":{\"captionLike\":{\"expression\":\"[caption]\",\"condition\":\"like\",\"values\":{\"caption\":\"%s\"}}},", escapedText);
        };

        String prefix = String.format("[{\"entity\":\"%s\",\"method\":\"select\",", this.entity);
        String body = String.format("%s%s%s",prefix, limitStr, limitStr2);
        String result = body + "\"fieldList\":[\"ID\",\"parentID\",\"caption\"]}]";
        return result;
    }

    /**
     * The context argument is not used. hasErrors stays true unless the parser returns a non-null
     * list, so an empty response gives an empty list with hasErrors true.
     */
    @Override
    public void onTaskCompleted(int context, String result) {
        StuffUnitListDataParser dataParser;
        ArrayList<StuffUnitInfo> list = null;
        boolean hasErrors = true;
        if(!result.isEmpty()){
            if(!result.isEmpty()){
                //parse json and fill data storage
                dataParser = new StuffUnitListDataParser(activity, result);
                list = dataParser.getData();
                if (list!=null){
                    hasErrors = false;
                };
            };
        };
        if (list == null){
            list = new ArrayList<StuffUnitInfo>();
        };
        if(callback!=null){
            callback.onPerformerListLoadRequestComplete(list, hasErrors);
        };
    }

    public interface PerformerListLoadRequestCompleteListener {
        public void onPerformerListLoadRequestComplete(ArrayList<StuffUnitInfo> list, boolean hasErrors);
    };
}
