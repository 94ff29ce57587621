/*
 * Holds a CRL's issuer details, number, revoked-entry count and update times. The package-private
 * constructor turns two six-element short arrays into Date objects, and the getters return the
 * stored fields as they are.
 */
package com.tordera.certificateAuthority.endUser.libraries.signJava;

import java.util.Date;

public class EndUserCRLDetailedInfo {

	private String issuer;

	private String issuerCN;

	private String issuerPublicKeyID;

	private int crlNumber;

	private Date thisUpdate;
	
	private Date nextUpdate;
	
	private int revokedItemsCount;

	/**
	 * Each time array goes to Date's deprecated setters in the default time zone. The elements are
	 * read in order as years since 1900, zero-based month, day, hour, minute and second; fewer
	 * than six elements throws ArrayIndexOutOfBoundsException.
	 */
	EndUserCRLDetailedInfo(String issuer, String issuerCN,
			String issuerPublicKeyID, int crlNumber, short[] thisUpdate, short[] nextUpdate, int revokedItemsCount) {
		this.issuer = issuer;
		this.issuerCN = issuerCN;
		this.issuerPublicKeyID = issuerPublicKeyID;
		this.crlNumber = crlNumber;
		this.thisUpdate = new Date();
		// Day 1 first, so that setYear and setMonth never roll over a day the target month
		// lacks.
		this.thisUpdate.setDate(1);
		this.thisUpdate.setYear(thisUpdate[0]);
		this.thisUpdate.setMonth(thisUpdate[1]);
		// For example, {124, 1, 29, ...} gives 29 February 2024.
		this.thisUpdate.setDate(thisUpdate[2]);
		this.thisUpdate.setHours(thisUpdate[3]);
		this.thisUpdate.setMinutes(thisUpdate[4]);
		this.thisUpdate.setSeconds(thisUpdate[5]);
		
		// Uses the same day-1-first sequence as thisUpdate.
		this.nextUpdate = new Date();
		this.nextUpdate.setDate(1);
		this.nextUpdate.setYear(nextUpdate[0]);
		this.nextUpdate.setMonth(nextUpdate[1]);
		this.nextUpdate.setDate(nextUpdate[2]);
		this.nextUpdate.setHours(nextUpdate[3]);
		this.nextUpdate.setMinutes(nextUpdate[4]);
		this.nextUpdate.setSeconds(nextUpdate[5]);
		
		this.revokedItemsCount = revokedItemsCount;
	}

	public int GetCRLNumber() {
		return crlNumber;
	}

	public String GetIssuer() {
		return issuer;
	}

	public String GetIssuerCN() {
		return issuerCN;
	}

	public String GetIssuerPublicKeyID() {
		return issuerPublicKeyID;
	}

	public Date GetNextUpdate() {
		return nextUpdate;
	}

	public int GetRevokedItemsCount() {
		return revokedItemsCount;
	}

	public Date GetThisUpdate() {
		return thisUpdate;
	}

}
