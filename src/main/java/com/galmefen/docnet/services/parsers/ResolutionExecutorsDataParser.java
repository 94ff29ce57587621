/*
 * Builds a list of ResolutionExecutorInfo from a server reply, one entry per data row. The reply's
 * first element holds a "resultData" object with a "fields" list of column names and a "data" list
 * of rows. A name-to-index map built from "fields" locates each column within a row. On any
 * failure the error is logged, and the rows parsed up to that point are returned.
 */
package com.galmefen.docnet.services.parsers;

import android.app.Activity;
import android.util.Log;

import com.galmefen.docnet.models.ResolutionExecutorInfo;
import com.galmefen.docnet.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResolutionExecutorsDataParser extends BaseDataParser {

    public ResolutionExecutorsDataParser(Activity context, String jsonString) {
        super(context, jsonString);
    }

    /**
     * Returns an empty list when the error check rejects the reply.
     */
    public ArrayList<ResolutionExecutorInfo> getData() {

        ArrayList<ResolutionExecutorInfo> resolutionExecutorList = new ArrayList<ResolutionExecutorInfo>();

        try {
            JsonUtils jutils = new JsonUtils(this.activity);
            if (jutils.CheckNoJsonError(this.jsonString)) {
                HashMap<String, Integer> mFields = new HashMap<String, Integer>();

                JSONArray rowData = new JSONArray(this.jsonString);
                JSONObject jsonDataO = rowData.getJSONObject(0);
                JSONObject jsonDSO = jsonDataO.getJSONObject("resultData");
                JSONArray dataArray = jsonDSO.getJSONArray("data");
                JSONArray fieldArray = jsonDSO.getJSONArray("fields");
                // Column positions come from the reply itself, so reordered columns are still
                // found by name; a name that is absent gives null, which throws on unboxing.
                for (int j = 0; j < fieldArray.length(); j++) {
                    mFields.put(fieldArray.getString(j), j);
                }

                for (int i = 0; i < dataArray.length(); i++) {
                    JSONArray row = dataArray.getJSONArray(i);
                    ResolutionExecutorInfo resExecutor = new ResolutionExecutorInfo();
                    resExecutor.setExecutorId(row.getLong(mFields.get("ID")));
                    resExecutor.setRoleCode(row.getString(mFields.get("execRole")));
                    resExecutor.setExecutorId(row.getLong(mFields.get("orgUnitID")));
                    // The display name comes from the caption column of the orgUnitID reference.
                    resExecutor.setExecutorName(row.getString(mFields.get("orgUnitID.caption")));
                    resolutionExecutorList.add(resExecutor);
                }
            }
        } catch (Exception e) {
            Log.e("ERR", e.getMessage(), e);
        }

        return resolutionExecutorList;
    }
}
