/*
 * Gson model of one signature: its record and signature IDs, certificate, signing date, whether a
 * Mobile ID signature is needed, and a request ID. It does not extend BaseModel, so it carries no
 * entity or method of its own.
 */
package com.galmefen.docnet.models.rest.post;

import com.google.gson.annotations.SerializedName;

public class Signatures {

    @SerializedName("ID")
    private final String id;

    @SerializedName("signatureID")
    private final String signatureId;

    @SerializedName("certificateID")
    private final String certificateID;

    @SerializedName("signDate")
    private final String signDate;

    /**
     * A primitive boolean, so it is always written to the JSON, as false when the short
     * constructor is used.
     */
    @SerializedName("needMobileIDSign")
    private final boolean needMobileIDSign;

    @SerializedName("requestID")
    private final String requestID;

    /**
     * Short form for a signature with no Mobile ID step: needMobileIDSign is false and requestID
     * is null. With Gson's default settings, the null requestID is left out of the JSON entirely.
     */
    public Signatures(String id, String signatureId, String certificateID, String signDate) {
        this.id = id;
        this.signatureId = signatureId;
        this.certificateID = certificateID;
        this.signDate = signDate;
        this.needMobileIDSign = false;
        this.requestID = null;
    }

    public Signatures(String id, String signatureId, String certificateID, String signDate, boolean needMobileIDSign, String requestID) {
        this.id = id;
        this.signatureId = signatureId;
        this.certificateID = certificateID;
        this.signDate = signDate;
        this.needMobileIDSign = needMobileIDSign;
        this.requestID = requestID;
    }

    public String getId() {
        return id;
    }

    public String getSignatureId() {
        return signatureId;
    }

    public String getCertificateID() {
        return certificateID;
    }

    public String getSignDate() {
        return signDate;
    }
}
