// Part of the signing library replacement (stubs/lib; see README): the library itself is not served.
// A small working replacement on BouncyCastle: it reads a PKCS#12 key file, makes detached CMS
// signatures and verifies them. Certificate status and time-stamp servers are not asked.
package com.tordera.certificateAuthority.endUser.libraries.signJava;

import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableFile;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;

/**
 * Keeps one private key and its certificate between calls: SignFile and GetOwnCertificate throw
 * ERROR_BAD_PRIVATE_KEY until ReadPrivateKeyBinary has found a key entry. SignFile signs with
 * SHA-256, using ECDSA for EC keys and RSA for any other key, and writes the encoded CMS
 * SignedData with the signer's certificate. VerifyFileWithExternalSign checks only the first
 * signer, against the certificate carried in the signature file. It returns the file's bytes with
 * the issuer, hexadecimal serial, subject and signing time; the time is the epoch when the
 * signature has none.
 */
public class EndUser {

    private PrivateKey privateKey;
    private X509Certificate certificate;

    private String ocspAddress;
    private String ocspPort;
    private String tspAddress;
    private String tspPort;
    private String cmpAddress;
    private boolean directAccess;
    private boolean certsInKey;

    /**
     * Settings of the CA whose certificates the next key read expects.
     */
    public void SetCASettings(String ocspAddress, String ocspPort, String tspAddress, String tspPort,
                              String cmpAddress, boolean directAccess, boolean certsInKey) {
        this.ocspAddress = ocspAddress;
        this.ocspPort = ocspPort;
        this.tspAddress = tspAddress;
        this.tspPort = tspPort;
        this.cmpAddress = cmpAddress;
        this.directAccess = directAccess;
        this.certsInKey = certsInKey;
    }

    /**
     * Reads the first key entry of a PKCS#12 key file and its certificate.
     */
    public void ReadPrivateKeyBinary(byte[] keyFile, String password) throws EndUserException {
        try {
            KeyStore store = KeyStore.getInstance("PKCS12");
            char[] pass = password == null ? new char[0] : password.toCharArray();
            store.load(new ByteArrayInputStream(keyFile), pass);
            Enumeration<String> aliases = store.aliases();
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                if (store.isKeyEntry(alias)) {
                    privateKey = (PrivateKey) store.getKey(alias, pass);
                    certificate = (X509Certificate) store.getCertificate(alias);
                    return;
                }
            }
            throw new EndUserException("No private key in the key file", EndUserError.ERROR_KEY_MEDIAS_READ_FAILED);
        } catch (EndUserException e) {
            throw e;
        } catch (Exception e) {
            throw new EndUserException("The key cannot be read: " + e.getMessage(), e);
        }
    }

    /**
     * Signs the file; with external the signature is detached and holds no content.
     */
    public void SignFile(String fileName, String signedFileName, boolean external) throws EndUserException {
        if (privateKey == null) {
            throw new EndUserException("No private key has been read", EndUserError.ERROR_BAD_PRIVATE_KEY);
        }
        try {
            String algorithm = "EC".equals(privateKey.getAlgorithm()) ? "SHA256withECDSA" : "SHA256withRSA";
            CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
            generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
                    new JcaDigestCalculatorProviderBuilder().build())
                    .build(new JcaContentSignerBuilder(algorithm).build(privateKey), certificate));
            generator.addCertificates(new JcaCertStore(Collections.singletonList(certificate)));
            CMSSignedData signed = generator.generate(new CMSProcessableFile(new File(fileName)), !external);
            try (OutputStream out = new FileOutputStream(signedFileName)) {
                out.write(signed.getEncoded());
            }
        } catch (Exception e) {
            throw new EndUserException("The file cannot be signed: " + e.getMessage(), e);
        }
    }

    public byte[] GetOwnCertificate() throws EndUserException {
        if (certificate == null) {
            throw new EndUserException("No private key has been read", EndUserError.ERROR_BAD_PRIVATE_KEY);
        }
        try {
            return certificate.getEncoded();
        } catch (Exception e) {
            throw new EndUserException(e);
        }
    }

    /**
     * Checks a detached signature against the file and gives its signer and signing time.
     */
    public EndUserSignInfo VerifyFileWithExternalSign(String fileName, String fileSignName) throws EndUserException {
        try {
            File file = new File(fileName);
            CMSSignedData signed = new CMSSignedData(new CMSProcessableFile(file),
                    Files.readAllBytes(new File(fileSignName).toPath()));
            SignerInformation signer = signed.getSignerInfos().getSigners().iterator().next();
            X509CertificateHolder holder = (X509CertificateHolder)
                    signed.getCertificates().getMatches(signer.getSID()).iterator().next();
            if (!signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(holder))) {
                throw new EndUserException("The signature is not valid", EndUserError.ERROR_BAD_SIGNATURE);
            }
            Date time = null;
            AttributeTable attributes = signer.getSignedAttributes();
            Attribute signingTime = attributes == null ? null : attributes.get(CMSAttributes.signingTime);
            if (signingTime != null) {
                time = Time.getInstance(signingTime.getAttrValues().getObjectAt(0)).getDate();
            }
            EndUserOwnerInfo owner = new EndUserOwnerInfo(holder.getIssuer().toString(),
                    holder.getSerialNumber().toString(16), holder.getSubject().toString());
            EndUserTimeInfo timeInfo = new EndUserTimeInfo(time != null, false, time != null ? time : new Date(0));
            return new EndUserSignInfo(owner, timeInfo, Files.readAllBytes(file.toPath()));
        } catch (EndUserException e) {
            throw e;
        } catch (Exception e) {
            throw new EndUserException("The signature cannot be verified: " + e.getMessage(), e);
        }
    }
}
