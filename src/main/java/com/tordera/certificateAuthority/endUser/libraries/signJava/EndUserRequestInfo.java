/*
 * Holds the details of one certificate request as a read-only record: the constructor copies each
 * argument into a field and turns four six-part time arrays into java.util.Date values, and each
 * getter hands back one stored field. The constructor is the only place state is set, so every
 * value must be supplied at construction. No field is checked or changed in between: strings, ints
 * and flags come back just as they were passed.
 */
package com.tordera.certificateAuthority.endUser.libraries.signJava;

import java.util.Date;

public class EndUserRequestInfo {

    /**
     * The three Avail flags are only stored. The constructor builds all four Date fields whether
     * certTimesAvail or privKeyTimesAvail is true or false.
     */
    private boolean
            subjTypeAvail,
            simple,
            selfSigned,
            certTimesAvail,
            privKeyTimesAvail;

    private int
            requestType,
            publicKeyType,
            publicKeyBits,
            subjType,
            subjSubType;

    /**
     * This field keeps the caller's array reference and does not copy it. Changes the caller makes
     * to that array afterwards show up through GetRequest.
     */
    private byte[] requestData;

    private String
            requestPath,
            signIssuer,
            signSerial,
            subject,
            subjCN,
            subjOrg,
            subjOrgUnit,
            subjTitle,
            subjState,
            subjLocality,
            subjFullName,
            subjAddress,
            subjPhone,
            subjEMail,
            subjDNS,
            subjEDRPOUCode,
            subjDRFOCode,
            subjNBUCode,
            subjSPFMCode,
            subjOCode,
            subjOUCode,
            subjUserCode,
            RSAModul,
            RSAExponent,
            publicKey,
            publicKeyID,
            extKeyUsages,
            crlDistribPoint1,
            crlDistribPoint2,
            subjUNZR,
            subjCountry;

    /**
     * Each Date is assembled in the JVM's default time zone from a short array read as year,
     * month, day, hour, minute and second. Elements 0 to 5 are used and any further elements are
     * ignored.
     */
    private Date
            certBeginTime,
            certEndTime,
            privKeyBeginTime,
            privKeyEndTime;

    /**
     * Each of the four short[] arguments must have at least six elements. A shorter array throws
     * ArrayIndexOutOfBoundsException, and a null one throws NullPointerException, so no object is
     * created.
     */
    public EndUserRequestInfo(
            int requestType,
            byte[] requestData,
            String requestPath,
            boolean simple,
            boolean selfSigned,
            String signIssuer,
            String signSerial,
            String subject,
            String subjCN,
            String subjOrg,
            String subjOrgUnit,
            String subjTitle,
            String subjState,
            String subjLocality,
            String subjFullName,
            String subjAddress,
            String subjPhone,
            String subjEMail,
            String subjDNS,
            String subjEDRPOUCode,
            String subjDRFOCode,
            String subjNBUCode,
            String subjSPFMCode,
            String subjOCode,
            String subjOUCode,
            String subjUserCode,

            boolean certTimesAvail,
            short[] certBeginTime,
            short[] certEndTime,
            boolean privKeyTimesAvail,
            short[] privKeyBeginTime,
            short[] privKeyEndTime,

            int publicKeyType,
            int publicKeyBits,
            String RSAModul,
            String RSAExponent,
            String publicKey,
            String publicKeyID,
            String extKeyUsages,
            String crlDistribPoint1,
            String crlDistribPoint2,

            boolean subjTypeAvail,
            int subjType,
            int subjSubType,
            String subjUNZR,
            String subjCountry

    ) {

        this.requestType = requestType;
        this.requestData = requestData;
        this.requestPath = requestPath;
        this.simple = simple;
        this.selfSigned = selfSigned;
        this.signIssuer = signIssuer;
        this.signSerial = signSerial;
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

        this.certTimesAvail = certTimesAvail;
        // The Date starts at the current instant. Milliseconds are never set afterwards, so they
        // keep whatever the clock showed at construction.
        this.certBeginTime = new Date();
        // Day 1 first, so that setYear and setMonth never roll over a day the target month
        // lacks.
        this.certBeginTime.setDate(1);
        // Date.setYear adds 1900 to its argument, and setMonth counts from 0. So an element 0 of
        // 100 gives year 2000, and an element 1 of 0 gives January.
        this.certBeginTime.setYear(certBeginTime[0]);
        this.certBeginTime.setMonth(certBeginTime[1]);
        this.certBeginTime.setDate(certBeginTime[2]);
        // The deprecated Date setters are lenient and normalise out-of-range values instead of
        // rejecting them. An hour of 24 becomes 00 on the next day, and a day of 0 becomes the
        // last day of the previous month.
        this.certBeginTime.setHours(certBeginTime[3]);
        this.certBeginTime.setMinutes(certBeginTime[4]);
        this.certBeginTime.setSeconds(certBeginTime[5]);

        // End time is built with the same day-1-first sequence on a separate Date, so begin and
        // end never share state.
        this.certEndTime = new Date();
        this.certEndTime.setDate(1);
        this.certEndTime.setYear(certEndTime[0]);
        this.certEndTime.setMonth(certEndTime[1]);
        this.certEndTime.setDate(certEndTime[2]);
        this.certEndTime.setHours(certEndTime[3]);
        this.certEndTime.setMinutes(certEndTime[4]);
        this.certEndTime.setSeconds(certEndTime[5]);
        this.privKeyTimesAvail = privKeyTimesAvail;
        // The private-key validity bounds follow the same conversion as the certificate bounds,
        // with the same six-element and leniency rules.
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
        // Key details are stored as given. RSAModul and RSAExponent are kept as strings here, and
        // nothing compares them with publicKeyType.
        this.publicKeyType = publicKeyType;
        this.publicKeyBits = publicKeyBits;
        this.RSAModul = RSAModul;
        this.RSAExponent = RSAExponent;
        this.publicKey = publicKey;
        this.publicKeyID = publicKeyID;
        this.extKeyUsages = extKeyUsages;
        this.crlDistribPoint1 = crlDistribPoint1;
        this.crlDistribPoint2 = crlDistribPoint2;

        this.subjTypeAvail = subjTypeAvail;
        this.subjType = subjType;
        this.subjSubType = subjSubType;
        this.subjUNZR = subjUNZR;
        this.subjCountry = subjCountry;
    }

    /**
     * The getter returns the stored Date object itself. Calling a setter on the result changes
     * this record's certificate begin time as well.
     */
    public Date GetCertBeginTime() {
        return certBeginTime;
    }

    public Date GetCertEndTime() {
        return certEndTime;
    }

    public String GetCrlDistribPoint1() {
        return crlDistribPoint1;
    }

    public String GetCrlDistribPoint2() {
        return crlDistribPoint2;
    }

    /**
     * The value returned is the requestPath constructor argument, unchanged.
     */
    public String GetDefaultRequestFileName() {
        return requestPath;
    }

    public String GetExtKeyUsages() {
        return extKeyUsages;
    }

    /**
     * This also returns the internal Date itself, so callers that must not change this record
     * should copy it first.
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

    /**
     * The getter returns the same byte array the constructor received, so writes to it by either
     * side are seen by both.
     */
    public byte[] GetRequest() {
        return requestData;
    }

    public int GetRequestType() {
        return requestType;
    }

    public String GetSignIssuer() {
        return signIssuer;
    }

    public String GetSignSerial() {
        return signSerial;
    }

    public String GetSubjAddress() {
        return subjAddress;
    }

    public String GetSubjCN() {
        return subjCN;
    }

    public String GetSubjCountry() {
        return subjCountry;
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

    /**
     * The getter returns the flag exactly as passed. It is not derived from certBeginTime or
     * certEndTime, which always hold a value.
     */
    public boolean IsCertTimesAvail() {
        return certTimesAvail;
    }

    public boolean IsPrivKeyTimesAvail() {
        return privKeyTimesAvail;
    }

    public boolean IsSelfSigned() {
        return selfSigned;
    }

    public boolean IsSimple() {
        return simple;
    }

    /**
     * When this returns false, GetSubjType and GetSubjSubType still return the ints that were
     * passed in.
     */
    public boolean IsSubjTypeAvail() {
        return subjTypeAvail;
    }

}
