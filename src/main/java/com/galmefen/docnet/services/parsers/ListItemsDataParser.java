/*
 * Parses a tabular select response into a map from ID to caption. Here resultData is an object
 * rather than a string, holding "fields" names and "data" rows stored as arrays. Field names are
 * mapped to column indexes so that ID and caption are found by name whatever their order.
 */
package com.galmefen.docnet.services.parsers;

import android.app.Activity;
import android.util.Log;

import com.galmefen.docnet.utils.JsonUtils;

import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListItemsDataParser extends BaseDataParser {

    public ListItemsDataParser(Activity activity, String jsonString){
        super(activity, jsonString);
    }

    public Hashtable<Long, String> getData(){
        Hashtable<Long, String> dataList = new Hashtable<Long, String>();
        try {
            if (new JsonUtils(this.activity).CheckNoJsonError(this.jsonString)){
                JSONArray arr = new JSONArray(this.jsonString);
                JSONObject jsonIn = arr.getJSONObject(0).getJSONObject("resultData");
                JSONArray dataArr = jsonIn.getJSONArray("data");
                JSONArray fieldsArr = jsonIn.getJSONArray("fields");

                // For example, fields ["caption","ID"] map caption to 0 and ID to 1, so the row
                // ["A",7] is stored as 7 → "A".
                HashMap<String, Integer> fields = new HashMap<String, Integer>();
                for (int i = 0; i < fieldsArr.length(); i++) {
                    fields.put(fieldsArr.getString(i), i);
                };

                for (int i = 0; i < dataArr.length(); i++) {
                    JSONArray x = dataArr.getJSONArray(i);
                    // A repeated ID overwrites the earlier caption. If the fields lack ID or
                    // caption, unboxing the null index throws; the catch logs it and the rows
                    // stored so far are kept.
                    dataList.put(x.getLong(fields.get("ID")),x.getString(fields.get("caption")));
                };
            };
        }catch (Exception e){
            Log.e("ERR", e.getMessage(), e);
        }
        return dataList;
    }

}
