/*
 * Request body for signing by Mobile ID. Unlike the requests built on the default entity, it sends
 * entity "iit_signature" with method "signByMobileID". Its execParams pair the phone contact,
 * written as "MSISDN", with the target entity and record ID.
 */
package com.galmefen.docnet.models.rest.post;

import com.google.gson.annotations.SerializedName;
import com.galmefen.docnet.models.rest.BaseModel;

public class SignDocumentMobileID extends BaseModel {

    private final static String ENTITY = "iit_signature";
    private static final String METHOD = "signByMobileID";

    @SerializedName("execParams")
    private final ExecParams execParams;

    public SignDocumentMobileID(ExecParams execParams) {
        super(METHOD, ENTITY);
        this.execParams = execParams;
    }

    public static class ExecParams {

        @SerializedName("MSISDN")
        private final String mobileContact;

        @SerializedName("entity")
        private final String entity;

        @SerializedName("attribute")
        private final String attribute;

        @SerializedName("ID")
        private final String ID;

        @SerializedName("isDirty")
        private final Boolean isDirty;

        @SerializedName("mobileApp")
        private final Boolean mobileApp;

        /**
         * Only three values come from the caller. The attribute is always "document", isDirty is
         * always false and mobileApp is always true, so every request built here carries those
         * same flags.
         */
        public ExecParams(String mobileContact, String ID, String entity) {
            this.mobileContact = mobileContact;
            this.entity = entity;
            this.attribute = "document";
            this.ID = ID;
            this.isDirty = false;
            this.mobileApp = true;
        }

    }
}
