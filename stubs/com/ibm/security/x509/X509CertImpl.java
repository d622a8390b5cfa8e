/*
 * Stand-in for the platform vendor's X.509 certificate implementation: extends the JDK's
 * sun.security.x509.X509CertImpl and wraps the certificate info it hands out.
 */
package com.ibm.security.x509;

import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;

public class X509CertImpl extends sun.security.x509.X509CertImpl {
    private static final long serialVersionUID = 1L;

    private X509CertImpl(byte[] encoded) throws CertificateException {
        super(encoded);
    }

    public static X509CertImpl toImpl(X509Certificate cert) throws CertificateException {
        return cert instanceof X509CertImpl ? (X509CertImpl) cert : new X509CertImpl(cert.getEncoded());
    }

    @Override
    public Object get(String name) throws CertificateParsingException {
        Object value = super.get(name);
        return value instanceof sun.security.x509.X509CertInfo
                ? new X509CertInfo((sun.security.x509.X509CertInfo) value) : value;
    }
}
