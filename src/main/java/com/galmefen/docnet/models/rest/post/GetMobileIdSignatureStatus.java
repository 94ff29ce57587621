/*
 * Request body sent with method "getMobileIdSignatureStatus". It carries the user name under the
 * key "register" and a requestID. Gson reads the private fields by reflection, so no getters are
 * needed to serialize it.
 */
package com.galmefen.docnet.models.rest.post;

import com.google.gson.annotations.SerializedName;
import com.galmefen.docnet.models.rest.BaseModel;

public class GetMobileIdSignatureStatus extends BaseModel {

    private static final String METHOD = "getMobileIdSignatureStatus";

    @SerializedName("register")
    private final String userName;

    @SerializedName("requestID")
    private final String requestID;

    public GetMobileIdSignatureStatus(String userName, String requestID) {
        super(METHOD);
        this.userName = userName;
        this.requestID = requestID;
    }

}
