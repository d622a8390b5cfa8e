package com.ibm.jsse2.util;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * A certificate that breaks a trust profile: carries the reason code and the certificate.
 */
class PolicyViolationException extends CertificateException {
    private static final long serialVersionUID = 1L;

    // The certificate's key usage or extended key usage does not fit the profile
    static final int INVALID_USAGE = 1;

    final int reason;

    final transient X509Certificate certificate;

    PolicyViolationException(String message, int reason, X509Certificate certificate) {
        super(message);
        this.reason = reason;
        this.certificate = certificate;
    }
}
