/*
 * Defines the integer status codes used by this library and two helpers that classify a code. Zero
 * is the only success value; every other constant, warnings included, counts as an error to
 * isError.
 */
package com.tordera.certificateAuthority.endUser.libraries.signJava;

public class EndUserError {
	public final static int ERROR_NONE = 0;
	public final static int ERROR_NOT_SUPPORTED = 65534;
	public final static int ERROR_UNKNOWN = 65535;

	// Errors
	public final static int ERROR_NOT_INITIALIZED = 1;
	public final static int ERROR_BAD_PARAMETER = 2;
	public final static int ERROR_LIBRARY_LOAD = 3;
	public final static int ERROR_READ_SETTINGS = 4;
	public final static int ERROR_TRANSMIT_REQUEST = 5;
	public final static int ERROR_MEMORY_ALLOCATION = 6;
	public final static int ERROR_PROXY_NOT_AUTHORIZED = 8;

	public final static int ERROR_NO_GUI_DIALOGS = 9;
	public final static int ERROR_DOWNLOAD_FILE = 10;

	public final static int ERROR_WRITE_SETTINGS = 11;
	public final static int ERROR_CANCELED_BY_GUI = 12;
	public final static int ERROR_OFFLINE_MODE = 13;
	public final static int ERROR_KEY_MEDIAS_FAILED = 17;
	public final static int ERROR_KEY_MEDIAS_ACCESS_FAILED = 18;
	public final static int ERROR_KEY_MEDIAS_READ_FAILED = 19;
	public final static int ERROR_KEY_MEDIAS_WRITE_FAILED = 20;
	public final static int ERROR_KEY_MEDIAS_DELETE = 22;
	public final static int ERROR_KEY_MEDIAS_CLEAR = 23;
	public final static int ERROR_BAD_PRIVATE_KEY = 24;
	public final static int ERROR_AUTH_FAILED = 36;
	public final static int ERROR_BAD_SIGNATURE = 35;
	public final static int ERROR_NOT_RECEIVER = 37;
	public final static int ERROR_CSP_FAILED = 34;
	public final static int ERROR_PKI_FORMATS_FAILED = 33;

	public final static int ERROR_STORAGE_FAILED = 49;
	public final static int ERROR_BAD_CERT = 50;
	public final static int ERROR_CERT_NOT_FOUND = 51;

	public final static int ERROR_INVALID_CERT_TIME = 52;
	public final static int ERROR_CERT_IN_CRL = 53;
	public final static int ERROR_BAD_CRL = 54;
	public final static int ERROR_NO_VALID_CRLS = 55;

	public final static int ERROR_GET_TIME_STAMP = 65;
	public final static int ERROR_BAD_TSP_RESPONSE = 66;
	public final static int ERROR_TSP_SERVER_CERT_NOT_FOUND = 67;
	public final static int ERROR_TSP_SERVER_CERT_INVALID = 68;

	public final static int ERROR_GET_OCSP_STATUS = 81;
	public final static int ERROR_BAD_OCSP_RESPONSE = 82;
	public final static int ERROR_CERT_BAD_BY_OCSP = 83;

	public final static int ERROR_OCSP_SERVER_CERT_NOT_FOUND = 84;
	public final static int ERROR_OCSP_SERVER_CERT_INVALID = 85;
	public final static int ERROR_LDAP_ERROR = 97;

	// Warnings
	public final static int WARNING_END_OF_ENUM = 7;
	public final static int WARNING_KEY_MEDIAS_READ_ONLY = 21;

	/**
	 * Compares only against ERROR_NONE, so any value, including unknown or negative ones, is an
	 * error unless it is exactly 0.
	 */
	public static boolean isError(int errorCode) {
		return errorCode != ERROR_NONE;
	}

	/**
	 * The exact negation of isError, true only for 0.
	 */
	public static boolean isSuccess(int errorCode) {
		return !isError(errorCode);
	}
}
