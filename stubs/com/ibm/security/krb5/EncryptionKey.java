/*
 * Stand-in for the platform vendor's Kerberos encryption key: hands on to the
 * JDK's sun.security.krb5.EncryptionKey.
 */
package com.ibm.security.krb5;

public class EncryptionKey {
    final sun.security.krb5.EncryptionKey key;

    public EncryptionKey(int keyType, byte[] keyValue) {
        this(new sun.security.krb5.EncryptionKey(keyType, keyValue));
    }

    public EncryptionKey(sun.security.krb5.EncryptionKey key) {
        this.key = key;
    }
}
