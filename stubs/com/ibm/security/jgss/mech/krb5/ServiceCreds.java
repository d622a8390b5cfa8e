/*
 * Stand-in for the platform vendor's Kerberos service credentials: hands on to
 * the JDK's sun.security.jgss.krb5.ServiceCreds (keys and key tabs of a Subject).
 */
package com.ibm.security.jgss.mech.krb5;

import javax.security.auth.Subject;
import javax.security.auth.kerberos.KerberosKey;
import javax.security.auth.kerberos.KerberosPrincipal;

public final class ServiceCreds {
    private final sun.security.jgss.krb5.ServiceCreds creds;

    private ServiceCreds(sun.security.jgss.krb5.ServiceCreds creds) {
        this.creds = creds;
    }

    // The credentials of the Subject for the named service, or for any (null); null if it holds none.
    public static ServiceCreds getInstance(Subject subject, String serverPrincipal) {
        sun.security.jgss.krb5.ServiceCreds creds =
                sun.security.jgss.krb5.ServiceCreds.getInstance(subject, serverPrincipal);
        return creds == null ? null : new ServiceCreds(creds);
    }

    public String getName() {
        return creds.getName();
    }

    public KerberosKey[] getKKeys(KerberosPrincipal principal) {
        return creds.getKKeys(principal);
    }
}
