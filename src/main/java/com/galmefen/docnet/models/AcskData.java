/*
 * Holds connection settings read from JSON with Gson, where each field is bound to its JSON key by
 * @SerializedName, so renaming a field does not change the key it reads. The fields are a list of
 * issuer names, several address strings, two port strings and two Boolean flags. The getters and
 * setters only read and write the fields. No value is checked or converted, so whatever arrives in
 * the JSON is exactly what the getters return.
 */
package com.galmefen.docnet.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AcskData {

    /**
     * Set to null on purpose, so a response without "issuerCNs" leaves this null rather than an
     * empty list; callers must check for null before iterating.
     */
    @SerializedName("issuerCNs")
    private List<String> issuerCNs = null;
    @SerializedName("address")
    private String address;
    @SerializedName("ocspAccessPointAddress")
    private String ocspAccessPointAddress;
    /**
     * Ports are stored as strings exactly as sent, so any conversion to a number, and its failure
     * on bad input, happens in the caller.
     */
    @SerializedName("ocspAccessPointPort")
    private String ocspAccessPointPort;
    @SerializedName("cmpAddress")
    private String cmpAddress;
    @SerializedName("tspAddress")
    private String tspAddress;
    @SerializedName("tspAddressPort")
    private String tspAddressPort;
    /**
     * A Boolean wrapper rather than boolean, so a missing key stays null; unboxing it in a plain
     * boolean test then throws NullPointerException.
     */
    @SerializedName("directAccess")
    private Boolean directAccess;
    @SerializedName("certsInKey")
    private Boolean certsInKey;

    /**
     * Returns the stored list itself, so a caller's changes to it also change this object.
     */
    public List<String> getIssuerCNs() {
        return issuerCNs;
    }

    public void setIssuerCNs(List<String> issuerCNs) {
        this.issuerCNs = issuerCNs;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getOcspAccessPointAddress() {
        return ocspAccessPointAddress;
    }

    public void setOcspAccessPointAddress(String ocspAccessPointAddress) {
        this.ocspAccessPointAddress = ocspAccessPointAddress;
    }

    public String getOcspAccessPointPort() {
        return ocspAccessPointPort;
    }

    public void setOcspAccessPointPort(String ocspAccessPointPort) {
        this.ocspAccessPointPort = ocspAccessPointPort;
    }

    public String getCmpAddress() {
        return cmpAddress;
    }

    public void setCmpAddress(String cmpAddress) {
        this.cmpAddress = cmpAddress;
    }

    public String getTspAddress() {
        return tspAddress;
    }

    public void setTspAddress(String tspAddress) {
        this.tspAddress = tspAddress;
    }

    public String getTspAddressPort() {
        return tspAddressPort;
    }

    public void setTspAddressPort(String tspAddressPort) {
        this.tspAddressPort = tspAddressPort;
    }

    public Boolean getDirectAccess() {
        return directAccess;
    }

    public void setDirectAccess(Boolean directAccess) {
        this.directAccess = directAccess;
    }

    public Boolean getCertsInKey() {
        return certsInKey;
    }

    public void setCertsInKey(Boolean certsInKey) {
        this.certsInKey = certsInKey;
    }

}
