/*
 * Builds one ActionInfo from a JSON object that describes an action. String fields go through
 * getJsonValue, so a missing or null field becomes an empty string. The disabledFields array is
 * copied into a list, and runparams is passed on as a string. Every key beginning with "runparams"
 * is also copied into the run-params map. Any failure is logged and the partly filled ActionInfo
 * is still returned.
 */
package com.galmefen.docnet.services.parsers;

import android.app.Activity;
import android.util.Log;

import com.galmefen.docnet.models.ActionInfo;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionInfoDataParser extends BaseDataParser {

    public ActionInfoDataParser(Activity activity, String jsonString){
        super(activity, jsonString);
    }

    public ActionInfoDataParser(Activity activity, JSONObject json){
        super(activity, json);
    }

    /**
     * If json is null because the source string did not parse, each getJsonValue call returns an
     * empty string. The isNull call then throws, and the catch logs it, so the caller gets an
     * ActionInfo with empty strings.
     */
    public ActionInfo getData(){
        ActionInfo actionInfo = new ActionInfo();
        try {
            //parse action
            actionInfo.setAction(getJsonValue(this.json, "action"));
            actionInfo.setTitle(getJsonValue(this.json, "title"));
            actionInfo.setAlert_text(getJsonValue(this.json, "alertText"));
            actionInfo.setIcon(getJsonValue(this.json, "icon"));
            actionInfo.setNeedForm(getJsonValue(this.json, "needForm"));


            // isNull is also true when the key is absent, so a missing list leaves the disabled
            // fields unset.
            if(!this.json.isNull("disabledFields")){
                JSONArray arr= this.json.getJSONArray("disabledFields");
                ArrayList<String> disabledFields = new ArrayList<String>();
                for(int j=0; j<=arr.length()-1; j++){
                    disabledFields.add(arr.getString(j));
                }
                actionInfo.setDisabledFields(disabledFields);
            }

            try{
                // A missing runparams throws JSONException, which is swallowed here so that the
                // key scan below still runs.
                String runparams = this.json.getString("runparams");
                actionInfo.setRunparamsFromString(runparams);
            } catch(JSONException e){
            }

            // This matches "runparams" itself as well as keys such as "runparams2", and each value
            // is read with getString.
            Iterator<?> keys = this.json.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                if (key.startsWith("runparams")) {
                    actionInfo.getRunparamsAll().put(key, this.json.getString(key));
                }
            }

        }catch (Exception e){
            Log.e("ERR", e.getMessage(), e);
        }
        return actionInfo;
    }

}
