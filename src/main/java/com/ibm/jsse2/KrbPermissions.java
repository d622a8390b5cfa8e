/*
 * Builds Kerberos ServicePermission objects through one static factory, which wraps a principal
 * name and action list in a new permission each call.
 */
package com.ibm.jsse2;

import java.security.Permission;

import javax.security.auth.kerberos.ServicePermission;

// The permissions that guard the Kerberos credentials.
public final class KrbPermissions {

    private KrbPermissions() {
    }

    public static Permission servicePermission(String principal, String action) {
        return new ServicePermission(principal, action);
    }
}
