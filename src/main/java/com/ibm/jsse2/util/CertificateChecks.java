package com.ibm.jsse2.util;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAKey;
import java.security.interfaces.ECKey;
import java.security.interfaces.RSAKey;
import java.util.Map;

/**
 * Key and signature algorithm rules that a trust profile asks of a certificate.
 */
final class CertificateChecks {
    // Per rule set: minimum RSA and DSA key size, minimum EC field size, and 1 when
    // signatures must use SHA-2 or better (0: only MD2 and MD5 are refused)
    private static final Map<String, int[]> RULES = Map.of(
            "basic", new int[] { 1024, 160, 0 },
            "SP800-131A", new int[] { 2048, 224, 1 });

    private CertificateChecks() {
    }

    // Whether the certificate's key and signature algorithms meet the named rule set
    static boolean isAllowed(X509Certificate cert, String ruleSet) {
        int[] rule = RULES.get(ruleSet);
        if (rule == null)
            return false;
        PublicKey key = cert.getPublicKey();
        int size = Integer.MAX_VALUE;
        int min = rule[0];
        if (key instanceof RSAKey) {
            size = ((RSAKey) key).getModulus().bitLength();
        } else if (key instanceof DSAKey && ((DSAKey) key).getParams() != null) {
            size = ((DSAKey) key).getParams().getP().bitLength();
        } else if (key instanceof ECKey) {
            size = ((ECKey) key).getParams().getCurve().getField().getFieldSize();
            min = rule[1];
        }
        if (size < min)
            return false;
        String sig = cert.getSigAlgName().toUpperCase();
        if (sig.startsWith("MD2") || sig.startsWith("MD5"))
            return false;
        return rule[2] == 0 || !sig.startsWith("SHA1");
    }
}
