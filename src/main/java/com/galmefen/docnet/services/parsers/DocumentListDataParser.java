/*
 * Parses a document list response into DocumentInfo items. It uses the same envelope as a card: an
 * array whose first element holds resultData, a string that contains the array of documents. For
 * each document, numeric and boolean fields are set only when present and non-null, and text
 * fields go through getJsonValue. Details are flattened into a map, and actions are parsed by
 * ActionInfoDataParser. Errors in details or actions are caught per document, so the document is
 * still added. Any other error ends the loop, and the documents already added are kept.
 */
package com.galmefen.docnet.services.parsers;

import android.app.Activity;
import android.util.Log;

import com.galmefen.docnet.models.DocumentInfo;
import com.galmefen.docnet.utils.JsonUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentListDataParser extends BaseDataParser {

    public DocumentListDataParser(Activity activity, String jsonString){
        super(activity, jsonString);
    }

    public DocumentListDataParser(Activity activity, JSONObject json){
        super(activity, json);
    }

    /**
     * Returns an empty list when the error check fails or parsing fails before the loop starts.
     */
    public ArrayList<DocumentInfo> getData(){
        ArrayList<DocumentInfo> docList = new ArrayList<DocumentInfo>();
        try {
            if (new JsonUtils(this.activity).CheckNoJsonError(this.jsonString)){
                JSONObject x;

                JSONArray dataJson = new JSONArray(this.jsonString);
                JSONObject arr = dataJson.getJSONObject(0);
                String dataStr = arr.getString("resultData");
                JSONArray dataArr = new JSONArray(dataStr);
                Log.d("TAG",dataJson.toString());
                // Documents are added in the order they appear in the server array.
                for (int i = 0; i <dataArr.length() ; i++) {
                    x = dataArr.getJSONObject(i);
                    DocumentInfo docInfo = new DocumentInfo();

                    if (x.has("ID")){
                        if(!x.isNull("ID")){
                            // A non-numeric value makes getLong throw into the outer catch, which
                            // ends the whole loop.
                            docInfo.setID(x.getLong("ID"));
                        };
                    };


                    if (x.has("docID")){
                        if(!x.isNull("docID")){
                            docInfo.setDocID(x.getLong("docID"));
                        };
                    };


                    if (x.has("status")){
                        if(!x.isNull("status")){
                            docInfo.setStatus(x.getInt("status"));
                        };
                    };

                    docInfo.setContent(getJsonValue(x, "content"));
                    docInfo.setDeadline(getJsonValue(x, "deadline"));
                    docInfo.setHeader(getJsonValue(x, "header"));
                    docInfo.setDelegation(getJsonValue(x, "delegation"));

                    if (x.has("isFavorite")){
                        if(!x.isNull("isFavorite")){
                            docInfo.setIsFavorite(x.getBoolean("isFavorite"));
                        };
                    };

                    // Every key of every detail object is copied into the details map, and later
                    // objects overwrite the same keys. For example,
                    // [{"a":"1","content":"x"},{"a":"2"}] gives details {a=2, content=x} and
                    // detail "x". The detail comes from the last object that has content.
                    if (x.has("details")) {
                        try{
                            JSONArray detArr = x.getJSONArray("details");
                            for (int j = 0; j < detArr.length(); j++) {
                                JSONObject y = detArr.getJSONObject(j);
                                Iterator<String> iterator = y.keys();
                                while (iterator.hasNext()) {
                                    String key = iterator.next();
                                    docInfo.getDetails().put(key, y.getString(key));
                                }
                                if(y.has("content")){
                                    docInfo.setDetail(y.getString("content"));
                                };
                            };
                        }catch(JSONException e){
                        }
                    };

                    if (x.has("actions")) {
                        try{
                            JSONArray actArr = x.getJSONArray("actions");
                            for (int j = 0; j < actArr.length(); j++) {
                                // ActionInfoDataParser logs its own errors, so those do not reach
                                // this catch.
                                docInfo.getActions().add(new ActionInfoDataParser(this.activity, actArr.getJSONObject(j)).getData());
                            };
                        }catch(JSONException e){
                        }
                    };

                    Log.d("TAG",docInfo.toString());
                    // A document is added only after its details and actions have been processed.
                    docList.add(docInfo);
                };
            };
        }catch (Exception e){
            Log.e("ERR", e.getMessage(), e);
        }
        return docList;
    }
}
