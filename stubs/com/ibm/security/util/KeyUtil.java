/*
 * Stand-in for the platform vendor's key utilities: validates a key spec with the JDK's
 * sun.security.util.KeyUtil.
 */
package com.ibm.security.util;

import java.security.InvalidKeyException;
import java.security.spec.KeySpec;

public final class KeyUtil {
    private KeyUtil() {
    }

    public static void validate(KeySpec keySpec) throws InvalidKeyException {
        sun.security.util.KeyUtil.validate(keySpec);
    }
}
