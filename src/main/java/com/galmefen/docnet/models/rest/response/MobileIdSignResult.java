/*
 * Response model exposing only the "requestID" string the server returns, read through
 * getRequestId.
 */
package com.galmefen.docnet.models.rest.response;

import com.google.gson.annotations.SerializedName;
import com.galmefen.docnet.models.rest.BaseModel;

public class MobileIdSignResult extends BaseModel {

    @SerializedName("requestID")
    private String requestID;

    public String getRequestId() {
        return requestID;
    }

}
