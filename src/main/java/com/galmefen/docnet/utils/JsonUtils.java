/*
 * Reads and edits JSON request and response strings that are either an object or an array whose
 * first element is the object used. Parse errors are caught and the method falls back to a
 * default: the input string unchanged for edits, an empty string for lookups, and true for the
 * error check. extractRunparamsValue reads a top-level field before falling back to a nested
 * execParams object, while updateRunparamsValue writes into execParams whenever that key exists.
 * The stored context is used only to show an alert from CheckNoJsonError.
 */
package com.galmefen.docnet.utils;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    private Context context;

    public JsonUtils(Context context) {
        this.context = context;
    }

    /**
     * Returns true if the text parses as a JSON object or, failing that, as a JSON array.
     */
    public static boolean isJSONValid(String test) {
        try {
            new JSONObject(test);
        } catch (JSONException ex) {
            try {
                new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns false only when the string parses as an object whose success is false; non-object
     * input, a parse error or a missing success key all leave it true.
     */
    public boolean CheckNoJsonError(String jsonString) {
        boolean result = true;
        try {
            JSONObject dataJson = new JSONObject(jsonString);
            if (dataJson.has("success")) {
                // If success is not a boolean, the get call throws and the method returns true. A
                // missing errMsg still counts as an error, shown with an empty message.
                if (!dataJson.getBoolean("success")) {
                    String errMsg = dataJson.optString("errMsg");
                    result = false;
                    Log.e("ERR", errMsg);
                    new CommonUtils(context).ShowAlert(errMsg);
                }
            }

        } catch (Exception ex) {
        }
        return result;
    }




    /**
     * pageNum is zero-based, so page 2 gives start 20 and limit 10. Non-array input, an empty
     * array or a first element that is not an object returns the string unchanged.
     */
    public String getPagedRunParams(String jsonString, int pageNum) {
        String result = jsonString;
        int pageSize = 10;
        try {
            JSONArray dataJson = new JSONArray(jsonString);

            JSONObject options = new JSONObject();
            options.put("start", pageNum * pageSize);
            options.put("limit", pageSize);

            ((JSONObject) dataJson.get(0)).put("options", options);

            result = dataJson.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * A direct entry wins; otherwise the execParams entry, itself a JSON string, is searched
     * through the string overload, and a miss in both gives an empty string.
     */
    public String extractRunparamsValue(HashMap<String, String> json, String fieldName) {
        String result = "";

        if (json.get(fieldName) != null) {
            result = json.get(fieldName);
        } else if (json.get("execParams") != null) {
            result = extractRunparamsValue(json.get("execParams"), fieldName);
        }

        return result;
    }

    public String extractRunparamsValue(String jsonString, String fieldName) {

        String result = "";

        try {
            JSONObject dataJson;

            // Only a leading bracket selects the array path, so input with leading whitespace is
            // parsed as an object.
            if (jsonString.startsWith("[")) {
                dataJson = (new JSONArray(jsonString)).getJSONObject(0);
            } else {
                dataJson = new JSONObject(jsonString);
            }

            // isNull is true for a missing key or a JSON null, so a null field falls through to
            // execParams. Only one nested level is searched.
            if (!dataJson.isNull(fieldName)) {
                // getString turns a number or boolean into its text, so 5 comes back as "5".
                result = dataJson.getString(fieldName);
            } else if (!dataJson.isNull("execParams")) {
                dataJson = dataJson.getJSONObject("execParams");
                if (!dataJson.isNull(fieldName)) {
                    result = dataJson.getString(fieldName);
                }
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public String updateRunparamsValue(String jsonString, String fieldName, Object fieldValue) {
        String result = jsonString;
        JSONArray arrayJson = null;
        boolean isArray = false;

        try {

            JSONObject dataJson;

            if (jsonString.startsWith("[")) {
                arrayJson = new JSONArray(jsonString);
                dataJson = arrayJson.getJSONObject(0);
                isArray = true;
            } else {
                dataJson = new JSONObject(jsonString);
            }

            // If execParams is present but not an object, getJSONObject throws and the original
            // string is returned.
            if (dataJson.has("execParams")) {
                JSONObject execParams = dataJson.getJSONObject("execParams");
                execParams.put(fieldName, fieldValue);
            } else {
                dataJson.put(fieldName, fieldValue);
            }

            result = dataJson.toString();

            // The field is changed on the first object; serializing the whole array keeps every
            // element.
            if (isArray) {
                result = arrayJson.toString();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Unlike updateRunparamsValue, this always writes at the top level of the object, replacing
     * any value already there and ignoring execParams.
     */
    public String updateJsonStringField(String jsonString, String fieldName, Object fieldValue) {

        String result = jsonString;
        JSONArray arrayJson = null;
        JSONObject dataJson = null;
        boolean isArray = false;

        try {

            if (jsonString.startsWith("[")) {
                arrayJson = new JSONArray(jsonString);
                dataJson = arrayJson.getJSONObject(0);
                isArray = true;
            } else {
                dataJson = new JSONObject(jsonString);
            }

            dataJson.put(fieldName, fieldValue);

            if (isArray) {
                result = arrayJson.toString();
            } else {
                result = dataJson.toString();
            }

        } catch (Exception ex) {
            ex.printStackTrace();

        }
        return result;
    }

}
