package com.galmefen.docnet.models.rest.response;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.galmefen.docnet.models.rest.BaseModel;

public class MobileSignatureStatus extends BaseModel {

    @SerializedName("result")
    private JsonObject result;

    /**
     * Reads the "success" member of the raw result object. getAsBoolean also turns a string "true"
     * into true.
     */
    public boolean getSignatureStatus() {
        return result.get("success").getAsBoolean();
    }

}
