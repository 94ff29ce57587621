// Part of the signing library replacement (stubs/lib; see README): the library itself is not served.
package com.tordera.certificateAuthority.endUser.libraries.signJava;

/**
 * The identity of a signer's certificate.
 */
public class EndUserOwnerInfo {
    private final String issuer;
    private final String serial;
    private final String subject;

    public EndUserOwnerInfo(String issuer, String serial, String subject) {
        this.issuer = issuer;
        this.serial = serial;
        this.subject = subject;
    }
}
