/*
 * Converts a server reply into a list of StuffUnitInfo, one per data row, each with an ID, an
 * optional parent ID and a caption. When the caption contains a parenthesis after its first
 * character, a name and a position are also split from it. The reply uses the same layout as the
 * other parsers: the first array element's "resultData" object pairs a "fields" column list with
 * "data" rows. A failure partway through is logged, and the units parsed before it are kept.
 */
package com.galmefen.docnet.services.parsers;

import android.app.Activity;
import android.util.Log;

import com.galmefen.docnet.models.StuffUnitInfo;
import com.galmefen.docnet.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class StuffUnitListDataParser extends BaseDataParser {

    public StuffUnitListDataParser(Activity context, String jsonString) {
        super(context, jsonString);
    }

    /**
     * Rows keep the server's order; parent links are stored only as IDs, and no tree is built.
     */
    public ArrayList<StuffUnitInfo> getData() {

        ArrayList<StuffUnitInfo> stuffUnitList = new ArrayList<StuffUnitInfo>();

        try {
            JsonUtils jutils = new JsonUtils(this.activity);
            if (jutils.CheckNoJsonError(this.jsonString)) {
                HashMap<String, Integer> mFields = new HashMap<String, Integer>();

                JSONArray rowData = new JSONArray(this.jsonString);
                JSONObject jsonDataO = rowData.getJSONObject(0);
                JSONObject jsonDSO = jsonDataO.getJSONObject("resultData");
                JSONArray dataArray = jsonDSO.getJSONArray("data");
                JSONArray fieldArray = jsonDSO.getJSONArray("fields");
                // If a column name appears twice, the later index wins.
                for (int j = 0; j < fieldArray.length(); j++) {
                    mFields.put(fieldArray.getString(j), j);
                }

                for (int i = 0; i < dataArray.length(); i++) {
                    JSONArray row = dataArray.getJSONArray(i);
                    StuffUnitInfo stuffUnit = new StuffUnitInfo();
                    stuffUnit.setID(row.getLong(mFields.get("ID")));
                    // parentID is present only in some result sets, and is null for a top unit,
                    // which then keeps parent ID 0
                    if (mFields.containsKey("parentID") && !row.isNull(mFields.get("parentID"))) {
                        stuffUnit.setParentID(row.getLong(mFields.get("parentID")));
                    }
                    String caption = row.getString(mFields.get("caption"));
                    stuffUnit.setCaption(caption);
                    // caption has the form "Name (Position)"
                    if (caption.indexOf("(") > 0)
                    {
                        // For "Name (Clerk)" the "(" is at index 5, so the position runs from
                        // index 6 to one before the end, giving "Clerk"; the last character is
                        // dropped whether or not it is ")".
                        String position = caption.substring(caption.indexOf("(") + 1, caption.length() - 1);
                        stuffUnit.setPosition(position);
                        // The name is the text before the first "(", trimmed, giving "Name"; a
                        // caption that starts with "(" or has none leaves name and position unset.
                        caption = caption.substring(0, caption.indexOf("(")).trim();
                        stuffUnit.setName(caption);
                    }
                    stuffUnitList.add(stuffUnit);
                }
            }
        } catch (Exception e) {
            Log.e("ERR", e.getMessage(), e);
        }

        return stuffUnitList;
    }
}
