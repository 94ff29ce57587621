/*
 * Envelope that every request and response model extends, carrying an "entity" and a "method" for
 * JSON. The one-argument constructor pairs a method with the default entity "docmobile_api". The
 * no-argument constructor leaves both null so that Gson can fill them from a response.
 */
package com.galmefen.docnet.models.rest;

import com.google.gson.annotations.SerializedName;

public class BaseModel {

    private static final String ENTITY = "docmobile_api";

    @SerializedName("entity")
    private String entity;

    @SerializedName("method")
    private String method;

    public BaseModel() {
    }

    public BaseModel(String method) {
        this.method = method;
        this.entity = ENTITY;
    }

    /**
     * Lets a request name an entity other than the default, as the Mobile ID sign request does
     * with "iit_signature".
     */
    public BaseModel(String method, String entity) {
        this.method = method;
        this.entity = entity;
    }

    public String getEntity() {
        return entity;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }


}
