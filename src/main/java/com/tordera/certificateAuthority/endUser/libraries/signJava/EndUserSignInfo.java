/*
 * Holds owner and time information together with a data byte array. It has no setters, and the
 * getters return the stored references, including the array itself rather than a copy. The string
 * getters decode the bytes with either the platform default charset or a named one.
 */
package com.tordera.certificateAuthority.endUser.libraries.signJava;

public class EndUserSignInfo {

    private EndUserOwnerInfo ownerInfo;
    private EndUserTimeInfo timeInfo;
    private byte[] data;

    public EndUserSignInfo(EndUserOwnerInfo ownerInfo,
                           EndUserTimeInfo timeInfo,
                           byte[] data) {
        this.ownerInfo = ownerInfo;
        this.timeInfo = timeInfo;
        this.data = data;
    }

    public byte[] GetData() {
        return data;
    }

    public String GetDataString() {
        return new String(data);
    }

    /**
     * Throws when the charset name is not supported.
     */
    public String GetDataString(String charset) throws Exception {
        return new String(data, charset);
    }

    public EndUserOwnerInfo GetOwnerInfo() {
        return ownerInfo;
    }

    public EndUserTimeInfo GetTimeInfo() {
        return timeInfo;
    }
}
