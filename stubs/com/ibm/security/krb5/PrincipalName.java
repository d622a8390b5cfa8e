/*
 * Stand-in for the platform vendor's Kerberos principal name: hands on to the
 * JDK's sun.security.krb5.PrincipalName (realm from the platform's Kerberos settings).
 */
package com.ibm.security.krb5;

public class PrincipalName {
    public static final int KRB_NT_SRV_HST = sun.security.krb5.PrincipalName.KRB_NT_SRV_HST;

    private final sun.security.krb5.PrincipalName name;

    public PrincipalName(String name, int type) throws KrbException {
        try {
            this.name = new sun.security.krb5.PrincipalName(name, type);
        } catch (sun.security.krb5.KrbException e) {
            throw new KrbException(e);
        }
    }

    public PrincipalName(sun.security.krb5.PrincipalName name) {
        this.name = name;
    }

    public String getRealmAsString() {
        return name.getRealmAsString();
    }

    public String getName() {
        return name.getName();
    }

    @Override
    public String toString() {
        return name.toString();
    }
}
