/*
 * Turns a server reply into a ResolutionInfo by reading the first row of a column-indexed result
 * set. The reply is a JSON array whose first element carries "resultData", here a string holding
 * further JSON with a "fields" list of column names and a "data" list of rows stored as arrays. A
 * name-to-index map built from "fields" lets each value be read by column name. Any parse failure
 * is logged, and the partly filled object is returned rather than thrown.
 */
package com.galmefen.docnet.services.parsers;

import android.app.Activity;
import android.util.Log;

import com.galmefen.docnet.models.dialog_result.ResolutionInfo;
import com.galmefen.docnet.utils.JsonUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResolutionDataParser extends BaseDataParser {

    public ResolutionDataParser(Activity context, String jsonString) {
        super(context, jsonString);
    }

    public ResolutionDataParser(Activity context, JSONObject jsonObject) {
        super(context, jsonObject);
    }

    /**
     * Always returns a new ResolutionInfo, even when the error check fails or parsing throws, so
     * callers get an object whose unset fields keep their defaults.
     */
    public ResolutionInfo getData() {
        ResolutionInfo resInfo = new ResolutionInfo();
        try {
            JsonUtils jutils = new JsonUtils(this.activity);
            if (jutils.CheckNoJsonError(this.jsonString)) {
                JSONArray jsonA = new JSONArray(this.jsonString);
                JSONObject jsonDataO = jsonA.getJSONObject(0);
                // Here resultData is read as a string and parsed a second time, whereas the
                // sibling parsers read it directly as an object.
                String strData = jsonDataO.getString("resultData");
                JSONObject jsonResObject = new JSONObject(strData);
                JSONArray dataArray = jsonResObject.getJSONArray("data");
                JSONArray fieldArray = jsonResObject.getJSONArray("fields");

                // Maps each column name to its position, so fields ["ID","resolutionID"] give ID→0
                // and resolutionID→1; a column missing from the reply yields null, and unboxing it
                // throws and ends the parse.
                HashMap<String, Integer> mFields = new HashMap<>();
                for (int j = 0; j < fieldArray.length(); j++) {
                    mFields.put(fieldArray.getString(j), j);
                }
                // Only the first row is used; an empty data array throws here, leaving every field
                // at its default.
                JSONArray row0 = dataArray.getJSONArray(0);
                resInfo.setID(row0.getLong(mFields.get("ID")));
                resInfo.setResolutionID(row0.getLong(mFields.get("resolutionID")));
                if (!row0.isNull(mFields.get("executionTerm")))
                {
                    // The pattern expects whole seconds followed by a literal Z; a value with
                    // fractional seconds fails to parse and skips the remaining fields.
                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                    Date d = df.parse(row0.getString(mFields.get("executionTerm")));
                    GregorianCalendar gc = new GregorianCalendar();
                    gc.setTime(d);
                    resInfo.setExecutionTerm(gc);
                }
                if (!row0.isNull(mFields.get("taskType")))
                    resInfo.setTaskType(row0.getString(mFields.get("taskType")));
                if (!row0.isNull(mFields.get("shortText")))
                    resInfo.setShortText(row0.getString(mFields.get("shortText")));
                // A value of 1 becomes true; every other integer becomes false.
                resInfo.setForMyControl(row0.getInt(mFields.get("forMyControl")) == 1);

                Log.i("MSG", strData);
            }
        } catch (Exception e) {
            Log.e("ERR", e.getMessage(), e);
        }

        return resInfo;
    }

}
