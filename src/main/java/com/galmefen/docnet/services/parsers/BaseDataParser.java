/*
 * Holds the raw text, the parsed JSONObject and the activity shared by every parser, along with
 * string helpers. The string constructor parses only non-empty text and leaves json null when the
 * text is empty or not a JSON object, such as array text; subclasses that read json must allow for
 * that. The JSONObject constructor leaves jsonString null.
 */
package com.galmefen.docnet.services.parsers;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseDataParser {
    protected String jsonString;
    protected JSONObject json = null;
    protected Activity activity;

    public BaseDataParser(){
        //do nothing..
    };

    public BaseDataParser(Activity activity, String jsonString){
        this.jsonString = jsonString;
        this.activity = activity;

        try {
            if(this.json==null) {
                if(!jsonString.isEmpty()) {
                    this.json = new JSONObject(jsonString);
                };
            };
        }catch (JSONException e){

        }

    }

    public BaseDataParser(Activity activity, JSONObject json){
        this.activity = activity;
        this.json = json;
    }

    /**
     * Returns an empty string when the field is absent, is null, or reading it throws. Otherwise
     * it returns the value with whitespace trimmed and any trailing "<br>" removed.
     */
    protected String getJsonValue(JSONObject card, String fieldName){
        String result = "";
        try{
            if (card.has(fieldName)){
                if(!card.isNull(fieldName)) {
                    result = trimEndString(card.getString(fieldName).trim(),"<br>");
                } ;
            } ;
        }catch(Exception e){

        };
        return result;
    }

    /**
     * For example, ("a <br><BR>", "<br>") first drops "<BR>", leaving "a <br>", and then drops
     * "<br>", leaving "a". The loop stops once the string is no longer than the suffix. A value
     * that is the suffix or shorter, such as "<br>" itself, comes back unchanged.
     */
    protected String trimEndString(String value, String trim){
        //repeatedly trim the given suffix (case-insensitive) from end of string value
        String result = value;
        if (result.length() > trim.length()){
            String last4 = result.substring(result.length() - trim.length(), result.length());
            while (last4.equalsIgnoreCase(trim)){
                last4 = "";
                result = result.substring(0, result.length() - trim.length()).trim();
                if (result.length() > trim.length()){
                    last4 = result.substring(result.length() - trim.length(), result.length());
                }
            }
        }
        return result;
    }
}
