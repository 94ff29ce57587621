/*
 * Loads the code and name pairs of "ubm_enum" rows whose eGroup equals the given objectCode and
 * delivers them as a Hashtable. Execute checks the stored login data and session key, builds the
 * body and runs it through a RequestExecuteTask, which calls back onTaskCompleted. The response is
 * parsed with UbmEnumDataParser, and the listener receives the objectCode along with the result so
 * that one listener can tell several loads apart.
 */
package com.galmefen.docnet.services;

import android.app.Activity;

import com.galmefen.docnet.DocNetApplication;
import com.galmefen.docnet.interfaces.AsyncTaskListener;
import com.galmefen.docnet.models.LoginInfo;
import com.galmefen.docnet.services.parsers.UbmEnumDataParser;
import com.galmefen.docnet.utils.CommonUtils;
import com.galmefen.docnet.utils.ExceptionUtils;

import java.util.HashMap;
import java.util.Hashtable;

public class UbmEnumLoadRequestTask implements AsyncTaskListener {
    private Activity activity;
    private UbmEnumLoadRequestCompleteListener callback;
    /**
     * Used both as the eGroup filter value and as the tag handed back to the listener.
     */
    private String objectCode;

    public UbmEnumLoadRequestTask(Activity activity, UbmEnumLoadRequestCompleteListener listener, String objectCode) {
        this.activity = activity;
        this.callback = listener;
        this.objectCode = objectCode;
    }

    public void  Execute(){
        try{
            LoginInfo loginParams = (( DocNetApplication) activity.getApplication()).getLoginData();
            String  sessionKey = (( DocNetApplication) activity.getApplication()).getSessionKey();
            // Nothing is sent unless login data exists and the session key is non-empty.
            if((loginParams!=null)&&(!sessionKey.isEmpty())){
                RequestExecuteTask task = new RequestExecuteTask(this.activity, this,loginParams.getServer(),0, false);
                task.ExecuteTask("runList",new HashMap(), sessionKey, getRequestBody());
            }else{
                new CommonUtils(activity).ShowAlert("not logged in");
            }
        }catch (Exception e){
            new ExceptionUtils(activity).Register(e);
        }
    }

    /**
     * objectCode is placed as written between the quotes; for example "X" gives values {"eGroup":
     * "X"}.
     */
    private String getRequestBody(){
        String body = "[{\"entity\":\"ubm_enum\",\"method\":\"select\",\"fieldList\":[\"code\",\"name\"],\"whereList\":{\"group\":{\"expression\":\"[eGroup]\",\"condition\":\"equal\",\"values\":{\"eGroup\": \"%s\"}}}}]";
        return String.format(body, this.objectCode);
    }

    /**
     * hasErrors is cleared only when the parser returns a non-null table; otherwise the listener
     * gets an empty table with the flag still set.
     */
    @Override
    public void onTaskCompleted(int context, String result) {
        Hashtable<String,String> list = null;
        boolean hasErrors = true;
        if(!result.isEmpty()){
            if(!result.isEmpty()){
                //parse json and fill data storage
                UbmEnumDataParser dataParser = new UbmEnumDataParser(activity, result);
                list = dataParser.getData();
                if (list!=null){
                    hasErrors = false;
                };
            };
        };
        if (list == null){
            list = new Hashtable<String,String>();
        };
        if(callback!=null){
            callback.onUbmEnumLoadRequestComplete(list,this.objectCode, hasErrors);
        };
    }

    public interface UbmEnumLoadRequestCompleteListener {
        public void onUbmEnumLoadRequestComplete(Hashtable<String,String> list, String objectCode, boolean isErr);
    };

}
