package com.ibm.jsse2.util;

import java.security.cert.X509Certificate;

/**
 * Hears each chain that passed a trust profile check.
 */
abstract class ValidationListener {
    // The registered listeners, told in turn by the checker
    static ValidationListener[] listeners = new ValidationListener[0];

    abstract void onValidated(String profile, X509Certificate[] chain);
}
