/*
 * Builds an AttachmentInfo from a JSON object. ID is read with getLong, so a missing or
 * non-numeric ID throws, gets logged, and leaves the remaining fields unset.
 */
package com.galmefen.docnet.services.parsers;

import android.app.Activity;
import android.util.Log;

import com.galmefen.docnet.models.AttachmentInfo;

import org.json.JSONObject;

public class AttachmentInfoDataParser extends BaseDataParser {

    public AttachmentInfoDataParser(Activity activity, String jsonString){
        super(activity, jsonString);
    }

    public AttachmentInfoDataParser(Activity activity, JSONObject json){
        super(activity, json);
    }

    public AttachmentInfo getData(){
        AttachmentInfo attachmentInfo = new AttachmentInfo();
        try {
            attachmentInfo.setID(this.json.getLong("ID"));
            // These fields go through getJsonValue, so a missing field becomes an empty string
            // instead of failing.
            attachmentInfo.setCaption(getJsonValue(this.json, "caption"));
            attachmentInfo.setEntity(getJsonValue(this.json, "entity"));
            attachmentInfo.setAttribute(getJsonValue(this.json, "attribute"));
        }catch (Exception e){
            Log.e("ERR", e.getMessage(), e);
        }
        return attachmentInfo;
    }
}
