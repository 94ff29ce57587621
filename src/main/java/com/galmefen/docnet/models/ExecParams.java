/*
 * Parameters read from or written to JSON with Gson. Each field is pinned to its JSON key by
 * @SerializedName, so renaming a field keeps the wire format, while changing an annotation changes
 * it. Every field uses a wrapper type, so a missing key leaves null instead of false or 0.
 */
package com.galmefen.docnet.models;

import com.google.gson.annotations.SerializedName;

public class ExecParams {

    @SerializedName("entity")
    private String entity;
    @SerializedName("event")
    private String event;
    @SerializedName("fromTabletComputer")
    private Boolean fromTabletComputer;
    /**
     * The JSON key is upper-case "ID" while the field is iD; a value that is not an integer makes
     * Gson parsing fail.
     */
    @SerializedName("ID")
    private Integer iD;
    @SerializedName("needIITSign")
    private Boolean needIITSign;
    @SerializedName("tabletComputerSignature")
    private String tabletComputerSignature;

    /**
     * Null when the JSON has no "needIITSign" key, so test it against Boolean.TRUE rather than
     * unboxing it.
     */
    public Boolean getNeedIITSign() {
        return needIITSign;
    }

    public void setNeedIITSign(Boolean needIITSign) {
        this.needIITSign = needIITSign;
    }

    public Boolean getFromTabletComputer() {
        return fromTabletComputer;
    }

    public void setFromTabletComputer(Boolean fromTabletComputer) {
        this.fromTabletComputer = fromTabletComputer;
    }

    public Integer getID() {
        return iD;
    }

    public void setID(Integer iD) {
        this.iD = iD;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getEntity() {
        return entity;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public String getTabletComputerSignature() {
        return tabletComputerSignature;
    }

    public void setTabletComputerSignature(String tabletComputerSignature) {
        this.tabletComputerSignature = tabletComputerSignature;
    }
}
