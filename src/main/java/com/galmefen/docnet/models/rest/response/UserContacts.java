/*
 * Response model whose "result" arrives as a string holding a JSON array of objects.
 * getMobileIdContacts parses that string with org.json and collects each object's "value" string
 * into a new list on every call.
 */
package com.galmefen.docnet.models.rest.response;

import com.google.gson.annotations.SerializedName;
import com.galmefen.docnet.models.rest.BaseModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class UserContacts extends BaseModel{

    @SerializedName("result")
    private String resultData;


    public ArrayList<String> getMobileIdContacts() {
        ArrayList<String> mobileContactsArray = new ArrayList<>();
        try {
            JSONArray mobileContacts = new JSONArray(resultData);
            for(int i = 0; i < mobileContacts.length(); i++) {
                mobileContactsArray.add(
                        mobileContacts.getJSONObject(i).getString("value")
                );
            }
        } catch (JSONException e) {
            // If the text is not an array, or an entry is not an object or lacks "value", the
            // trace is printed. The returned list then holds only the entries added before the
            // failure, possibly none.
            e.printStackTrace();
        }
        return mobileContactsArray;
    }

    public void setResultData(String resultData) {
        this.resultData = resultData;
    }

}
