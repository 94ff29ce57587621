/*
 * Request body sent with method "getMobileIdConfig". It carries the user name under the key
 * "register" and the employee ID under "employeeID", with the default entity taken from the
 * one-argument BaseModel constructor.
 */
package com.galmefen.docnet.models.rest.post;

import com.google.gson.annotations.SerializedName;
import com.galmefen.docnet.models.rest.BaseModel;

public class GetUserContacts extends BaseModel {

    private static final String METHOD = "getMobileIdConfig";

    @SerializedName("register")
    private final String userName;

    @SerializedName("employeeID")
    private final String employeeId;

    public GetUserContacts(String userName, String employeeId) {
        super(METHOD);
        this.userName = userName;
        this.employeeId = employeeId;
    }

}
