/*
 * Stand-in for the platform vendor's Kerberos exception: carries the failure
 * of the JDK's sun.security.krb5 code that the other stand-ins hand on to.
 */
package com.ibm.security.krb5;

public class KrbException extends Exception {
    private static final long serialVersionUID = 1L;

    public KrbException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
