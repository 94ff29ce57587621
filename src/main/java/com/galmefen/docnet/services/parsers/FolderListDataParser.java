/*
 * Deserializes the folder envelope with Gson. When the envelope reports success, it sets each
 * folder's selected tab to the index of its default tab.
 */
package com.galmefen.docnet.services.parsers;

import android.app.Activity;

import com.google.gson.Gson;
import com.galmefen.docnet.models.FolderEnvelopeInfo;
import com.galmefen.docnet.models.FolderInfo;
import com.galmefen.docnet.models.FolderTabInfo;

public class FolderListDataParser extends BaseDataParser {

    public FolderListDataParser(Activity activity, String jsonString) {
        super(activity, jsonString);
    }

    public FolderEnvelopeInfo getData() {
        Gson gson = new Gson();

        FolderEnvelopeInfo folderEnvelope = gson.fromJson(this.jsonString, FolderEnvelopeInfo.class);
        if (folderEnvelope.getSuccess()) {
            for (FolderInfo folder : folderEnvelope.getResult()) {
                // The index restarts for each folder. If several tabs are default the last one
                // wins; for example, flags [false, true, true] select 2. With no default tab,
                // setSelectedTab is never called.
                int i = 0;
                if (folder.getTabs() != null) {
                    for (FolderTabInfo tab : folder.getTabs()) {
                        if (tab.getIsDefault()) {
                            folder.setSelectedTab(i);
                        }
                        i++;
                    }
                }
            }
        }

        return folderEnvelope;
    }
}
