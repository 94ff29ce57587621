/*
 * Pairs an encoded private key with its certificate byte arrays, both stored as passed.
 */
package com.tordera.certificateAuthority.endUser.libraries.signJava;

public class EndUserJKSPrivateKey {
	public EndUserJKSPrivateKey(byte[] pkey, byte[][] certs) {
		privateKey = pkey;
		certificates = certs;
	}

	public byte[] GetCertificate(int i) {
		// Out-of-range indexes on either side give null instead of throwing.
		return i >= 0 && i < certificates.length ? certificates[i] : null;
	}

	public int GetCertificatesCount() {
		return certificates.length;
	}

	public byte[] GetPrivateKey() {
		return privateKey;
	}

	private byte[][] certificates;
	private byte[] privateKey;
}
