/*
 * Wraps an array of encoded certificates, each a byte array, with indexed and counted access.
 */
package com.tordera.certificateAuthority.endUser.libraries.signJava;

public class EndUserCertificates {
	byte[][] certificates;

	public EndUserCertificates(byte[][] certificates) {
		this.certificates = certificates;
	}

	/**
	 * Indexes at or past the end give null; negative ones reach the array and throw.
	 */
	public byte[] GetCertificate(int i) {
		if (i >= certificates.length)
			return null;

		return certificates[i];
	}

	public byte[][] GetCertificates() {
		return certificates;
	}

	public int GetCertificatesCount() {
		return certificates != null ? certificates.length : 0;
	}
}
