/*
 * Subtype of EndUserSignInfo with no members of its own; its constructor passes owner, time and
 * data to the base class.
 */
package com.tordera.certificateAuthority.endUser.libraries.signJava;

public class EndUserSenderInfo extends EndUserSignInfo {

    public EndUserSenderInfo(EndUserOwnerInfo ownerInfo,
                             EndUserTimeInfo timeInfo,
                             byte[] data) {
        super(ownerInfo, timeInfo, data);
    }
}
