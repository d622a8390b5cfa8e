/*
 * Stand-in for the platform vendor's GSS caller tag: names who asks for
 * Kerberos credentials.
 */
package com.ibm.security.jgss;

public class GSSCaller {
    public static final GSSCaller CALLER_SSL_CLIENT = new GSSCaller("SSL_CLIENT");

    private final String name;

    private GSSCaller(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
