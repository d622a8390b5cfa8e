/*
 * Decides whether a certificate chain ends at a trusted certificate; client and server chains take
 * the same path through check. The trusted set is filled once at construction, from the key
 * store's certificate entries or from the anchors of the PKIX parameters. getAcceptedIssuers
 * returns that set in the same order. The validator type chooses between the platform PKIX
 * validator and a hand-written walk up the chain.
 */
package com.ibm.jsse2;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertPathValidator;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.net.ssl.X509TrustManager;

/**
 * A trust manager checking client and server chains against trusted certificates.
 * The "Simple" validator chains the certificates to a trusted one by signature and
 * validity; the "PKIX" validator runs the platform's CertPathValidator.
 */
final class X509TrustManagerImpl implements X509TrustManager {

    private final String validatorType;
    private final Set<X509Certificate> trusted = new LinkedHashSet<>();
    private final PKIXBuilderParameters params;

    X509TrustManagerImpl(String validatorType, KeyStore ks) throws KeyStoreException {
        this.validatorType = validatorType;
        this.params = null;
        // A null key store leaves the trusted set empty, so every chain is refused.
        if (ks != null)
            for (String alias : Collections.list(ks.aliases()))
                if (ks.getCertificate(alias) instanceof X509Certificate c)
                    trusted.add(c);
    }

    X509TrustManagerImpl(String validatorType, PKIXBuilderParameters params) {
        this.validatorType = validatorType;
        this.params = params;
        // Only anchors given as certificates are added; anchors given by name and key are not in
        // the set.
        for (TrustAnchor anchor : params.getTrustAnchors())
            if (anchor.getTrustedCert() != null)
                trusted.add(anchor.getTrustedCert());
    }

    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        check(chain);
    }

    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        check(chain);
    }

    public X509Certificate[] getAcceptedIssuers() {
        return trusted.toArray(new X509Certificate[0]);
    }

    private void check(X509Certificate[] chain) throws CertificateException {
        if (chain == null || chain.length == 0)
            throw new IllegalArgumentException("null or empty certificate chain");
        try {
            if ("PKIX".equals(validatorType)) {
                PKIXParameters p = params;
                // Without given parameters, the trusted certificates become anchors and revocation
                // is not checked.
                if (p == null) {
                    Set<TrustAnchor> anchors = new HashSet<>();
                    for (X509Certificate c : trusted)
                        anchors.add(new TrustAnchor(c, null));
                    p = new PKIXParameters(anchors);
                    p.setRevocationEnabled(false);
                }
                // the path ends before its first trusted certificate
                int n = 0;
                // For a chain of leaf, intermediate and trusted root, n is 2, so only the first
                // two certificates are validated against the anchors.
                while (n < chain.length && !trusted.contains(chain[n]))
                    n++;
                CertPathValidator.getInstance("PKIX").validate(CertificateFactory.getInstance("X.509")
                        .generateCertPath(Arrays.asList(chain).subList(0, n)), p);
                return;
            }
            // Walks up from the leaf, and each certificate must be within its validity period. A
            // certificate is accepted if it is itself trusted, or if it is signed by the first
            // trusted certificate whose subject names its issuer. Otherwise its signature is
            // checked with the next certificate's key.
            for (int i = 0; i < chain.length; i++) {
                chain[i].checkValidity();
                if (trusted.contains(chain[i]))
                    return;
                for (X509Certificate t : trusted)
                    if (t.getSubjectX500Principal().equals(chain[i].getIssuerX500Principal())) {
                        t.checkValidity();
                        chain[i].verify(t.getPublicKey());
                        return;
                    }
                if (i + 1 < chain.length)
                    chain[i].verify(chain[i + 1].getPublicKey());
            }
            // Reached when no certificate in the chain led to a trusted one.
            throw new CertificateException("no trusted certificate found for " + chain[0].getSubjectX500Principal());
        } catch (CertificateException e) {
            // CertificateException is itself a GeneralSecurityException, so it is caught first and
            // passes through unwrapped.
            throw e;
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e.getMessage(), e);
        }
    }
}
