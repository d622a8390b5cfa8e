/*
 * Builds self-signed EC certificates with chosen key usage, extended key usage and optional extra
 * extension, and runs each alone through TrustProfileChecker under a named trust profile, plus a
 * key exchange name for the purpose profile. Accepted checks are counted through a
 * ValidationListener put into the static listeners array and reset afterwards. Refused ones must
 * raise PolicyViolationException with an exact message and the INVALID_USAGE reason. Unknown
 * profiles, unknown purposes and an unsupported critical extension must each fail with a
 * CertificateException carrying a fixed message.
 */
package com.ibm.jsse2.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import sun.security.util.ObjectIdentifier;
import sun.security.x509.AlgorithmId;
import sun.security.x509.CertificateAlgorithmId;
import sun.security.x509.CertificateExtensions;
import sun.security.x509.CertificateSerialNumber;
import sun.security.x509.CertificateValidity;
import sun.security.x509.CertificateVersion;
import sun.security.x509.CertificateX509Key;
import sun.security.x509.ExtendedKeyUsageExtension;
import sun.security.x509.Extension;
import sun.security.x509.KeyUsageExtension;
import sun.security.x509.X500Name;
import sun.security.x509.X509CertImpl;
import sun.security.x509.X509CertInfo;

class TrustProfileCheckerTest {
    /**
     * The standard extended key usage OIDs for TLS server and TLS client authentication.
     */
    static final String SERVER = "1.3.6.1.5.5.7.3.1", CLIENT = "1.3.6.1.5.5.7.3.2";

    static X509Certificate cert(String sigAlg, int ku, String... eku) throws Exception {
        return cert(sigAlg, ku, null, eku);
    }

    // A self-signed EC certificate; ku is the key usage bit set, extra one more extension, eku the extended key usage OIDs
    static X509Certificate cert(String sigAlg, int ku, Extension extra, String... eku) throws Exception {
        // A fresh 256-bit EC key pair per certificate; its private key signs the certificate
        // itself.
        KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
        g.initialize(256);
        KeyPair kp = g.generateKeyPair();
        X509CertInfo info = new X509CertInfo();
        X500Name name = new X500Name("CN=Test");
        info.set(X509CertInfo.VERSION, new CertificateVersion(CertificateVersion.V3));
        info.set(X509CertInfo.SERIAL_NUMBER, new CertificateSerialNumber(1));
        info.set(X509CertInfo.ALGORITHM_ID, new CertificateAlgorithmId(AlgorithmId.get(sigAlg)));
        info.set(X509CertInfo.SUBJECT, name);
        info.set(X509CertInfo.ISSUER, name);
        // Valid from now for 86400000 ms, one day, so the certificate is current while the test
        // runs.
        info.set(X509CertInfo.VALIDITY, new CertificateValidity(new Date(), new Date(System.currentTimeMillis() + 86400000L)));
        info.set(X509CertInfo.KEY, new CertificateX509Key(kp.getPublic()));
        CertificateExtensions ext = new CertificateExtensions();
        // Bit value 1 sets digitalSignature (index 0), 4 sets keyEncipherment (index 2), and 16
        // sets keyAgreement (index 4); ku = 4 gives the noSign certificate, which has only
        // keyEncipherment.
        KeyUsageExtension kue = new KeyUsageExtension(new boolean[] { (ku & 1) != 0, false, (ku & 4) != 0, false, (ku & 16) != 0 });
        ext.set(KeyUsageExtension.NAME, kue);
        Vector<ObjectIdentifier> oids = new Vector<>();
        for (String oid : eku)
            oids.add(ObjectIdentifier.of(oid));
        // With no OIDs given the extended key usage extension is left out, which the client
        // profile refuses.
        if (eku.length > 0)
            ext.set(ExtendedKeyUsageExtension.NAME, new ExtendedKeyUsageExtension(oids));
        // The extra extension is stored as given, including its critical flag.
        if (extra != null)
            ext.set("extra", extra);
        info.set(X509CertInfo.EXTENSIONS, ext);
        X509CertImpl cert = new X509CertImpl(info);
        // Issuer and subject are the same name and the certificate is signed with its own key.
        cert.sign(kp.getPrivate(), sigAlg);
        return cert;
    }

    static void check(String profile, X509Certificate cert, String purpose) throws CertificateException {
        // Each check builds a new checker named "test" and passes a one-certificate chain.
        TrustProfileChecker.create("test", profile).checkTrusted(new X509Certificate[] { cert }, purpose, false);
    }

    static void refused(String message, String profile, X509Certificate cert, String purpose) {
        PolicyViolationException e = assertThrows(PolicyViolationException.class, () -> check(profile, cert, purpose));
        assertEquals(message, e.getMessage());
        // Every refusal tested here carries the INVALID_USAGE reason, whatever its message.
        assertEquals(PolicyViolationException.INVALID_USAGE, e.reason);
    }

    @Test
    void profilesCheckKeyUsageExtendedKeyUsageAndAlgorithm() throws Exception {
        X509Certificate server = cert("SHA256withECDSA", 1, SERVER);
        X509Certificate client = cert("SHA256withECDSA", 1, CLIENT);
        X509Certificate noSign = cert("SHA256withECDSA", 4, SERVER);
        X509Certificate sha1 = cert("SHA1withECDSA", 1, SERVER);
        List<String> heard = new ArrayList<>();
        // Records profile and leaf serial number for each check the checker reports as validated.
        ValidationListener.listeners = new ValidationListener[] { new ValidationListener() {
            void onValidated(String profile, X509Certificate[] chain) {
                heard.add(profile + ":" + chain[0].getSerialNumber());
            }
        } };
        try {
            // digitalSignature plus server authentication usage passes all four server-side
            // profiles.
            for (String p : new String[] { "leaf", "server", "https", "server-legacy" })
                check(p, server, null);
            check("client", client, null);
            // ECDHE_ECDSA asks for digitalSignature and server authentication, which this
            // certificate has.
            check("purpose", server, "ECDHE_ECDSA");
            // ECDH_ECDSA is met by a keyAgreement-only certificate (ku = 16).
            check("purpose", cert("SHA256withECDSA", 16, SERVER), "ECDH_ECDSA");
            check("none", noSign, null); // checks nothing, tells no listener
            // server-legacy accepts SHA1withECDSA, which the server profile refuses below.
            check("server-legacy", sha1, null);
            // Four profiles, the client check, two purpose checks and the SHA-1 check make 8; the
            // none check adds nothing.
            assertEquals(8, heard.size());
            assertEquals("leaf:1", heard.get(0));
        } finally {
            // The listener array is static, so it is reset even on failure to keep it from
            // reaching other tests.
            ValidationListener.listeners = new ValidationListener[0];
        }

        // The leaf profile words its messages with "Leaf certificate", while the server profile
        // gives the plain key usage message for the same certificate.
        refused("Leaf certificate key usage does not permit digital signatures", "leaf", noSign, null);
        refused("Leaf certificate extended key usage does not permit server authentication", "leaf", client, null);
        refused("Certificate key usage does not permit digital signatures", "server", noSign, null);
        refused("Server certificate extended key usage does not permit server authentication", "https", client, null);
        refused("Server certificate key or signature algorithm is not allowed", "server", sha1, null);
        refused("Certificate key usage does not permit digital signatures", "client", noSign, null);
        // A client certificate without any extended key usage extension is refused outright.
        refused("Client certificate has no extended key usage", "client", cert("SHA256withECDSA", 1), null);
        refused("Client certificate extended key usage does not permit client authentication", "client", server, null);
        // RSA key exchange needs keyEncipherment, ECDH_RSA needs keyAgreement, and DHE_RSA needs
        // server authentication usage.
        refused("Certificate key usage does not permit key encipherment", "purpose", server, "RSA");
        refused("Certificate key usage does not permit key agreement", "purpose", server, "ECDH_RSA");
        refused("Certificate extended key usage does not permit server authentication", "purpose", client, "DHE_RSA");

        assertEquals("Unknown trust profile: other",
                assertThrows(CertificateException.class, () -> check("other", server, null)).getMessage());
        assertEquals("Unknown certificate purpose: TLS",
                assertThrows(CertificateException.class, () -> check("purpose", server, "TLS")).getMessage());
        X509Certificate unknown = cert("SHA256withECDSA", 1, new Extension(ObjectIdentifier.of("1.2.3.4"), true, new byte[] { 4, 0 }), SERVER, CLIENT);
        for (String p : new String[] { "leaf", "server", "client", "purpose" })
            assertEquals("Unsupported critical extensions: [1.2.3.4]",
                    assertThrows(CertificateException.class, () -> check(p, unknown, "ECDHE_ECDSA")).getMessage());
    }
}
