/*
 * Holds a CRL's issuer, issuer CN, number and update times. The constructor converts two
 * six-element short arrays into Date objects, and the getters return the stored fields directly.
 */
package com.tordera.certificateAuthority.endUser.libraries.signJava;

import java.util.Date;

public class EndUserCRLInfo {

	private String issuer;

	private String issuerCN;

	private int crlNumber;

	private Date thisUpdate;

	private Date nextUpdate;

	/**
	 * The arrays follow Date's setters: element 0 is years since 1900 and element 1 a zero-based
	 * month, followed by day, hour, minute and second.
	 */
	EndUserCRLInfo(String issuer, String issuerCN, int crlNumber, short[] thisUpdate, short[] nextUpdate) {
		this.issuer = issuer;
		this.issuerCN = issuerCN;
		this.crlNumber = crlNumber;
		this.thisUpdate = new Date();
		// Day 1 first, so that setYear and setMonth never roll over a day the target month
		// lacks.
		this.thisUpdate.setDate(1);
		this.thisUpdate.setYear(thisUpdate[0]);
		this.thisUpdate.setMonth(thisUpdate[1]);
		this.thisUpdate.setDate(thisUpdate[2]);
		this.thisUpdate.setHours(thisUpdate[3]);
		this.thisUpdate.setMinutes(thisUpdate[4]);
		this.thisUpdate.setSeconds(thisUpdate[5]);
		
		// This is built as its own Date, so the two times never share an object.
		this.nextUpdate = new Date();
		this.nextUpdate.setDate(1);
		this.nextUpdate.setYear(nextUpdate[0]);
		this.nextUpdate.setMonth(nextUpdate[1]);
		this.nextUpdate.setDate(nextUpdate[2]);
		this.nextUpdate.setHours(nextUpdate[3]);
		this.nextUpdate.setMinutes(nextUpdate[4]);
		this.nextUpdate.setSeconds(nextUpdate[5]);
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

	public Date GetNextUpdate() {
		return nextUpdate;
	}

	public Date GetThisUpdate() {
		return thisUpdate;
	}

}
