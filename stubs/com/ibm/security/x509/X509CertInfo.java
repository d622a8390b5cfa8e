/*
 * Stand-in for the platform vendor's X.509 certificate info: wraps the JDK's
 * sun.security.x509.X509CertInfo.
 */
package com.ibm.security.x509;

import java.io.IOException;
import java.security.cert.CertificateException;

public class X509CertInfo {
    private final sun.security.x509.X509CertInfo info;

    X509CertInfo(sun.security.x509.X509CertInfo info) {
        this.info = info;
    }

    public Object get(String name) throws CertificateException, IOException {
        Object value = info.get(name);
        // Other attributes stay JDK types, unlike in the vendor class.
        return value instanceof sun.security.x509.CertificateExtensions
                ? new CertificateExtensions((sun.security.x509.CertificateExtensions) value) : value;
    }
}
