/*
 * Holds the details of one end-user certificate as read-only values. The constructor copies the
 * issuer, subject, key, usage, policy, access-point and limit arguments as given, and turns four
 * six-element short arrays into java.util.Date values. No field is reassigned after construction,
 * and every accessor returns the stored value directly. The Date accessors therefore hand out the
 * stored mutable objects, so a change made through one is seen by every later reader.
 */
package com.tordera.certificateAuthority.endUser.libraries.signJava;

import java.util.Date;

public class EndUserCertificateInfoEx {

	/**
	 * Each time array is read at indexes 0 through 5 as year, month, day, hour, minute and second.
	 * A null array throws NullPointerException, and one shorter than six elements throws
	 * ArrayIndexOutOfBoundsException, before the object exists. String and number arguments are
	 * stored without checks, so null strings stay null.
	 */
	public EndUserCertificateInfoEx(String issuer, String serial, String issuerCN, String subject, String subjCN,
			String subjOrg, String subjOrgUnit, String subjTitle, String subjState, String subjLocality,
			String subjFullName, String subjAddress, String subjPhone, String subjEMail, String subjDNS,
			String subjEDRPOUCode, String subjDRFOCode, String subjNBUCode, String subjSPFMCode, String subjOCode,
			String subjOUCode, String subjUserCode, short[] certBeginTime, short[] certEndTime,
			boolean privKeyTimesAvail, short[] privKeyBeginTime, short[] privKeyEndTime, int publicKeyBits,
			String publicKey, String publicKeyID, String issuerPublicKeyID, String keyUsage, String extKeyUsages,
			String polices, String crlDistribPoint1, String crlDistribPoint2, boolean powerCert, boolean subjTypeAvail,
			boolean subjCA, int chainLength, String UPN, int publicKeyType, int keyUsageType, String RSAModul,
			String RSAExponent, String OCSPAccessInfo, String issuerAccessInfo, String TSPAccessInfo,
			boolean limitValueAvailable, int limitValue, String limitValueCurrency, int subjType, int subjSubType,
			String subjUNZR, String subjCountry) {
		this.issuer = issuer;
		this.issuerCN = issuerCN;

		this.serial = serial;

		this.subject = subject;
		this.subjCN = subjCN;
		this.subjOrg = subjOrg;
		this.subjOrgUnit = subjOrgUnit;
		this.subjTitle = subjTitle;
		this.subjState = subjState;
		this.subjLocality = subjLocality;
		this.subjFullName = subjFullName;
		this.subjAddress = subjAddress;
		this.subjPhone = subjPhone;
		this.subjEMail = subjEMail;
		this.subjDNS = subjDNS;
		this.subjEDRPOUCode = subjEDRPOUCode;
		this.subjDRFOCode = subjDRFOCode;
		this.subjNBUCode = subjNBUCode;
		this.subjSPFMCode = subjSPFMCode;
		this.subjOCode = subjOCode;
		this.subjOUCode = subjOUCode;
		this.subjUserCode = subjUserCode;

		// Starting from new Date() keeps the milliseconds of the construction moment, since no
		// setter clears them. Two objects built from equal arrays can therefore differ by under a
		// second, and Date.equals then reports them unequal.
		this.certBeginTime = new Date();
		// Day 1 first, so that setYear and setMonth never roll over a day the target month
		// lacks.
		this.certBeginTime.setDate(1);
		// The deprecated Date setters keep their own conventions: setYear stores 1900 plus the
		// value, setMonth counts the first month as 0, and all fields are taken in the default
		// time zone, so the arrays must already hold values in that form. Out-of-range values roll
		// over leniently instead of failing; for example, a month value of 12 becomes month 0 of
		// the following year.
		this.certBeginTime.setYear(certBeginTime[0]);
		this.certBeginTime.setMonth(certBeginTime[1]);
		this.certBeginTime.setDate(certBeginTime[2]);
		this.certBeginTime.setHours(certBeginTime[3]);
		this.certBeginTime.setMinutes(certBeginTime[4]);
		this.certBeginTime.setSeconds(certBeginTime[5]);

		this.certEndTime = new Date();
		this.certEndTime.setDate(1);
		this.certEndTime.setYear(certEndTime[0]);
		this.certEndTime.setMonth(certEndTime[1]);
		this.certEndTime.setDate(certEndTime[2]);
		this.certEndTime.setHours(certEndTime[3]);
		this.certEndTime.setMinutes(certEndTime[4]);
		this.certEndTime.setSeconds(certEndTime[5]);

		// This flag is stored apart from the two private key times below, which are built from
		// their arrays whether it is true or false, so callers must check IsPrivKeyTimesAvail
		// before relying on those dates.
		this.privKeyTimesAvail = privKeyTimesAvail;

		this.privKeyBeginTime = new Date();
		this.privKeyBeginTime.setDate(1);
		this.privKeyBeginTime.setYear(privKeyBeginTime[0]);
		this.privKeyBeginTime.setMonth(privKeyBeginTime[1]);
		this.privKeyBeginTime.setDate(privKeyBeginTime[2]);
		this.privKeyBeginTime.setHours(privKeyBeginTime[3]);
		this.privKeyBeginTime.setMinutes(privKeyBeginTime[4]);
		this.privKeyBeginTime.setSeconds(privKeyBeginTime[5]);

		this.privKeyEndTime = new Date();
		this.privKeyEndTime.setDate(1);
		this.privKeyEndTime.setYear(privKeyEndTime[0]);
		this.privKeyEndTime.setMonth(privKeyEndTime[1]);
		this.privKeyEndTime.setDate(privKeyEndTime[2]);
		this.privKeyEndTime.setHours(privKeyEndTime[3]);
		this.privKeyEndTime.setMinutes(privKeyEndTime[4]);
		this.privKeyEndTime.setSeconds(privKeyEndTime[5]);

		this.publicKeyBits = publicKeyBits;
		this.publicKey = publicKey;
		this.publicKeyID = publicKeyID;
		this.issuerPublicKeyID = issuerPublicKeyID;

		this.keyUsage = keyUsage;
		this.extKeyUsages = extKeyUsages;

		policies = polices;

		this.crlDistribPoint1 = crlDistribPoint1;
		this.crlDistribPoint2 = crlDistribPoint2;

		this.powerCert = powerCert;

		this.subjTypeAvail = subjTypeAvail;

		this.subjCA = subjCA;

		this.chainLength = chainLength;

		this.UPN = UPN;

		this.publicKeyType = publicKeyType;

		this.keyUsageType = keyUsageType;

		this.RSAModul = RSAModul;

		this.RSAExponent = RSAExponent;

		this.OCSPAccessInfo = OCSPAccessInfo;

		this.issuerAccessInfo = issuerAccessInfo;

		this.TSPAccessInfo = TSPAccessInfo;

		this.limitValueAvailable = limitValueAvailable;

		this.limitValue = limitValue;

		this.limitValueCurrency = limitValueCurrency;

		this.subjType = subjType;
		this.subjSubType = subjSubType;
		this.subjUNZR = subjUNZR;
		this.subjCountry = subjCountry;
	}

	/**
	 * Returns the stored Date itself rather than a copy, so calling a setter on the result changes
	 * this object's begin time for every holder.
	 */
	public Date GetCertBeginTime() {
		return certBeginTime;
	}

	public Date GetCertEndTime() {
		return certEndTime;
	}

	public int GetChainLength() {
		return chainLength;
	}

	public String GetCountry() {
		return subjCountry;
	}

	public String GetCrlDistribPoint1() {
		return crlDistribPoint1;
	}

	public String GetCrlDistribPoint2() {
		return crlDistribPoint2;
	}

	public String GetExtKeyUsages() {
		return extKeyUsages;
	}

	public String GetIssuer() {
		return issuer;
	}

	public String GetIssuerAccessInfo() {
		return issuerAccessInfo;
	}

	public String GetIssuerCN() {
		return issuerCN;
	}

	public String GetIssuerPublicKeyID() {
		return issuerPublicKeyID;
	}

	public String GetKeyUsage() {
		return keyUsage;
	}

	public int GetKeyUsageType() {
		return keyUsageType;
	}

	public int GetLimitValue() {
		return limitValue;
	}

	public String GetLimitValueCurrency() {
		return limitValueCurrency;
	}

	public String GetOCSPAccessInfo() {
		return OCSPAccessInfo;
	}

	public String GetPolicies() {
		return policies;
	}

	/**
	 * Holds a value even when IsPrivKeyTimesAvail is false, because the constructor always
	 * converts the array.
	 */
	public Date GetPrivKeyBeginTime() {
		return privKeyBeginTime;
	}

	public Date GetPrivKeyEndTime() {
		return privKeyEndTime;
	}

	public String GetPublicKey() {
		return publicKey;
	}

	public int GetPublicKeyBits() {
		return publicKeyBits;
	}

	public String GetPublicKeyID() {
		return publicKeyID;
	}

	public int GetPublicKeyType() {
		return publicKeyType;
	}

	public String GetRSAExponent() {
		return RSAExponent;
	}

	public String GetRSAModul() {
		return RSAModul;
	}

	public String GetSerial() {
		return serial;
	}

	public String GetSubjAddress() {
		return subjAddress;
	}

	public String GetSubjCN() {
		return subjCN;
	}

	public String GetSubjDNS() {
		return subjDNS;
	}

	public String GetSubjDRFOCode() {
		return subjDRFOCode;
	}

	public String GetSubjEDRPOUCode() {
		return subjEDRPOUCode;
	}

	public String GetSubjEMail() {
		return subjEMail;
	}

	public String GetSubjFullName() {
		return subjFullName;
	}

	public String GetSubjLocality() {
		return subjLocality;
	}

	public String GetSubjNBUCode() {
		return subjNBUCode;
	}

	public String GetSubjOCode() {
		return subjOCode;
	}

	public String GetSubjOUCode() {
		return subjOUCode;
	}

	public String GetSubjOrg() {
		return subjOrg;
	}

	public String GetSubjOrgUnit() {
		return subjOrgUnit;
	}

	public String GetSubjPhone() {
		return subjPhone;
	}

	public String GetSubjSPFMCode() {
		return subjSPFMCode;
	}

	public String GetSubjState() {
		return subjState;
	}

	public int GetSubjSubType() {
		return subjSubType;
	}

	public String GetSubjTitle() {
		return subjTitle;
	}

	public int GetSubjType() {
		return subjType;
	}

	public String GetSubjUNZR() {
		return subjUNZR;
	}

	public String GetSubjUserCode() {
		return subjUserCode;
	}

	public String GetSubject() {
		return subject;
	}

	public String GetTSPAccessInfo() {
		return TSPAccessInfo;
	}

	public String GetUPN() {
		return UPN;
	}

	/**
	 * Returns only the stored flag; GetLimitValue and GetLimitValueCurrency return whatever was
	 * passed, whatever this flag says.
	 */
	public boolean IsLimitValueAvail() {
		return limitValueAvailable;
	}

	public boolean IsPowerCert() {
		return powerCert;
	}

	/**
	 * Returns the flag passed to the constructor; it does not affect what GetPrivKeyBeginTime and
	 * GetPrivKeyEndTime return.
	 */
	public boolean IsPrivKeyTimesAvail() {
		return privKeyTimesAvail;
	}

	public boolean IsSubjCA() {
		return subjCA;
	}

	/**
	 * Returns the passed flag; GetSubjType and GetSubjSubType return their stored integers
	 * whatever it says.
	 */
	public boolean IsSubjTypeAvail() {
		return subjTypeAvail;
	}

	private int chainLength;
	/**
	 * Both certificate times and both private key times are Date objects built in the constructor;
	 * every other field keeps the exact value passed in.
	 */
	private Date certBeginTime;
	private Date certEndTime;
	private String crlDistribPoint1;

	private String crlDistribPoint2;

	private String extKeyUsages;

	private String issuer;

	private String issuerAccessInfo;
	private String issuerCN;

	private String issuerPublicKeyID;

	private int keyUsageType;
	private int limitValue;
	private String limitValueCurrency;
	private boolean limitValueAvailable;

	private String OCSPAccessInfo;
	private String policies;

	/**
	 * These two Date fields are never null after construction, since each is created with new
	 * Date() before the array values are applied.
	 */
	private Date privKeyBeginTime;
	private Date privKeyEndTime;
	private boolean privKeyTimesAvail;

	private boolean powerCert;

	private String publicKey;
	private int publicKeyBits;
	private String publicKeyID;
	private int publicKeyType;

	private String RSAExponent;

	private String RSAModul;

	private String serial;

	private boolean subjCA;
	private String subjCN;
	private String subject;
	private boolean subjTypeAvail;

	private int subjType;
	private int subjSubType;
	private String subjUNZR;
	private String subjCountry;
	private String subjState;
	private String subjLocality;
	private String subjOrgUnit;
	private String subjOrg;
	private String subjTitle;
	private String subjFullName;
	private String subjAddress;
	private String subjPhone;
	private String subjEMail;
	private String subjDNS;
	private String subjEDRPOUCode;
	private String subjDRFOCode;
	private String subjOCode;
	private String subjOUCode;
	private String subjNBUCode;
	private String subjSPFMCode;
	private String subjUserCode;

	private String TSPAccessInfo;

	private String UPN;
	private String keyUsage;
}
