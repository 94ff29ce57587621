/*
 * Reads an enumeration from a server reply into a table that maps codes to names. The reply's
 * first element holds a "resultData" object whose "fields" list names the columns of each "data"
 * row, and the "code" and "name" columns supply each key and value. Errors are logged, and the
 * entries added so far are returned.
 */
package com.galmefen.docnet.services.parsers;

import android.app.Activity;
import android.util.Log;

import com.galmefen.docnet.utils.JsonUtils;

import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class UbmEnumDataParser extends BaseDataParser {

    public UbmEnumDataParser(Activity context, String jsonString) {
        super(context, jsonString);
    }

    /**
     * Returns an empty table when the error check rejects the reply.
     */
    public Hashtable<String, String> getData() {

        Hashtable<String, String> dataList = new Hashtable<>();

        try {
            JsonUtils jutils = new JsonUtils(this.activity);
            if (jutils.CheckNoJsonError(this.jsonString)) {
                HashMap<String, Integer> mFields = new HashMap<String, Integer>();

                JSONArray rowData = new JSONArray(this.jsonString);
                JSONObject jsonDataO = rowData.getJSONObject(0);
                JSONObject jsonDSO = jsonDataO.getJSONObject("resultData");
                JSONArray dataArray = jsonDSO.getJSONArray("data");
                JSONArray fieldArray = jsonDSO.getJSONArray("fields");
                for (int j = 0; j < fieldArray.length(); j++) {
                    mFields.put(fieldArray.getString(j), j);
                }

                for (int i = 0; i < dataArray.length(); i++) {
                    JSONArray row = dataArray.getJSONArray(i);
                    // A code that appears in more than one row keeps the name from its last row.
                    dataList.put(row.getString(mFields.get("code")), row.getString(mFields.get("name")));
                }
            }

        } catch (Exception e) {
            Log.e("ERR", e.getMessage(), e);
        }

        return dataList;
    }

}
